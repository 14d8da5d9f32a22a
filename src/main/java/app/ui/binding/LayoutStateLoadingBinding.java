/*
 * Wraps the layout_state_loading layout. inflate loads it with a RelativeLayout root, and bind
 * finds a message TextView and a LottieAnimationView by ID, throwing with the resource name of the
 * first one it cannot find. The class only holds the views; it does not start or stop the
 * animation or set any text.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.melbezo.mobile.acclerater.R;

public final class LayoutStateLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The field keeps the ID's short name loadingMsgT while the constructor parameter is named
   * loadingMessageText; both refer to the view with ID loadingMsgT.
   */
  @NonNull
  public final TextView loadingMsgT;

  /**
   * Looked up by ID loadingV, not loadingView, so a search of the layout XML must use that ID.
   */
  @NonNull
  public final LottieAnimationView loadingView;

  private LayoutStateLoadingBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView loadingMessageText, @NonNull LottieAnimationView loadingView) {
    this.rootView = rootView;
    this.loadingMsgT = loadingMessageText;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStateLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStateLoadingBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the RelativeLayout root itself; attaching is
    // done by hand, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_state_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStateLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loadingMsgT;
      TextView loadingMessageText = ViewBindings.findChildViewById(rootView, id);
      if (loadingMessageText == null) {
        break missingId;
      }

      id = R.id.loadingV;
      LottieAnimationView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout, or it fails here with a
      // ClassCastException.
      return new LayoutStateLoadingBinding((RelativeLayout) rootView, loadingMessageText,
          loadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
