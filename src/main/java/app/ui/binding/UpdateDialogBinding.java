/*
 * Binds an already inflated RelativeLayout that carries two RecShapeLinearLayout buttons, accBtn
 * and updateBtn. It also holds a close icon, the game icon, and text views for name, package name,
 * version, file size and net info. bind resolves the nine ids in a fixed order, and the first one
 * it cannot find ends the labeled block and is named in a NullPointerException. The private
 * constructor runs only after every lookup succeeds, so getRoot and every public field of a
 * returned binding are non-null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class UpdateDialogBinding implements ViewBinding {

  @NonNull private final RelativeLayout rootView;

  /**
   * Read from id accbtn, written all in lower case, unlike the field name.
   */
  @NonNull public final RecShapeLinearLayout accBtn;

  @NonNull public final ImageView close;

  @NonNull public final TextView gameFileSize;

  @NonNull public final RoundedImageView gameIcon;

  @NonNull public final TextView gameName;

  @NonNull public final TextView gamePackageName;

  @NonNull public final TextView gameVersion;

  @NonNull public final TextView netInfo;

  @NonNull public final RecShapeLinearLayout updateBtn;

  private UpdateDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RecShapeLinearLayout accBtn, @NonNull ImageView close,
      @NonNull TextView gameFileSize, @NonNull RoundedImageView gameIcon,
      @NonNull TextView gameName, @NonNull TextView gamePackageName,
      @NonNull TextView gameVersion, @NonNull TextView netInfo,
      @NonNull RecShapeLinearLayout updateBtn) {
    this.rootView = rootView;
    this.accBtn = accBtn;
    this.close = close;
    this.gameFileSize = gameFileSize;
    this.gameIcon = gameIcon;
    this.gameName = gameName;
    this.gamePackageName = gamePackageName;
    this.gameVersion = gameVersion;
    this.netInfo = netInfo;
    this.updateBtn = updateBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * This class has no inflate; callers pass a view whose layout already contains all nine ids.
   */
  @NonNull
  public static UpdateDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.accbtn;
      RecShapeLinearLayout accBtn = ViewBindings.findChildViewById(rootView, id);
      if (accBtn == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.gameFileSize;
      TextView gameFileSize = ViewBindings.findChildViewById(rootView, id);
      if (gameFileSize == null) {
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

      id = R.id.gamePackageName;
      TextView gamePackageName = ViewBindings.findChildViewById(rootView, id);
      if (gamePackageName == null) {
        break missingId;
      }

      id = R.id.gameVersion;
      TextView gameVersion = ViewBindings.findChildViewById(rootView, id);
      if (gameVersion == null) {
        break missingId;
      }

      id = R.id.netInfo;
      TextView netInfo = ViewBindings.findChildViewById(rootView, id);
      if (netInfo == null) {
        break missingId;
      }

      // updateBtn is checked last, so if it and netInfo are both absent, the error names netInfo.
      id = R.id.updateBtn;
      RecShapeLinearLayout updateBtn = ViewBindings.findChildViewById(rootView, id);
      if (updateBtn == null) {
        break missingId;
      }

      // accBtn and updateBtn share a type, so their argument order must match the constructor or
      // each field would get the other's view without a compile error.
      return new UpdateDialogBinding((RelativeLayout) rootView, accBtn, close, gameFileSize,
          gameIcon, gameName, gamePackageName, gameVersion, netInfo, updateBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
