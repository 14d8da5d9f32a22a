/*
 * Binds the list header layout layout_space_acc_list_header: a RelativeLayout root holding an
 * XBanner and the ConstraintLayout around it. inflate passes the new root to bind, which checks
 * both children by id and fails with the name of the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;
import com.stx.xhb.androidx.XBanner;

public final class SpaceAccListHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as the private root view; bind fills it by casting the root rather than by an id
   * lookup.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final XBanner infoBanner;

  @NonNull
  public final ConstraintLayout infoBannerLayout;

  private SpaceAccListHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull XBanner infoBanner,
      @NonNull ConstraintLayout infoBannerLayout) {
    this.rootView = rootView;
    this.container = container;
    this.infoBanner = infoBanner;
    this.infoBannerLayout = infoBannerLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpaceAccListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpaceAccListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the header's own root is returned for bind; the parent only shapes
    // its layout params.
    View root = inflater.inflate(R.layout.layout_space_acc_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpaceAccListHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any lookup, so a root of another type fails with ClassCastException before the
      // missing-view check runs.
      RelativeLayout container = (RelativeLayout) rootView;
      id = R.id.infoBanner;
      XBanner infoBanner = ViewBindings.findChildViewById(rootView, id);
      if (infoBanner == null) {
        break missingId;
      }

      id = R.id.infoBannerLy;
      ConstraintLayout infoBannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoBannerLayout == null) {
        break missingId;
      }

      // rootView is cast a second time here, giving the same reference that container already
      // holds.
      return new SpaceAccListHeaderBinding((RelativeLayout) rootView, container, infoBanner, infoBannerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
