/*
 * Binds the views of one layout made of a close image, a password input layout, a register button
 * and a title container, all inside a RelativeLayout root. inflate and inflateAttach inflate the
 * layout and pass the root to bind, which can also be used on an existing root. bind finds four
 * children by id in order and throws a NullPointerException naming the first missing one. The root
 * is also exposed as contentLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.LagoTextInputLayout;

public final class SetPwdBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final ImageView closeBtn;

  /**
   * This is the same object as the root, because bind casts the root rather than looking up a
   * child.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final LagoTextInputLayout pwdInputLyt;

  @NonNull
  public final RecShapeTextView registerBtn;

  @NonNull
  public final RelativeLayout titleLayout;

  private SetPwdBinding(@NonNull RelativeLayout rootLayout, @NonNull ImageView closeBtn,
      @NonNull RelativeLayout contentLayout, @NonNull LagoTextInputLayout pwdInputLayout,
      @NonNull RecShapeTextView registerBtn, @NonNull RelativeLayout titleLayout) {
    this.rootLayout = rootLayout;
    this.closeBtn = closeBtn;
    this.contentLayout = contentLayout;
    this.pwdInputLyt = pwdInputLayout;
    this.registerBtn = registerBtn;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static SetPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateAttach(inflater, null, false);
  }

  @NonNull
  public static SetPwdBinding inflateAttach(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false, and any attaching is done by addView below. A null parent with
    // attachToParent true throws there.
    View root = inflater.inflate(R.layout.activity_set_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetPwdBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves the labelled block with id set to the lookup that returned null. For example,
    // if closeBtn and pwdInputLyt exist but registerBtn does not, the exception names registerBtn.
    missingId: {
      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      // The cast follows only the closeBtn lookup. If the root is not a RelativeLayout,
      // ClassCastException is thrown before the other three children are checked.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.pwdInputLyt;
      LagoTextInputLayout pwdInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (pwdInputLayout == null) {
        break missingId;
      }

      id = R.id.registerBtn;
      RecShapeTextView registerBtn = ViewBindings.findChildViewById(rootView, id);
      if (registerBtn == null) {
        break missingId;
      }

      // The id is titleLyt, and the field it fills is titleLayout.
      id = R.id.titleLyt;
      RelativeLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      return new SetPwdBinding((RelativeLayout) rootView, closeBtn, contentLayout, pwdInputLayout,
          registerBtn, titleLayout);
    }
    // Only a break reaches this line. The exception message uses the resource name of the failed
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
