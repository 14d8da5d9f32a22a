/*
 * Gives typed access to the layout_search_footer layout: a ConstraintLayout root with two required
 * children, the RecShapeTextView tellMe and the TextView textTitle. Both inflate overloads lead
 * into bind, which resolves the children in that order, so any binding returned from here has both
 * references set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

public final class SearchFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecShapeTextView tellMe;

  @NonNull
  public final TextView textTitle;

  private SearchFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecShapeTextView tellMe, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.tellMe = tellMe;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, leaving the caller to add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchFooterBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. parent only shapes the layout params, and the view joins it
    // through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_search_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFooterBinding bind(@NonNull View rootView) {
    // Any missing required child breaks out with its id to the error below.
    int id;
    missingId: {
      // tellMe is checked before textTitle, so when both are absent the error names only tellMe.
      id = R.id.tellMe;
      RecShapeTextView tellMe = ViewBindings.findChildViewById(rootView, id);
      if (tellMe == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Casting after the lookups means a non-ConstraintLayout root with both children throws
      // ClassCastException here.
      return new SearchFooterBinding((ConstraintLayout) rootView, tellMe, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
