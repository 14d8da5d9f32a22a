/*
 * Binds the views of a product item layout: price and per-day price texts, day and unit texts, a
 * discount text with its frame, a gradient text, a package name, a placeholder container and two
 * relative layouts. Only bind is offered, so the caller inflates the layout and passes the root
 * in. bind runs eleven child lookups in a fixed order and throws a NullPointerException naming the
 * first id that is absent. The root LinearLayout is stored twice, as the private root and as
 * packageContainer.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeFrameLayout;
import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.GradientColorTextView;

public final class ProductItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final GradientColorTextView best;

  @NonNull
  public final RelativeLayout contentView;

  @NonNull
  public final TextView day;

  @NonNull
  public final TextView dayUnit;

  @NonNull
  public final RecShapeTextView discount;

  @NonNull
  public final RecShapeFrameLayout discountLyt;

  /**
   * This is the same object as the root, not a child found by id.
   */
  @NonNull
  public final LinearLayout packageContainer;

  @NonNull
  public final TextView packageName;

  @NonNull
  public final RecShapeLinearLayout placeholderView;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView priceDay;

  @NonNull
  public final RelativeLayout selectPress;

  private ProductItemBinding(@NonNull LinearLayout rootLayout, @NonNull GradientColorTextView best,
      @NonNull RelativeLayout contentView, @NonNull TextView day, @NonNull TextView dayUnit,
      @NonNull RecShapeTextView discount, @NonNull RecShapeFrameLayout discountLayout,
      @NonNull LinearLayout packageContainer, @NonNull TextView packageName,
      @NonNull RecShapeLinearLayout placeholderView, @NonNull TextView price,
      @NonNull TextView priceDay, @NonNull RelativeLayout selectPress) {
    this.rootLayout = rootLayout;
    this.best = best;
    this.contentView = contentView;
    this.day = day;
    this.dayUnit = dayUnit;
    this.discount = discount;
    this.discountLyt = discountLayout;
    this.packageContainer = packageContainer;
    this.packageName = packageName;
    this.placeholderView = placeholderView;
    this.price = price;
    this.priceDay = priceDay;
    this.selectPress = selectPress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  /**
   * Takes a root that is already inflated. This class has no inflate method, so the caller decides
   * the parent and attachment.
   */
  @NonNull
  public static ProductItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id holding the id just tried, so only the first missing
    // view is reported. For example, if best through discountLyt and packageName and
    // placeholderView are all found but price is not, id is R.id.price at exit.
    missingId: {
      id = R.id.best;
      GradientColorTextView best = ViewBindings.findChildViewById(rootView, id);
      if (best == null) {
        break missingId;
      }

      id = R.id.contentView;
      RelativeLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.day;
      TextView day = ViewBindings.findChildViewById(rootView, id);
      if (day == null) {
        break missingId;
      }

      id = R.id.dayUnit;
      TextView dayUnit = ViewBindings.findChildViewById(rootView, id);
      if (dayUnit == null) {
        break missingId;
      }

      id = R.id.discount;
      RecShapeTextView discount = ViewBindings.findChildViewById(rootView, id);
      if (discount == null) {
        break missingId;
      }

      id = R.id.discountLyt;
      RecShapeFrameLayout discountLayout = ViewBindings.findChildViewById(rootView, id);
      if (discountLayout == null) {
        break missingId;
      }

      // This cast runs after the first six lookups. A root of the wrong type gives
      // ClassCastException only when best through discountLyt are present, and a missing view
      // earlier in that order is reported first.
      LinearLayout packageContainer = (LinearLayout) rootView;

      id = R.id.packageName;
      TextView packageName = ViewBindings.findChildViewById(rootView, id);
      if (packageName == null) {
        break missingId;
      }

      id = R.id.placeholderView;
      RecShapeLinearLayout placeholderView = ViewBindings.findChildViewById(rootView, id);
      if (placeholderView == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.priceDay;
      TextView priceDay = ViewBindings.findChildViewById(rootView, id);
      if (priceDay == null) {
        break missingId;
      }

      id = R.id.selectPress;
      RelativeLayout selectPress = ViewBindings.findChildViewById(rootView, id);
      if (selectPress == null) {
        break missingId;
      }

      // The same root object is passed twice, once as the root and once as packageContainer.
      return new ProductItemBinding((LinearLayout) rootView, best, contentView, day, dayUnit,
          discount, discountLayout, packageContainer, packageName, placeholderView, price, priceDay,
          selectPress);
    }
    // Only a break reaches this line. id holds the first id in the lookup order whose view was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
