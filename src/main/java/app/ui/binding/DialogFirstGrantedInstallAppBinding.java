/*
 * Binds the dialog_first_granted_install_app layout to its root and its one restart button so a
 * caller can wire that button. Both inflate overloads end in bind, which can also be used on a
 * view built elsewhere.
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
 * Binds dialog_first_granted_install_app.
 */
public final class DialogFirstGrantedInstallAppBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootView;

  @NonNull
  public final RecShapeTextView btnRestart;

  private DialogFirstGrantedInstallAppBinding(@NonNull RecShapeLinearLayout rootView, @NonNull RecShapeTextView btnRestart) {
    this.rootView = rootView;
    this.btnRestart = btnRestart;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFirstGrantedInstallAppBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFirstGrantedInstallAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only supplies layout params at inflation. Attaching happens
    // separately and needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_first_granted_install_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFirstGrantedInstallAppBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block holds only one lookup but keeps the same exit path, so a missing
    // btnRestart throws NullPointerException naming R.id.btnRestart.
    missingId: {
      id = R.id.btnRestart;
      RecShapeTextView btnRestart = ViewBindings.findChildViewById(rootView, id);
      if (btnRestart == null) {
        break missingId;
      }

      return new DialogFirstGrantedInstallAppBinding((RecShapeLinearLayout) rootView, btnRestart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
