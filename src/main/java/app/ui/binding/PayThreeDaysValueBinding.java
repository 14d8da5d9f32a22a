/*
 * Gives typed access to the views of the activity_pay_three_days_value layout: a RelativeLayout
 * root holding two HorizontalCycleScrollView strips, a ShineEffectView button, a close image,
 * price and trial texts, and policy and terms texts. Both inflate overloads inflate that layout
 * and then hand the root to bind. bind resolves ten children by id in a fixed order and builds the
 * binding only when every one is present. A missing child stops the lookup at once and is reported
 * through a NullPointerException carrying its resource name; a built instance just holds final
 * references to the tree it was bound to.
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
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.widget.HorizontalCycleScrollView;
import com.melbezo.mobile.acclerater.widget.ShineEffectView;

import com.melbezo.mobile.acclerater.R;

public final class PayThreeDaysValueBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final ShineEffectView button;

  @NonNull
  public final ImageView close;

  @NonNull
  public final HorizontalCycleScrollView cycleScrollViewDown;

  @NonNull
  public final HorizontalCycleScrollView cycleScrollViewUp;

  @NonNull
  public final TextView priceInfo;

  @NonNull
  public final LinearLayout priceLayout;

  @NonNull
  public final TextView privatePolicy;

  @NonNull
  public final TextView termsOfUse;

  @NonNull
  public final TextView trialInfo;

  private PayThreeDaysValueBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottom, @NonNull ShineEffectView button, @NonNull ImageView close,
      @NonNull HorizontalCycleScrollView cycleScrollViewDown,
      @NonNull HorizontalCycleScrollView cycleScrollViewUp, @NonNull TextView priceInfo,
      @NonNull LinearLayout priceLayout, @NonNull TextView privatePolicy,
      @NonNull TextView termsOfUse, @NonNull TextView trialInfo) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.button = button;
    this.close = close;
    this.cycleScrollViewDown = cycleScrollViewDown;
    this.cycleScrollViewUp = cycleScrollViewUp;
    this.priceInfo = priceInfo;
    this.priceLayout = priceLayout;
    this.privatePolicy = privatePolicy;
    this.termsOfUse = termsOfUse;
    this.trialInfo = trialInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayThreeDaysValueBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayThreeDaysValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent. Attaching, when asked for, is done by addView below, while the parent is still used
    // for layout params.
    View root = inflater.inflate(
        com.melbezo.mobile.acclerater.R.layout.activity_pay_three_days_value, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, otherwise addView is
    // called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayThreeDaysValueBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookup order sets which missing view gets reported. With bottom present and button absent,
      // the exception names button even if later views are also missing.
      id = R.id.bottom;
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.button;
      ShineEffectView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.cycleScrollViewDown;
      HorizontalCycleScrollView cycleScrollViewDown = ViewBindings.findChildViewById(rootView, id);
      if (cycleScrollViewDown == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.cycleScrollViewUp;
      HorizontalCycleScrollView cycleScrollViewUp = ViewBindings.findChildViewById(rootView, id);
      if (cycleScrollViewUp == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.priceInfo;
      TextView priceInfo = ViewBindings.findChildViewById(rootView, id);
      if (priceInfo == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.priceLayout;
      LinearLayout priceLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.privatePolicy;
      TextView privatePolicy = ViewBindings.findChildViewById(rootView, id);
      if (privatePolicy == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.termsOfUse;
      TextView termsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (termsOfUse == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.trialInfo;
      TextView trialInfo = ViewBindings.findChildViewById(rootView, id);
      if (trialInfo == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all ten children were found.
      return new PayThreeDaysValueBinding((RelativeLayout) rootView, bottom, button, close,
          cycleScrollViewDown, cycleScrollViewUp, priceInfo, priceLayout, privatePolicy,
          termsOfUse, trialInfo);
    }
    // id is left at the last value assigned before the break, so it names the child that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
