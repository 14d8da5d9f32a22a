/*
 * Inflates or binds the float_dps_tool_home layout and exposes its eleven child views as final
 * fields on one object: images, texts, a title, a list and two containers. inflate builds the view
 * tree and hands its root to bind. bind looks up each child by id in a fixed order, and either
 * builds the object or throws, naming the first child it could not find. getRoot returns the outer
 * frame so callers can add or show the whole tree at once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeFrameLayout;
import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.GradientColorTextView;
import com.melbezo.mobile.acclerater.widget.InterceptEventRecyclerView;
import com.melbezo.mobile.acclerater.widget.TouchScaleImageView;

public final class FloatCyviLinHomeBinding implements ViewBinding {
  /**
   * Outer frame of the inflated tree; it is kept private and reached through getRoot.
   */
  @NonNull
  private final RecShapeFrameLayout rootView;

  @NonNull
  public final ImageView clearImage;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final InterceptEventRecyclerView listRecyclerView;

  @NonNull
  public final ImageView lockImage;

  @NonNull
  public final ImageView timerImage;

  @NonNull
  public final TextView timerText;

  @NonNull
  public final TextView tipsText;

  @NonNull
  public final GradientColorTextView titleText;

  @NonNull
  public final RecShapeLinearLayout topLayout;

  @NonNull
  public final TouchScaleImageView touchScaleImage;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private FloatCyviLinHomeBinding(@NonNull RecShapeFrameLayout rootView,
      @NonNull ImageView clearImage, @NonNull ImageView closeImage,
      @NonNull ConstraintLayout contentLayout, @NonNull InterceptEventRecyclerView listRecyclerView,
      @NonNull ImageView lockImage, @NonNull ImageView timerImage, @NonNull TextView timerText,
      @NonNull TextView tipsText, @NonNull GradientColorTextView titleText,
      @NonNull RecShapeLinearLayout topLayout, @NonNull TouchScaleImageView touchScaleImage) {
    this.rootView = rootView;
    this.clearImage = clearImage;
    this.closeImage = closeImage;
    this.contentLayout = contentLayout;
    this.listRecyclerView = listRecyclerView;
    this.lockImage = lockImage;
    this.timerImage = timerImage;
    this.timerText = timerText;
    this.tipsText = tipsText;
    this.titleText = titleText;
    this.topLayout = topLayout;
    this.touchScaleImage = touchScaleImage;
  }

  @Override
  @NonNull
  public RecShapeFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatCyviLinHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, leaving the caller to place the returned root
    // wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatCyviLinHomeBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. attachToRoot
    // stays false because inflating with it true would return the parent instead of the new root,
    // and bind needs the new root.
    View root = inflater.inflate(R.layout.float_dps_tool_home, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatCyviLinHomeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching. If clearIv and closeIv are found but contentLyt is
    // not, the break leaves id at contentLyt, the exception names it, and later ids are never
    // searched.
    missingId: {
      id = R.id.clearIv;
      ImageView clearImage = ViewBindings.findChildViewById(rootView, id);
      if (clearImage == null) {
        break missingId;
      }

      id = R.id.closeIv;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.contentLyt;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.listRv;
      InterceptEventRecyclerView listRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (listRecyclerView == null) {
        break missingId;
      }

      id = R.id.lockIv;
      ImageView lockImage = ViewBindings.findChildViewById(rootView, id);
      if (lockImage == null) {
        break missingId;
      }

      id = R.id.timerIv;
      ImageView timerImage = ViewBindings.findChildViewById(rootView, id);
      if (timerImage == null) {
        break missingId;
      }

      id = R.id.timerTv;
      TextView timerText = ViewBindings.findChildViewById(rootView, id);
      if (timerText == null) {
        break missingId;
      }

      id = R.id.tipsTv;
      TextView tipsText = ViewBindings.findChildViewById(rootView, id);
      if (tipsText == null) {
        break missingId;
      }

      id = R.id.titleTv;
      GradientColorTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.topLyt;
      RecShapeLinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.touchScaleIv;
      TouchScaleImageView touchScaleImage = ViewBindings.findChildViewById(rootView, id);
      if (touchScaleImage == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the cast throws ClassCastException if
      // rootView is not a RecShapeFrameLayout.
      return new FloatCyviLinHomeBinding((RecShapeFrameLayout) rootView, clearImage, closeImage,
          contentLayout, listRecyclerView, lockImage, timerImage, timerText, tipsText, titleText,
          topLayout, touchScaleImage);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
