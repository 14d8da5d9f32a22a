/*
 * Wraps the views of one inflated layout in a single object whose public final fields give typed
 * access to a back image, a close image, a title, a loading image and its container, an included
 * error view and a web view. Callers either use inflate or inflateAttach, which inflate the layout
 * and pass its root to bind, or call bind directly on a view they already hold. bind looks up each
 * required child by id in a fixed order and throws a NullPointerException naming the first id it
 * cannot find, so a built binding never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.AutoRotationImageView;
import com.melbezo.mobile.acclerater.widget.InterceptEventLollipopFixedWebView;

public final class DalreLinToolBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootLayout;

  @NonNull
  public final ImageView backIv;

  @NonNull
  public final ImageView closeIv;

  @NonNull
  public final RecShapeLinearLayout contentLayout;

  @NonNull
  public final ErrorViewBinding errorLayout;

  @NonNull
  public final AutoRotationImageView loadingImgV;

  @NonNull
  public final LinearLayout loadingLyt;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final InterceptEventLollipopFixedWebView webView;

  private DalreLinToolBinding(@NonNull RecShapeLinearLayout rootLayout, @NonNull ImageView backIv,
      @NonNull ImageView closeIv, @NonNull RecShapeLinearLayout contentLayout,
      @NonNull ErrorViewBinding errorLayout, @NonNull AutoRotationImageView loadingImage,
      @NonNull LinearLayout loadingLayout, @NonNull TextView titleTv,
      @NonNull InterceptEventLollipopFixedWebView webView) {
    this.rootLayout = rootLayout;
    this.backIv = backIv;
    this.closeIv = closeIv;
    this.contentLayout = contentLayout;
    this.errorLayout = errorLayout;
    this.loadingImgV = loadingImage;
    this.loadingLyt = loadingLayout;
    this.titleTv = titleTv;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DalreLinToolBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the parent-derived layout params are not applied to the root.
    return inflateAttach(inflater, null, false);
  }

  @NonNull
  public static DalreLinToolBinding inflateAttach(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching, so the parent only supplies layout
    // params for the root and the explicit addView below does the attaching. parent must be
    // non-null whenever attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.float_web_tool_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DalreLinToolBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the id just
    // tried, and the return inside is reached only if every lookup succeeds. For example, if
    // backIv is found but closeIv is not, id equals R.id.closeIv when the block exits.
    missingId: {
      id = R.id.backIv;
      ImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.closeIv;
      ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
      if (closeIv == null) {
        break missingId;
      }

      // This is a cast, not a lookup. It throws ClassCastException if the root is not a
      // RecShapeLinearLayout, but only after backIv and closeIv have been found.
      RecShapeLinearLayout contentLayout = (RecShapeLinearLayout) rootView;

      id = R.id.errorLyt;
      View errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }
      // The included error view is handed to ErrorViewBinding.bind and stored as a nested binding.
      // Anything that call throws propagates straight out of this method instead of reaching the
      // missing-id report below.
      ErrorViewBinding binding_errorLayout = ErrorViewBinding.bind(errorLayout);

      id = R.id.loadingImgV;
      AutoRotationImageView loadingImage = ViewBindings.findChildViewById(rootView, id);
      if (loadingImage == null) {
        break missingId;
      }

      id = R.id.loadingLyt;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.webView;
      InterceptEventLollipopFixedWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new DalreLinToolBinding((RecShapeLinearLayout) rootView, backIv, closeIv, contentLayout,
          binding_errorLayout, loadingImage, loadingLayout, titleTv, webView);
    }
    // This is reached only through a break. The exception message carries the resource name of the
    // last id tried, which is the first required view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
