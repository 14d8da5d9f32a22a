/*
 * Binds the delete-confirmation dialog's content so a dialog can show it and hook up its cancel
 * and confirm buttons. Callers use inflate to build it or call bind on an existing view. Both
 * paths end in bind, which requires both buttons and throws otherwise.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

/**
 * Binds dialog_delete_tips.
 */
public final class DeleteTipsDialogBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootView;

  @NonNull
  public final RecShapeTextView btnCancel;

  @NonNull
  public final RecShapeTextView btnConfirm;

  private DeleteTipsDialogBinding(@NonNull RecShapeLinearLayout rootView, @NonNull RecShapeTextView btnCancel, @NonNull RecShapeTextView btnConfirm) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteTipsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached root with no parent layout params; the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteTipsDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The third argument is always false, so inflation never attaches and returns the dialog's own
    // root. The addView below attaches only when asked, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_delete_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteTipsDialogBinding bind(@NonNull View rootView) {
    int id;
    // A missing btnCancel is reported before btnConfirm is ever looked up.
    missingId: {
      id = R.id.btnCancel;
      RecShapeTextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      RecShapeTextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      return new DeleteTipsDialogBinding((RecShapeLinearLayout) rootView, btnCancel, btnConfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
