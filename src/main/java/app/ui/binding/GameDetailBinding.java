/*
 * Collects the fifteen child views of the item_game_acc layout, whose root is a
 * RecShapeLinearLayout, into final typed fields. These cover the game icon and name, the area
 * views, the download and action buttons, the progress view, the tip marquee and two
 * RecyclerViews. inflate builds the layout and passes it to bind, which resolves each id in order.
 * The first id it cannot find ends the labeled block and becomes a NullPointerException naming
 * that id. The private constructor is called only when all fifteen are present, so no field of a
 * returned binding is null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.GameActionBtn;
import com.melbezo.mobile.acclerater.widget.GameDownloadBtn;
import com.melbezo.mobile.acclerater.widget.GameDownloadProgressView;
import com.melbezo.mobile.acclerater.widget.MarqueeFocusTextView;
import com.makeramen.roundedimageview.RoundedImageView;

public final class GameDetailBinding implements ViewBinding {

  @NonNull private final RecShapeLinearLayout rootView;

  @NonNull public final RecShapeRelativeLayout accFlag;

  @NonNull public final ImageView adImage;

  /**
   * Bound from id areaIconImgV; this field and the next two use shorter names than their ids,
   * areaLy and areaNameT.
   */
  @NonNull public final ImageView areaIcon;

  @NonNull public final RecShapeLinearLayout areaLayout;

  @NonNull public final TextView areaName;

  @NonNull public final ImageView cancelDownload;

  @NonNull public final GameActionBtn gameActionBtn;

  @NonNull public final GameDownloadBtn gameDownloadBtn;

  @NonNull public final GameDownloadProgressView gameDownloadProgressView;

  @NonNull public final RoundedImageView gameIcon;

  @NonNull public final TextView gameName;

  /**
   * Set from the constructor parameter gameToolsList and bound from id gameToolsRv; toolsListRv
   * likewise comes from the parameter toolsList.
   */
  @NonNull public final RecyclerView gameToolsRv;

  @NonNull public final RecShapeLinearLayout tips;

  @NonNull public final MarqueeFocusTextView tipsMsg;

  @NonNull public final RecyclerView toolsListRv;

  private GameDetailBinding(@NonNull RecShapeLinearLayout rootView,
      @NonNull RecShapeRelativeLayout accFlag, @NonNull ImageView adImage,
      @NonNull ImageView areaIcon, @NonNull RecShapeLinearLayout areaLayout,
      @NonNull TextView areaName, @NonNull ImageView cancelDownload,
      @NonNull GameActionBtn gameActionBtn, @NonNull GameDownloadBtn gameDownloadBtn,
      @NonNull GameDownloadProgressView gameDownloadProgressView,
      @NonNull RoundedImageView gameIcon, @NonNull TextView gameName,
      @NonNull RecyclerView gameToolsList, @NonNull RecShapeLinearLayout tips,
      @NonNull MarqueeFocusTextView tipsMsg, @NonNull RecyclerView toolsList) {
    this.rootView = rootView;
    this.accFlag = accFlag;
    this.adImage = adImage;
    this.areaIcon = areaIcon;
    this.areaLayout = areaLayout;
    this.areaName = areaName;
    this.cancelDownload = cancelDownload;
    this.gameActionBtn = gameActionBtn;
    this.gameDownloadBtn = gameDownloadBtn;
    this.gameDownloadProgressView = gameDownloadProgressView;
    this.gameIcon = gameIcon;
    this.gameName = gameName;
    this.gameToolsRv = gameToolsList;
    this.tips = tips;
    this.tipsMsg = tipsMsg;
    this.toolsListRv = toolsList;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and nothing attached, so the caller places getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameDetailBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent while attachToRoot is false gives the root the parent's layout params but
    // returns the root, not the parent. When attachToParent is true, parent must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.item_game_acc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.accFlag;
      RecShapeRelativeLayout accFlag = ViewBindings.findChildViewById(rootView, id);
      if (accFlag == null) {
        break missingId;
      }

      id = R.id.adImage;
      ImageView adImage = ViewBindings.findChildViewById(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      // From here on the ids diverge from the field names, so renaming an id in item_game_acc
      // means editing the R.id reference here, not the field.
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

      id = R.id.areaNameT;
      TextView areaName = ViewBindings.findChildViewById(rootView, id);
      if (areaName == null) {
        break missingId;
      }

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
      GameDownloadBtn gameDownloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (gameDownloadBtn == null) {
        break missingId;
      }

      id = R.id.gameDownloadProgressView;
      // The lookup returns whatever type the variable asks for, so a view under this id that is of
      // another class fails with ClassCastException rather than the missing-view error.
      GameDownloadProgressView gameDownloadProgressView = ViewBindings.findChildViewById(rootView, id);
      if (gameDownloadProgressView == null) {
        break missingId;
      }

      id = R.id.gameIcon;
      RoundedImageView gameIcon = ViewBindings.findChildViewById(rootView, id);
      if (gameIcon == null) {
        break missingId;
      }

      id = R.id.gameName;
      TextView gameName = ViewBindings.findChildViewById(rootView, id);
      if (gameName == null) {
        break missingId;
      }

      id = R.id.gameToolsRv;
      RecyclerView gameToolsList = ViewBindings.findChildViewById(rootView, id);
      if (gameToolsList == null) {
        break missingId;
      }

      id = R.id.tips;
      RecShapeLinearLayout tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.tipsMsg;
      MarqueeFocusTextView tipsMsg = ViewBindings.findChildViewById(rootView, id);
      if (tipsMsg == null) {
        break missingId;
      }

      id = R.id.toolsListRv;
      RecyclerView toolsList = ViewBindings.findChildViewById(rootView, id);
      if (toolsList == null) {
        break missingId;
      }

      // The argument order must follow the constructor's parameter list. The two lists are both
      // typed RecyclerView, so swapping gameToolsList and toolsList would still compile but would
      // bind the wrong lists.
      return new GameDetailBinding((RecShapeLinearLayout) rootView, accFlag, adImage, areaIcon,
          areaLayout, areaName, cancelDownload, gameActionBtn, gameDownloadBtn,
          gameDownloadProgressView, gameIcon, gameName, gameToolsList, tips, tipsMsg, toolsList);
    }
    // Only the first absent id is reported; for example, if tips and toolsListRv are both missing,
    // the message names tips.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
