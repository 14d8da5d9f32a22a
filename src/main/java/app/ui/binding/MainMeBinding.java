/*
 * Inflates or wraps the fragment_main_me layout and exposes its views, including two included
 * banners that get their own nested bindings. inflate builds the view tree, optionally adds it to
 * a parent, and hands it to bind. bind looks up five ids in order and throws a
 * NullPointerException naming the first one it cannot find. The constructor only stores what bind
 * collected.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;

/**
 * A view binding class containing references to all views in the layout file named
 * R.layout.fragment_main_me.
 */
public final class MainMeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Represents the view R.id.includeBannerVipOff in the layout file.
   */
  @NonNull
  public final BannerVipOffBinding bannerVipOff;

  /**
   * Represents the view R.id.includeBannerVipOn in the layout file.
   */
  @NonNull
  public final BannerVipOnBinding bannerVipOn;

  /**
   * Represents the view R.id.itemMainLy in the layout file.
   */
  @NonNull
  public final RecShapeLinearLayout itemMainLy;

  /**
   * Represents the view R.id.itemTitleT in the layout file.
   */
  @NonNull
  public final TextView titleText;

  /**
   * Represents the view R.id.view in the layout file.
   */
  @NonNull
  public final ImageView view;

  /**
   * Parameter names differ from the fields they fill: mainLayout goes into itemMainLy and
   * viewImage into view.
   */
  private MainMeBinding(
      @NonNull ConstraintLayout root,
      @NonNull BannerVipOffBinding bannerVipOff,
      @NonNull BannerVipOnBinding bannerVipOn,
      @NonNull RecShapeLinearLayout mainLayout,
      @NonNull TextView titleText,
      @NonNull ImageView viewImage
  ) {
    this.root = root;
    this.bannerVipOff = bannerVipOff;
    this.bannerVipOn = bannerVipOn;
    this.itemMainLy = mainLayout;
    this.titleText = titleText;
    this.view = viewImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static MainMeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainMeBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent,
    // while attachment is left to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_main_me, parent, false);
    // parent may be null only when attachToParent is false, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainMeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.includeBannerVipOff;
      View includeBannerVipOff = ViewBindings.findChildViewById(rootView, id);
      if (includeBannerVipOff == null) {
        break missingId;
      }
      // The nested bind runs as soon as the include is found, so anything it throws propagates
      // before the remaining ids are checked.
      BannerVipOffBinding bindingBannerVipOff = BannerVipOffBinding.bind(includeBannerVipOff);

      id = R.id.includeBannerVipOn;
      View includeBannerVipOn = ViewBindings.findChildViewById(rootView, id);
      if (includeBannerVipOn == null) {
        break missingId;
      }
      // Same pattern as the first banner: the include must exist, and its own binding is built
      // before itemMainLy is looked up.
      BannerVipOnBinding bindingBannerVipOn = BannerVipOnBinding.bind(includeBannerVipOn);

      id = R.id.itemMainLy;
      RecShapeLinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.itemTitleT;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.view;
      ImageView viewImage = ViewBindings.findChildViewById(rootView, id);
      if (viewImage == null) {
        break missingId;
      }

      // Casting assumes the layout's top element is a ConstraintLayout; any other class throws
      // ClassCastException here.
      return new MainMeBinding((ConstraintLayout) rootView, bindingBannerVipOff, bindingBannerVipOn,
          mainLayout, titleText, viewImage);
    }
    // id still holds the value set before the failing lookup; for example, it is R.id.itemTitleT
    // when only the title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
