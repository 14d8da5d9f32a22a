/*
 * Binds a ConstraintLayout root to seven named children: a ShineEffectView button, a close image,
 * a content LinearLayout, two HorizontalCycleScrollView strips, a GradientColorTextView flag and a
 * RelativeLayout upgrade button. Only bind is provided, so the caller inflates the layout and
 * passes its root in. bind resolves the children in a fixed order and breaks out of the labeled
 * block at the first null, turning the failing id into a NullPointerException message. Otherwise
 * it returns an instance whose public final fields are all non-null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.GradientColorTextView;
import com.melbezo.mobile.acclerater.widget.HorizontalCycleScrollView;
import com.melbezo.mobile.acclerater.widget.ShineEffectView;

public final class PayUpgradeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShineEffectView button;

  @NonNull
  public final ImageView close;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final HorizontalCycleScrollView cycleScrollViewDown;

  @NonNull
  public final HorizontalCycleScrollView cycleScrollViewUp;

  @NonNull
  public final GradientColorTextView flagTv;

  @NonNull
  public final RelativeLayout upgradeBtn;

  private PayUpgradeBinding(@NonNull ConstraintLayout rootView, @NonNull ShineEffectView button,
      @NonNull ImageView close, @NonNull LinearLayout content,
      @NonNull HorizontalCycleScrollView cycleScrollViewDown,
      @NonNull HorizontalCycleScrollView cycleScrollViewUp, @NonNull GradientColorTextView flagTv,
      @NonNull RelativeLayout upgradeBtn) {
    this.rootView = rootView;
    this.button = button;
    this.close = close;
    this.content = content;
    this.cycleScrollViewDown = cycleScrollViewDown;
    this.cycleScrollViewUp = cycleScrollViewUp;
    this.flagTv = flagTv;
    this.upgradeBtn = upgradeBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayUpgradeBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // button is declared as ShineEffectView, so the view found under this id must be that type,
      // or the assignment from the generic findChildViewById fails with ClassCastException.
      id = R.id.button;
      ShineEffectView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.cycleScrollViewDown;
      HorizontalCycleScrollView cycleScrollViewDown = ViewBindings.findChildViewById(rootView, id);
      if (cycleScrollViewDown == null) {
        break missingId;
      }

      id = R.id.cycleScrollViewUp;
      HorizontalCycleScrollView cycleScrollViewUp = ViewBindings.findChildViewById(rootView, id);
      if (cycleScrollViewUp == null) {
        break missingId;
      }

      id = R.id.flagTv;
      GradientColorTextView flagTv = ViewBindings.findChildViewById(rootView, id);
      if (flagTv == null) {
        break missingId;
      }

      id = R.id.upgradeBtn;
      RelativeLayout upgradeBtn = ViewBindings.findChildViewById(rootView, id);
      if (upgradeBtn == null) {
        break missingId;
      }

      // All seven lookups succeeded. Only now is the root cast, so a wrong root type is reported
      // after the children check.
      return new PayUpgradeBinding((ConstraintLayout) rootView, button, close, content,
          cycleScrollViewDown, cycleScrollViewUp, flagTv, upgradeBtn);
    }
    // getResourceName turns the failing numeric id into its package-qualified name for the
    // message, for example the id of upgradeBtn when it alone is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
