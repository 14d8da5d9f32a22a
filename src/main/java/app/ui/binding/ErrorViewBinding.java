/*
 * Gives typed access to an error view: a LinearLayout root with an error message text and a
 * refresh text button. bind is its only factory. It uses the root itself as the content layout and
 * then looks up the two texts by id. It throws naming whichever one is missing first.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ErrorViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView; bind finds no separate child for it.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final RecShapeTextView refreshPageText;

  private ErrorViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull TextView errorText, @NonNull RecShapeTextView refreshPageText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.errorText = errorText;
    this.refreshPageText = refreshPageText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorViewBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The root is cast before any lookup. A root that is not a LinearLayout therefore throws
      // ClassCastException before any missing id is checked.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.errorT;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.refreshPageT;
      RecShapeTextView refreshPageText = ViewBindings.findChildViewById(rootView, id);
      if (refreshPageText == null) {
        break missingId;
      }

      return new ErrorViewBinding((LinearLayout) rootView, contentLayout, errorText,
          refreshPageText);
    }
    // id holds R.id.errorT or R.id.refreshPageT, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
