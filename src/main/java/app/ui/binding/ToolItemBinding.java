/*
 * Binds an already inflated tool item row, a LinearLayout root, to twenty-six typed fields. They
 * cover a title area, an awarded section with a marquee text and a list, a common action area, a
 * download area with progress bar, progress button and status texts, and a switch area with a
 * toggle and a text button. Only bind is offered, so the caller inflates the row and passes its
 * root. bind searches twenty-five children by id in a fixed order, and either returns the filled
 * instance or throws naming the first child not found. The twenty-sixth field, innerRoot, is the
 * root itself.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeFrameLayout;
import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.kyleduo.switchbutton.SwitchButton;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.AutoRecyclerView;
import com.melbezo.mobile.acclerater.widget.DownloadProgressButton;
import com.melbezo.mobile.acclerater.widget.MarqueeFocusTextView;

public final class ToolItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from id titleLyt. Several fields keep their view id as the name while others are
   * renamed, so find a view in the layout by the id used in bind, not by the field name.
   */
  @NonNull
  public final ConstraintLayout titleLayout;

  /**
   * Bound from id toolAwardedDownLy; the constructor calls it awardedDownLayout.
   */
  @NonNull
  public final LinearLayout toolAwardedDownLy;

  @NonNull
  public final TextView awardedLeftDownText;

  @NonNull
  public final TextView awardedLeftUpText;

  /**
   * Bound from id toolAwardedLyt; the constructor parameter is awardedLayout.
   */
  @NonNull
  public final RelativeLayout toolAwardedLyt;

  @NonNull
  public final MarqueeFocusTextView awardedMarqueeText;

  @NonNull
  public final AutoRecyclerView awardedRecyclerView;

  @NonNull
  public final RecShapeTextView toolButtonText;

  /**
   * Typed as plain View because bind asks for no subclass for toolCommonDivider, so only View
   * methods are available without a cast.
   */
  @NonNull
  public final View toolCommonDivider;

  @NonNull
  public final RecShapeLinearLayout toolCommonLyt;

  /**
   * Bound from id toolDescTv; the constructor parameter is descText.
   */
  @NonNull
  public final TextView toolDescTv;

  @NonNull
  public final TextView downloadDescText;

  @NonNull
  public final RecShapeLinearLayout toolDownloadLyt;

  @NonNull
  public final TextView downloadNameText;

  @NonNull
  public final ProgressBar downloadProgressBar;

  @NonNull
  public final DownloadProgressButton downloadProgressButton;

  @NonNull
  public final FrameLayout downloadProgressLayout;

  @NonNull
  public final TextView downloadStatusText;

  @NonNull
  public final TextView downloadTutorialText;

  /**
   * Same object as the private rootView: bind casts the passed view once and hands it to the
   * constructor for both parameters.
   */
  @NonNull
  public final LinearLayout innerRoot;

  @NonNull
  public final TextView nameText;

  /**
   * Bound from id toolSettingsBtn; the constructor parameter is settingsButton.
   */
  @NonNull
  public final ImageView toolSettingsBtn;

  @NonNull
  public final SwitchButton switchButton;

  @NonNull
  public final ConstraintLayout toolSwitchBtnLyt;

  @NonNull
  public final RecShapeFrameLayout toolSwitchTextBtn;

  @NonNull
  public final TextView toolTutorialTv;

  /**
   * Private. Parameter names differ from several field names, for example awardedLayout fills
   * toolAwardedLyt and switchLayout fills toolSwitchBtnLyt, so match by position when adding or
   * moving a view.
   */
  private ToolItemBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout titleLayout,
      @NonNull LinearLayout awardedDownLayout, @NonNull TextView awardedLeftDownText,
      @NonNull TextView awardedLeftUpText, @NonNull RelativeLayout awardedLayout,
      @NonNull MarqueeFocusTextView awardedMarqueeText,
      @NonNull AutoRecyclerView awardedRecyclerView, @NonNull RecShapeTextView toolButtonText,
      @NonNull View commonDivider, @NonNull RecShapeLinearLayout commonLayout,
      @NonNull TextView descText, @NonNull TextView downloadDescText,
      @NonNull RecShapeLinearLayout downloadLayout, @NonNull TextView downloadNameText,
      @NonNull ProgressBar downloadProgressBar,
      @NonNull DownloadProgressButton downloadProgressButton,
      @NonNull FrameLayout downloadProgressLayout, @NonNull TextView downloadStatusText,
      @NonNull TextView downloadTutorialText, @NonNull LinearLayout innerRoot,
      @NonNull TextView nameText, @NonNull ImageView settingsButton,
      @NonNull SwitchButton switchButton, @NonNull ConstraintLayout switchLayout,
      @NonNull RecShapeFrameLayout switchTextButton, @NonNull TextView tutorialText) {
    this.rootView = rootView;
    this.titleLayout = titleLayout;
    this.toolAwardedDownLy = awardedDownLayout;
    this.awardedLeftDownText = awardedLeftDownText;
    this.awardedLeftUpText = awardedLeftUpText;
    this.toolAwardedLyt = awardedLayout;
    this.awardedMarqueeText = awardedMarqueeText;
    this.awardedRecyclerView = awardedRecyclerView;
    this.toolButtonText = toolButtonText;
    this.toolCommonDivider = commonDivider;
    this.toolCommonLyt = commonLayout;
    this.toolDescTv = descText;
    this.downloadDescText = downloadDescText;
    this.toolDownloadLyt = downloadLayout;
    this.downloadNameText = downloadNameText;
    this.downloadProgressBar = downloadProgressBar;
    this.downloadProgressButton = downloadProgressButton;
    this.downloadProgressLayout = downloadProgressLayout;
    this.downloadStatusText = downloadStatusText;
    this.downloadTutorialText = downloadTutorialText;
    this.innerRoot = innerRoot;
    this.nameText = nameText;
    this.toolSettingsBtn = settingsButton;
    this.switchButton = switchButton;
    this.toolSwitchBtnLyt = switchLayout;
    this.toolSwitchTextBtn = switchTextButton;
    this.toolTutorialTv = tutorialText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that innerRoot holds.
    return rootView;
  }

  @NonNull
  public static ToolItemBinding bind(@NonNull View view) {
    int id;
    // id is reassigned before each of the twenty-five lookups below. For example, if toolDescTv is
    // absent, the ten lookups before it succeed, the break skips the rest, and the message names
    // toolDescTv.
    missingId: {
      id = R.id.titleLyt;
      ConstraintLayout titleLayout = ViewBindings.findChildViewById(view, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.toolAwardedDownLy;
      LinearLayout awardedDownLayout = ViewBindings.findChildViewById(view, id);
      if (awardedDownLayout == null) {
        break missingId;
      }

      id = R.id.toolAwardedLeftDownText;
      TextView awardedLeftDownText = ViewBindings.findChildViewById(view, id);
      if (awardedLeftDownText == null) {
        break missingId;
      }

      id = R.id.toolAwardedLeftUpText;
      TextView awardedLeftUpText = ViewBindings.findChildViewById(view, id);
      if (awardedLeftUpText == null) {
        break missingId;
      }

      id = R.id.toolAwardedLyt;
      RelativeLayout awardedLayout = ViewBindings.findChildViewById(view, id);
      if (awardedLayout == null) {
        break missingId;
      }

      id = R.id.toolAwardedMarqueeTv;
      MarqueeFocusTextView awardedMarqueeText = ViewBindings.findChildViewById(view, id);
      if (awardedMarqueeText == null) {
        break missingId;
      }

      id = R.id.toolAwardedRecyclerView;
      AutoRecyclerView awardedRecyclerView = ViewBindings.findChildViewById(view, id);
      if (awardedRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolBtnTv;
      RecShapeTextView toolButtonText = ViewBindings.findChildViewById(view, id);
      if (toolButtonText == null) {
        break missingId;
      }

      id = R.id.toolCommonDivider;
      // Requested as View, so any view type under this id passes the lookup.
      View commonDivider = ViewBindings.findChildViewById(view, id);
      if (commonDivider == null) {
        break missingId;
      }

      id = R.id.toolCommonLyt;
      RecShapeLinearLayout commonLayout = ViewBindings.findChildViewById(view, id);
      if (commonLayout == null) {
        break missingId;
      }

      id = R.id.toolDescTv;
      TextView descText = ViewBindings.findChildViewById(view, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.toolDownloadDescTv;
      TextView downloadDescText = ViewBindings.findChildViewById(view, id);
      if (downloadDescText == null) {
        break missingId;
      }

      id = R.id.toolDownloadLyt;
      RecShapeLinearLayout downloadLayout = ViewBindings.findChildViewById(view, id);
      if (downloadLayout == null) {
        break missingId;
      }

      id = R.id.toolDownloadNameTv;
      TextView downloadNameText = ViewBindings.findChildViewById(view, id);
      if (downloadNameText == null) {
        break missingId;
      }

      id = R.id.toolDownloadProgressBar;
      ProgressBar downloadProgressBar = ViewBindings.findChildViewById(view, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.toolDownloadProgressBtn;
      DownloadProgressButton downloadProgressButton = ViewBindings.findChildViewById(view, id);
      if (downloadProgressButton == null) {
        break missingId;
      }

      id = R.id.toolDownloadProgressLyt;
      FrameLayout downloadProgressLayout = ViewBindings.findChildViewById(view, id);
      if (downloadProgressLayout == null) {
        break missingId;
      }

      id = R.id.toolDownloadStatusTv;
      TextView downloadStatusText = ViewBindings.findChildViewById(view, id);
      if (downloadStatusText == null) {
        break missingId;
      }

      id = R.id.toolDownloadTutorialTv;
      TextView downloadTutorialText = ViewBindings.findChildViewById(view, id);
      if (downloadTutorialText == null) {
        break missingId;
      }

      // The root is not looked up by id but cast directly. A root that is not a LinearLayout fails
      // here with ClassCastException, and only after the nineteen earlier lookups have succeeded;
      // a missing view among those is reported first.
      LinearLayout innerRoot = (LinearLayout) view;

      // Lookups continue after the cast in the same pattern, from toolNameTv through
      // toolTutorialTv.
      id = R.id.toolNameTv;
      TextView nameText = ViewBindings.findChildViewById(view, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.toolSettingsBtn;
      ImageView settingsButton = ViewBindings.findChildViewById(view, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.toolSwitchBtn;
      SwitchButton switchButton = ViewBindings.findChildViewById(view, id);
      if (switchButton == null) {
        break missingId;
      }

      id = R.id.toolSwitchBtnLyt;
      ConstraintLayout switchLayout = ViewBindings.findChildViewById(view, id);
      if (switchLayout == null) {
        break missingId;
      }

      id = R.id.toolSwitchTextBtn;
      RecShapeFrameLayout switchTextButton = ViewBindings.findChildViewById(view, id);
      if (switchTextButton == null) {
        break missingId;
      }

      id = R.id.toolTutorialTv;
      TextView tutorialText = ViewBindings.findChildViewById(view, id);
      if (tutorialText == null) {
        break missingId;
      }

      // innerRoot is passed twice, as the root and as the innerRoot field, so getRoot and
      // innerRoot refer to one view.
      return new ToolItemBinding(innerRoot, titleLayout, awardedDownLayout, awardedLeftDownText,
          awardedLeftUpText, awardedLayout, awardedMarqueeText, awardedRecyclerView, toolButtonText,
          commonDivider, commonLayout, descText, downloadDescText, downloadLayout, downloadNameText,
          downloadProgressBar, downloadProgressButton, downloadProgressLayout, downloadStatusText,
          downloadTutorialText, innerRoot, nameText, settingsButton, switchButton, switchLayout,
          switchTextButton, tutorialText);
    }
    // Builds the message from the resource name of the id that failed; the NullPointerException is
    // not caught here and reaches the caller of bind.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
