/*
 * Wraps an already inflated view whose child with ID icon is an ImageView; only bind is offered
 * here, so the caller must inflate the layout itself.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;

/**
 * Binds a layout whose root is a LinearLayout holding one ImageView.
 */
public final class IconViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  private IconViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconViewBinding bind(@NonNull View rootView) {
    int id;
    // If the icon lookup fails, control leaves this block and the throw below reports that ID by
    // its resource name.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The cast requires the view passed in to be the LinearLayout root; any other root type
      // fails here with a ClassCastException.
      return new IconViewBinding((LinearLayout) rootView, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
