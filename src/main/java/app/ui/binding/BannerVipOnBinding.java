/*
 * Wraps the VIP banner's root, gradient title and validity text, binding a view the caller already
 * has because no inflate method exists. If either child is missing, bind throws before any binding
 * is built.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.GradientColorTextView;
import com.melbezo.mobile.acclerater.widget.RecShapeConstraintLayout;

/**
 * Binds the VIP banner included in fragment_main_me: its gradient title and the validity text.
 */
public final class BannerVipOnBinding implements ViewBinding {
  @NonNull
  private final RecShapeConstraintLayout rootView;

  @NonNull
  public final GradientColorTextView tvTitle;

  @NonNull
  public final TextView validText;

  private BannerVipOnBinding(@NonNull RecShapeConstraintLayout rootView,
      @NonNull GradientColorTextView tvTitle, @NonNull TextView validText) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.validText = validText;
  }

  @Override
  @NonNull
  public RecShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerVipOnBinding bind(@NonNull View rootView) {
    int id;
    // tvTitle is looked up first, so when both children are missing the exception names tvTitle.
    // validText is reported only when the title exists.
    missingId: {
      id = R.id.tvTitle;
      GradientColorTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.validText;
      TextView validText = ViewBindings.findChildViewById(rootView, id);
      if (validText == null) {
        break missingId;
      }

      // The passed view must itself be a RecShapeConstraintLayout, or this cast throws
      // ClassCastException.
      return new BannerVipOnBinding((RecShapeConstraintLayout) rootView, tvTitle, validText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
