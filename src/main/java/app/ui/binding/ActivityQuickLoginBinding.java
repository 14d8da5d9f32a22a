/*
 * Wraps the quick-login screen layout so callers reach its views through typed final fields
 * instead of repeated lookups. Either inflate overload loads R.layout.activity_quick_login and
 * hands the result to bind, which finds each required child by ID and passes them to the private
 * constructor; getRoot then returns the ConstraintLayout at the top. The bottom bar is held as a
 * nested PolicyTermsBinding rather than as a plain view. If the layout lacks any required view,
 * bind throws, so a returned instance has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;
import com.vk.id.onetap.xml.OneTapBottomSheet;

public final class ActivityQuickLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding built from the view with ID bottomLy, so that view's children are reached
   * through this binding's own fields rather than through this class.
   */
  @NonNull
  public final PolicyTermsBinding bottomBar;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final RecShapeLinearLayout loginByGoogleButtonLayout;

  @NonNull
  public final RecShapeLinearLayout loginByVkButtonLayout;

  @NonNull
  public final TextView messageEmailLoginText;

  @NonNull
  public final OneTapBottomSheet vkidBottomSheet;

  private ActivityQuickLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull PolicyTermsBinding bottomBar, @NonNull LinearLayout buttonLayout,
      @NonNull ImageView closeButton, @NonNull ConstraintLayout contentLayout,
      @NonNull ImageView iconImage, @NonNull RecShapeLinearLayout loginByGoogleButtonLayout,
      @NonNull RecShapeLinearLayout loginByVkButtonLayout,
      @NonNull TextView messageEmailLoginText, @NonNull OneTapBottomSheet vkidBottomSheet) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.buttonLayout = buttonLayout;
    this.closeButton = closeButton;
    this.contentLayout = contentLayout;
    this.iconImage = iconImage;
    this.loginByGoogleButtonLayout = loginByGoogleButtonLayout;
    this.loginByVkButtonLayout = loginByVkButtonLayout;
    this.messageEmailLoginText = messageEmailLoginText;
    this.vkidBottomSheet = vkidBottomSheet;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQuickLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent: the root gets no layout params from a parent
    // and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQuickLoginBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the inflater returns the layout's own root, not the parent; a
    // given parent only supplies layout params. Attaching is done by hand below, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_quick_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQuickLoginBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, when the block is left early, it still holds the ID of
    // the view that was not found.
    int id;
    // Any failed lookup breaks out of this block to the throw below; reaching the return means all
    // nine lookups succeeded.
    missingId: {
      id = R.id.bottomLy;
      // Lookups run in this fixed order, so when several views are missing only the first one in
      // this sequence is reported.
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      PolicyTermsBinding binding_bottomBar = PolicyTermsBinding.bind(bottomBar);

      id = R.id.buttonLy;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.closeBtnIv;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.contentLyt;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.iconIv;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.loginByGoogleBtnLyt;
      RecShapeLinearLayout loginByGoogleButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginByGoogleButtonLayout == null) {
        break missingId;
      }

      id = R.id.loginByVkBtnLyt;
      RecShapeLinearLayout loginByVkButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginByVkButtonLayout == null) {
        break missingId;
      }

      id = R.id.messageEmailLoginTv;
      TextView messageEmailLoginText = ViewBindings.findChildViewById(rootView, id);
      if (messageEmailLoginText == null) {
        break missingId;
      }

      id = R.id.vkid_bottom_sheet;
      OneTapBottomSheet vkidBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (vkidBottomSheet == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
      // here with a ClassCastException.
      return new ActivityQuickLoginBinding((ConstraintLayout) rootView, binding_bottomBar,
          buttonLayout, closeButton, contentLayout, iconImage, loginByGoogleButtonLayout,
          loginByVkButtonLayout, messageEmailLoginText, vkidBottomSheet);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message ends in a
    // form such as id/closeBtnIv when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
