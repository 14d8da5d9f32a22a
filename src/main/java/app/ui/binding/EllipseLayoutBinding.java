/*
 * Holds typed references to a RelativeLayout root and the five EllipseView children found inside
 * it, so callers reach them as fields instead of repeated id lookups. The static bind method is
 * the only way to build an instance. It casts the given view to RelativeLayout and looks up every
 * child id in a fixed order. It then either returns a binding whose fields are all non-null or
 * throws naming the first id it could not find. No inflate helper exists here, so the view tree
 * must be inflated before bind is called.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.EllipseView;

public final class EllipseLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final EllipseView ellipseView1;

  @NonNull
  public final EllipseView ellipseView2;

  @NonNull
  public final EllipseView ellipseView3;

  @NonNull
  public final EllipseView ellipseView4;

  @NonNull
  public final EllipseView ellipseView5;

  private EllipseLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull EllipseView ellipseView1,
      @NonNull EllipseView ellipseView2, @NonNull EllipseView ellipseView3,
      @NonNull EllipseView ellipseView4, @NonNull EllipseView ellipseView5) {
    this.rootView = rootView;
    this.container = container;
    this.ellipseView1 = ellipseView1;
    this.ellipseView2 = ellipseView2;
    this.ellipseView3 = ellipseView3;
    this.ellipseView4 = ellipseView4;
    this.ellipseView5 = ellipseView5;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EllipseLayoutBinding bind(@NonNull View rootView) {
    // The root itself doubles as the container view.
    RelativeLayout container = (RelativeLayout) rootView;

    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // If rootView is not a RelativeLayout, the cast above already fails with ClassCastException
    // before any lookup runs.
    missingId: {
      id = R.id.ellipseView1;
      EllipseView ellipseView1 = ViewBindings.findChildViewById(rootView, id);
      if (ellipseView1 == null) {
        break missingId;
      }

      id = R.id.ellipseView2;
      EllipseView ellipseView2 = ViewBindings.findChildViewById(rootView, id);
      if (ellipseView2 == null) {
        break missingId;
      }

      id = R.id.ellipseView3;
      EllipseView ellipseView3 = ViewBindings.findChildViewById(rootView, id);
      if (ellipseView3 == null) {
        break missingId;
      }

      id = R.id.ellipseView4;
      EllipseView ellipseView4 = ViewBindings.findChildViewById(rootView, id);
      if (ellipseView4 == null) {
        break missingId;
      }

      id = R.id.ellipseView5;
      EllipseView ellipseView5 = ViewBindings.findChildViewById(rootView, id);
      if (ellipseView5 == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the root is passed twice, once as rootView
      // and once as container.
      return new EllipseLayoutBinding(container, container, ellipseView1,
          ellipseView2, ellipseView3, ellipseView4, ellipseView5);
    }
    // id still holds the lookup that failed. For example, if ellipseView1 through ellipseView3 are
    // found but ellipseView4 is not, id equals R.id.ellipseView4 and its resource name goes into
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
