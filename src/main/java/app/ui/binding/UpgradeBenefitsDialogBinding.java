/*
 * Binds an existing dialog view, whose root must be a RelativeLayout, to five descendants: a
 * background layout, a gradient text button, a close image, a content layout and an image. bind
 * checks bgLyt, btn, close, contentLyt and iv_dialog_upgrade_benefits in that order. If one is
 * absent it throws a NullPointerException naming it; otherwise it casts the root and calls the
 * constructor with all five.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.FullGradientColorTextView;

public final class UpgradeBenefitsDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecShapeLinearLayout bgLayout;

  @NonNull
  public final FullGradientColorTextView btn;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView benefitsImage;

  /**
   * The parameter button fills the field btn; arguments match by position, so the call in bind
   * must keep this order.
   */
  private UpgradeBenefitsDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RecShapeLinearLayout bgLayout, @NonNull FullGradientColorTextView button,
      @NonNull ImageView closeImage, @NonNull LinearLayout contentLayout,
      @NonNull ImageView benefitsImage) {
    this.rootView = rootView;
    this.bgLayout = bgLayout;
    this.btn = button;
    this.closeImage = closeImage;
    this.contentLayout = contentLayout;
    this.benefitsImage = benefitsImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpgradeBenefitsDialogBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Each break leaves id at the lookup that failed. For example, if bgLyt and btn exist but
    // close does not, the message names close, and contentLyt is never looked up.
    missingId: {
      id = R.id.bgLyt;
      RecShapeLinearLayout bgLayout = ViewBindings.findChildViewById(rootView, R.id.bgLyt);
      if (bgLayout == null) {
        break missingId;
      }

      id = R.id.btn;
      FullGradientColorTextView button = ViewBindings.findChildViewById(rootView, R.id.btn);
      if (button == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, R.id.close);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.contentLyt;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.contentLyt);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.iv_dialog_upgrade_benefits;
      // Last lookup; passing it means all five locals are non-null.
      ImageView benefitsImage = ViewBindings.findChildViewById(rootView, R.id.iv_dialog_upgrade_benefits);
      if (benefitsImage == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after every lookup succeeds, so a wrong root type
      // shows up as a ClassCastException here, not as a missing id.
      return new UpgradeBenefitsDialogBinding((RelativeLayout) rootView, bgLayout, button,
          closeImage, contentLayout, benefitsImage);
    }
    // getResourceName turns the failed numeric id into its full resource name, so the message
    // names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
