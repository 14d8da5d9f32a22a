/*
 * Maps the eight children of an already inflated RelativeLayout onto final fields. These are a
 * button, a close icon, the game icon, and text views for name, package name, version, file size
 * and net info. bind is the only way to create an instance: it checks the ids in order and throws
 * a NullPointerException naming the first one not found. Callers therefore inflate the layout
 * themselves and pass its root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class GameInfoBinding implements ViewBinding {

  /**
   * The same view passed to bind, cast to RelativeLayout and returned unchanged by getRoot.
   */
  @NonNull private final RelativeLayout rootView;

  @NonNull public final RecShapeTextView button;

  @NonNull public final ImageView close;

  @NonNull public final TextView gameFileSize;

  @NonNull public final RoundedImageView gameIcon;

  @NonNull public final TextView gameName;

  @NonNull public final TextView gamePackageName;

  @NonNull public final TextView gameVersion;

  @NonNull public final TextView netInfo;

  private GameInfoBinding(@NonNull RelativeLayout rootView, @NonNull RecShapeTextView button,
      @NonNull ImageView close, @NonNull TextView gameFileSize, @NonNull RoundedImageView gameIcon,
      @NonNull TextView gameName, @NonNull TextView gamePackageName, @NonNull TextView gameVersion,
      @NonNull TextView netInfo) {
    this.rootView = rootView;
    this.button = button;
    this.close = close;
    this.gameFileSize = gameFileSize;
    this.gameIcon = gameIcon;
    this.gameName = gameName;
    this.gamePackageName = gamePackageName;
    this.gameVersion = gameVersion;
    this.netInfo = netInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * This class has no inflate, so the view handed in must already hold the button, the close icon
   * and the game detail children.
   */
  @NonNull
  public static GameInfoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Lookups follow the field order, and the first null stops the block with id still set to
      // that view's id, which the error then names.
      id = R.id.button;
      RecShapeTextView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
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

      // The RelativeLayout cast happens after all eight lookups, so a root of another type fails
      // with ClassCastException, not with the missing-view message.
      return new GameInfoBinding((RelativeLayout) rootView, button, close, gameFileSize, gameIcon,
          gameName, gamePackageName, gameVersion, netInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
