/*
 * Binds activity_select_server by resolving every required view in the constructor. Title-bar
 * views are grouped into a TitleBar holder and game header views into a GameInfo holder. inflate
 * creates the tree and constructs the binding directly, so each lookup happens once. The first
 * view not found stops construction with an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.kennyc.view.MultiStateView;
import com.melbezo.mobile.acclerater.R;

import eightbitlab.com.blurview.BlurView;

/**
 * Binds activity_select_server: title bar, the game's blurred header, the zone row, the node list and the confirm button.
 */
public final class SelectServerBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final TitleBar titleBarLyt;
  @NonNull public final FrameLayout topBgLyt;
  @NonNull public final ImageView gameImgV;
  @NonNull public final BlurView blurView;
  @NonNull public final GameInfo gameInfoLyt;
  @NonNull public final TextView zoneNameT;
  @NonNull public final ImageView refreshImgV;
  @NonNull public final ImageView helpBtn;
  @NonNull public final MultiStateView multiStateView;
  @NonNull public final RecyclerView nodeListRv;
  @NonNull public final RelativeLayout nodeLoadRy;
  @NonNull public final FrameLayout sureBtnFy;
  @NonNull public final TextView sureBtn;

  /**
   * Lookups run in the order of these assignments. For example, if blurView is absent,
   * titleBarLyt, topBgLyt and gameImgV are already resolved, and the exception from find ends
   * construction before zoneNameT is searched.
   */
  private SelectServerBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    titleBarLyt = new TitleBar(find(rootView, R.id.titleBarRy), find(rootView, R.id.backImgV), find(rootView, R.id.titleT));
    topBgLyt = find(rootView, R.id.topBgLyt);
    gameImgV = find(rootView, R.id.gameImgV);
    blurView = find(rootView, R.id.blurView);
    gameInfoLyt = new GameInfo(find(rootView, R.id.gameIconImgV), find(rootView, R.id.gameNameT), find(rootView, R.id.gameDescT));
    zoneNameT = find(rootView, R.id.zoneNameT);
    refreshImgV = find(rootView, R.id.refreshImgV);
    helpBtn = find(rootView, R.id.helpBtn);
    multiStateView = find(rootView, R.id.multiStateView);
    nodeListRv = find(rootView, R.id.nodeListRv);
    nodeLoadRy = find(rootView, R.id.nodeLoadRy);
    sureBtnFy = find(rootView, R.id.sureBtnFy);
    sureBtn = find(rootView, R.id.sureBtn);
  }

  // A missing view is named in the exception.
  private static <V extends View> V find(View rootView, int id) {
    // findViewById also checks rootView itself, not only its children. The result type V is
    // inferred from the field being assigned, so a view of the wrong class throws
    // ClassCastException at that assignment, not here.
    V view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectServerBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout's root must be a LinearLayout, or this cast fails before any child lookup runs.
    return new SelectServerBinding((LinearLayout) inflater.inflate(R.layout.activity_select_server, null, false));
  }

  /**
   * Its constructor is package-private, so outside this package instances come only from
   * SelectServerBinding's constructor.
   */
  public static final class TitleBar {
    @NonNull public final RelativeLayout titleBarRy;
    @NonNull public final ImageView backImgV;
    @NonNull public final TextView titleT;

    TitleBar(@NonNull RelativeLayout titleBarRy, @NonNull ImageView backImgV, @NonNull TextView titleT) {
      this.titleBarRy = titleBarRy;
      this.backImgV = backImgV;
      this.titleT = titleT;
    }
  }

  /**
   * Built once in SelectServerBinding's constructor from three lookups. A missing icon, name or
   * description view aborts before this object exists.
   */
  public static final class GameInfo {
    @NonNull public final ImageView gameIconImgV;
    @NonNull public final TextView gameNameT;
    @NonNull public final TextView gameDescT;

    GameInfo(@NonNull ImageView gameIconImgV, @NonNull TextView gameNameT, @NonNull TextView gameDescT) {
      this.gameIconImgV = gameIconImgV;
      this.gameNameT = gameNameT;
      this.gameDescT = gameDescT;
    }
  }
}
