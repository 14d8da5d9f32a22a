/*
 * Wraps an already inflated title bar root in a binding that exposes only that RelativeLayout.
 * There are no child fields and no inflate methods, so callers must pass in a view they already
 * hold.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds the plain title bar included in activity_search; callers use only its root.
 */
public final class TitleBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private TitleBarBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleBarBinding bind(@NonNull View rootView) {
    // Checks at run time what @NonNull only declares, so a null fails here with the parameter name
    // instead of being stored as the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException when the view is not a RelativeLayout.
    return new TitleBarBinding((RelativeLayout) rootView);
  }
}
