/*
 * Inflates or wraps the activity_start_guide layout and exposes its banners, login buttons, option
 * views and bottom sheet as typed fields. The included bottomLy view is wrapped in its own
 * PolicyTermsBinding, built during the walk. inflate produces the view tree and feeds it to bind.
 * bind checks eleven ids in order and throws a NullPointerException naming the first id it cannot
 * find. The private constructor only stores the results together with the root, cast to
 * RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;
import com.stx.xhb.androidx.XBanner;
import com.vk.id.onetap.xml.OneTapBottomSheet;

/**
 * A view binding class containing references to all views in the layout file named
 * R.layout.activity_start_guide.
 */
public final class StartGuideBinding implements ViewBinding {
  /**
   * Top view of the layout, typed as RelativeLayout so getRoot can return that narrower type.
   */
  @NonNull
  private final RelativeLayout root;

  /**
   * Represents the view R.id.bottomLy in the layout file.
   */
  @NonNull
  public final PolicyTermsBinding bottomPanel;

  /**
   * Represents the view R.id.closeImgV in the layout file.
   */
  @NonNull
  public final ImageView closeImage;

  /**
   * Represents the view R.id.guideBanner in the layout file.
   */
  @NonNull
  public final XBanner guideBanner;

  /**
   * Represents the view R.id.guideBannerRtl in the layout file.
   */
  @NonNull
  public final XBanner guideBannerRtl;

  /**
   * Represents the view R.id.guidePointLy in the layout file.
   */
  @NonNull
  public final LinearLayout guidePointLayout;

  /**
   * Represents the view R.id.loginByGoogleBtnLyt in the layout file.
   */
  @NonNull
  public final RecShapeLinearLayout loginByGoogleLayout;

  /**
   * Represents the view R.id.loginByVkBtnLyt in the layout file.
   */
  @NonNull
  public final RecShapeLinearLayout loginByVkLayout;

  /**
   * Represents the view R.id.moreOption in the layout file.
   */
  @NonNull
  public final LinearLayout moreOption;

  /**
   * Represents the view R.id.moreOptionBtn in the layout file.
   */
  @NonNull
  public final RecShapeTextView moreOptionBtn;

  /**
   * Represents the view R.id.titleBar in the layout file.
   */
  @NonNull
  public final RelativeLayout titleBar;

  /**
   * Represents the view R.id.vkid_bottom_sheet in the layout file.
   */
  @NonNull
  public final OneTapBottomSheet vkidBottomSheet;

  /**
   * bottomPanel arrives as a nested binding built from the view with id bottomLy, not as a raw
   * view.
   */
  private StartGuideBinding(
      @NonNull RelativeLayout root,
      @NonNull PolicyTermsBinding bottomPanel,
      @NonNull ImageView closeImage,
      @NonNull XBanner guideBanner,
      @NonNull XBanner guideBannerRtl,
      @NonNull LinearLayout guidePointLayout,
      @NonNull RecShapeLinearLayout loginByGoogleLayout,
      @NonNull RecShapeLinearLayout loginByVkLayout,
      @NonNull LinearLayout moreOption,
      @NonNull RecShapeTextView moreOptionBtn,
      @NonNull RelativeLayout titleBar,
      @NonNull OneTapBottomSheet vkidBottomSheet
  ) {
    this.root = root;
    this.bottomPanel = bottomPanel;
    this.closeImage = closeImage;
    this.guideBanner = guideBanner;
    this.guideBannerRtl = guideBannerRtl;
    this.guidePointLayout = guidePointLayout;
    this.loginByGoogleLayout = loginByGoogleLayout;
    this.loginByVkLayout = loginByVkLayout;
    this.moreOption = moreOption;
    this.moreOptionBtn = moreOptionBtn;
    this.titleBar = titleBar;
    this.vkidBottomSheet = vkidBottomSheet;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static StartGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no container layout params are applied and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartGuideBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent without attaching lets the inflater derive layout params from parent, while
    // attachment happens only through the explicit addView below.
    View root = inflater.inflate(R.layout.activity_start_guide, parent, false);
    // A true attachToParent with a null parent fails here, since addView is called on parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be a RelativeLayout containing all eleven ids with the declared classes.
   * The first miss ends the walk, and no binding is returned.
   */
  @NonNull
  public static StartGuideBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent lookup, so the throw below names the exact view that was
    // missing.
    int id;
    missingId: {
      id = R.id.bottomLy;
      View bottomLy = ViewBindings.findChildViewById(rootView, id);
      if (bottomLy == null) {
        break missingId;
      }
      // The nested bind runs before closeImgV is checked, so any exception from it propagates
      // ahead of later missing-id errors.
      PolicyTermsBinding bindingBottomPanel = PolicyTermsBinding.bind(bottomLy);

      id = R.id.closeImgV;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.guideBanner;
      // guideBanner and guideBannerRtl are each required; bind checks both and does not choose
      // between them.
      XBanner guideBanner = ViewBindings.findChildViewById(rootView, id);
      if (guideBanner == null) {
        break missingId;
      }

      id = R.id.guideBannerRtl;
      XBanner guideBannerRtl = ViewBindings.findChildViewById(rootView, id);
      if (guideBannerRtl == null) {
        break missingId;
      }

      id = R.id.guidePointLy;
      LinearLayout guidePointLayout = ViewBindings.findChildViewById(rootView, id);
      if (guidePointLayout == null) {
        break missingId;
      }

      id = R.id.loginByGoogleBtnLyt;
      // Both login layouts are mandatory here; removing either from the layout makes bind throw
      // even if the other is present.
      RecShapeLinearLayout loginByGoogleLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginByGoogleLayout == null) {
        break missingId;
      }

      id = R.id.loginByVkBtnLyt;
      RecShapeLinearLayout loginByVkLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginByVkLayout == null) {
        break missingId;
      }

      id = R.id.moreOption;
      // moreOption and moreOptionBtn are separate ids with different classes, and each must match
      // its declared type.
      LinearLayout moreOption = ViewBindings.findChildViewById(rootView, id);
      if (moreOption == null) {
        break missingId;
      }

      id = R.id.moreOptionBtn;
      RecShapeTextView moreOptionBtn = ViewBindings.findChildViewById(rootView, id);
      if (moreOptionBtn == null) {
        break missingId;
      }

      id = R.id.titleBar;
      RelativeLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.vkid_bottom_sheet;
      // This view must be a OneTapBottomSheet; a different class with this id fails with
      // ClassCastException.
      OneTapBottomSheet vkidBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (vkidBottomSheet == null) {
        break missingId;
      }

      // The root cast assumes a RelativeLayout at the top of the layout and runs only after every
      // lookup has passed.
      return new StartGuideBinding((RelativeLayout) rootView, bindingBottomPanel, closeImage,
          guideBanner, guideBannerRtl, guidePointLayout, loginByGoogleLayout, loginByVkLayout,
          moreOption, moreOptionBtn, titleBar, vkidBottomSheet);
    }
    // Example: if only titleBar is absent, id equals R.id.titleBar here and the message carries
    // its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
