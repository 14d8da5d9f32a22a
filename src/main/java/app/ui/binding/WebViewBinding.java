/*
 * Inflates or binds activity_webview: a LinearLayout root with a LollipopFixedWebView, a
 * ZzHorizontalProgressBar, a MultiStateView and an included title bar. Both inflate overloads end
 * in bind. bind finds the three plain children by ID, then finds the include's root under
 * titleBarV and builds a nested SearchTitleBarBinding from it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kennyc.view.MultiStateView;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.webH5.LollipopFixedWebView;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;

public final class WebViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LollipopFixedWebView coreWebView;

  @NonNull
  public final ZzHorizontalProgressBar loadProgressBar;

  @NonNull
  public final MultiStateView mainStateV;

  /**
   * This field holds the nested binding for the included title bar rather than a view, and the
   * bar's own views are reached through it.
   */
  @NonNull
  public final SearchTitleBarBinding titleBar;

  private WebViewBinding(@NonNull LinearLayout rootView,
      @NonNull LollipopFixedWebView coreWebView,
      @NonNull ZzHorizontalProgressBar loadProgressBar, @NonNull MultiStateView mainStateV,
      @NonNull SearchTitleBarBinding titleBar) {
    this.rootView = rootView;
    this.coreWebView = coreWebView;
    this.loadProgressBar = loadProgressBar;
    this.mainStateV = mainStateV;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, supplies layout params for the root. Attachment is done separately
    // below, so bind always receives the inflated root and never the parent.
    View root = inflater.inflate(R.layout.activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.coreWebView;
      LollipopFixedWebView coreWebView = ViewBindings.findChildViewById(rootView, id);
      if (coreWebView == null) {
        break missingId;
      }

      id = R.id.loadProgressBar;
      ZzHorizontalProgressBar loadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadProgressBar == null) {
        break missingId;
      }

      id = R.id.mainStateV;
      MultiStateView mainStateV = ViewBindings.findChildViewById(rootView, id);
      if (mainStateV == null) {
        break missingId;
      }

      // The lookup ID is titleBarV while the field is titleBar, so a missing include is reported
      // under the name titleBarV.
      id = R.id.titleBarV;
      View titleBarV = ViewBindings.findChildViewById(rootView, id);
      if (titleBarV == null) {
        break missingId;
      }
      // Only the include's root is checked here. Lookups inside the title bar are done by
      // SearchTitleBarBinding.bind, and any failure there comes from that method.
      SearchTitleBarBinding titleBar = SearchTitleBarBinding.bind(titleBarV);

      return new WebViewBinding((LinearLayout) rootView, coreWebView, loadProgressBar, mainStateV,
          titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
