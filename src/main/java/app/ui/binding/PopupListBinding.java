/*
 * Binds an existing popup view, whose root must be a RecShapeLinearLayout, to its close image and
 * a RecyclerView. bind looks up closeIv and then listV, and throws a NullPointerException naming
 * the first id absent. Otherwise it casts the root and builds the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;

public final class PopupListBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootView;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final RecyclerView list;

  /**
   * Stores the views as given; bind has already rejected any null lookup.
   */
  private PopupListBinding(@NonNull RecShapeLinearLayout rootView, @NonNull ImageView closeImage,
      @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.closeImage = closeImage;
    this.list = list;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupListBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Both lookups share this block, so one throw below serves either failure; id records which
    // lookup it was.
    missingId: {
      id = R.id.closeIv;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, R.id.closeIv);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.listV;
      RecyclerView list = ViewBindings.findChildViewById(rootView, R.id.listV);
      if (list == null) {
        break missingId;
      }

      // The cast runs after both lookups, so a wrong root type raises a ClassCastException only
      // when both children exist.
      return new PopupListBinding((RecShapeLinearLayout) rootView, closeImage, list);
    }
    // getResourceName turns the failed numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
