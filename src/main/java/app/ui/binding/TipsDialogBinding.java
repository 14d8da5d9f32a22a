/*
 * Holds the views of a layout under a RelativeLayout root: a close image, a description text, two
 * GradientColorTextView labels, a tips text button, a content RelativeLayout, a contentLyt
 * LinearLayout and a goItBtn RelativeLayout. Only bind exists, so the layout is inflated elsewhere
 * and its root passed in. bind resolves eight children in a fixed order and throws a
 * NullPointerException naming the first one it cannot find. Otherwise every field of the returned
 * instance is set and never changes.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.GradientColorTextView;

public final class TipsDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecShapeTextView btnTipsTv;

  @NonNull
  public final ImageView closeIv;

  /**
   * A child RelativeLayout found by R.id.content, distinct from the root stored in rootView.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final LinearLayout contentLyt;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final GradientColorTextView flagTv;

  @NonNull
  public final RelativeLayout goItBtn;

  @NonNull
  public final GradientColorTextView vipTv;

  private TipsDialogBinding(@NonNull RelativeLayout rootView, @NonNull RecShapeTextView btnTipsTv,
      @NonNull ImageView closeIv, @NonNull RelativeLayout content,
      @NonNull LinearLayout contentLyt, @NonNull TextView descTv,
      @NonNull GradientColorTextView flagTv, @NonNull RelativeLayout goItBtn,
      @NonNull GradientColorTextView vipTv) {
    this.rootView = rootView;
    this.btnTipsTv = btnTipsTv;
    this.closeIv = closeIv;
    this.content = content;
    this.contentLyt = contentLyt;
    this.descTv = descTv;
    this.flagTv = flagTv;
    this.goItBtn = goItBtn;
    this.vipTv = vipTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TipsDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // btnTipsTv is checked first, so when it is absent the message names it even if every other
      // child is also missing.
      id = R.id.btnTipsTv;
      RecShapeTextView btnTipsTv = ViewBindings.findChildViewById(rootView, id);
      if (btnTipsTv == null) {
        break missingId;
      }

      id = R.id.closeIv;
      ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
      if (closeIv == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.contentLyt;
      LinearLayout contentLyt = ViewBindings.findChildViewById(rootView, id);
      if (contentLyt == null) {
        break missingId;
      }

      id = R.id.descTv;
      TextView descTv = ViewBindings.findChildViewById(rootView, id);
      if (descTv == null) {
        break missingId;
      }

      id = R.id.flagTv;
      GradientColorTextView flagTv = ViewBindings.findChildViewById(rootView, id);
      if (flagTv == null) {
        break missingId;
      }

      id = R.id.goItBtn;
      RelativeLayout goItBtn = ViewBindings.findChildViewById(rootView, id);
      if (goItBtn == null) {
        break missingId;
      }

      // vipTv and flagTv share the GradientColorTextView type but have distinct ids, and each is
      // checked on its own.
      id = R.id.vipTv;
      GradientColorTextView vipTv = ViewBindings.findChildViewById(rootView, id);
      if (vipTv == null) {
        break missingId;
      }

      // Built only after all eight lookups returned non-null views; the root cast to
      // RelativeLayout comes last.
      return new TipsDialogBinding((RelativeLayout) rootView, btnTipsTv, closeIv, content,
          contentLyt, descTv, flagTv, goItBtn, vipTv);
    }
    // Reached only through a break, with id set to the child that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
