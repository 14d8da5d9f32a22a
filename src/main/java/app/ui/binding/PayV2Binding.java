/*
 * Typed view holder for the activity_pay_v2 layout: a RelativeLayout root with a background image,
 * four arrow images, a RecyclerView, a TextView used as the button, a close image, a bottom
 * LinearLayout, and price, policy and terms texts. Either inflate overload inflates the layout and
 * passes the result to bind, and bind can also be called on a view inflated elsewhere. bind checks
 * twelve child ids in a fixed order and returns an instance only when each is found. Otherwise it
 * throws a NullPointerException naming the first missing id.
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

import com.melbezo.mobile.acclerater.R;

public final class PayV2Binding implements ViewBinding {
  /**
   * The same view that was passed to bind, cast to RelativeLayout; getRoot hands it back.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView arrowFour;

  @NonNull
  public final ImageView arrowOne;

  @NonNull
  public final ImageView arrowThree;

  @NonNull
  public final ImageView arrowTwo;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final TextView button;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView priceInfo;

  @NonNull
  public final TextView privatePolicy;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView termsOfUse;

  @NonNull
  public final ImageView viewPayBg;

  private PayV2Binding(@NonNull RelativeLayout rootView, @NonNull ImageView arrowFour,
      @NonNull ImageView arrowOne, @NonNull ImageView arrowThree, @NonNull ImageView arrowTwo,
      @NonNull LinearLayout bottom, @NonNull TextView button, @NonNull ImageView close,
      @NonNull TextView priceInfo, @NonNull TextView privatePolicy,
      @NonNull RecyclerView recyclerView, @NonNull TextView termsOfUse,
      @NonNull ImageView viewPayBg) {
    this.rootView = rootView;
    this.arrowFour = arrowFour;
    this.arrowOne = arrowOne;
    this.arrowThree = arrowThree;
    this.arrowTwo = arrowTwo;
    this.bottom = bottom;
    this.button = button;
    this.close = close;
    this.priceInfo = priceInfo;
    this.privatePolicy = privatePolicy;
    this.recyclerView = recyclerView;
    this.termsOfUse = termsOfUse;
    this.viewPayBg = viewPayBg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching, so the caller must add the returned root
    // to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater use the parent for layout params
    // while still returning the inflated root, which bind needs.
    View root = inflater.inflate(R.layout.activity_pay_v2, parent, false);
    // When attachToParent is true, parent must be non-null. The root is added only after inflation
    // has finished and before bind checks the children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayV2Binding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The lookups run in alphabetical order of their ids, so arrowFour is checked before
      // arrowOne. That order decides which id the exception names when several are missing.
      id = R.id.arrowFour;
      ImageView arrowFour = ViewBindings.findChildViewById(rootView, id);
      if (arrowFour == null) {
        break missingId;
      }

      id = R.id.arrowOne;
      ImageView arrowOne = ViewBindings.findChildViewById(rootView, id);
      if (arrowOne == null) {
        break missingId;
      }

      id = R.id.arrowThree;
      ImageView arrowThree = ViewBindings.findChildViewById(rootView, id);
      if (arrowThree == null) {
        break missingId;
      }

      id = R.id.arrowTwo;
      ImageView arrowTwo = ViewBindings.findChildViewById(rootView, id);
      if (arrowTwo == null) {
        break missingId;
      }

      id = R.id.bottom;
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.button;
      TextView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.priceInfo;
      TextView priceInfo = ViewBindings.findChildViewById(rootView, id);
      if (priceInfo == null) {
        break missingId;
      }

      id = R.id.privatePolicy;
      TextView privatePolicy = ViewBindings.findChildViewById(rootView, id);
      if (privatePolicy == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.termsOfUse;
      TextView termsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (termsOfUse == null) {
        break missingId;
      }

      // The layout id view_pay_bg is exposed as the camel-case field viewPayBg.
      id = R.id.view_pay_bg;
      ImageView viewPayBg = ViewBindings.findChildViewById(rootView, id);
      if (viewPayBg == null) {
        break missingId;
      }

      return new PayV2Binding((RelativeLayout) rootView, arrowFour, arrowOne, arrowThree, arrowTwo,
          bottom, button, close, priceInfo, privatePolicy, recyclerView, termsOfUse, viewPayBg);
    }
    // After a break, id still holds the id just looked up, for example R.id.recyclerView when the
    // first nine children were found and the RecyclerView was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
