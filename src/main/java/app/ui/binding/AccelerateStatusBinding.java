/*
 * Holds typed references to the children of a layout whose root is a FrameLayout, resolved once by
 * bind so callers can reach them without searching again. bind walks seven child IDs in a fixed
 * order and stops at the first one absent from the tree, throwing with that ID's resource name.
 * When all seven are found, it passes every view to the private constructor. The fields are final,
 * so a binding always points at the tree it was built from.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

public final class AccelerateStatusBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is not filled by a child lookup: bind casts the root itself, so it is the same object
   * that getRoot returns.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final RecShapeRelativeLayout accFlagRy;

  @NonNull
  public final TextView accFlagT;

  @NonNull
  public final RecShapeRelativeLayout accNormalRy;

  @NonNull
  public final RecShapeTextView accNormalT;

  @NonNull
  public final LinearLayout accSuccessLy;

  @NonNull
  public final RecShapeRelativeLayout startGameRy;

  @NonNull
  public final TextView startGameT;

  private AccelerateStatusBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull RecShapeRelativeLayout accFlagRy,
      @NonNull TextView accFlagT, @NonNull RecShapeRelativeLayout accNormalRy,
      @NonNull RecShapeTextView accNormalT, @NonNull LinearLayout accSuccessLy,
      @NonNull RecShapeRelativeLayout startGameRy, @NonNull TextView startGameT) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.accFlagRy = accFlagRy;
    this.accFlagT = accFlagT;
    this.accNormalRy = accNormalRy;
    this.accNormalT = accNormalT;
    this.accSuccessLy = accSuccessLy;
    this.startGameRy = startGameRy;
    this.startGameT = startGameT;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The root must be a FrameLayout that contains all seven IDs below it. When several are missing,
   * the one reported is the first in the order below.
   */
  @NonNull
  public static AccelerateStatusBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of another type fails with ClassCastException
      // rather than with the missing-view error.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.accFlagRy;
      // findChildViewById searches below the root, not the root itself, and returns null when
      // nothing matches. The typed local adds a cast, so a match of the wrong class throws
      // ClassCastException.
      RecShapeRelativeLayout accFlagRy = ViewBindings.findChildViewById(rootView, id);
      if (accFlagRy == null) {
        break missingId;
      }

      id = R.id.accFlagT;
      TextView accFlagT = ViewBindings.findChildViewById(rootView, id);
      if (accFlagT == null) {
        break missingId;
      }

      id = R.id.accNormalRy;
      RecShapeRelativeLayout accNormalRy = ViewBindings.findChildViewById(rootView, id);
      if (accNormalRy == null) {
        break missingId;
      }

      id = R.id.accNormalT;
      RecShapeTextView accNormalT = ViewBindings.findChildViewById(rootView, id);
      if (accNormalT == null) {
        break missingId;
      }

      id = R.id.accSuccessLy;
      LinearLayout accSuccessLy = ViewBindings.findChildViewById(rootView, id);
      if (accSuccessLy == null) {
        break missingId;
      }

      id = R.id.startGameRy;
      RecShapeRelativeLayout startGameRy = ViewBindings.findChildViewById(rootView, id);
      if (startGameRy == null) {
        break missingId;
      }

      id = R.id.startGameT;
      TextView startGameT = ViewBindings.findChildViewById(rootView, id);
      if (startGameT == null) {
        break missingId;
      }

      // The root is cast a second time here, and the rootView and frameLayout arguments both
      // receive the same view.
      return new AccelerateStatusBinding((FrameLayout) rootView, frameLayout, accFlagRy, accFlagT,
          accNormalRy, accNormalT, accSuccessLy, startGameRy, startGameT);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
