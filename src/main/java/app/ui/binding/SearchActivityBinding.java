/*
 * Binds a search screen rooted in a LinearLayout. It exposes a history layout, two RecyclerViews,
 * a RelativeLayout, a ScrollView, a title row and a nested SearchTitleBarBinding. The inflate
 * overloads inflate the screen's layout and pass it to bind. bind looks up six plain children,
 * then the title bar view, which it wraps in its own binding. If any of these seven is missing,
 * lookup stops with an exception naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;

public final class SearchActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lyHistory;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout relList;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout searchTitle;

  @NonNull
  public final RecyclerView tagRecyclerView;

  /**
   * A nested binding object rather than a view, built from the child whose id is titleBarV; the id
   * and the field name differ.
   */
  @NonNull
  public final SearchTitleBarBinding titleBar;

  private SearchActivityBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lyHistory,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout relList,
      @NonNull ScrollView scrollView, @NonNull LinearLayout searchTitle,
      @NonNull RecyclerView tagRecyclerView, @NonNull SearchTitleBarBinding titleBar) {
    this.rootView = rootView;
    this.lyHistory = lyHistory;
    this.recyclerView = recyclerView;
    this.relList = relList;
    this.scrollView = scrollView;
    this.searchTitle = searchTitle;
    this.tagRecyclerView = tagRecyclerView;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since the root is added by hand after inflating
    // with attachToRoot false.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order decides the message: lyHistory, recyclerView, relList, scrollView, searchTitle,
   * tagRecyclerView, then titleBarV. With all present except scrollView and searchTitle, the error
   * names scrollView.
   */
  @NonNull
  public static SearchActivityBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.lyHistory;
      LinearLayout lyHistory = ViewBindings.findChildViewById(rootView, id);
      if (lyHistory == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.relList;
      RelativeLayout relList = ViewBindings.findChildViewById(rootView, id);
      if (relList == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.searchTitle;
      LinearLayout searchTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchTitle == null) {
        break missingId;
      }

      id = R.id.tagRecyclerView;
      RecyclerView tagRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (tagRecyclerView == null) {
        break missingId;
      }

      id = R.id.titleBarV;
      // Typed as a plain View because it is only handed on to the nested binding.
      View titleBarV = ViewBindings.findChildViewById(rootView, id);
      if (titleBarV == null) {
        break missingId;
      }
      // Runs only after titleBarV is found. Any failure inside the nested bind comes from that
      // method, not from the missing-view path below.
      SearchTitleBarBinding titleBar = SearchTitleBarBinding.bind(titleBarV);

      // The LinearLayout cast is the final check, after all seven lookups.
      return new SearchActivityBinding((LinearLayout) rootView, lyHistory, recyclerView, relList,
          scrollView, searchTitle, tagRecyclerView, titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
