/*
 * Binds a layout made of a single ImageView, so the root view and the icon are the same object.
 * bind does no id lookups; it only casts the view it is given. inflate creates
 * layout_input_layout_right_icon and passes its root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melbezo.mobile.acclerater.R;

public final class InputLayoutRightIconBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView icon;

  private InputLayoutRightIconBinding(@NonNull ImageView rootView, @NonNull ImageView icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static InputLayoutRightIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputLayoutRightIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_input_layout_right_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputLayoutRightIconBinding bind(@NonNull View rootView) {
    // The parameter is annotated non-null, but this check still throws a NullPointerException with
    // the message rootView when it is null, before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout has only its root, so icon is the root itself; a root that is not an ImageView
    // throws a ClassCastException here.
    ImageView icon = (ImageView) rootView;

    // Both fields end up referring to one view, so changes made through icon or through getRoot
    // affect the same ImageView.
    return new InputLayoutRightIconBinding((ImageView) rootView, icon);
  }
}
