/*
 * Binds a LinearLayout row that holds an ImageView under icChecked and a TextView under tvName, so
 * callers can fill them without searching the tree again.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;

public final class CheckableItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icChecked;

  @NonNull
  public final TextView tvName;

  private CheckableItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icChecked,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.icChecked = icChecked;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up icChecked and then tvName. If icChecked is absent, tvName is never searched and the
   * exception names icChecked. The root cast happens only after both are found, so a root that is
   * not a LinearLayout fails at the return even with both IDs present.
   */
  @NonNull
  public static CheckableItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.icChecked;
      ImageView icChecked = ViewBindings.findChildViewById(rootView, id);
      if (icChecked == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      return new CheckableItemBinding((LinearLayout) rootView, icChecked, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
