/*
 * Gives typed access to the main library fragment layout. The LinearLayout root holds a
 * coordinator layout with an app bar, an image banner inside a constraint container, a multi-state
 * view, a refresh layout, tabs, a nested search title bar and a ViewPager2. inflate inflates the
 * layout without attaching and passes the root to bind. bind resolves nine children in a fixed
 * order, wraps the title bar in its own SearchTitleBarBinding, and only then builds the binding. A
 * missing child stops the process with a NullPointerException that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.kennyc.view.MultiStateView;
import com.melbezo.mobile.acclerater.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMainLibraryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    /**
     * Typed with the fully qualified XBanner class and found under R.id.infoBanner.
     */
    @NonNull
    public final com.stx.xhb.androidx.XBanner infoBanner;

    /**
     * Found under R.id.infoBannerLy, not under a name matching the field.
     */
    @NonNull
    public final ConstraintLayout infoBannerLayout;

    @NonNull
    public final MultiStateView multiStateView;

    /**
     * Found under R.id.refreshLyt.
     */
    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final TabLayout tabLayout;

    /**
     * Holds the binding made from the view with id R.id.titleBarV, not the raw view.
     */
    @NonNull
    public final SearchTitleBarBinding titleBar;

    @NonNull
    public final ViewPager2 viewPager;

    private FragmentMainLibraryBinding(@NonNull LinearLayout rootView,
                                       @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull com.stx.xhb.androidx.XBanner banner, @NonNull ConstraintLayout infoBannerLayout,
                                       @NonNull MultiStateView multiStateView, @NonNull SmartRefreshLayout refreshLayout,
                                       @NonNull TabLayout tabLayout, @NonNull SearchTitleBarBinding titleBar,
                                       @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.infoBanner = banner;
        this.infoBannerLayout = infoBannerLayout;
        this.multiStateView = multiStateView;
        this.refreshLayout = refreshLayout;
        this.tabLayout = tabLayout;
        this.titleBar = titleBar;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMainLibraryBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        // The ids are checked as appBarLayout, coordinatorLayout, infoBanner, infoBannerLy,
        // multiStateView, refreshLyt, tabLayout, titleBarV, viewPager. The first null stops the
        // search, so the earliest missing id in that list is the one reported.
        missingId: {
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.coordinatorLayout;
            CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (coordinatorLayout == null) {
                break missingId;
            }

            id = R.id.infoBanner;
            com.stx.xhb.androidx.XBanner banner = ViewBindings.findChildViewById(rootView, id);
            if (banner == null) {
                break missingId;
            }

            id = R.id.infoBannerLy;
            ConstraintLayout infoBannerLayout = ViewBindings.findChildViewById(rootView, id);
            if (infoBannerLayout == null) {
                break missingId;
            }

            id = R.id.multiStateView;
            MultiStateView multiStateView = ViewBindings.findChildViewById(rootView, id);
            if (multiStateView == null) {
                break missingId;
            }

            id = R.id.refreshLyt;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.tabLayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.titleBarV;
            // Fetched as a plain View, because only its own binding class knows its inner views.
            View titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }
            // The title bar is wrapped before the pager is checked. If the pager is missing, this
            // wrapped binding is built and then dropped when the exception is thrown.
            SearchTitleBarBinding binding_titleBar = SearchTitleBarBinding.bind(titleBar);

            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // There are ten arguments, and several share a layout type. Their order must match the
            // constructor exactly: for example, the banner goes fourth and the title bar binding
            // ninth.
            return new FragmentMainLibraryBinding((LinearLayout) rootView, appBarLayout, coordinatorLayout, banner, infoBannerLayout, multiStateView, refreshLayout, tabLayout, binding_titleBar, viewPager);
        }
        // id still holds the id whose lookup returned null, and it is turned into a resource name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FragmentMainLibraryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMainLibraryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; attaching happens below. attachToParent
        // true with a null parent throws at addView.
        View root = inflater.inflate(R.layout.fragment_main_library, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
