/*
 * Holds the close ImageView and content TextView of a dialog whose root is a
 * RecShapeRelativeLayout. Callers inflate the view themselves and call bind. bind finds closeIv
 * and then contentTv among the root's children, and throws a NullPointerException naming whichever
 * is missing first.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TipDialogBinding implements ViewBinding {
  @NonNull
  private final RecShapeRelativeLayout rootLayout;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView contentText;

  private TipDialogBinding(@NonNull RecShapeRelativeLayout rootLayout,
      @NonNull ImageView closeIcon, @NonNull TextView contentText) {
    this.rootLayout = rootLayout;
    this.closeIcon = closeIcon;
    this.contentText = contentText;
  }

  @Override
  @NonNull
  public RecShapeRelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static TipDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.closeIv;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.contentTv;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      // Both children were found. The root cast requires a RecShapeRelativeLayout, or it throws
      // ClassCastException.
      return new TipDialogBinding((RecShapeRelativeLayout) rootView, closeIcon, contentText);
    }
    // If closeIv is present but contentTv is not, id holds R.id.contentTv here, so the message
    // names contentTv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
