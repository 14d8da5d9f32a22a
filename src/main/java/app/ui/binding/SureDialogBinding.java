/*
 * Binds an already inflated view tree with a RelativeLayout root and two required ImageView
 * children, closeBtn and sureBtn. Only bind is offered. It looks closeBtn up first, then sureBtn,
 * and builds the binding only when both exist.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;

public final class SureDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final ImageView sureBtn;

  private SureDialogBinding(@NonNull RelativeLayout rootView, @NonNull ImageView closeBtn,
      @NonNull ImageView sureBtn) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.sureBtn = sureBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must come from a layout the caller has already inflated, because this class has no
   * inflate method.
   */
  @NonNull
  public static SureDialogBinding bind(@NonNull View rootView) {
    // Any missing required child breaks out with its id to the error below.
    int id;
    missingId: {
      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.sureBtn;
      ImageView sureBtn = ViewBindings.findChildViewById(rootView, id);
      if (sureBtn == null) {
        break missingId;
      }

      // The cast follows both lookups, so a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new SureDialogBinding((RelativeLayout) rootView, closeBtn, sureBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
