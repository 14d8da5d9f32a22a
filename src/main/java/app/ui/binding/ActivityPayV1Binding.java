/*
 * Binds the payment page layout to typed fields, so an activity can show plans in the RecyclerView
 * and wire the subscribe button and the two text links. Callers either use one of the two inflate
 * overloads, which both end in bind, or call bind on a view they already hold. bind resolves all
 * eight children in one pass and throws if any is missing, so a returned binding always has every
 * field non-null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.GradientColorTextView;

/**
 * Binds activity_pay_v1.
 */
public final class ActivityPayV1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final GradientColorTextView subTitle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView priceTips;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final RecShapeTextView subscribe;

  @NonNull
  public final TextView privacy;

  @NonNull
  public final TextView agreement;

  private ActivityPayV1Binding(@NonNull RelativeLayout rootView, @NonNull ImageView close, @NonNull GradientColorTextView subTitle, @NonNull RecyclerView recyclerView, @NonNull TextView priceTips, @NonNull LinearLayout bottomLayout, @NonNull RecShapeTextView subscribe, @NonNull TextView privacy, @NonNull TextView agreement) {
    this.rootView = rootView;
    this.close = close;
    this.subTitle = subTitle;
    this.recyclerView = recyclerView;
    this.priceTips = priceTips;
    this.bottomLayout = bottomLayout;
    this.subscribe = subscribe;
    this.privacy = privacy;
    this.agreement = agreement;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPayV1Binding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a screen root: with no parent, the inflated layout gets no parent layout params
    // and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPayV1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches here, even when attachToParent is true, so the call returns the
    // layout's own root rather than the parent. The parent only supplies layout params, and the
    // addView below does the attaching. A true flag with a null parent throws NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.activity_pay_v1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPayV1Binding bind(@NonNull View rootView) {
    int id;
    // The order of lookups decides which id is reported. With both subscribe and privacy absent,
    // the exception names subscribe, because the block exits at the first miss.
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.subTitle;
      GradientColorTextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.priceTips;
      TextView priceTips = ViewBindings.findChildViewById(rootView, id);
      if (priceTips == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.subscribe;
      RecShapeTextView subscribe = ViewBindings.findChildViewById(rootView, id);
      if (subscribe == null) {
        break missingId;
      }

      id = R.id.privacy;
      TextView privacy = ViewBindings.findChildViewById(rootView, id);
      if (privacy == null) {
        break missingId;
      }

      id = R.id.agreement;
      TextView agreement = ViewBindings.findChildViewById(rootView, id);
      if (agreement == null) {
        break missingId;
      }

      return new ActivityPayV1Binding((RelativeLayout) rootView, close, subTitle, recyclerView, priceTips, bottomLayout, subscribe, privacy, agreement);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
