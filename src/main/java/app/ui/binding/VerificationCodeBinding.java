/*
 * Binds a RecShapeLinearLayout root and its two children, an AppCompatImageView icon and a
 * TextView. inflate and inflateAttach inflate the layout and pass its root to bind, which throws a
 * NullPointerException naming the first child id that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;

public final class VerificationCodeBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootLayout;

  @NonNull
  public final AppCompatImageView iconIv;

  @NonNull
  public final TextView textTv;

  private VerificationCodeBinding(@NonNull RecShapeLinearLayout rootLayout,
      @NonNull AppCompatImageView iconIv, @NonNull TextView textTv) {
    this.rootLayout = rootLayout;
    this.iconIv = iconIv;
    this.textTv = textTv;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static VerificationCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateAttach(inflater, null, false);
  }

  @NonNull
  public static VerificationCodeBinding inflateAttach(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and attaching happens through addView below. That requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_verification_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerificationCodeBinding bind(@NonNull View rootView) {
    int id;
    // The icon is looked up before the text. If both are missing, id is still icon_iv when the
    // block exits, so only the icon is named.
    missingId: {
      id = R.id.icon_iv;
      AppCompatImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.text_tv;
      TextView textTv = ViewBindings.findChildViewById(rootView, id);
      if (textTv == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed. A root of another type then gives
      // ClassCastException rather than the missing-id error.
      return new VerificationCodeBinding((RecShapeLinearLayout) rootView, iconIv, textTv);
    }
    // Only a break reaches this line. id holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
