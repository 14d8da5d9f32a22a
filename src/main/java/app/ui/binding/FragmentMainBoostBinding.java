/*
 * Gives typed access to the main boost fragment layout. The ConstraintLayout root holds a search
 * icon, a TabLayout and a ViewPager2, which callers usually link together. inflate inflates the
 * layout and passes its root to bind. bind finds the three children by id and returns a binding
 * only when all are present. Otherwise it throws a NullPointerException naming the first missing
 * id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMainBoostBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the view with id R.id.searchIv; the constructor's searchIcon parameter ends up
   * here.
   */
  @NonNull
  public final ImageView searchIv;

  /**
   * Found under the id R.id.tabLyt, not R.id.tabLayout.
   */
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentMainBoostBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView searchIcon, @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.searchIv = searchIcon;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBoostBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // The order is searchIv, tabLyt, viewPager. For example, with both the tab layout and the
    // pager absent, only tabLyt is named.
    missingId: {
      id = R.id.searchIv;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.tabLyt;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast to ConstraintLayout fails if the layout root has another type.
      return new FragmentMainBoostBinding((ConstraintLayout) rootView, searchIcon, tabLayout,
          viewPager);
    }
    // Only a break reaches this line, and it carries the id of the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static FragmentMainBoostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBoostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred so that bind receives the layout root itself. When attachToParent is
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_main_boost, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
