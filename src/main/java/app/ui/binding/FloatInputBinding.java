/*
 * Gives typed access to the five required children of the layout_jacoco_float layout: two shaped
 * layouts, an EditText, and two RecShapeTextView buttons. inflate builds the tree and hands it to
 * bind. bind looks up each child by id in a fixed order and stores them in final fields. A failed
 * lookup aborts with a NullPointerException naming the missing id, so a returned binding never
 * holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for {@link R.layout#layout_jacoco_float}.
 */
public final class FloatInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final RecShapeRelativeLayout ballLayout;

  @NonNull
  public final RecShapeTextView cancelButton;

  @NonNull
  public final RecShapeLinearLayout inputLayout;

  @NonNull
  public final EditText inputOwner;

  @NonNull
  public final RecShapeTextView submitButton;

  private FloatInputBinding(@NonNull LinearLayout rootLayout,
      @NonNull RecShapeRelativeLayout ballLayout, @NonNull RecShapeTextView cancelButton,
      @NonNull RecShapeLinearLayout inputLayout, @NonNull EditText inputOwner, @NonNull RecShapeTextView submitButton) {
    this.rootLayout = rootLayout;
    this.ballLayout = ballLayout;
    this.cancelButton = cancelButton;
    this.inputLayout = inputLayout;
    this.inputOwner = inputOwner;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FloatInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached so that parent only provides layout params. Attaching
    // happens explicitly, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_jacoco_float, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatInputBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // ViewBindings.findChildViewById searches the root's children, not the root itself, and
    // returns null when the root is not a ViewGroup. In that case the first check fails and
    // ballLyt is the id reported.
    missingId: {
      id = R.id.ballLyt;
      RecShapeRelativeLayout ballLayout = ViewBindings.findChildViewById(rootView, id);
      if (ballLayout == null) {
        break missingId;
      }

      id = R.id.cancelBtn;
      RecShapeTextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.inputLyt;
      RecShapeLinearLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.inputOwner;
      EditText inputOwner = ViewBindings.findChildViewById(rootView, id);
      if (inputOwner == null) {
        break missingId;
      }

      id = R.id.submitBtn;
      RecShapeTextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // All five lookups must succeed to reach this line. The root is cast rather than looked up,
      // so it must be a LinearLayout.
      return new FloatInputBinding((LinearLayout) rootView, ballLayout, cancelButton, inputLayout,
          inputOwner, submitButton);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
