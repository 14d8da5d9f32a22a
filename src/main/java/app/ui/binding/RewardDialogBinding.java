/*
 * Binds an already inflated view tree whose root is a ConstraintLayout, keeping its child views in
 * final fields. This class has no inflate method, so the caller inflates the layout and passes the
 * root to bind. bind looks each child up by id in a fixed order. Either every view is found and a
 * binding is returned, or an exception names the first one that is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.AutoRotationImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public
final class RewardDialogBinding implements ViewBinding {
  /**
   * Not looked up by id: the view passed to bind becomes the root through a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bgLyt;

  @NonNull
  public final ImageView closeIv;

  @NonNull
  public final RecShapeTextView gotBtn;

  @NonNull
  public final TextView msgTv;

  @NonNull
  public final TextView rewardTv;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final AutoRotationImageView topLight;

  private RewardDialogBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout bgLyt,
      @NonNull ImageView closeIv, @NonNull RecShapeTextView gotBtn, @NonNull TextView msgTv,
      @NonNull TextView rewardTv, @NonNull TextView titleTv,
      @NonNull AutoRotationImageView topLight) {
    this.rootView = rootView;
    this.bgLyt = bgLyt;
    this.closeIv = closeIv;
    this.gotBtn = gotBtn;
    this.msgTv = msgTv;
    this.rewardTv = rewardTv;
    this.titleTv = titleTv;
    this.topLight = topLight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup can be reported by name.
    int id;
    missingId: {
      // The lookups run in this order. For example, if bgLyt is present but closeIv is not, the
      // break leaves id at R.id.closeIv. The exception then reads "Missing required view with ID:
      // " followed by a name of the form package:id/closeIv, and gotBtn onward are never searched.
      id = R.id.bgLyt;
      LinearLayout bgLyt = ViewBindings.findChildViewById(rootView, id);
      if (bgLyt == null) {
        break missingId;
      }

      id = R.id.closeIv;
      ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
      if (closeIv == null) {
        break missingId;
      }

      id = R.id.gotBtn;
      RecShapeTextView gotBtn = ViewBindings.findChildViewById(rootView, id);
      if (gotBtn == null) {
        break missingId;
      }

      id = R.id.msgTv;
      TextView msgTv = ViewBindings.findChildViewById(rootView, id);
      if (msgTv == null) {
        break missingId;
      }

      id = R.id.rewardTv;
      TextView rewardTv = ViewBindings.findChildViewById(rootView, id);
      if (rewardTv == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.topLight;
      AutoRotationImageView topLight = ViewBindings.findChildViewById(rootView, id);
      if (topLight == null) {
        break missingId;
      }

      // Built only after all seven lookups succeed. The root cast can still throw
      // ClassCastException when the view given to bind is not a ConstraintLayout.
      return new RewardDialogBinding((ConstraintLayout) rootView, bgLyt, closeIv, gotBtn, msgTv,
          rewardTv, titleTv, topLight);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name,
    // so the message shows a readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
