/*
 * Binds one plan row for the payment page's list. The row wraps a shaped card carrying the plan's
 * name, price texts, discount badge, a selection overlay and a loading spinner. A list adapter can
 * inflate it per row with the parent overload, or call bind on an existing item view. bind
 * resolves all ten children in one pass and throws at the first one missing. Fields are final and
 * set once, so a binding stays tied to the view tree it was created from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

/**
 * Binds item_pay_v1.
 */
public final class ItemPayV1Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecShapeRelativeLayout itemPayV1;

  @NonNull
  public final View selectPress;

  @NonNull
  public final TextView best;

  @NonNull
  public final TextView packageName;

  @NonNull
  public final LinearLayout priceLayout;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView priceUnit;

  @NonNull
  public final TextView dayPrice;

  @NonNull
  public final RecShapeTextView discount;

  @NonNull
  public final ProgressBar loading;

  private ItemPayV1Binding(@NonNull FrameLayout rootView, @NonNull RecShapeRelativeLayout itemPayV1, @NonNull View selectPress, @NonNull TextView best, @NonNull TextView packageName, @NonNull LinearLayout priceLayout, @NonNull TextView price, @NonNull TextView priceUnit, @NonNull TextView dayPrice, @NonNull RecShapeTextView discount, @NonNull ProgressBar loading) {
    this.rootView = rootView;
    this.itemPayV1 = itemPayV1;
    this.selectPress = selectPress;
    this.best = best;
    this.packageName = packageName;
    this.priceLayout = priceLayout;
    this.price = price;
    this.priceUnit = priceUnit;
    this.dayPrice = dayPrice;
    this.discount = discount;
    this.loading = loading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPayV1Binding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container. The three-argument
    // overload passes the parent for that purpose.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPayV1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attach is fixed at false, so the returned view is the row's FrameLayout root. With a
    // RecyclerView as parent, attachToParent must stay false, because RecyclerView rejects item
    // views that already have a parent when it creates a holder.
    View root = inflater.inflate(R.layout.item_pay_v1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPayV1Binding bind(@NonNull View rootView) {
    int id;
    // Children are checked from the card down to the spinner. With priceUnit and loading both
    // missing, the block stops at priceUnit and that id is named, so a layout lacking several
    // views reports them one per attempt.
    missingId: {
      id = R.id.itemPayV1;
      RecShapeRelativeLayout itemPayV1 = ViewBindings.findChildViewById(rootView, id);
      if (itemPayV1 == null) {
        break missingId;
      }

      id = R.id.selectPress;
      View selectPress = ViewBindings.findChildViewById(rootView, id);
      if (selectPress == null) {
        break missingId;
      }

      id = R.id.best;
      TextView best = ViewBindings.findChildViewById(rootView, id);
      if (best == null) {
        break missingId;
      }

      id = R.id.packageName;
      TextView packageName = ViewBindings.findChildViewById(rootView, id);
      if (packageName == null) {
        break missingId;
      }

      id = R.id.priceLayout;
      LinearLayout priceLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.priceUnit;
      TextView priceUnit = ViewBindings.findChildViewById(rootView, id);
      if (priceUnit == null) {
        break missingId;
      }

      id = R.id.dayPrice;
      TextView dayPrice = ViewBindings.findChildViewById(rootView, id);
      if (dayPrice == null) {
        break missingId;
      }

      id = R.id.discount;
      RecShapeTextView discount = ViewBindings.findChildViewById(rootView, id);
      if (discount == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // Reached only when all ten views were found. The cast needs the passed view to be a
      // FrameLayout.
      return new ItemPayV1Binding((FrameLayout) rootView, itemPayV1, selectPress, best, packageName, priceLayout, price, priceUnit, dayPrice, discount, loading);
    }
    // getResourceName gives the package:id/name form, ending in id/priceUnit in the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
