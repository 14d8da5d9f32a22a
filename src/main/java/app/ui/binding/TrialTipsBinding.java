/*
 * Binds a ConstraintLayout root, also exposed as contentLayout, together with two children: a
 * LinearLayout and a gradient text view. Only bind is offered, so the caller inflates the layout,
 * and a missing child causes a NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.GradientColorTextView;

public final class TrialTipsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * This is the same object as the root, because bind casts the root instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayout threeDaysTips;

  @NonNull
  public final GradientColorTextView unlockFreeTrail;

  private TrialTipsBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout contentLayout, @NonNull LinearLayout threeDaysTips,
      @NonNull GradientColorTextView unlockFreeTrail) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.threeDaysTips = threeDaysTips;
    this.unlockFreeTrail = unlockFreeTrail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static TrialTipsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type fails with ClassCastException
      // before any missing child can be reported.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.threeDaysTips;
      LinearLayout threeDaysTips = ViewBindings.findChildViewById(rootView, id);
      if (threeDaysTips == null) {
        break missingId;
      }

      // The id is unlockFreeTrailText, and the field it fills is unlockFreeTrail.
      id = R.id.unlockFreeTrailText;
      GradientColorTextView unlockFreeTrail = ViewBindings.findChildViewById(rootView, id);
      if (unlockFreeTrail == null) {
        break missingId;
      }

      return new TrialTipsBinding((ConstraintLayout) rootView, contentLayout, threeDaysTips,
          unlockFreeTrail);
    }
    // Only a break reaches this line, and the exception message names whichever of the two lookups
    // failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
