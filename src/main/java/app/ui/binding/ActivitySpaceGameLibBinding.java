/*
 * Gives typed access to the views of the game library screen layout. The root is a LinearLayout
 * that holds a MultiStateView, a RecyclerView and a nested search title bar. Both inflate
 * overloads end in bind. bind looks up each required child in a fixed order and returns a binding
 * only when all three are found. The title bar is wrapped in its own SearchTitleBarBinding, so
 * callers reach it through that binding and not through a plain View.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.kennyc.view.MultiStateView;
import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivitySpaceGameLibBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MultiStateView multiStateView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Holds the binding built from the view with id R.id.titleBarV, not the raw view itself.
   */
  @NonNull
  public final SearchTitleBarBinding titleBar;

  private ActivitySpaceGameLibBinding(@NonNull LinearLayout rootView,
      @NonNull MultiStateView multiStateView, @NonNull RecyclerView recyclerView,
      @NonNull SearchTitleBarBinding titleBar) {
    this.rootView = rootView;
    this.multiStateView = multiStateView;
    this.recyclerView = recyclerView;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySpaceGameLibBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // A break from any check jumps past the return to the throw below. At that point id still
    // holds the id that failed, so the exception names exactly that view.
    missingId: {
      id = R.id.multiStateView;
      MultiStateView multiStateView = ViewBindings.findChildViewById(rootView, id);
      if (multiStateView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.titleBarV;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      SearchTitleBarBinding binding_titleBar = SearchTitleBarBinding.bind(titleBar);

      // The cast throws ClassCastException if the layout root is not a LinearLayout, even when
      // every child was found.
      return new ActivitySpaceGameLibBinding((LinearLayout) rootView, multiStateView, recyclerView,
          binding_titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ActivitySpaceGameLibBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpaceGameLibBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params from it, but attaching is
    // deferred to the next line. This way bind always gets the layout's own root. If
    // attachToParent is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.activity_space_game_lib, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
