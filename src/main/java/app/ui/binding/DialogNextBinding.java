/*
 * Binds a RelativeLayout root to three views: an ImageView under btnClose, a RecShapeTextView
 * under btnNext and a TextView under tvTitle. bind finds them in that order and either builds the
 * binding or throws naming the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

public final class DialogNextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final RecShapeTextView btnNext;

  @NonNull
  public final TextView tvTitle;

  private DialogNextBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnClose,
      @NonNull RecShapeTextView btnNext, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnNext = btnNext;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * btnNext must be a RecShapeTextView from the shapeview library. A plain TextView under that ID
   * passes the null check but fails the typed assignment with ClassCastException.
   */
  @NonNull
  public static DialogNextBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnNext;
      RecShapeTextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogNextBinding((RelativeLayout) rootView, btnClose, btnNext, tvTitle);
    }
    // getResourceName turns the integer ID into its full resource name, so the message shows a
    // readable name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
