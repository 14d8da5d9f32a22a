/*
 * Binds the item_game_assist_lines_home_list layout, whose root is a RecShapeLinearLayout, to
 * typed fields for its name row, expand area, two ImageViews and four RollTextViews. inflate
 * creates the view tree and bind resolves eight children by id in a fixed order. bind stops at the
 * first absent child and throws a NullPointerException that names it. The root is exposed twice,
 * through getRoot and through the container field, and both refer to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;
import com.qy.target.view.RollTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for {@link R.layout#item_game_assist_lines_home_list}.
 */
public final class GameAssistLineItemBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootLayout;

  @NonNull
  public final RollTextView deleteText;

  @NonNull
  public final RollTextView editText;

  @NonNull
  public final ImageView expandIcon;

  @NonNull
  public final LinearLayout extraExpandLyt;

  @NonNull
  public final ImageView eyeIcon;

  /**
   * The same object as the root returned by getRoot. bind takes it straight from rootView instead
   * of looking it up among the children.
   */
  @NonNull
  public final RecShapeLinearLayout container;

  @NonNull
  public final LinearLayout nameLayout;

  @NonNull
  public final RollTextView nameText;

  @NonNull
  public final RollTextView renameText;

  private GameAssistLineItemBinding(@NonNull RecShapeLinearLayout rootLayout,
      @NonNull RollTextView deleteText, @NonNull RollTextView editText,
      @NonNull ImageView expandIcon, @NonNull LinearLayout extraExpandLayout,
      @NonNull ImageView eyeIcon, @NonNull RecShapeLinearLayout container,
      @NonNull LinearLayout nameLayout, @NonNull RollTextView nameText,
      @NonNull RollTextView renameText) {
    this.rootLayout = rootLayout;
    this.deleteText = deleteText;
    this.editText = editText;
    this.expandIcon = expandIcon;
    this.extraExpandLyt = extraExpandLayout;
    this.eyeIcon = eyeIcon;
    this.container = container;
    this.nameLayout = nameLayout;
    this.nameText = nameText;
    this.renameText = renameText;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static GameAssistLineItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameAssistLineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that parent only contributes layout params. A true
    // attachToParent then adds the view itself, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_game_assist_lines_home_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameAssistLineItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.deleteTv;
      // findChildViewById only searches below the root. If the root is not a ViewGroup, this first
      // lookup returns null and deleteTv is reported as missing.
      RollTextView deleteText = ViewBindings.findChildViewById(rootView, id);
      if (deleteText == null) {
        break missingId;
      }

      id = R.id.editTv;
      RollTextView editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.expandIv;
      ImageView expandIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandIcon == null) {
        break missingId;
      }

      id = R.id.extraExpandLyt;
      LinearLayout extraExpandLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraExpandLayout == null) {
        break missingId;
      }

      id = R.id.eyeIv;
      ImageView eyeIcon = ViewBindings.findChildViewById(rootView, id);
      if (eyeIcon == null) {
        break missingId;
      }

      // The container is the root itself, so it is cast rather than searched for. A root of
      // another type throws ClassCastException here, before nameLyt is checked.
      RecShapeLinearLayout container = (RecShapeLinearLayout) rootView;

      id = R.id.nameLyt;
      LinearLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.nameTv;
      RollTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.renameTv;
      RollTextView renameText = ViewBindings.findChildViewById(rootView, id);
      if (renameText == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, and the root is passed as both
      // rootLayout and container. Several neighbours share a type (RollTextView, ImageView), so a
      // swapped argument would still compile.
      return new GameAssistLineItemBinding((RecShapeLinearLayout) rootView, deleteText, editText,
          expandIcon, extraExpandLayout, eyeIcon, container, nameLayout, nameText, renameText);
    }
    // If the first five lookups succeed but nameLyt is absent, id was last set to R.id.nameLyt.
    // The message therefore names that view, and the container cast leaves id unchanged.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
