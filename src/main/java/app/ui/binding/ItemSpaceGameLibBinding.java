/*
 * Turns the item_space_game_lib layout into a binding with eight typed child references. inflate
 * creates the views and always defers to bind. bind checks every required child and only then
 * calls the private constructor. Callers read the public fields and reach the RecShapeLinearLayout
 * root through getRoot. A lookup that fails ends in an exception, so no instance exists with a
 * missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.GameActionBtn;
import com.melbezo.mobile.acclerater.widget.SpaceGameDownloadBtn;

/**
 * Binds item_space_game_lib.
 */
public final class ItemSpaceGameLibBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootView;

  @NonNull
  public final RoundedImageView gameIcon;

  @NonNull
  public final TextView gameName;

  @NonNull
  public final RecShapeRelativeLayout accFlag;

  @NonNull
  public final RecShapeLinearLayout areaLy;

  @NonNull
  public final ImageView areaIconImgV;

  @NonNull
  public final TextView areaNameT;

  @NonNull
  public final GameActionBtn gameActionBtn;

  @NonNull
  public final SpaceGameDownloadBtn gameDownloadBtn;

  /**
   * Several arguments share a type, so the call in bind must list them in the same order as this
   * signature. Swapping two of them would still compile but bind the wrong views.
   */
  private ItemSpaceGameLibBinding(@NonNull RecShapeLinearLayout rootView, @NonNull RoundedImageView gameIcon, @NonNull TextView gameName, @NonNull RecShapeRelativeLayout accFlag, @NonNull RecShapeLinearLayout areaLy, @NonNull ImageView areaIconImgV, @NonNull TextView areaNameT, @NonNull GameActionBtn gameActionBtn, @NonNull SpaceGameDownloadBtn gameDownloadBtn) {
    this.rootView = rootView;
    this.gameIcon = gameIcon;
    this.gameName = gameName;
    this.accFlag = accFlag;
    this.areaLy = areaLy;
    this.areaIconImgV = areaIconImgV;
    this.areaNameT = areaNameT;
    this.gameActionBtn = gameActionBtn;
    this.gameDownloadBtn = gameDownloadBtn;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpaceGameLibBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true with a null parent fails at addView. Passing a parent with false
   * gives the root that parent's layout parameters without attaching it, which suits list rows
   * added later by their container.
   */
  @NonNull
  public static ItemSpaceGameLibBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_space_game_lib, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpaceGameLibBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order below and stop at the first null. For example, if areaLy is absent,
    // gameIcon, gameName and accFlag are found, id is left at R.id.areaLy, and the remaining four
    // lookups never run.
    missingId: {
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

      id = R.id.accFlag;
      RecShapeRelativeLayout accFlag = ViewBindings.findChildViewById(rootView, id);
      if (accFlag == null) {
        break missingId;
      }

      id = R.id.areaLy;
      RecShapeLinearLayout areaLy = ViewBindings.findChildViewById(rootView, id);
      if (areaLy == null) {
        break missingId;
      }

      id = R.id.areaIconImgV;
      ImageView areaIconImgV = ViewBindings.findChildViewById(rootView, id);
      if (areaIconImgV == null) {
        break missingId;
      }

      id = R.id.areaNameT;
      TextView areaNameT = ViewBindings.findChildViewById(rootView, id);
      if (areaNameT == null) {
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

      // The root must itself be a RecShapeLinearLayout, because the cast here would otherwise
      // throw ClassCastException.
      return new ItemSpaceGameLibBinding((RecShapeLinearLayout) rootView, gameIcon, gameName, accFlag, areaLy, areaIconImgV, areaNameT, gameActionBtn, gameDownloadBtn);
    }
    // getResourceName turns the numeric id into its package:id/entry form so the message names the
    // missing view. It runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
