/*
 * Holds typed references to the views of one screen layout: an info banner and its constraint
 * container, a MultiStateView, a scroll-aware recycler view and a SmartRefreshLayout. inflate and
 * inflateAttach inflate the layout and pass its root to bind, and bind can also be called on an
 * existing root. bind checks five child ids in a fixed order and throws a NullPointerException
 * naming the first one that is absent. The root LinearLayout is returned by getRoot and is not
 * exposed as a separate field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kennyc.view.MultiStateView;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.ScrollAwareRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.stx.xhb.androidx.XBanner;

public final class MainAccBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final XBanner infoBanner;

  @NonNull
  public final ConstraintLayout infoBannerLy;

  @NonNull
  public final MultiStateView mainStateV;

  @NonNull
  public final ScrollAwareRecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  private MainAccBinding(@NonNull LinearLayout rootLayout, @NonNull XBanner infoBanner,
      @NonNull ConstraintLayout infoBannerLayout, @NonNull MultiStateView mainStateView,
      @NonNull ScrollAwareRecyclerView recyclerView, @NonNull SmartRefreshLayout refreshLayout) {
    this.rootLayout = rootLayout;
    this.infoBanner = infoBanner;
    this.infoBannerLy = infoBannerLayout;
    this.mainStateV = mainStateView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static MainAccBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attachment, so the root is returned detached.
    return inflateAttach(inflater, null, false);
  }

  @NonNull
  public static MainAccBinding inflateAttach(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params here. Attaching happens in the
    // addView call, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_main_acc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainAccBinding bind(@NonNull View rootView) {
    int id;
    // Each break exits with id set to the lookup that just failed. For example, a layout that has
    // infoBanner and infoBannerLy but lacks mainStateV is reported as missing mainStateV.
    missingId: {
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

      id = R.id.mainStateV;
      MultiStateView mainStateView = ViewBindings.findChildViewById(rootView, id);
      if (mainStateView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      ScrollAwareRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The lookup id is refreshLyt, while the field it fills is refreshLayout.
      id = R.id.refreshLyt;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed. A root that is not a LinearLayout
      // therefore surfaces as ClassCastException only when every child is present.
      return new MainAccBinding((LinearLayout) rootView, infoBanner, infoBannerLayout, mainStateView,
          recyclerView, refreshLayout);
    }
    // Only a break reaches this line. The exception message gives the resource name of the id that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
