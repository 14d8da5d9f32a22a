/*
 * Gives typed access to the views of the activity_accelerate layout, so callers need no repeated
 * id lookups. Both inflate overloads build the view tree and pass its root to bind. bind finds
 * each required view by id in a fixed order and wraps each included sub-layout in its own binding
 * class. It then calls the private constructor once with every result. If any lookup returns null,
 * bind throws a NullPointerException naming that id instead of returning a partly filled object;
 * all fields are final and set only in the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.AutoRotationImageView;
import com.melbezo.mobile.acclerater.widget.GameDownloadBtn;
import com.melbezo.mobile.acclerater.widget.MarqueeFocusTextView;
import com.melbezo.mobile.acclerater.widget.RecShapeConstraintLayout;
import com.melbezo.mobile.acclerater.widget.SpaceGameDownloadBtn;
import com.makeramen.roundedimageview.RoundedImageView;
import com.stx.xhb.androidx.XBanner;

/**
 * Instances come only from bind, because the constructor is private, and each one refers to the
 * views of one inflated tree.
 */
public final class ActivityAccelerateBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot as the ViewBinding interface requires; it is the view
   * passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bgTop;

  /**
   * A nested binding rather than a plain view: bind builds it with AccelerateStatusBinding.bind on
   * the view whose id is accBtnAreaV, and the children of that sub-layout are reached through this
   * object.
   */
  @NonNull
  public final AccelerateStatusBinding accBtnArea;

  @NonNull
  public final AutoRotationImageView loadingView;

  @NonNull
  public final LinearLayout accResultLy;

  /**
   * packetResult and pingResult are two separate ResultItemBinding instances over accResultPacket
   * and accResultPing, so one item layout appears twice with distinct children.
   */
  @NonNull
  public final ResultItemBinding packetResult;

  @NonNull
  public final ResultItemBinding pingResult;

  /**
   * The three ValueItemBinding fields wrap accValueAI, accValuePacket and accValueRoute in that
   * pairing; swapping ids in bind would swap what each field points to without any error.
   */
  @NonNull
  public final ValueItemBinding aiValue;

  @NonNull
  public final ValueItemBinding packetValue;

  @NonNull
  public final ValueItemBinding routeValue;

  @NonNull
  public final RecyclerView additionalListV;

  @NonNull
  public final ImageView bannerClose;

  @NonNull
  public final LinearLayout easyLobbyLineLy;

  @NonNull
  public final RecShapeLinearLayout easyLobbyLy;

  @NonNull
  public final ImageView easyLobbyStartImgV;

  @NonNull
  public final TextView easyLobbyStartText;

  @NonNull
  public final ImageView easyLobbyTargetImgV;

  @NonNull
  public final LinearLayout easyLobbyTargetLy;

  @NonNull
  public final TextView easyLobbyTargetText;

  @NonNull
  public final XBanner gameBanner;

  @NonNull
  public final ConstraintLayout gameBannerCy;

  @NonNull
  public final GameDownloadBtn gameDownloadButton;

  @NonNull
  public final RecShapeConstraintLayout gameImportantInfoLy;

  @NonNull
  public final RoundedImageView gameLogoImgV;

  @NonNull
  public final ConstraintLayout gameLogoInfo;

  @NonNull
  public final TextView gameName;

  @NonNull
  public final RecShapeLinearLayout gameTipsLy;

  @NonNull
  public final MarqueeFocusTextView gameTipsMsg;

  @NonNull
  public final RecShapeLinearLayout gameToolFy;

  @NonNull
  public final RecyclerView gameToolList;

  @NonNull
  public final TextView gameTools;

  @NonNull
  public final ImageView gameZoneImg;

  @NonNull
  public final ConstraintLayout gameZoneLy;

  @NonNull
  public final TextView gameZoneText;

  @NonNull
  public final ScrollView mainContent;

  @NonNull
  public final SpaceGameDownloadBtn spaceGameDownloadButton;

  /**
   * Nested binding built with NavBarBinding.bind over the view whose id is titleBarV.
   */
  @NonNull
  public final NavBarBinding titleBar;

  /**
   * Several parameter names differ from the fields they fill, for example resultLayout feeds
   * accResultLy and additionalList feeds additionalListV. Arguments match by position, so the call
   * in bind must keep this exact order.
   */
  private ActivityAccelerateBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bgTop,
      @NonNull AccelerateStatusBinding accBtnArea, @NonNull AutoRotationImageView loadingView,
      @NonNull LinearLayout resultLayout, @NonNull ResultItemBinding packetResult,
      @NonNull ResultItemBinding pingResult, @NonNull ValueItemBinding aiValue,
      @NonNull ValueItemBinding packetValue, @NonNull ValueItemBinding routeValue,
      @NonNull RecyclerView additionalList, @NonNull ImageView bannerClose,
      @NonNull LinearLayout easyLobbyLine, @NonNull RecShapeLinearLayout easyLobby,
      @NonNull ImageView easyLobbyStartImg, @NonNull TextView easyLobbyStartText,
      @NonNull ImageView easyLobbyTargetImg, @NonNull LinearLayout easyLobbyTarget,
      @NonNull TextView easyLobbyTargetText, @NonNull XBanner gameBanner,
      @NonNull ConstraintLayout gameBannerContainer, @NonNull GameDownloadBtn gameDownloadButton,
      @NonNull RecShapeConstraintLayout gameImportantInfo, @NonNull RoundedImageView gameLogo,
      @NonNull ConstraintLayout gameLogoInfo, @NonNull TextView gameName,
      @NonNull RecShapeLinearLayout gameTips, @NonNull MarqueeFocusTextView gameTipsMsg,
      @NonNull RecShapeLinearLayout gameTool, @NonNull RecyclerView gameToolList,
      @NonNull TextView gameTools, @NonNull ImageView gameZoneImg,
      @NonNull ConstraintLayout gameZone, @NonNull TextView gameZoneText,
      @NonNull ScrollView mainContent, @NonNull SpaceGameDownloadBtn spaceGameDownloadButton,
      @NonNull NavBarBinding titleBar) {
    // Each argument is stored as given, with no checks here, because bind has already rejected
    // every null lookup before calling.
    this.rootView = rootView;
    this.bgTop = bgTop;
    this.accBtnArea = accBtnArea;
    this.loadingView = loadingView;
    this.accResultLy = resultLayout;
    this.packetResult = packetResult;
    this.pingResult = pingResult;
    this.aiValue = aiValue;
    this.packetValue = packetValue;
    this.routeValue = routeValue;
    this.additionalListV = additionalList;
    this.bannerClose = bannerClose;
    this.easyLobbyLineLy = easyLobbyLine;
    this.easyLobbyLy = easyLobby;
    this.easyLobbyStartImgV = easyLobbyStartImg;
    this.easyLobbyStartText = easyLobbyStartText;
    this.easyLobbyTargetImgV = easyLobbyTargetImg;
    this.easyLobbyTargetLy = easyLobbyTarget;
    this.easyLobbyTargetText = easyLobbyTargetText;
    this.gameBanner = gameBanner;
    this.gameBannerCy = gameBannerContainer;
    this.gameDownloadButton = gameDownloadButton;
    this.gameImportantInfoLy = gameImportantInfo;
    this.gameLogoImgV = gameLogo;
    this.gameLogoInfo = gameLogoInfo;
    this.gameName = gameName;
    this.gameTipsLy = gameTips;
    this.gameTipsMsg = gameTipsMsg;
    this.gameToolFy = gameTool;
    this.gameToolList = gameToolList;
    this.gameTools = gameTools;
    this.gameZoneImg = gameZoneImg;
    this.gameZoneLy = gameZone;
    this.gameZoneText = gameZoneText;
    this.mainContent = mainContent;
    this.spaceGameDownloadButton = spaceGameDownloadButton;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view bind received, so attaching it anywhere uses the tree all the fields
    // point into.
    return rootView;
  }

  @NonNull
  public static ActivityAccelerateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout_ attributes on the layout's root have no container to
    // build layout parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccelerateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false still lets the inflater build layout parameters for the
    // root from that parent. It also makes inflate return the layout root itself rather than
    // parent, which is the view bind expects.
    View root = inflater.inflate(R.layout.activity_accelerate, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly. The view is added before bind runs, so if bind throws, the view stays in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // All lookups happen in bind, so both inflate overloads and callers that hold an already
    // inflated view get the same checks.
    return bind(root);
  }

  @NonNull
  public static ActivityAccelerateBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // The labeled block is a shared exit for lookup failures: each failed lookup runs break
    // missingId, skipping the return and reaching the throw below with id still holding that
    // lookup's resource id.
    missingId: {
      // id is set before each lookup, not after, so a null result reports that exact id. For
      // example, if accBgTop is found but accBtnAreaV is not, id holds R.id.accBtnAreaV when the
      // break runs.
      id = R.id.accBgTop;
      // findChildViewById searches the views beneath rootView and returns the generic type of the
      // local variable. A view with this id but another class therefore fails at this assignment
      // with a ClassCastException, not a null.
      ImageView bgTop = ViewBindings.findChildViewById(rootView, R.id.accBgTop);
      if (bgTop == null) {
        break missingId;
      }

      id = R.id.accBtnAreaV;
      View accBtnAreaV = ViewBindings.findChildViewById(rootView, R.id.accBtnAreaV);
      if (accBtnAreaV == null) {
        break missingId;
      }
      // The included layout is bound by its own bind method on the found view; any exception that
      // call throws passes out of this method unchanged.
      AccelerateStatusBinding accBtnArea = AccelerateStatusBinding.bind(accBtnAreaV);

      id = R.id.accLoadingV;
      AutoRotationImageView loadingView = ViewBindings.findChildViewById(rootView, R.id.accLoadingV);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.accResultLy;
      LinearLayout resultLayout = ViewBindings.findChildViewById(rootView, R.id.accResultLy);
      if (resultLayout == null) {
        break missingId;
      }

      id = R.id.accResultPacket;
      View accResultPacket = ViewBindings.findChildViewById(rootView, R.id.accResultPacket);
      if (accResultPacket == null) {
        break missingId;
      }
      ResultItemBinding packetResult = ResultItemBinding.bind(accResultPacket);

      id = R.id.accResultPing;
      View accResultPing = ViewBindings.findChildViewById(rootView, R.id.accResultPing);
      if (accResultPing == null) {
        break missingId;
      }
      ResultItemBinding pingResult = ResultItemBinding.bind(accResultPing);

      id = R.id.accValueAI;
      View accValueAI = ViewBindings.findChildViewById(rootView, R.id.accValueAI);
      if (accValueAI == null) {
        break missingId;
      }
      ValueItemBinding aiValue = ValueItemBinding.bind(accValueAI);

      id = R.id.accValuePacket;
      View accValuePacket = ViewBindings.findChildViewById(rootView, R.id.accValuePacket);
      if (accValuePacket == null) {
        break missingId;
      }
      ValueItemBinding packetValue = ValueItemBinding.bind(accValuePacket);

      id = R.id.accValueRoute;
      View accValueRoute = ViewBindings.findChildViewById(rootView, R.id.accValueRoute);
      if (accValueRoute == null) {
        break missingId;
      }
      ValueItemBinding routeValue = ValueItemBinding.bind(accValueRoute);

      // Lookups run in this fixed sequence, so when several views are absent only the first in
      // this order is named. The next absent view is reported only once that one exists.
      id = R.id.additionalListV;
      RecyclerView additionalList = ViewBindings.findChildViewById(rootView, R.id.additionalListV);
      if (additionalList == null) {
        break missingId;
      }

      id = R.id.bannerCloseImgV;
      ImageView bannerClose = ViewBindings.findChildViewById(rootView, R.id.bannerCloseImgV);
      if (bannerClose == null) {
        break missingId;
      }

      id = R.id.easyLobbyLineLy;
      LinearLayout easyLobbyLine = ViewBindings.findChildViewById(rootView, R.id.easyLobbyLineLy);
      if (easyLobbyLine == null) {
        break missingId;
      }

      id = R.id.easyLobbyLy;
      RecShapeLinearLayout easyLobby = ViewBindings.findChildViewById(rootView, R.id.easyLobbyLy);
      if (easyLobby == null) {
        break missingId;
      }

      id = R.id.easyLobbyStartImgV;
      ImageView easyLobbyStartImg = ViewBindings.findChildViewById(rootView, R.id.easyLobbyStartImgV);
      if (easyLobbyStartImg == null) {
        break missingId;
      }

      id = R.id.easyLobbyStartT;
      TextView easyLobbyStartText = ViewBindings.findChildViewById(rootView, R.id.easyLobbyStartT);
      if (easyLobbyStartText == null) {
        break missingId;
      }

      id = R.id.easyLobbyTargetImgV;
      ImageView easyLobbyTargetImg = ViewBindings.findChildViewById(rootView, R.id.easyLobbyTargetImgV);
      if (easyLobbyTargetImg == null) {
        break missingId;
      }

      id = R.id.easyLobbyTargetLy;
      LinearLayout easyLobbyTarget = ViewBindings.findChildViewById(rootView, R.id.easyLobbyTargetLy);
      if (easyLobbyTarget == null) {
        break missingId;
      }

      id = R.id.easyLobbyTargetT;
      TextView easyLobbyTargetText = ViewBindings.findChildViewById(rootView, R.id.easyLobbyTargetT);
      if (easyLobbyTargetText == null) {
        break missingId;
      }

      id = R.id.gameBanner;
      XBanner gameBanner = ViewBindings.findChildViewById(rootView, R.id.gameBanner);
      if (gameBanner == null) {
        break missingId;
      }

      id = R.id.gameBannerCy;
      ConstraintLayout gameBannerContainer = ViewBindings.findChildViewById(rootView, R.id.gameBannerCy);
      if (gameBannerContainer == null) {
        break missingId;
      }

      id = R.id.gameDownloadBtn;
      GameDownloadBtn gameDownloadButton = ViewBindings.findChildViewById(rootView, R.id.gameDownloadBtn);
      if (gameDownloadButton == null) {
        break missingId;
      }

      id = R.id.gameImportantInfoLy;
      RecShapeConstraintLayout gameImportantInfo = ViewBindings.findChildViewById(rootView, R.id.gameImportantInfoLy);
      if (gameImportantInfo == null) {
        break missingId;
      }

      id = R.id.gameLogoImgV;
      RoundedImageView gameLogo = ViewBindings.findChildViewById(rootView, R.id.gameLogoImgV);
      if (gameLogo == null) {
        break missingId;
      }

      id = R.id.gameLogoInfoCy;
      ConstraintLayout gameLogoInfo = ViewBindings.findChildViewById(rootView, R.id.gameLogoInfoCy);
      if (gameLogoInfo == null) {
        break missingId;
      }

      id = R.id.gameNameT;
      TextView gameName = ViewBindings.findChildViewById(rootView, R.id.gameNameT);
      if (gameName == null) {
        break missingId;
      }

      id = R.id.gameTipsLy;
      RecShapeLinearLayout gameTips = ViewBindings.findChildViewById(rootView, R.id.gameTipsLy);
      if (gameTips == null) {
        break missingId;
      }

      id = R.id.gameTipsMsgT;
      MarqueeFocusTextView gameTipsMsg = ViewBindings.findChildViewById(rootView, R.id.gameTipsMsgT);
      if (gameTipsMsg == null) {
        break missingId;
      }

      id = R.id.gameToolFy;
      RecShapeLinearLayout gameTool = ViewBindings.findChildViewById(rootView, R.id.gameToolFy);
      if (gameTool == null) {
        break missingId;
      }

      id = R.id.gameToolListV;
      RecyclerView gameToolList = ViewBindings.findChildViewById(rootView, R.id.gameToolListV);
      if (gameToolList == null) {
        break missingId;
      }

      id = R.id.gameToolsTv;
      TextView gameTools = ViewBindings.findChildViewById(rootView, R.id.gameToolsTv);
      if (gameTools == null) {
        break missingId;
      }

      id = R.id.gameZoneImgV;
      ImageView gameZoneImg = ViewBindings.findChildViewById(rootView, R.id.gameZoneImgV);
      if (gameZoneImg == null) {
        break missingId;
      }

      id = R.id.gameZoneLy;
      ConstraintLayout gameZone = ViewBindings.findChildViewById(rootView, R.id.gameZoneLy);
      if (gameZone == null) {
        break missingId;
      }

      id = R.id.gameZoneT;
      TextView gameZoneText = ViewBindings.findChildViewById(rootView, R.id.gameZoneT);
      if (gameZoneText == null) {
        break missingId;
      }

      id = R.id.mainContentSv;
      ScrollView mainContent = ViewBindings.findChildViewById(rootView, R.id.mainContentSv);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.spaceGameDownloadBtn;
      SpaceGameDownloadBtn spaceGameDownloadButton = ViewBindings.findChildViewById(rootView, R.id.spaceGameDownloadBtn);
      if (spaceGameDownloadButton == null) {
        break missingId;
      }

      id = R.id.titleBarV;
      View titleBarV = ViewBindings.findChildViewById(rootView, R.id.titleBarV);
      if (titleBarV == null) {
        break missingId;
      }
      // Last lookup; once it passes, every local holds a non-null view or nested binding.
      NavBarBinding titleBar = NavBarBinding.bind(titleBarV);

      // The root is cast to ConstraintLayout only after all lookups succeed, so a root of another
      // class passes every id check and then fails here with a ClassCastException.
      return new ActivityAccelerateBinding((ConstraintLayout) rootView, bgTop, accBtnArea,
          loadingView, resultLayout, packetResult, pingResult, aiValue, packetValue, routeValue,
          additionalList, bannerClose, easyLobbyLine, easyLobby, easyLobbyStartImg,
          easyLobbyStartText, easyLobbyTargetImg, easyLobbyTarget, easyLobbyTargetText, gameBanner,
          gameBannerContainer, gameDownloadButton, gameImportantInfo, gameLogo, gameLogoInfo,
          gameName, gameTips, gameTipsMsg, gameTool, gameToolList, gameTools, gameZoneImg, gameZone,
          gameZoneText, mainContent, spaceGameDownloadButton, titleBar);
    }
    // getResourceName turns the numeric id into its full resource name, in the form
    // package:type/name, so the message identifies the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with a field left
    // empty.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
