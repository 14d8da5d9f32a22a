/*
 * Binds the popup_new_user_trial_duration layout. That layout holds a close image, three
 * decorative images, separate hour, minute and second text views, and a confirm control. inflate
 * creates the tree and always delegates to bind. bind looks up every child, stopping at the first
 * that is absent. Only when all eight are present does the private constructor build the holder.
 * Callers fill the three time fields individually through the public references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

/**
 * Binds popup_new_user_trial_duration.
 */
public final class PopupBinding implements ViewBinding {
  @NonNull
  private final RecShapeRelativeLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final ImageView giftIv;

  @NonNull
  public final ImageView nimbus1Iv;

  @NonNull
  public final ImageView nimbus2Iv;

  @NonNull
  public final TextView hourTv;

  @NonNull
  public final TextView minuteTv;

  @NonNull
  public final TextView secondTv;

  @NonNull
  public final RecShapeTextView confirmBtn;

  /**
   * The three time views share the TextView type, so their order here must match the call in bind.
   * Otherwise hours could land in the minute field without any compile error.
   */
  private PopupBinding(@NonNull RecShapeRelativeLayout rootView, @NonNull ImageView closeBtn, @NonNull ImageView giftIv, @NonNull ImageView nimbus1Iv, @NonNull ImageView nimbus2Iv, @NonNull TextView hourTv, @NonNull TextView minuteTv, @NonNull TextView secondTv, @NonNull RecShapeTextView confirmBtn) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.giftIv = giftIv;
    this.nimbus1Iv = nimbus1Iv;
    this.nimbus2Iv = nimbus2Iv;
    this.hourTv = hourTv;
    this.minuteTv = minuteTv;
    this.secondTv = secondTv;
    this.confirmBtn = confirmBtn;
  }

  @Override
  @NonNull
  public RecShapeRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true calls addView on parent, so parent must then be non-null. With false,
   * parent only contributes layout parameters to the root.
   */
  @NonNull
  public static PopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_new_user_trial_duration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupBinding bind(@NonNull View rootView) {
    int id;
    // Each step updates id before searching. As an example, if secondTv is absent, the first six
    // lookups succeed, id is left at R.id.secondTv, and confirmBtn is never searched for.
    missingId: {
      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.giftIv;
      ImageView giftIv = ViewBindings.findChildViewById(rootView, id);
      if (giftIv == null) {
        break missingId;
      }

      id = R.id.nimbus1Iv;
      ImageView nimbus1Iv = ViewBindings.findChildViewById(rootView, id);
      if (nimbus1Iv == null) {
        break missingId;
      }

      id = R.id.nimbus2Iv;
      ImageView nimbus2Iv = ViewBindings.findChildViewById(rootView, id);
      if (nimbus2Iv == null) {
        break missingId;
      }

      id = R.id.hourTv;
      TextView hourTv = ViewBindings.findChildViewById(rootView, id);
      if (hourTv == null) {
        break missingId;
      }

      id = R.id.minuteTv;
      TextView minuteTv = ViewBindings.findChildViewById(rootView, id);
      if (minuteTv == null) {
        break missingId;
      }

      id = R.id.secondTv;
      TextView secondTv = ViewBindings.findChildViewById(rootView, id);
      if (secondTv == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      RecShapeTextView confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      // Succeeds only when the root is a RecShapeRelativeLayout. Any other root type throws
      // ClassCastException even with every child found.
      return new PopupBinding((RecShapeRelativeLayout) rootView, closeBtn, giftIv, nimbus1Iv, nimbus2Iv, hourTv, minuteTv, secondTv, confirmBtn);
    }
    // Turns the id of the first missing child into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
