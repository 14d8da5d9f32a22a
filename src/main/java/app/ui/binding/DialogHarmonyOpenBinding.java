/*
 * Gives a dialog typed handles to its description text, its close and next controls, and a
 * do-not-remind row with a separate check image. Callers build it through inflate or pass an
 * existing view to bind. Either way, bind resolves all five children before constructing the
 * binding, so a partly bound instance is never returned and every field is non-null afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

/**
 * Binds dialog_harmony_open.
 */
public final class DialogHarmonyOpenBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView descText;

  @NonNull
  public final LinearLayout noRemind;

  @NonNull
  public final ImageView noRemindCheck;

  @NonNull
  public final RecShapeTextView nextButton;

  private DialogHarmonyOpenBinding(@NonNull RecShapeLinearLayout rootView, @NonNull ImageView closeButton, @NonNull TextView descText, @NonNull LinearLayout noRemind, @NonNull ImageView noRemindCheck, @NonNull RecShapeTextView nextButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.descText = descText;
    this.noRemind = noRemind;
    this.noRemindCheck = noRemindCheck;
    this.nextButton = nextButton;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHarmonyOpenBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root comes back detached and without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHarmonyOpenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates unattached, because inflating with attach true would return the parent
    // instead of the layout root that the cast in bind needs. Attaching is left to addView, which
    // throws when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.dialog_harmony_open, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHarmonyOpenBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, from the close button through the next button. The first null
    // ends the block with id still holding that view's id, so a layout lacking both descText and
    // nextButton reports descText.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.descText;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.noRemind;
      LinearLayout noRemind = ViewBindings.findChildViewById(rootView, id);
      if (noRemind == null) {
        break missingId;
      }

      id = R.id.noRemindCheck;
      ImageView noRemindCheck = ViewBindings.findChildViewById(rootView, id);
      if (noRemindCheck == null) {
        break missingId;
      }

      id = R.id.nextButton;
      RecShapeTextView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // The root cast requires the view itself to be a RecShapeLinearLayout. A different root
      // throws ClassCastException, even after every child was found.
      return new DialogHarmonyOpenBinding((RecShapeLinearLayout) rootView, closeButton, descText, noRemind, noRemindCheck, nextButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
