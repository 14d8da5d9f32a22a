/*
 * Binds an already inflated view tree, rooted in a RecShapeConstraintLayout, with seven required
 * children: three ImageViews, one RecShapeTextView and three TextViews. No inflate method exists,
 * so the caller inflates the layout and passes its root to bind. bind checks the children in
 * declaration order and throws on the first one absent, so every field of a returned binding is
 * non-null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.RecShapeConstraintLayout;

public final class PreviewDialogBinding implements ViewBinding {
  @NonNull
  private final RecShapeConstraintLayout rootView;

  @NonNull
  public final ImageView bgTop;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final RecShapeTextView btnGo;

  @NonNull
  public final ImageView preview;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called only by bind, once all seven lookups have returned views.
   */
  private PreviewDialogBinding(@NonNull RecShapeConstraintLayout rootView,
      @NonNull ImageView bgTop, @NonNull ImageView btnClose, @NonNull RecShapeTextView btnGo,
      @NonNull ImageView preview, @NonNull TextView tvDesc, @NonNull TextView tvHint,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bgTop = bgTop;
    this.btnClose = btnClose;
    this.btnGo = btnGo;
    this.preview = preview;
    this.tvDesc = tvDesc;
    this.tvHint = tvHint;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RecShapeConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Example: if the tree has tvTitle but lacks btnGo, the lookups for bgTop and btnClose succeed,
   * then id becomes R.id.btnGo and the null check breaks out. The exception names btnGo, and
   * preview, tvDesc, tvHint and tvTitle are never searched.
   */
  @NonNull
  public static PreviewDialogBinding bind(@NonNull View rootView) {
    // Any missing required child breaks out with its id to the error below.
    int id;
    missingId: {
      id = R.id.bgTop;
      ImageView bgTop = ViewBindings.findChildViewById(rootView, id);
      if (bgTop == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnGo;
      RecShapeTextView btnGo = ViewBindings.findChildViewById(rootView, id);
      if (btnGo == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast last, so a wrong root type is reported only when all seven children
      // exist.
      return new PreviewDialogBinding((RecShapeConstraintLayout) rootView, bgTop, btnClose, btnGo,
          preview, tvDesc, tvHint, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
