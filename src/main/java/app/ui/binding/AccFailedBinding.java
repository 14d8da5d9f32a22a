/*
 * Holds typed references to the failed-acceleration popup's card and controls, so callers can fill
 * in the error code and message and wire the three buttons. This class has no inflate method: the
 * caller already owns the popup view and passes it to bind. bind resolves every child once and
 * throws if any is absent. After that the instance only exposes the views, and getRoot returns the
 * FrameLayout that was passed in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;

import eightbitlab.com.blurview.BlurView;

/**
 * Binds popup_acc_failed: the blurred card with the error code, message and the three buttons.
 */
public final class AccFailedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final TextView errorCodeT;

  @NonNull
  public final TextView errorMsgT;

  @NonNull
  public final TextView discordButton;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView reBoostButton;

  private AccFailedBinding(@NonNull FrameLayout rootView, @NonNull BlurView blurView,
      @NonNull TextView errorCodeT, @NonNull TextView errorMsgT, @NonNull TextView discordButton,
      @NonNull TextView cancelButton, @NonNull TextView reBoostButton) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.errorCodeT = errorCodeT;
    this.errorMsgT = errorMsgT;
    this.discordButton = discordButton;
    this.cancelButton = cancelButton;
    this.reBoostButton = reBoostButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccFailedBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id before searching, so breaking out of this block leaves id naming
    // the first missing view. For example, if errorCodeT is absent, errorMsgT is never looked for
    // and the exception names errorCodeT.
    missingId: {
      id = R.id.blurView;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.errorCodeT;
      TextView errorCodeT = ViewBindings.findChildViewById(rootView, id);
      if (errorCodeT == null) {
        break missingId;
      }

      id = R.id.errorMsgT;
      TextView errorMsgT = ViewBindings.findChildViewById(rootView, id);
      if (errorMsgT == null) {
        break missingId;
      }

      id = R.id.discordButton;
      TextView discordButton = ViewBindings.findChildViewById(rootView, id);
      if (discordButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.reBoostButton;
      TextView reBoostButton = ViewBindings.findChildViewById(rootView, id);
      if (reBoostButton == null) {
        break missingId;
      }

      // The root cast runs only after all children are found. A root that is not a FrameLayout
      // throws ClassCastException here.
      return new AccFailedBinding((FrameLayout) rootView, blurView, errorCodeT, errorMsgT,
          discordButton, cancelButton, reBoostButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
