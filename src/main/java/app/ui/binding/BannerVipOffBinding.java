/*
 * Wraps the not-VIP banner's root and its gradient title so a caller can set the title. bind takes
 * a banner view the caller already has, because there is no inflate method.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.GradientColorTextView;
import com.melbezo.mobile.acclerater.widget.RecShapeConstraintLayout;

/**
 * Binds the "not VIP" banner included in fragment_main_me: its gradient title.
 */
public final class BannerVipOffBinding implements ViewBinding {
  @NonNull
  private final RecShapeConstraintLayout rootView;

  @NonNull
  public final GradientColorTextView tvTitle;

  private BannerVipOffBinding(@NonNull RecShapeConstraintLayout rootView,
      @NonNull GradientColorTextView tvTitle) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RecShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerVipOffBinding bind(@NonNull View rootView) {
    // With a single required child, the lookup is checked directly rather than through a labeled
    // block. A missing tvTitle throws NullPointerException naming R.id.tvTitle.
    GradientColorTextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tvTitle);
    if (tvTitle == null) {
      String missingId = rootView.getResources().getResourceName(R.id.tvTitle);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new BannerVipOffBinding((RecShapeConstraintLayout) rootView, tvTitle);
  }
}
