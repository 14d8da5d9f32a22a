/*
 * Binds an already inflated view tree, rooted in a RecShapeConstraintLayout, to typed references
 * for its eight required children. Only bind is offered, so the caller inflates the layout and
 * passes in its root. bind looks each child up in a fixed order and stops at the first one
 * missing. contentRoot is not looked up: it is the root itself, so contentRoot and getRoot()
 * return the same object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kyleduo.switchbutton.SwitchButton;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.RecShapeConstraintLayout;

public final class LanguageSettingBinding implements ViewBinding {
  @NonNull
  private final RecShapeConstraintLayout rootView;

  @NonNull
  public final TextView detailedTutorialTv;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView msgTv;

  /**
   * Always the same object as rootView, because bind casts the root rather than searching for a
   * child with this id.
   */
  @NonNull
  public final RecShapeConstraintLayout contentRoot;

  @NonNull
  public final SwitchButton switchBtn;

  @NonNull
  public final ConstraintLayout switchBtnLyt;

  @NonNull
  public final LinearLayout targetLanguageLyt;

  @NonNull
  public final LinearLayout titleLyt;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView tvSelectedLanName;

  /**
   * Reached only from bind after every lookup has succeeded, so none of the arguments is null.
   */
  private LanguageSettingBinding(@NonNull RecShapeConstraintLayout rootView,
      @NonNull TextView detailedTutorialTv, @NonNull View divider, @NonNull TextView msgTv,
      @NonNull RecShapeConstraintLayout contentRoot, @NonNull SwitchButton switchBtn,
      @NonNull ConstraintLayout switchBtnLyt, @NonNull LinearLayout targetLanguageLyt,
      @NonNull LinearLayout titleLyt, @NonNull TextView titleTv,
      @NonNull TextView tvSelectedLanName) {
    this.rootView = rootView;
    this.detailedTutorialTv = detailedTutorialTv;
    this.divider = divider;
    this.msgTv = msgTv;
    this.contentRoot = contentRoot;
    this.switchBtn = switchBtn;
    this.switchBtnLyt = switchBtnLyt;
    this.targetLanguageLyt = targetLanguageLyt;
    this.titleLyt = titleLyt;
    this.titleTv = titleTv;
    this.tvSelectedLanName = tvSelectedLanName;
  }

  @Override
  @NonNull
  public RecShapeConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in field order, and the first miss decides the message. Example: if every child
   * but tvSelectedLanName is present, the first eight lookups succeed, id ends as
   * R.id.tvSelectedLanName, and the exception names that resource.
   */
  @NonNull
  public static LanguageSettingBinding bind(@NonNull View rootView) {
    // Any missing required child breaks out with its id to the error below.
    int id;
    missingId: {
      id = R.id.detailedTutorialTv;
      TextView detailedTutorialTv = ViewBindings.findChildViewById(rootView, id);
      if (detailedTutorialTv == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.msgTv;
      TextView msgTv = ViewBindings.findChildViewById(rootView, id);
      if (msgTv == null) {
        break missingId;
      }

      // Needs no null check and does not touch id. A root of another type throws
      // ClassCastException here, before switchBtn and the later children are searched.
      RecShapeConstraintLayout contentRoot = (RecShapeConstraintLayout) rootView;

      id = R.id.switchBtn;
      SwitchButton switchBtn = ViewBindings.findChildViewById(rootView, id);
      if (switchBtn == null) {
        break missingId;
      }

      id = R.id.switchBtnLyt;
      ConstraintLayout switchBtnLyt = ViewBindings.findChildViewById(rootView, id);
      if (switchBtnLyt == null) {
        break missingId;
      }

      id = R.id.targetLanguageLyt;
      LinearLayout targetLanguageLyt = ViewBindings.findChildViewById(rootView, id);
      if (targetLanguageLyt == null) {
        break missingId;
      }

      id = R.id.titleLyt;
      LinearLayout titleLyt = ViewBindings.findChildViewById(rootView, id);
      if (titleLyt == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.tvSelectedLanName;
      TextView tvSelectedLanName = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedLanName == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView field, so rootView and contentRoot hold
      // the same reference.
      return new LanguageSettingBinding((RecShapeConstraintLayout) rootView, detailedTutorialTv,
          divider, msgTv, contentRoot, switchBtn, switchBtnLyt, targetLanguageLyt, titleLyt,
          titleTv, tvSelectedLanName);
    }
    // getResourceName returns the full package:type/entry form, so the message shows a readable
    // entry such as one ending in id/titleTv, not a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
