/*
 * Wraps an already inflated dialog view whose root is a RelativeLayout. Its title and content
 * TextViews, a Space, and two RecShapeTextView buttons become final fields. Only bind is offered,
 * so callers inflate the layout themselves and pass the root in. bind resolves all five children
 * by id and throws a NullPointerException naming the first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TellUsDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final RecShapeTextView confirmButton;

  @NonNull
  public final TextView contentText;

  /**
   * Kept as a required field even though a Space only takes up room. If it is absent from the
   * layout, bind still fails.
   */
  @NonNull
  public final Space space;

  @NonNull
  public final RecShapeTextView tellUsButton;

  @NonNull
  public final TextView titleText;

  private TellUsDialogBinding(@NonNull RelativeLayout rootLayout,
      @NonNull RecShapeTextView confirmButton, @NonNull TextView contentText, @NonNull Space space,
      @NonNull RecShapeTextView tellUsButton, @NonNull TextView titleText) {
    this.rootLayout = rootLayout;
    this.confirmButton = confirmButton;
    this.contentText = contentText;
    this.space = space;
    this.tellUsButton = tellUsButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static TellUsDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.confirmBtn;
      // A root that is not a ViewGroup makes every findChildViewById call return null. The failure
      // is then always reported against confirmBtn, the first id checked.
      RecShapeTextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.contentT;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.tellUsBtn;
      RecShapeTextView tellUsButton = ViewBindings.findChildViewById(rootView, id);
      if (tellUsButton == null) {
        break missingId;
      }

      id = R.id.titleT;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast is the only check on the root's type, so the root must be a RelativeLayout or
      // this throws ClassCastException.
      return new TellUsDialogBinding((RelativeLayout) rootView, confirmButton, contentText, space,
          tellUsButton, titleText);
    }
    // id still holds the id of the check that failed. For example, if confirmBtn and contentT were
    // found but space was not, the message names space.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
