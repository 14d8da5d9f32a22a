/*
 * Inflates or binds the activity_pay_three_days_rule layout and gathers its bottom bar, action
 * button, close image and three text views into one object. inflate hands the new root to bind.
 * bind finds each child by id, stops at the first one absent, and only after all are found builds
 * the instance around the RelativeLayout root.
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

import com.melbezo.mobile.acclerater.widget.ShineEffectView;

import com.melbezo.mobile.acclerater.R;

/**
 * Views of the three-day pay rule screen.
 */
public final class PayThreeDaysRuleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Named after its view id, bottom; the constructor receives it as bottomLayout.
   */
  @NonNull
  public final LinearLayout bottom;

  /**
   * Bound from the view with id button, typed as ShineEffectView.
   */
  @NonNull
  public final ShineEffectView actionButton;

  /**
   * Bound from id close.
   */
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView priceInfo;

  /**
   * Bound from id privatePolicy.
   */
  @NonNull
  public final TextView privacyPolicyText;

  @NonNull
  public final TextView termsOfUseText;

  private PayThreeDaysRuleBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull ShineEffectView actionButton,
      @NonNull ImageView closeButton, @NonNull TextView priceInfo,
      @NonNull TextView privacyPolicyText, @NonNull TextView termsOfUseText) {
    this.rootView = rootView;
    this.bottom = bottomLayout;
    this.actionButton = actionButton;
    this.closeButton = closeButton;
    this.priceInfo = priceInfo;
    this.privacyPolicyText = privacyPolicyText;
    this.termsOfUseText = termsOfUseText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayThreeDaysRuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayThreeDaysRuleBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not the parent, comes back for bind; the
    // parent only supplies layout params.
    View root = inflater.inflate(com.melbezo.mobile.acclerater.R.layout.activity_pay_three_days_rule, parent, false);
    // Requires a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayThreeDaysRuleBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order bottom, button, close, priceInfo, privatePolicy, termsOfUse. id tracks
    // the current one, so if bottom and button exist but close does not, the exception names
    // close.
    missingId: {
      id = R.id.bottom;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.button;
      ShineEffectView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.close;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.priceInfo;
      TextView priceInfo = ViewBindings.findChildViewById(rootView, id);
      if (priceInfo == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.privatePolicy;
      TextView privacyPolicyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.termsOfUse;
      TextView termsOfUseText = ViewBindings.findChildViewById(rootView, id);
      if (termsOfUseText == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout, which throws ClassCastException for any other root type.
      return new PayThreeDaysRuleBinding((RelativeLayout) rootView, bottomLayout, actionButton,
          closeButton, priceInfo, privacyPolicyText, termsOfUseText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the resource name and is not caught here, so it reaches
    // whoever called bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
