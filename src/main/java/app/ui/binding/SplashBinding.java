/*
 * Wraps the activity_splash layout, whose root RelativeLayout is the only bound view:
 * contentLayout and rootView are the same object. bind does no child lookups. Apart from its null
 * check, it fails only when the root is not a RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;

public final class SplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentLayout;

  private SplashBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    // With no lookup that can fail, this check is the only way bind raises NullPointerException.
    // Its message names the parameter rather than a view id.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is used directly as contentLayout. The cast throws ClassCastException before any
    // binding is built if the view is another type.
    RelativeLayout contentLayout = (RelativeLayout) rootView;

    return new SplashBinding((RelativeLayout) rootView, contentLayout);
  }
}
