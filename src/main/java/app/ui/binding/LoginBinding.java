/*
 * Gives typed access to the activity_login layout: a RelativeLayout root plus nineteen required
 * children. These include two LagoTextInputLayout fields, two tab RecShapeTextViews, login and
 * sign-up controls, two RecShapeFrameLayout buttons and a OneTapBottomSheet. inflate builds the
 * tree, and bind resolves each child by id in a fixed order, throwing on the first one absent, so
 * a returned binding has every field set. Several field names differ from their layout ids, which
 * matters when renaming either side.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeFrameLayout;
import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.LagoTextInputLayout;
import com.vk.id.onetap.xml.OneTapBottomSheet;

public final class LoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final RelativeLayout contentLyt;

  /**
   * Bound from R.id.firstInputLyt, not from an id matching this field's name.
   */
  @NonNull
  public final LagoTextInputLayout firstInputLayout;

  /**
   * Bound from R.id.forgotPassword; the layout id has no Lyt suffix.
   */
  @NonNull
  public final LinearLayout forgotPasswordLyt;

  @NonNull
  public final RecShapeFrameLayout googleLoginBtn;

  /**
   * Bound from R.id.lock.
   */
  @NonNull
  public final ImageView lockIcon;

  @NonNull
  public final RecShapeTextView loginBtn;

  /**
   * A separate view from loginBtn with its own id, and bind requires both to exist.
   */
  @NonNull
  public final RecShapeRelativeLayout loginIngBtn;

  @NonNull
  public final TextView notAMemberTv;

  @NonNull
  public final LinearLayout otherLoginMethodLyt;

  @NonNull
  public final TextView pageTitleTv;

  /**
   * Bound from R.id.register.
   */
  @NonNull
  public final LinearLayout registerLyt;

  /**
   * Bound from R.id.secondInputLyt, the counterpart of firstInputLayout.
   */
  @NonNull
  public final LagoTextInputLayout secondInputLayout;

  @NonNull
  public final TextView signUpBtn;

  @NonNull
  public final RecShapeTextView tabEmailTv;

  @NonNull
  public final RecShapeTextView tabPhoneTv;

  @NonNull
  public final RelativeLayout titleLyt;

  @NonNull
  public final RecShapeFrameLayout vkLoginBtn;

  /**
   * Bound from R.id.vkid_bottom_sheet, the only snake_case id this class looks up.
   */
  @NonNull
  public final OneTapBottomSheet vkBottomSheet;

  /**
   * Reached only from bind after all nineteen lookups succeed. The argument order must match the
   * order used in bind's return statement, since several parameters share a type and a swap would
   * still compile.
   */
  private LoginBinding(@NonNull RelativeLayout rootView, @NonNull ImageView closeBtn,
      @NonNull RelativeLayout contentLyt, @NonNull LagoTextInputLayout firstInputLayout,
      @NonNull LinearLayout forgotPasswordLyt, @NonNull RecShapeFrameLayout googleLoginBtn,
      @NonNull ImageView lockIcon, @NonNull RecShapeTextView loginBtn,
      @NonNull RecShapeRelativeLayout loginIngBtn, @NonNull TextView notAMemberTv,
      @NonNull LinearLayout otherLoginMethodLyt, @NonNull TextView pageTitleTv,
      @NonNull LinearLayout registerLyt, @NonNull LagoTextInputLayout secondInputLayout,
      @NonNull TextView signUpBtn, @NonNull RecShapeTextView tabEmailTv,
      @NonNull RecShapeTextView tabPhoneTv, @NonNull RelativeLayout titleLyt,
      @NonNull RecShapeFrameLayout vkLoginBtn, @NonNull OneTapBottomSheet vkBottomSheet) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.contentLyt = contentLyt;
    this.firstInputLayout = firstInputLayout;
    this.forgotPasswordLyt = forgotPasswordLyt;
    this.googleLoginBtn = googleLoginBtn;
    this.lockIcon = lockIcon;
    this.loginBtn = loginBtn;
    this.loginIngBtn = loginIngBtn;
    this.notAMemberTv = notAMemberTv;
    this.otherLoginMethodLyt = otherLoginMethodLyt;
    this.pageTitleTv = pageTitleTv;
    this.registerLyt = registerLyt;
    this.secondInputLayout = secondInputLayout;
    this.signUpBtn = signUpBtn;
    this.tabEmailTv = tabEmailTv;
    this.tabPhoneTv = tabPhoneTv;
    this.titleLyt = titleLyt;
    this.vkLoginBtn = vkLoginBtn;
    this.vkBottomSheet = vkBottomSheet;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are dropped and the caller attaches
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater is never asked to attach, and attaching goes through addView below. So
    // attachToParent set to true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every lookup is required. Extra views in the layout change nothing here, but if any of these
   * nineteen ids is absent from the inflated tree, bind throws at runtime.
   */
  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Any missing required child breaks out with its id to the error below.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it holds exactly the id that was not
      // found.
      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.contentLyt;
      RelativeLayout contentLyt = ViewBindings.findChildViewById(rootView, id);
      if (contentLyt == null) {
        break missingId;
      }

      id = R.id.firstInputLyt;
      LagoTextInputLayout firstInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstInputLayout == null) {
        break missingId;
      }

      id = R.id.forgotPassword;
      LinearLayout forgotPasswordLyt = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordLyt == null) {
        break missingId;
      }

      id = R.id.googleLoginBtn;
      RecShapeFrameLayout googleLoginBtn = ViewBindings.findChildViewById(rootView, id);
      if (googleLoginBtn == null) {
        break missingId;
      }

      id = R.id.lock;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.loginBtn;
      RecShapeTextView loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.loginIngBtn;
      RecShapeRelativeLayout loginIngBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginIngBtn == null) {
        break missingId;
      }

      id = R.id.notAMemberTv;
      TextView notAMemberTv = ViewBindings.findChildViewById(rootView, id);
      if (notAMemberTv == null) {
        break missingId;
      }

      id = R.id.otherLoginMethodLyt;
      LinearLayout otherLoginMethodLyt = ViewBindings.findChildViewById(rootView, id);
      if (otherLoginMethodLyt == null) {
        break missingId;
      }

      id = R.id.pageTitleTv;
      TextView pageTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (pageTitleTv == null) {
        break missingId;
      }

      id = R.id.register;
      LinearLayout registerLyt = ViewBindings.findChildViewById(rootView, id);
      if (registerLyt == null) {
        break missingId;
      }

      id = R.id.secondInputLyt;
      LagoTextInputLayout secondInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondInputLayout == null) {
        break missingId;
      }

      id = R.id.signUpBtn;
      TextView signUpBtn = ViewBindings.findChildViewById(rootView, id);
      if (signUpBtn == null) {
        break missingId;
      }

      id = R.id.tabEmailTv;
      RecShapeTextView tabEmailTv = ViewBindings.findChildViewById(rootView, id);
      if (tabEmailTv == null) {
        break missingId;
      }

      id = R.id.tabPhoneTv;
      RecShapeTextView tabPhoneTv = ViewBindings.findChildViewById(rootView, id);
      if (tabPhoneTv == null) {
        break missingId;
      }

      id = R.id.titleLyt;
      RelativeLayout titleLyt = ViewBindings.findChildViewById(rootView, id);
      if (titleLyt == null) {
        break missingId;
      }

      id = R.id.vkLoginBtn;
      RecShapeFrameLayout vkLoginBtn = ViewBindings.findChildViewById(rootView, id);
      if (vkLoginBtn == null) {
        break missingId;
      }

      // Checked last. Example: if both closeBtn and vkid_bottom_sheet are absent, the message
      // names closeBtn because its lookup runs first and breaks out.
      id = R.id.vkid_bottom_sheet;
      OneTapBottomSheet vkBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (vkBottomSheet == null) {
        break missingId;
      }

      // The root is cast only after all lookups. A root that has every child but is not a
      // RelativeLayout still fails here, with ClassCastException.
      return new LoginBinding((RelativeLayout) rootView, closeBtn, contentLyt, firstInputLayout,
          forgotPasswordLyt, googleLoginBtn, lockIcon, loginBtn, loginIngBtn, notAMemberTv,
          otherLoginMethodLyt, pageTitleTv, registerLyt, secondInputLayout, signUpBtn, tabEmailTv,
          tabPhoneTv, titleLyt, vkLoginBtn, vkBottomSheet);
    }
    // The message carries the resource name of the failed id, for example one ending in
    // id/signUpBtn when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
