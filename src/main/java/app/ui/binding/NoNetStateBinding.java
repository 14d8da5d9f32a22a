/*
 * Binds a no-network state view: a LinearLayout root, exposed also as layout, with an icon, a
 * message text and a retry button. inflate builds it from its layout resource and passes the root
 * to bind. bind requires all three children and throws with the resource name of the first one
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

public final class NoNetStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Alias of the root, set from the same cast in bind.
   */
  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final ImageView iconIv;

  @NonNull
  public final TextView msgTv;

  @NonNull
  public final RecShapeTextView retryBtn;

  private NoNetStateBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layout,
      @NonNull ImageView iconIv, @NonNull TextView msgTv, @NonNull RecShapeTextView retryBtn) {
    this.rootView = rootView;
    this.layout = layout;
    this.iconIv = iconIv;
    this.msgTv = msgTv;
    this.retryBtn = retryBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoNetStateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves attachment to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoNetStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, because the root is added to it by hand after
    // inflating with attachToRoot false.
    View root = inflater.inflate(R.layout.layout_state_nonet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoNetStateBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      // Cast before the lookups, so a root that is not a LinearLayout fails with
      // ClassCastException before any child is checked.
      LinearLayout layout = (LinearLayout) rootView;

      // Order is iconIv, msgTv, retryBtn. With iconIv present and msgTv absent, the error names
      // msgTv, and retryBtn is not searched.
      id = R.id.iconIv;
      ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.msgTv;
      TextView msgTv = ViewBindings.findChildViewById(rootView, id);
      if (msgTv == null) {
        break missingId;
      }

      id = R.id.retryBtn;
      RecShapeTextView retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      // rootView and layout receive the same object.
      return new NoNetStateBinding((LinearLayout) rootView, layout, iconIv, msgTv, retryBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
