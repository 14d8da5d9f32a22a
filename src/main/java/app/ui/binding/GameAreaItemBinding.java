/*
 * Holds direct references to the ten named child views of a game-area item whose root is a
 * RecShapeLinearLayout, so callers can reach its texts, icons and download controls without
 * repeated lookups. The static bind method is the only way to get an instance. It searches the
 * given root for each required child by id, in a fixed order. It then either returns a fully
 * filled binding or throws on the first child it cannot find. The caller supplies a view that is
 * already inflated.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.GameActionBtn;
import com.melbezo.mobile.acclerater.widget.GameDownloadBtn;
import com.melbezo.mobile.acclerater.widget.GameDownloadProgressView;
import com.makeramen.roundedimageview.RoundedImageView;

public final class GameAreaItemBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootView;

  @NonNull
  public final RecShapeRelativeLayout accFlag;

  @NonNull
  public final ImageView areaIconImgV;

  @NonNull
  public final RecShapeLinearLayout areaLy;

  @NonNull
  public final TextView areaNameT;

  @NonNull
  public final ImageView cancelDownload;

  @NonNull
  public final GameActionBtn gameActionBtn;

  @NonNull
  public final GameDownloadBtn gameDownloadBtn;

  @NonNull
  public final GameDownloadProgressView gameDownloadProgressView;

  @NonNull
  public final RoundedImageView gameIcon;

  @NonNull
  public final TextView gameName;

  /**
   * Private, so instances come only from bind, which passes only views it has found under the
   * root.
   */
  private GameAreaItemBinding(@NonNull RecShapeLinearLayout rootView,
      @NonNull RecShapeRelativeLayout accFlag, @NonNull ImageView areaIconImgV,
      @NonNull RecShapeLinearLayout areaLy, @NonNull TextView areaNameT,
      @NonNull ImageView cancelDownload, @NonNull GameActionBtn gameActionBtn,
      @NonNull GameDownloadBtn gameDownloadBtn,
      @NonNull GameDownloadProgressView gameDownloadProgressView,
      @NonNull RoundedImageView gameIcon, @NonNull TextView gameName) {
    this.rootView = rootView;
    this.accFlag = accFlag;
    this.areaIconImgV = areaIconImgV;
    this.areaLy = areaLy;
    this.areaNameT = areaNameT;
    this.cancelDownload = cancelDownload;
    this.gameActionBtn = gameActionBtn;
    this.gameDownloadBtn = gameDownloadBtn;
    this.gameDownloadProgressView = gameDownloadProgressView;
    this.gameIcon = gameIcon;
    this.gameName = gameName;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameAreaItemBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path. The label shares
    // its name with the String below, but labels and variables live in separate namespaces.
    missingId: {
      id = R.id.accFlag;
      RecShapeRelativeLayout accFlag = ViewBindings.findChildViewById(rootView, id);
      if (accFlag == null) {
        break missingId;
      }

      id = R.id.areaIconImgV;
      ImageView areaIconImgV = ViewBindings.findChildViewById(rootView, id);
      if (areaIconImgV == null) {
        break missingId;
      }

      id = R.id.areaLy;
      RecShapeLinearLayout areaLy = ViewBindings.findChildViewById(rootView, id);
      if (areaLy == null) {
        break missingId;
      }

      id = R.id.areaNameT;
      TextView areaNameT = ViewBindings.findChildViewById(rootView, id);
      if (areaNameT == null) {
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

      // The root cast runs only after all ten children are found. A root of another type fails
      // here with a ClassCastException rather than the missing-view error.
      return new GameAreaItemBinding((RecShapeLinearLayout) rootView, accFlag, areaIconImgV, areaLy,
          areaNameT, cancelDownload, gameActionBtn, gameDownloadBtn, gameDownloadProgressView,
          gameIcon, gameName);
    }
    // getResourceName turns the numeric id into its full resource name, for example one ending in
    // id/areaLy, so the message says which view is absent. An id unknown to these resources would
    // throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Reaching here means a required child was not found, so no partly filled binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
