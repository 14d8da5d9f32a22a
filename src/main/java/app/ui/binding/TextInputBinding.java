/*
 * Maps the layout_lago_text_input layout, rooted in a ConstraintLayout, onto typed fields. These
 * are an area-code group of two LinearLayouts and two TextViews, two TextInputEditText fields, a
 * TextInputLayout, and a RelativeLayout. inflate inflates the tree without attaching it and passes
 * it to bind. bind resolves eight children by id one after another. A missing child aborts the
 * whole bind with a NullPointerException carrying that child's resource name, so every field of a
 * returned binding is set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for {@link R.layout#layout_lago_text_input}.
 */
public final class TextInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout areaCodeInputLyt;

  @NonNull
  public final LinearLayout areaCodeLayout;

  @NonNull
  public final TextView areaCodeText;

  @NonNull
  public final TextView areaHintText;

  @NonNull
  public final TextInputEditText inputText;

  /**
   * Resolved from input_lyt on its own lookup. bind does not check which edit field, if any, sits
   * inside it.
   */
  @NonNull
  public final TextInputLayout inputLyt;

  /**
   * Separate from inputText because it is resolved from number_input_et. A layout lacking either
   * edit field fails bind.
   */
  @NonNull
  public final TextInputEditText numberInputEdit;

  @NonNull
  public final RelativeLayout rightLayout;

  private TextInputBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull LinearLayout areaCodeInputLayout, @NonNull LinearLayout areaCodeLayout,
      @NonNull TextView areaCodeText, @NonNull TextView areaHintText,
      @NonNull TextInputEditText inputText, @NonNull TextInputLayout inputLayout,
      @NonNull TextInputEditText numberInputEdit, @NonNull RelativeLayout rightLayout) {
    this.rootLayout = rootLayout;
    this.areaCodeInputLyt = areaCodeInputLayout;
    this.areaCodeLayout = areaCodeLayout;
    this.areaCodeText = areaCodeText;
    this.areaHintText = areaHintText;
    this.inputText = inputText;
    this.inputLyt = inputLayout;
    this.numberInputEdit = numberInputEdit;
    this.rightLayout = rightLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Only this three-argument form exists, so callers must always state the parent and the attach
   * flag.
   */
  @NonNull
  public static TextInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached lets parent give layout params only. The explicit addView below then
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_lago_text_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextInputBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.area_code_input_lyt;
      // Lookups run from area_code_input_lyt to right_lyt. A root that is not a ViewGroup makes
      // this first one return null, so area_code_input_lyt is reported.
      LinearLayout areaCodeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (areaCodeInputLayout == null) {
        break missingId;
      }

      id = R.id.area_code_lyt;
      LinearLayout areaCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (areaCodeLayout == null) {
        break missingId;
      }

      id = R.id.area_code_tv;
      TextView areaCodeText = ViewBindings.findChildViewById(rootView, id);
      if (areaCodeText == null) {
        break missingId;
      }

      id = R.id.area_hint_tv;
      TextView areaHintText = ViewBindings.findChildViewById(rootView, id);
      if (areaHintText == null) {
        break missingId;
      }

      id = R.id.input_et;
      TextInputEditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = R.id.input_lyt;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.number_input_et;
      TextInputEditText numberInputEdit = ViewBindings.findChildViewById(rootView, id);
      if (numberInputEdit == null) {
        break missingId;
      }

      id = R.id.right_lyt;
      RelativeLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The root must be a ConstraintLayout, or the
      // cast throws ClassCastException.
      return new TextInputBinding((ConstraintLayout) rootView, areaCodeInputLayout,
          areaCodeLayout, areaCodeText, areaHintText, inputText, inputLayout, numberInputEdit,
          rightLayout);
    }
    // Worked case: if the lookups through input_lyt succeed and number_input_et is absent, id is
    // R.id.number_input_et. The message then ends with that entry's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
