/*
 * Binds the item_game_tool layout, whose twenty child views cover a title and description area, a
 * settings image, switch and text button controls, a common section with a divider, an awarded
 * area, and a download section with status text and two progress views. inflate creates the tree
 * from the layout and always ends in bind. bind looks up each child in a fixed order and builds
 * the object only when all twenty are present. The result is one immutable holder whose public
 * fields callers read directly. Any missing child raises an exception that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cy.necessaryview.shapeview.RecShapeFrameLayout;
import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.kyleduo.switchbutton.SwitchButton;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.DownloadProgressButton;

/**
 * Binds item_game_tool.
 */
public final class ItemToolBinding implements ViewBinding {
  /**
   * Stays private and is exposed only through getRoot. Its declared type matches the LinearLayout
   * cast made in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout toolLyt;

  @NonNull
  public final TextView toolTitleTv;

  @NonNull
  public final TextView toolDescTv;

  @NonNull
  public final TextView toolTutorialTv;

  @NonNull
  public final ImageView toolSettingsBtn;

  @NonNull
  public final ConstraintLayout toolSwitchBtnLyt;

  @NonNull
  public final SwitchButton toolSwitchBtn;

  @NonNull
  public final RecShapeFrameLayout toolSwitchTextBtn;

  @NonNull
  public final RecShapeTextView toolBtnTv;

  @NonNull
  public final RecShapeLinearLayout toolCommonLyt;

  /**
   * Typed as plain View, so only View methods are available on it without a further cast.
   */
  @NonNull
  public final View toolCommonDivider;

  @NonNull
  public final RelativeLayout toolAwardedLyt;

  @NonNull
  public final RecShapeLinearLayout toolDownloadLyt;

  @NonNull
  public final TextView toolDownloadTitleTv;

  @NonNull
  public final TextView toolDownloadDescTv;

  @NonNull
  public final TextView toolDownloadTutorialTv;

  @NonNull
  public final TextView toolDownloadStatusTv;

  @NonNull
  public final FrameLayout toolDownloadProgressLyt;

  @NonNull
  public final ProgressBar toolDownloadProgressBar;

  /**
   * The last field filled, and the last one looked up in bind.
   */
  @NonNull
  public final DownloadProgressButton toolDownloadProgressView;

  /**
   * Eleven of these parameters are TextView or LinearLayout-derived types. The argument list in
   * bind must follow this exact order, since a swapped pair of same-typed views would compile and
   * silently attach behaviour to the wrong widget.
   */
  private ItemToolBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout toolLyt, @NonNull TextView toolTitleTv, @NonNull TextView toolDescTv, @NonNull TextView toolTutorialTv, @NonNull ImageView toolSettingsBtn, @NonNull ConstraintLayout toolSwitchBtnLyt, @NonNull SwitchButton toolSwitchBtn, @NonNull RecShapeFrameLayout toolSwitchTextBtn, @NonNull RecShapeTextView toolBtnTv, @NonNull RecShapeLinearLayout toolCommonLyt, @NonNull View toolCommonDivider, @NonNull RelativeLayout toolAwardedLyt, @NonNull RecShapeLinearLayout toolDownloadLyt, @NonNull TextView toolDownloadTitleTv, @NonNull TextView toolDownloadDescTv, @NonNull TextView toolDownloadTutorialTv, @NonNull TextView toolDownloadStatusTv, @NonNull FrameLayout toolDownloadProgressLyt, @NonNull ProgressBar toolDownloadProgressBar, @NonNull DownloadProgressButton toolDownloadProgressView) {
    this.rootView = rootView;
    this.toolLyt = toolLyt;
    this.toolTitleTv = toolTitleTv;
    this.toolDescTv = toolDescTv;
    this.toolTutorialTv = toolTutorialTv;
    this.toolSettingsBtn = toolSettingsBtn;
    this.toolSwitchBtnLyt = toolSwitchBtnLyt;
    this.toolSwitchBtn = toolSwitchBtn;
    this.toolSwitchTextBtn = toolSwitchTextBtn;
    this.toolBtnTv = toolBtnTv;
    this.toolCommonLyt = toolCommonLyt;
    this.toolCommonDivider = toolCommonDivider;
    this.toolAwardedLyt = toolAwardedLyt;
    this.toolDownloadLyt = toolDownloadLyt;
    this.toolDownloadTitleTv = toolDownloadTitleTv;
    this.toolDownloadDescTv = toolDownloadDescTv;
    this.toolDownloadTutorialTv = toolDownloadTutorialTv;
    this.toolDownloadStatusTv = toolDownloadStatusTv;
    this.toolDownloadProgressLyt = toolDownloadProgressLyt;
    this.toolDownloadProgressBar = toolDownloadProgressBar;
    this.toolDownloadProgressView = toolDownloadProgressView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent with attachToParent false inflates the root without parent layout parameters.
   * attachToParent true requires a non-null parent, because addView is called on it directly.
   */
  @NonNull
  public static ItemToolBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_game_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every call repeats all twenty lookups against the given tree. Rebinding the same root
   * therefore returns a new holder over the same views rather than reusing an earlier one.
   */
  @NonNull
  public static ItemToolBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block acts as a single exit for every failed lookup. Each step writes id first,
    // so the code after the block can report exactly which view was absent.
    missingId: {
      id = R.id.toolLyt;
      LinearLayout toolLyt = ViewBindings.findChildViewById(rootView, id);
      if (toolLyt == null) {
        break missingId;
      }

      id = R.id.toolTitleTv;
      TextView toolTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (toolTitleTv == null) {
        break missingId;
      }

      id = R.id.toolDescTv;
      TextView toolDescTv = ViewBindings.findChildViewById(rootView, id);
      if (toolDescTv == null) {
        break missingId;
      }

      id = R.id.toolTutorialTv;
      TextView toolTutorialTv = ViewBindings.findChildViewById(rootView, id);
      if (toolTutorialTv == null) {
        break missingId;
      }

      id = R.id.toolSettingsBtn;
      ImageView toolSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (toolSettingsBtn == null) {
        break missingId;
      }

      // toolSwitchBtnLyt and the toolSwitchBtn inside it are separate required ids. A layout that
      // keeps the container but drops the switch still fails here, at the switch's id.
      id = R.id.toolSwitchBtnLyt;
      ConstraintLayout toolSwitchBtnLyt = ViewBindings.findChildViewById(rootView, id);
      if (toolSwitchBtnLyt == null) {
        break missingId;
      }

      id = R.id.toolSwitchBtn;
      SwitchButton toolSwitchBtn = ViewBindings.findChildViewById(rootView, id);
      if (toolSwitchBtn == null) {
        break missingId;
      }

      id = R.id.toolSwitchTextBtn;
      RecShapeFrameLayout toolSwitchTextBtn = ViewBindings.findChildViewById(rootView, id);
      if (toolSwitchTextBtn == null) {
        break missingId;
      }

      id = R.id.toolBtnTv;
      RecShapeTextView toolBtnTv = ViewBindings.findChildViewById(rootView, id);
      if (toolBtnTv == null) {
        break missingId;
      }

      id = R.id.toolCommonLyt;
      RecShapeLinearLayout toolCommonLyt = ViewBindings.findChildViewById(rootView, id);
      if (toolCommonLyt == null) {
        break missingId;
      }

      id = R.id.toolCommonDivider;
      View toolCommonDivider = ViewBindings.findChildViewById(rootView, id);
      if (toolCommonDivider == null) {
        break missingId;
      }

      id = R.id.toolAwardedLyt;
      RelativeLayout toolAwardedLyt = ViewBindings.findChildViewById(rootView, id);
      if (toolAwardedLyt == null) {
        break missingId;
      }

      // The download group starts here. A missing toolDownloadLyt leaves id at its value even
      // though all earlier title, switch and common views were found.
      id = R.id.toolDownloadLyt;
      RecShapeLinearLayout toolDownloadLyt = ViewBindings.findChildViewById(rootView, id);
      if (toolDownloadLyt == null) {
        break missingId;
      }

      id = R.id.toolDownloadTitleTv;
      TextView toolDownloadTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (toolDownloadTitleTv == null) {
        break missingId;
      }

      id = R.id.toolDownloadDescTv;
      TextView toolDownloadDescTv = ViewBindings.findChildViewById(rootView, id);
      if (toolDownloadDescTv == null) {
        break missingId;
      }

      id = R.id.toolDownloadTutorialTv;
      TextView toolDownloadTutorialTv = ViewBindings.findChildViewById(rootView, id);
      if (toolDownloadTutorialTv == null) {
        break missingId;
      }

      id = R.id.toolDownloadStatusTv;
      TextView toolDownloadStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (toolDownloadStatusTv == null) {
        break missingId;
      }

      id = R.id.toolDownloadProgressLyt;
      FrameLayout toolDownloadProgressLyt = ViewBindings.findChildViewById(rootView, id);
      if (toolDownloadProgressLyt == null) {
        break missingId;
      }

      id = R.id.toolDownloadProgressBar;
      ProgressBar toolDownloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (toolDownloadProgressBar == null) {
        break missingId;
      }

      // Only once this final lookup succeeds is the object built. Construction is all-or-nothing,
      // with no partial binding.
      id = R.id.toolDownloadProgressView;
      DownloadProgressButton toolDownloadProgressView = ViewBindings.findChildViewById(rootView, id);
      if (toolDownloadProgressView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all lookups
      // have passed.
      return new ItemToolBinding((LinearLayout) rootView, toolLyt, toolTitleTv, toolDescTv, toolTutorialTv, toolSettingsBtn, toolSwitchBtnLyt, toolSwitchBtn, toolSwitchTextBtn, toolBtnTv, toolCommonLyt, toolCommonDivider, toolAwardedLyt, toolDownloadLyt, toolDownloadTitleTv, toolDownloadDescTv, toolDownloadTutorialTv, toolDownloadStatusTv, toolDownloadProgressLyt, toolDownloadProgressBar, toolDownloadProgressView);
    }
    // Reached only through a break. getResourceName converts the stored id into a readable
    // package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
