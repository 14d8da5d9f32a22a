/*
 * Wraps a layout that is a single RecShapeTextView with no children. bind checks the given view
 * for null, casts it, and uses it both as the root and as contentRoot.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.cy.necessaryview.shapeview.RecShapeTextView;

public final class SingleTextBinding implements ViewBinding {
  @NonNull
  private final RecShapeTextView rootView;

  @NonNull
  public final RecShapeTextView contentRoot;

  private SingleTextBinding(@NonNull RecShapeTextView rootView,
      @NonNull RecShapeTextView contentRoot) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
  }

  @Override
  @NonNull
  public RecShapeTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleTextBinding bind(@NonNull View rootView) {
    // An explicit check, since no child lookup runs that would fail on a null root. The message is
    // just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A view of any other type fails here with ClassCastException.
    RecShapeTextView contentRoot = (RecShapeTextView) rootView;

    return new SingleTextBinding((RecShapeTextView) rootView, contentRoot);
  }
}
