/*
 * Wraps the footer layout's root view and offers no child fields or bind step.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.melbezo.mobile.acclerater.R;

/**
 * Binds layout_node_footer, the space below SelectServerActivity's node list; callers use only its root.
 */
public final class NodeFooterBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private NodeFooterBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NodeFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with a null parent leaves the root without parent-derived layout parameters. With
    // no child lookups, no missing-view exception can arise here.
    return new NodeFooterBinding(inflater.inflate(R.layout.layout_node_footer, null, false));
  }
}
