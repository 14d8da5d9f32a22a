/*
 * Binds the layout_state_empty layout, whose LinearLayout root carries an icon image, a message
 * text and a retry button. inflate builds the view tree and passes it to bind. bind casts the
 * root, finds the three children in order, and returns a binding that exposes the root both
 * through getRoot and as the container field. A missing child ends the lookup and becomes a
 * NullPointerException naming its resource id.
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

public final class StateEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the very same LinearLayout as rootView, so changes made through either field affect
   * one view.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView iconIv;

  @NonNull
  public final TextView msgTv;

  @NonNull
  public final RecShapeTextView retryBtn;

  private StateEmptyBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull ImageView iconIv, @NonNull TextView msgTv, @NonNull RecShapeTextView retryBtn) {
    this.rootView = rootView;
    this.container = container;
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
  public static StateEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StateEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the LinearLayout root itself; a
    // parent, if given, supplies layout params.
    View root = inflater.inflate(R.layout.layout_state_empty, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StateEmptyBinding bind(@NonNull View rootView) {
    // The root itself doubles as the container view.
    LinearLayout container = (LinearLayout) rootView;

    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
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

      // All three children were found; container is passed for both root parameters.
      return new StateEmptyBinding(container, container, iconIv, msgTv, retryBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
