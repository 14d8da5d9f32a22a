/*
 * Binds the item_game_acc_header layout, whose root must be a LinearLayout, to a banner, the
 * layout containing it and a tools list. The inflate overloads create the tree and pass its root
 * to bind. bind looks up the three ids in turn and throws a NullPointerException naming the first
 * one absent; otherwise it builds the binding with final fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;
import com.stx.xhb.androidx.XBanner;

public final class GameAccHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final XBanner infoBanner;

  @NonNull
  public final ConstraintLayout infoBannerLy;

  @NonNull
  public final RecyclerView toolsList;

  /**
   * The parameters banner and infoLayout fill the fields infoBanner and infoBannerLy; bind passes
   * arguments by position, so their order must match.
   */
  private GameAccHeaderBinding(@NonNull LinearLayout rootView, @NonNull XBanner banner,
      @NonNull ConstraintLayout infoLayout, @NonNull RecyclerView toolsList) {
    this.rootView = rootView;
    this.infoBanner = banner;
    this.infoBannerLy = infoLayout;
    this.toolsList = toolsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameAccHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameAccHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false, so the returned view is the layout root and not parent;
    // attaching is done below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_game_acc_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameAccHeaderBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Any break skips the return and reaches the throw with id at the lookup that failed. For
    // example, an absent toolsRecyclerView leaves id at R.id.toolsRecyclerView.
    missingId: {
      id = R.id.infoBanner;
      XBanner banner = ViewBindings.findChildViewById(rootView, R.id.infoBanner);
      if (banner == null) {
        break missingId;
      }

      id = R.id.infoBannerLy;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, R.id.infoBannerLy);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.toolsRecyclerView;
      RecyclerView toolsList = ViewBindings.findChildViewById(rootView, R.id.toolsRecyclerView);
      if (toolsList == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all three lookups succeed, so a wrong root type
      // shows up as a ClassCastException here.
      return new GameAccHeaderBinding((LinearLayout) rootView, banner, infoLayout, toolsList);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
