/*
 * Binds a dialog's view tree, a RecShapeLinearLayout root holding a confirm text view and a
 * RecyclerView, into one object with typed fields. The caller inflates the layout, passes its root
 * to bind, and then reaches both children through the fields instead of repeated lookups.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;

public final class ConfirmLansDialogBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootView;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final RecyclerView recyclerLans;

  private ConfirmLansDialogBinding(@NonNull RecShapeLinearLayout rootView,
      @NonNull TextView btnConfirm, @NonNull RecyclerView recyclerLans) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.recyclerLans = recyclerLans;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmLansDialogBinding bind(@NonNull View view) {
    // id is set before each search, so after a break it names the first view not found, and the
    // message below reports that resource's name.
    int id;
    missingId: {
      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(view, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.recyclerLans;
      RecyclerView recyclerLans = ViewBindings.findChildViewById(view, id);
      if (recyclerLans == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the cast throws ClassCastException if the passed
      // view is not a RecShapeLinearLayout.
      return new ConfirmLansDialogBinding((RecShapeLinearLayout) view, btnConfirm, recyclerLans);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
