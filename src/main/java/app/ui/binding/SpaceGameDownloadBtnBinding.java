/*
 * Wraps the download-button layout and holds typed references to its root FrameLayout and six
 * child views, each found by ID. Both inflate methods inflate the layout without attaching it, add
 * it to the parent themselves if asked, and then hand the root to bind. bind looks up each child
 * in a fixed order and throws on the first one it cannot find. The constructor is private and only
 * bind calls it, after every lookup has succeeded, so every public field of an instance refers to
 * a view in the bound tree.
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
 * Binds layout_space_game_download_btn.
 */
public final class SpaceGameDownloadBtnBinding implements ViewBinding {
  /**
   * getRoot returns this view. bind casts the view it is given to FrameLayout, so the layout's
   * root must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout btnContainer;

  @NonNull
  public final LinearLayout normalBtnLyt;

  @NonNull
  public final ImageView gameDownloadIcon;

  @NonNull
  public final TextView btnText;

  @NonNull
  public final FrameLayout download;

  @NonNull
  public final DownloadProgressButton progressBar;

  private SpaceGameDownloadBtnBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout btnContainer, @NonNull LinearLayout normalBtnLyt, @NonNull ImageView gameDownloadIcon, @NonNull TextView btnText, @NonNull FrameLayout download, @NonNull DownloadProgressButton progressBar) {
    this.rootView = rootView;
    this.btnContainer = btnContainer;
    this.normalBtnLyt = normalBtnLyt;
    this.gameDownloadIcon = gameDownloadIcon;
    this.btnText = btnText;
    this.download = download;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpaceGameDownloadBtnBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params from the layout file get no parent to
    // be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpaceGameDownloadBtnBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false is always passed here so that inflate returns the layout root itself and bind runs on
    // it. With true, the inflater would return the parent instead. When attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.layout_space_game_download_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpaceGameDownloadBtnBinding bind(@NonNull View rootView) {
    // id holds the ID of the view being looked up, so after a break it names the view that was
    // missing.
    int id;
    // Any lookup that returns null breaks out of this labeled block. The return inside it runs
    // only when all six views were found.
    missingId: {
      id = R.id.btnContainer;
      FrameLayout btnContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnContainer == null) {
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

      id = R.id.btnText;
      TextView btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.download;
      FrameLayout download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.progressBar;
      DownloadProgressButton progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new SpaceGameDownloadBtnBinding((FrameLayout) rootView, btnContainer, normalBtnLyt, gameDownloadIcon, btnText, download, progressBar);
    }
    // getResourceName gives the full resource name, such as <package>:id/progressBar, and the
    // exception message puts that name after the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
