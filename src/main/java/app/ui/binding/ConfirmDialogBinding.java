/*
 * Wraps an already inflated dialog layout so callers reach its confirm button through a typed
 * field. bind looks the button up under the given root and casts the root to FrameLayout. If the
 * button is absent, it throws a NullPointerException naming the id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

/**
 * A view binding class containing references to all views in a layout with a confirm button.
 */
public final class ConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  /**
   * Represents the view R.id.confirmBtn in the layout file.
   */
  @NonNull
  public final RecShapeTextView confirmBtn;

  private ConfirmDialogBinding(@NonNull FrameLayout root, @NonNull RecShapeTextView confirmBtn) {
    this.root = root;
    this.confirmBtn = confirmBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ConfirmDialogBinding bind(@NonNull View rootView) {
    // The result type is taken from the variable, so a view with this id that is not a
    // RecShapeTextView fails with ClassCastException rather than the missing-view error.
    RecShapeTextView confirmBtn = ViewBindings.findChildViewById(rootView, R.id.confirmBtn);
    if (confirmBtn == null) {
      // getResourceName turns the numeric id into its readable package:type/entry form for the
      // message.
      String missingId = rootView.getResources().getResourceName(R.id.confirmBtn);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ConfirmDialogBinding((FrameLayout) rootView, confirmBtn);
  }
}
