/*
 * Binds the game action button layout: a FrameLayout root holding the boost container and its
 * label, which callers can restyle or relabel. inflate builds and binds a new copy, while bind
 * wraps a copy that is already in a view tree. In both cases the binding exists only when both
 * children were found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;

/**
 * Binds layout_game_action_btn.
 */
public final class GameActionBtnBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecShapeLinearLayout boostLayout;

  @NonNull
  public final TextView boostText;

  private GameActionBtnBinding(@NonNull FrameLayout rootView, @NonNull RecShapeLinearLayout boostLayout, @NonNull TextView boostText) {
    this.rootView = rootView;
    this.boostLayout = boostLayout;
    this.boostText = boostText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameActionBtnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameActionBtnBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false returns the layout root rather than the parent, and the
    // FrameLayout cast in bind depends on that. The parent is attached to only through addView.
    View root = inflater.inflate(R.layout.layout_game_action_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameActionBtnBinding bind(@NonNull View rootView) {
    int id;
    // boostLayout is checked before boostText, so a layout missing both reports boostLayout.
    missingId: {
      id = R.id.boostLayout;
      RecShapeLinearLayout boostLayout = ViewBindings.findChildViewById(rootView, id);
      if (boostLayout == null) {
        break missingId;
      }

      id = R.id.boostText;
      TextView boostText = ViewBindings.findChildViewById(rootView, id);
      if (boostText == null) {
        break missingId;
      }

      return new GameActionBtnBinding((FrameLayout) rootView, boostLayout, boostText);
    }
    // Resolves the missing id to its resource name for the exception message, for example a
    // package-qualified id/boostText entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
