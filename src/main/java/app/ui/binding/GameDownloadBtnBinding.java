/*
 * Binds the game download button layout, which holds two groups inside one FrameLayout root: a
 * plain button row with icon and label, and a download container with a progress button. The
 * binding only keeps references; which group is shown or clickable is decided by the code using
 * it. Views come from inflate or are handed to bind, and bind always checks all six children
 * before returning.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.DownloadProgressButton;

/**
 * Binds layout_game_download_btn.
 */
public final class GameDownloadBtnBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout clickLyt;

  @NonNull
  public final LinearLayout normalBtnLyt;

  @NonNull
  public final ImageView gameDownloadIcon;

  @NonNull
  public final TextView normalBtnTv;

  @NonNull
  public final FrameLayout download;

  @NonNull
  public final DownloadProgressButton downloadProgressBtn;

  private GameDownloadBtnBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout clickLyt, @NonNull LinearLayout normalBtnLyt, @NonNull ImageView gameDownloadIcon, @NonNull TextView normalBtnTv, @NonNull FrameLayout download, @NonNull DownloadProgressButton downloadProgressBtn) {
    this.rootView = rootView;
    this.clickLyt = clickLyt;
    this.normalBtnLyt = normalBtnLyt;
    this.gameDownloadIcon = gameDownloadIcon;
    this.normalBtnTv = normalBtnTv;
    this.download = download;
    this.downloadProgressBtn = downloadProgressBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameDownloadBtnBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false), giving a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameDownloadBtnBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is fixed at false, so the call returns the layout's own FrameLayout root for
    // bind. Attaching to parent happens afterwards and only when attachToParent is true, which
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_game_download_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameDownloadBtnBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its id first, and the block exits at the first null. So with normalBtnTv
    // and downloadProgressBtn both absent, the message names normalBtnTv and the remaining lookups
    // are skipped.
    missingId: {
      id = R.id.clickLyt;
      FrameLayout clickLyt = ViewBindings.findChildViewById(rootView, id);
      if (clickLyt == null) {
        break missingId;
      }

      id = R.id.normalBtnLyt;
      LinearLayout normalBtnLyt = ViewBindings.findChildViewById(rootView, id);
      if (normalBtnLyt == null) {
        break missingId;
      }

      id = R.id.gameDownloadIcon;
      ImageView gameDownloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (gameDownloadIcon == null) {
        break missingId;
      }

      id = R.id.normalBtnTv;
      TextView normalBtnTv = ViewBindings.findChildViewById(rootView, id);
      if (normalBtnTv == null) {
        break missingId;
      }

      id = R.id.download;
      FrameLayout download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.downloadProgressBtn;
      DownloadProgressButton downloadProgressBtn = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBtn == null) {
        break missingId;
      }

      // Reached only when all six views exist. The root must be a FrameLayout, or the cast throws
      // ClassCastException.
      return new GameDownloadBtnBinding((FrameLayout) rootView, clickLyt, normalBtnLyt, gameDownloadIcon, normalBtnTv, download, downloadProgressBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
