/*
 * Gives typed access to the activity_main layout: a ConstraintLayout root holding a ViewPager2, a
 * GameDownloadBtn, a BottomNavigation and one more child that is wrapped in its own
 * TrialTipsBinding. bind resolves the three plain children by id, then passes the fourth child's
 * view to TrialTipsBinding.bind so that its contents are checked there. contentRoot is the root
 * cast, not a looked-up child. A failure at either level stops construction with an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.BottomNavigation;
import com.melbezo.mobile.acclerater.widget.GameDownloadBtn;

public final class MainActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentRoot;

  @NonNull
  public final ViewPager2 contentPanelVp;

  @NonNull
  public final GameDownloadBtn gameDownloadBtn;

  @NonNull
  public final BottomNavigation tabNavigationBar;

  /**
   * A nested binding rather than a View. Its own fields give access to the views inside this
   * child.
   */
  @NonNull
  public final TrialTipsBinding unlockFreeTrailLayout;

  private MainActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentRoot, @NonNull ViewPager2 contentPanelVp,
      @NonNull GameDownloadBtn gameDownloadBtn, @NonNull BottomNavigation tabNavigationBar,
      @NonNull TrialTipsBinding unlockFreeTrailLayout) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.contentPanelVp = contentPanelVp;
    this.gameDownloadBtn = gameDownloadBtn;
    this.tabNavigationBar = tabNavigationBar;
    this.unlockFreeTrailLayout = unlockFreeTrailLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // As in the single-argument overload, attaching is left to addView, so parent may be null only
    // when attachToParent is false.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // Any missing required child breaks out with its id to the error below.
    int id;
    missingId: {
      // This cast comes first and sets no id. A root of the wrong type throws ClassCastException
      // before any lookup. This is allowed because no break can happen before id is assigned on
      // the next line.
      ConstraintLayout contentRoot = (ConstraintLayout) rootView;

      id = R.id.contentPanelVp;
      ViewPager2 contentPanelVp = ViewBindings.findChildViewById(rootView, id);
      if (contentPanelVp == null) {
        break missingId;
      }

      id = R.id.gameDownloadBtn;
      GameDownloadBtn gameDownloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (gameDownloadBtn == null) {
        break missingId;
      }

      id = R.id.tabNavigationBar;
      BottomNavigation tabNavigationBar = ViewBindings.findChildViewById(rootView, id);
      if (tabNavigationBar == null) {
        break missingId;
      }

      id = R.id.unlockFreeTrailLayout;
      // Found as a plain View, because only its presence matters here and TrialTipsBinding.bind
      // handles the rest.
      View unlockFreeTrailLayout = ViewBindings.findChildViewById(rootView, id);
      if (unlockFreeTrailLayout == null) {
        break missingId;
      }
      // Exceptions thrown inside TrialTipsBinding.bind are not caught here. They reach the caller
      // directly and do not go through the missingId message below.
      TrialTipsBinding binding_unlockFreeTrailLayout = TrialTipsBinding.bind(unlockFreeTrailLayout);

      return new MainActivityBinding((ConstraintLayout) rootView, contentRoot, contentPanelVp,
          gameDownloadBtn, tabNavigationBar, binding_unlockFreeTrailLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
