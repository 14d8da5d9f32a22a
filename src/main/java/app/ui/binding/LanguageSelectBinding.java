/*
 * Binds an already inflated language-selection view whose RecShapeLinearLayout root holds a
 * confirm button and a RecyclerView with id languageListRv. bind needs both and throws, naming the
 * first one it cannot find.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

public final class LanguageSelectBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootView;

  @NonNull
  public final RecShapeTextView confirm;

  @NonNull
  public final RecyclerView languageListRv;

  private LanguageSelectBinding(@NonNull RecShapeLinearLayout rootView,
      @NonNull RecShapeTextView confirm, @NonNull RecyclerView languageListRv) {
    this.rootView = rootView;
    this.confirm = confirm;
    this.languageListRv = languageListRv;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  /**
   * confirm is looked up before languageListRv, so if both are absent the message names confirm.
   */
  @NonNull
  public static LanguageSelectBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.confirm;
      RecShapeTextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.languageListRv;
      RecyclerView languageListRv = ViewBindings.findChildViewById(rootView, id);
      if (languageListRv == null) {
        break missingId;
      }

      // Reached only once both lookups succeed. The root must also be a RecShapeLinearLayout, or
      // the cast throws.
      return new LanguageSelectBinding((RecShapeLinearLayout) rootView, confirm, languageListRv);
    }
    // Converts the id left by the failing lookup into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
