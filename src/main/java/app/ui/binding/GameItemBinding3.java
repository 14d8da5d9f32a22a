/*
 * Binds a RecShapeLinearLayout row to ten child views: a RoundedImageView icon, a name TextView,
 * an area group with its own icon and name, a flag layout, a cancel icon and three of the app's
 * own widgets. bind resolves the ten IDs in field order and stops at the first absent one. The
 * private constructor only stores what bind found. Every field is final and non-null, so code
 * holding this binding can use any view without null checks.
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
import com.melbezo.mobile.acclerater.widget.GameDownloadProgressView;
import com.melbezo.mobile.acclerater.widget.SpaceGameDownloadBtn;
import com.makeramen.roundedimageview.RoundedImageView;

public final class GameItemBinding3 implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootView;

  @NonNull
  public final RecShapeRelativeLayout accFlag;

  @NonNull
  public final ImageView areaIconImgV;

  /**
   * areaIconImgV and areaNameT are looked up from the root, not from areaLy, so bind does not
   * require them to sit inside this group.
   */
  @NonNull
  public final RecShapeLinearLayout areaLy;

  @NonNull
  public final TextView areaNameT;

  @NonNull
  public final ImageView cancelDownload;

  /**
   * GameActionBtn, SpaceGameDownloadBtn and GameDownloadProgressView are the app's own widget
   * classes. bind only checks that each ID resolves to a view of the matching class.
   */
  @NonNull
  public final GameActionBtn gameActionBtn;

  @NonNull
  public final SpaceGameDownloadBtn gameDownloadBtn;

  @NonNull
  public final GameDownloadProgressView gameDownloadProgressView;

  /**
   * RoundedImageView comes from the roundedimageview library, so the layout must declare that
   * class rather than a plain ImageView, or the typed assignment throws.
   */
  @NonNull
  public final RoundedImageView gameIcon;

  @NonNull
  public final TextView gameName;

  private GameItemBinding3(@NonNull RecShapeLinearLayout rootView,
      @NonNull RecShapeRelativeLayout accFlag, @NonNull ImageView areaIconImgV,
      @NonNull RecShapeLinearLayout areaLy, @NonNull TextView areaNameT,
      @NonNull ImageView cancelDownload, @NonNull GameActionBtn gameActionBtn,
      @NonNull SpaceGameDownloadBtn gameDownloadBtn,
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

  /**
   * If a root lacks one of the ten IDs, this throws NullPointerException naming that ID. A found
   * view of a different class throws ClassCastException at its own assignment instead.
   */
  @NonNull
  public static GameItemBinding3 bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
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
      SpaceGameDownloadBtn gameDownloadBtn = ViewBindings.findChildViewById(rootView, id);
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

      // The root is cast to RecShapeLinearLayout only here, after all ten lookups succeed. A root
      // of another class therefore fails with ClassCastException even when every ID is present.
      return new GameItemBinding3((RecShapeLinearLayout) rootView, accFlag, areaIconImgV, areaLy,
          areaNameT, cancelDownload, gameActionBtn, gameDownloadBtn, gameDownloadProgressView,
          gameIcon, gameName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
