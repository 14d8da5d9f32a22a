/*
 * Binds the cancel and next buttons, the game icon, the game name and the info text of the
 * acitivity_install_success layout to typed fields. inflate builds the layout and calls bind,
 * which looks up each required child in order and throws a NullPointerException naming the first
 * missing id. The layout field is not looked up: it is the root view cast to ConstraintLayout, the
 * same object that getRoot returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class InstallSuccessBinding implements ViewBinding {

  @NonNull private final ConstraintLayout rootView;

  @NonNull public final RecShapeTextView cancel;

  /**
   * Refers to the same ConstraintLayout as rootView, so changes made through either one affect a
   * single view.
   */
  @NonNull public final ConstraintLayout layout;

  @NonNull public final RoundedImageView gameIcon;

  @NonNull public final TextView gameName;

  @NonNull public final TextView info;

  @NonNull public final RecShapeTextView next;

  private InstallSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecShapeTextView cancel, @NonNull ConstraintLayout layout,
      @NonNull RoundedImageView gameIcon, @NonNull TextView gameName, @NonNull TextView info,
      @NonNull RecShapeTextView next) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.layout = layout;
    this.gameIcon = gameIcon;
    this.gameName = gameName;
    this.info = info;
    this.next = next;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstallSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstallSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent for its layout params but attaches only on request; an
    // attachToParent of true needs a non-null parent.
    View root = inflater.inflate(R.layout.acitivity_install_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstallSuccessBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.cancel;
      RecShapeTextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      // This cast runs before the gameIcon, gameName, info and next lookups, so a root that is not
      // a ConstraintLayout throws ClassCastException even when one of those children is also
      // absent.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.gameIcon;
      RoundedImageView gameIcon = ViewBindings.findChildViewById(rootView, id);
      if (gameIcon == null) {
        break missingId;
      }

      id = R.id.gameName;
      TextView gameName = ViewBindings.findChildViewById(rootView, id);
      if (gameName == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.next;
      RecShapeTextView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      // rootView is cast again here and passed alongside layout, so both arguments end up as the
      // same object.
      return new InstallSuccessBinding((ConstraintLayout) rootView, cancel, layout, gameIcon,
          gameName, info, next);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
