/*
 * Gives typed access to the float_dps_tool_ball layout: a FrameLayout root holding one required
 * RoundedImageView, ballIv. inflate builds the tree and hands it to bind. bind looks ballIv up
 * under the root and throws if it is absent, so a returned binding always has both references set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class FloatToolBallBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RoundedImageView ballIv;

  private FloatToolBallBinding(@NonNull FrameLayout rootView, @NonNull RoundedImageView ballIv) {
    this.rootView = rootView;
    this.ballIv = ballIv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatToolBallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached from any parent, so the caller adds getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatToolBallBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent here only lets the inflater build layout params of the parent's type. The
    // view joins parent solely through the addView call below, and only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.float_dps_tool_ball, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatToolBallBinding bind(@NonNull View rootView) {
    // Any missing required child breaks out with its id to the error below.
    int id;
    missingId: {
      // id is set before the lookup so that the error path names ballIv if it is missing.
      id = R.id.ballIv;
      RoundedImageView ballIv = ViewBindings.findChildViewById(rootView, id);
      if (ballIv == null) {
        break missingId;
      }

      // The root must really be a FrameLayout, or this cast throws ClassCastException after the
      // child was found.
      return new FloatToolBallBinding((FrameLayout) rootView, ballIv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
