/*
 * Holds typed references to the views of a swipeable game row, so code that fills the row reaches
 * each view without repeated lookups. The only way to get an instance is bind, which walks
 * twenty-three child ids in a fixed order inside one labelled block. It stops at the first id that
 * finds nothing and turns that id into a NullPointerException naming the resource. When every
 * lookup succeeds, the collected views and the root, cast to SwipeLayout, go to the private
 * constructor, which just stores them. All fields are final, so the references are fixed once the
 * binding is built.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.daimajia.swipe.SwipeLayout;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.GameActionBtn;
import com.melbezo.mobile.acclerater.widget.GameDownloadProgressView;
import com.melbezo.mobile.acclerater.widget.SpaceGameDownloadBtn;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * A view binding class containing references to all views in a game item layout.
 */
public final class GameItemBinding2 implements ViewBinding {
  /**
   * Refers to the same object as the public swipeLayout field; it is kept privately so getRoot can
   * return it as SwipeLayout.
   */
  @NonNull
  private final SwipeLayout root;

  /**
   * Represents the view R.id.accFlag in the layout file.
   */
  @NonNull
  public final RecShapeRelativeLayout accFlag;

  /**
   * Represents the view R.id.areaIconImgV in the layout file.
   */
  @NonNull
  public final ImageView areaIcon;

  /**
   * Represents the view R.id.areaLy in the layout file.
   */
  @NonNull
  public final RecShapeLinearLayout areaLayout;

  /**
   * Represents the view R.id.areaNameT in the layout file.
   */
  @NonNull
  public final TextView areaName;

  /**
   * Represents the view R.id.cancelDownload in the layout file.
   */
  @NonNull
  public final ImageView cancelDownload;

  /**
   * Represents the view R.id.gameActionBtn in the layout file.
   */
  @NonNull
  public final GameActionBtn gameActionBtn;

  /**
   * Represents the view R.id.gameDownloadBtn in the layout file.
   */
  @NonNull
  public final SpaceGameDownloadBtn gameDownloadBtn;

  /**
   * Represents the view R.id.gameDownloadProgressView in the layout file.
   */
  @NonNull
  public final GameDownloadProgressView gameDownloadProgressView;

  /**
   * Represents the view R.id.selvaNorDeployBtn in the layout file.
   */
  @NonNull
  public final RecShapeTextView selvaNorDeployBtn;

  /**
   * Represents the view R.id.selvaNorDownloadingLyt in the layout file.
   */
  @NonNull
  public final LinearLayout selvaNorDownloadingLyt;

  /**
   * Represents the view R.id.selvaNorLyt in the layout file.
   */
  @NonNull
  public final RecShapeLinearLayout selvaNorLyt;

  /**
   * Represents the view R.id.selvaNorProgressBar in the layout file.
   */
  @NonNull
  public final ProgressBar selvaNorProgressBar;

  /**
   * Represents the view R.id.selvaNorProgressTv in the layout file.
   */
  @NonNull
  public final TextView selvaNorProgressTv;

  /**
   * Represents the view R.id.selvaNorStatusTv in the layout file.
   */
  @NonNull
  public final TextView selvaNorStatusTv;

  /**
   * Represents the view R.id.selvaNorToolListRv in the layout file.
   */
  @NonNull
  public final RecyclerView selvaNorToolListRv;

  /**
   * Represents the view R.id.gameIcon in the layout file.
   */
  @NonNull
  public final RoundedImageView gameIcon;

  /**
   * Represents the view R.id.gameInfoBaseLyt in the layout file.
   */
  @NonNull
  public final FrameLayout gameInfoBaseLyt;

  /**
   * Represents the view R.id.gameName in the layout file.
   */
  @NonNull
  public final TextView gameName;

  /**
   * Represents the view R.id.removeLottieAnimV in the layout file.
   */
  @NonNull
  public final LottieAnimationView removeLottieAnimV;

  /**
   * Represents the view R.id.removeLyt in the layout file.
   */
  @NonNull
  public final RecShapeRelativeLayout removeLyt;

  /**
   * The root view of the layout.
   */
  @NonNull
  public final SwipeLayout swipeLayout;

  /**
   * Represents the view R.id.toolDisclaimerIv in the layout file.
   */
  @NonNull
  public final ImageView toolDisclaimerIv;

  /**
   * Represents the view R.id.toolDisclaimerLyt in the layout file.
   */
  @NonNull
  public final LinearLayout toolDisclaimerLyt;

  /**
   * Represents the view R.id.toolsListRv in the layout file.
   */
  @NonNull
  public final RecyclerView toolsListRv;

  /**
   * Takes the views in the order bind collects them, with rootView passed twice: once as root and
   * once as swipeLayout. Being private, it can only be reached through bind, so every instance
   * holds views that passed bind's null checks.
   */
  private GameItemBinding2(
      @NonNull SwipeLayout root,
      @NonNull RecShapeRelativeLayout accFlag,
      @NonNull ImageView areaIcon,
      @NonNull RecShapeLinearLayout areaLayout,
      @NonNull TextView areaName,
      @NonNull ImageView cancelDownload,
      @NonNull GameActionBtn gameActionBtn,
      @NonNull SpaceGameDownloadBtn gameDownloadBtn,
      @NonNull GameDownloadProgressView gameDownloadProgressView,
      @NonNull RecShapeTextView selvaNorDeployBtn,
      @NonNull LinearLayout selvaNorDownloadingLyt,
      @NonNull RecShapeLinearLayout selvaNorLyt,
      @NonNull ProgressBar selvaNorProgressBar,
      @NonNull TextView selvaNorProgressTv,
      @NonNull TextView selvaNorStatusTv,
      @NonNull RecyclerView selvaNorToolListRv,
      @NonNull RoundedImageView gameIcon,
      @NonNull FrameLayout gameInfoBaseLyt,
      @NonNull TextView gameName,
      @NonNull LottieAnimationView removeLottieAnimV,
      @NonNull RecShapeRelativeLayout removeLyt,
      @NonNull SwipeLayout swipeLayout,
      @NonNull ImageView toolDisclaimerIv,
      @NonNull LinearLayout toolDisclaimerLyt,
      @NonNull RecyclerView toolsListRv
  ) {
    // Plain assignments with no validation, so the non-null guarantee on every field rests on the
    // checks in bind.
    this.root = root;
    this.accFlag = accFlag;
    this.areaIcon = areaIcon;
    this.areaLayout = areaLayout;
    this.areaName = areaName;
    this.cancelDownload = cancelDownload;
    this.gameActionBtn = gameActionBtn;
    this.gameDownloadBtn = gameDownloadBtn;
    this.gameDownloadProgressView = gameDownloadProgressView;
    this.selvaNorDeployBtn = selvaNorDeployBtn;
    this.selvaNorDownloadingLyt = selvaNorDownloadingLyt;
    this.selvaNorLyt = selvaNorLyt;
    this.selvaNorProgressBar = selvaNorProgressBar;
    this.selvaNorProgressTv = selvaNorProgressTv;
    this.selvaNorStatusTv = selvaNorStatusTv;
    this.selvaNorToolListRv = selvaNorToolListRv;
    this.gameIcon = gameIcon;
    this.gameInfoBaseLyt = gameInfoBaseLyt;
    this.gameName = gameName;
    this.removeLottieAnimV = removeLottieAnimV;
    this.removeLyt = removeLyt;
    this.swipeLayout = swipeLayout;
    this.toolDisclaimerIv = toolDisclaimerIv;
    this.toolDisclaimerLyt = toolDisclaimerLyt;
    this.toolsListRv = toolsListRv;
  }

  /**
   * Narrows the ViewBinding return type to SwipeLayout, so callers can use swipe methods without
   * casting.
   */
  @Override
  @NonNull
  public SwipeLayout getRoot() {
    return root;
  }

  /**
   * Requires rootView to be a SwipeLayout whose subtree carries every id below with the declared
   * view class. Any shortfall throws, and no partially filled binding is ever returned.
   */
  @NonNull
  public static GameItemBinding2 bind(@NonNull View rootView) {
    // Set just before each lookup, so after a break it holds exactly the id whose view could not
    // be found.
    int id;
    // Every break leaves this block and lands on the throw after it; the only normal exit is the
    // return at the end of the block.
    missingId: {
      id = R.id.accFlag;
      // findChildViewById infers its result type from this variable, so the layout must declare a
      // RecShapeRelativeLayout for accFlag; a different class raises ClassCastException here.
      RecShapeRelativeLayout accFlag = ViewBindings.findChildViewById(rootView, id);
      if (accFlag == null) {
        break missingId;
      }

      // The field is called areaIcon but the id is areaIconImgV, and error messages report the id
      // name, not the field name.
      id = R.id.areaIconImgV;
      ImageView areaIcon = ViewBindings.findChildViewById(rootView, id);
      if (areaIcon == null) {
        break missingId;
      }

      id = R.id.areaLy;
      RecShapeLinearLayout areaLayout = ViewBindings.findChildViewById(rootView, id);
      if (areaLayout == null) {
        break missingId;
      }

      // areaLy and areaNameT are likewise stored under the field names areaLayout and areaName.
      id = R.id.areaNameT;
      TextView areaName = ViewBindings.findChildViewById(rootView, id);
      if (areaName == null) {
        break missingId;
      }

      // Example: if both cancelDownload and gameName were absent, the walk breaks here with id
      // equal to R.id.cancelDownload. gameName is never checked, so only the first gap is
      // reported.
      id = R.id.cancelDownload;
      ImageView cancelDownload = ViewBindings.findChildViewById(rootView, id);
      if (cancelDownload == null) {
        break missingId;
      }

      id = R.id.gameActionBtn;
      GameActionBtn gameActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (gameActionBtn == null) {
        break missingId;
      }

      id = R.id.gameDownloadBtn;
      SpaceGameDownloadBtn gameDownloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (gameDownloadBtn == null) {
        break missingId;
      }

      id = R.id.gameDownloadProgressView;
      GameDownloadProgressView gameDownloadProgressView = ViewBindings.findChildViewById(rootView, id);
      if (gameDownloadProgressView == null) {
        break missingId;
      }

      // Each id in this prefixed run is required on its own; taking any one of them out of the
      // layout makes bind throw for the whole row.
      id = R.id.selvaNorDeployBtn;
      RecShapeTextView selvaNorDeployBtn = ViewBindings.findChildViewById(rootView, id);
      if (selvaNorDeployBtn == null) {
        break missingId;
      }

      id = R.id.selvaNorDownloadingLyt;
      LinearLayout selvaNorDownloadingLyt = ViewBindings.findChildViewById(rootView, id);
      if (selvaNorDownloadingLyt == null) {
        break missingId;
      }

      id = R.id.selvaNorLyt;
      RecShapeLinearLayout selvaNorLyt = ViewBindings.findChildViewById(rootView, id);
      if (selvaNorLyt == null) {
        break missingId;
      }

      id = R.id.selvaNorProgressBar;
      ProgressBar selvaNorProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (selvaNorProgressBar == null) {
        break missingId;
      }

      id = R.id.selvaNorProgressTv;
      TextView selvaNorProgressTv = ViewBindings.findChildViewById(rootView, id);
      if (selvaNorProgressTv == null) {
        break missingId;
      }

      id = R.id.selvaNorStatusTv;
      TextView selvaNorStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (selvaNorStatusTv == null) {
        break missingId;
      }

      id = R.id.selvaNorToolListRv;
      RecyclerView selvaNorToolListRv = ViewBindings.findChildViewById(rootView, id);
      if (selvaNorToolListRv == null) {
        break missingId;
      }

      // The layout must declare this view as RoundedImageView, since that is the type the lookup
      // is assigned to.
      id = R.id.gameIcon;
      RoundedImageView gameIcon = ViewBindings.findChildViewById(rootView, id);
      if (gameIcon == null) {
        break missingId;
      }

      id = R.id.gameInfoBaseLyt;
      FrameLayout gameInfoBaseLyt = ViewBindings.findChildViewById(rootView, id);
      if (gameInfoBaseLyt == null) {
        break missingId;
      }

      id = R.id.gameName;
      TextView gameName = ViewBindings.findChildViewById(rootView, id);
      if (gameName == null) {
        break missingId;
      }

      id = R.id.removeLottieAnimV;
      LottieAnimationView removeLottieAnimV = ViewBindings.findChildViewById(rootView, id);
      if (removeLottieAnimV == null) {
        break missingId;
      }

      id = R.id.removeLyt;
      RecShapeRelativeLayout removeLyt = ViewBindings.findChildViewById(rootView, id);
      if (removeLyt == null) {
        break missingId;
      }

      // The root needs no lookup. Because this cast runs between the removeLyt and
      // toolDisclaimerIv checks, a root of another class throws ClassCastException before the last
      // three ids are looked up.
      SwipeLayout swipeLayout = (SwipeLayout) rootView;

      id = R.id.toolDisclaimerIv;
      ImageView toolDisclaimerIv = ViewBindings.findChildViewById(rootView, id);
      if (toolDisclaimerIv == null) {
        break missingId;
      }

      id = R.id.toolDisclaimerLyt;
      LinearLayout toolDisclaimerLyt = ViewBindings.findChildViewById(rootView, id);
      if (toolDisclaimerLyt == null) {
        break missingId;
      }

      id = R.id.toolsListRv;
      RecyclerView toolsListRv = ViewBindings.findChildViewById(rootView, id);
      if (toolsListRv == null) {
        break missingId;
      }

      // rootView is cast again for the root argument, so root and swipeLayout end up referring to
      // the same view.
      return new GameItemBinding2((SwipeLayout) rootView, accFlag, areaIcon, areaLayout, areaName,
          cancelDownload, gameActionBtn, gameDownloadBtn, gameDownloadProgressView,
          selvaNorDeployBtn, selvaNorDownloadingLyt, selvaNorLyt, selvaNorProgressBar,
          selvaNorProgressTv, selvaNorStatusTv, selvaNorToolListRv, gameIcon, gameInfoBaseLyt,
          gameName, removeLottieAnimV, removeLyt, swipeLayout, toolDisclaimerIv, toolDisclaimerLyt,
          toolsListRv);
    }
    // Reached only through a break. id still names the failing lookup, for example R.id.removeLyt
    // when that is the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers are not forced to catch it; the failure propagates out of
    // bind and no instance is created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
