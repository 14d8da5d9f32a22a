/*
 * Binds a LinearLayout row holding an icon ImageView, a title TextView and two status images: an
 * ImageView under statusOkImgV and an AutoRotationImageView under statusLoadingImgV. bind resolves
 * them in field order and throws with the name of the first missing ID. The binding only holds the
 * views; which status image is visible is set elsewhere.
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
import com.melbezo.mobile.acclerater.widget.AutoRotationImageView;

public final class StatusItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconImgV;

  /**
   * AutoRotationImageView is an app widget class, and the view under this ID must be one, or the
   * typed assignment throws ClassCastException.
   */
  @NonNull
  public final AutoRotationImageView statusLoadingImgV;

  @NonNull
  public final ImageView statusOkImgV;

  @NonNull
  public final TextView titleT;

  private StatusItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconImgV,
      @NonNull AutoRotationImageView statusLoadingImgV, @NonNull ImageView statusOkImgV,
      @NonNull TextView titleT) {
    this.rootView = rootView;
    this.iconImgV = iconImgV;
    this.statusLoadingImgV = statusLoadingImgV;
    this.statusOkImgV = statusOkImgV;
    this.titleT = titleT;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root must be a LinearLayout. Unlike the child checks, this is tested only by the cast at
   * the return, after all four lookups have succeeded.
   */
  @NonNull
  public static StatusItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.iconImgV;
      ImageView iconImgV = ViewBindings.findChildViewById(rootView, id);
      if (iconImgV == null) {
        break missingId;
      }

      id = R.id.statusLoadingImgV;
      AutoRotationImageView statusLoadingImgV = ViewBindings.findChildViewById(rootView, id);
      if (statusLoadingImgV == null) {
        break missingId;
      }

      id = R.id.statusOkImgV;
      ImageView statusOkImgV = ViewBindings.findChildViewById(rootView, id);
      if (statusOkImgV == null) {
        break missingId;
      }

      id = R.id.titleT;
      TextView titleT = ViewBindings.findChildViewById(rootView, id);
      if (titleT == null) {
        break missingId;
      }

      return new StatusItemBinding((LinearLayout) rootView, iconImgV, statusLoadingImgV,
          statusOkImgV, titleT);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
