/*
 * Binds the guest-login popup: a FrameLayout root around a content card with close and login
 * controls. Callers get it through inflate or wrap an existing popup view with bind. bind either
 * returns a binding with all three children set or throws, and getRoot returns the FrameLayout
 * that contains them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

/**
 * Binds popup_guest_login.
 */
public final class GuestLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecShapeLinearLayout contentLayout;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final RecShapeTextView loginButton;

  private GuestLoginBinding(@NonNull FrameLayout rootView, @NonNull RecShapeLinearLayout contentLayout, @NonNull ImageView closeButton, @NonNull RecShapeTextView loginButton) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.closeButton = closeButton;
    this.loginButton = loginButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuestLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no layout params until the view is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuestLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches, so bind receives the popup root rather than the parent. addView
    // attaches only on request, and throws if parent is null at that point.
    View root = inflater.inflate(R.layout.popup_guest_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuestLoginBinding bind(@NonNull View rootView) {
    int id;
    // contentLayout is looked up before the two buttons, so a missing card is reported even when
    // the buttons are absent too.
    missingId: {
      id = R.id.contentLayout;
      RecShapeLinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.loginButton;
      RecShapeTextView loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      return new GuestLoginBinding((FrameLayout) rootView, contentLayout, closeButton, loginButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
