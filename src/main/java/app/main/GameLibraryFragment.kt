/*
 * Shows a game library screen with a title bar and search entry, a pull-to-refresh layout, an ad
 * banner, and category tabs over a ViewPager2. The view model drives it through two streams.
 * tabsLiveData rebuilds the pager, and adsLiveData rebinds the banner. Tab labels and the
 * tab-selection analytics read viewModel.tags by position, so tags must line up index for index
 * with the fragment list. Ad exposure reporting is split by ad count. A single ad is reported when
 * data arrives and on resume, while several ads are reported per banner page selection.
 */
package app.main

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AdBannerHelper
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.v.SearchActivity
import com.melbezo.mobile.acclerater.viewmodel.MainGameViewModel
import app.ui.binding.LibraryTabItemBinding
import app.ui.binding.StateEmptyBinding
import app.ui.binding.FragmentMainLibraryBinding
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.blankj.utilcode.util.ColorUtils

class GameLibraryFragment : BaseBindingFragment<FragmentMainLibraryBinding, MainGameViewModel>() {
    /**
     * Lazily inflated once, so every access in this fragment works on the same view tree.
     */
    override val binding by lazy {
        FragmentMainLibraryBinding.inflate(layoutInflater)
    }
    override val viewModel by lazy { ViewModelProvider(this).get(MainGameViewModel::class.java) }

    /**
     * Returns a color resource id, not a resolved color value.
     */
    override val statusBarColor: Int
        get() = R.color.colorFF212121
    override fun initViews() {
        fitTitleBar(
            binding.titleBar.titleBarLayout,
            views = *arrayOf<View>(binding.titleBar.titleHeadingText, binding.titleBar.searchLayout)
        )
        binding.titleBar.titleHeadingText.setText(AppServiceManager.getStringRes(R.string.main_tab_home))
        binding.titleBar.searchLayout.singleClick(onClickListener = ::onSearchClick)
        binding.refreshLayout.setOnRefreshListener { onRefresh(it) }

        // 监听 Banner 广告位显示上报
        binding.infoBanner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

            // Only carousels with more than one ad report here, so the single-ad reports in the
            // observer and onResume are not repeated.
            override fun onPageSelected(position: Int) {
                val list = viewModel.adsLiveData.value ?: emptyList()
                if (isPageVisible() && list.size > 1) {
                    // A position beyond the list falls back to id 0; for example, position 5 with
                    // 3 ads reports "0".
                    val adId = list.getOrNull(position)?.id ?: 0
                    AnalyticsTracker.reportClickEvent("game_page_slot_show", mapOf("ad_id" to adId.toString()))
                }
            }
        })

    }

    /**
     * Inflates two separate layouts so EMPTY and ERROR each own a view; both retry buttons lead to
     * autoRefresh, which runs onRefresh.
     */
    override fun createStateView(): MultiStateView {
        val msv = binding.multiStateView
        StateEmptyBinding.inflate(layoutInflater).apply {
            iconIv.setImageResource(R.drawable.icon_no_data)
            msgTv.text = AppServiceManager.getStringRes(R.string.no_data)
            retryBtn.setOnClickListener(::onEmptyRetry)
            msv.setViewForState(
                root,
                MultiStateView.ViewState.EMPTY,
                false
            )
        }
        StateEmptyBinding.inflate(layoutInflater).apply {
            iconIv.setImageResource(R.drawable.icon_no_net)
            msgTv.text = AppServiceManager.getStringRes(R.string.no_net)
            retryBtn.setOnClickListener(::onNetRetry)
            msv.setViewForState(
                root,
                MultiStateView.ViewState.ERROR,
                false
            )
        }
        return msv
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Observes with the fragment itself as lifecycle owner, not its view lifecycle.
        viewModel.tabsLiveData.observe(this) { adapter ->
            setupPager(adapter)
        }
        viewModel.adsLiveData.observe(this){ adsList->
            AdBannerHelper.bindBannerData(binding.infoBanner, adsList, "bannerGameLib")
            // A lone ad never changes banner pages, so its exposure is reported here when the page
            // is visible.
            if (isPageVisible() && adsList != null && adsList.size == 1) {
                val adId = adsList.getOrNull(0)?.id ?: 0
                AnalyticsTracker.reportClickEvent("game_page_slot_show", mapOf("ad_id" to adId.toString()))
            }
        }
    }

    private fun setupPager(adapter: List<Fragment>?) {
        // A null or empty list leaves any existing pager and tabs as they are.
        if (adapter.isNullOrEmpty()) return
        // More than four categories lets the strip scroll; for example, five tabs get MODE_AUTO
        // and four get MODE_FIXED.
        binding.tabLayout.tabMode = if (adapter.size > 4) {
            TabLayout.MODE_AUTO
        } else {
            TabLayout.MODE_FIXED
        }

        // Detaching the adapter and clearing tabs first keeps tabs from a previous list from
        // staying on screen.
        binding.viewPager.adapter = null
        binding.tabLayout.removeAllTabs()
        binding.viewPager.adapter =
            object : FragmentStateAdapter(this@GameLibraryFragment) {
                override fun createFragment(position: Int): Fragment {
                    return adapter[position]
                }

                override fun getItemCount(): Int {
                    return adapter.size
                }


            }
        binding.viewPager.registerOnPageChangeCallback(tabPageCallback)
        // The arguments turn off tab rebuilding on adapter data changes and turn on smooth
        // scrolling when a tab is tapped.
        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager,
            false,
            true
        ) { tab: TabLayout.Tab, position: Int ->
            bindTabView(tab, position)
        }.attach()
    }

    /**
     * Lazy so one instance exists, and onDestroy unregisters the same object that setupPager
     * registered.
     */
    private val tabPageCallback by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Paints the selected tab's label white and dims every other label.
                for (index in 0 until binding.tabLayout.tabCount) {
                    binding.tabLayout.getTabAt(index)?.customView
                        ?.let { view: View ->
                            val nameTv =
                                view.findViewById<TextView>(R.id.tabItemTv)
                            if (position == index) {
                                nameTv.setTextColor(ColorUtils.getColor(R.color.white))
                            } else {
                                nameTv.setTextColor(
                                    ColorUtils.getColor(R.color.color66EEF2F8)
                                )
                            }
                        }
                }
                // Unlike bindTabView, this indexes tags without a size check, so tags must cover
                // every page position.
                AnalyticsTracker.reportClickEvent(
                    "libraries_gamecategory_click",
                    mapOf(
                        "id" to viewModel.tags[position].tag_id.toString()
                    )
                )
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super so the binding is still usable.
        binding.viewPager.unregisterOnPageChangeCallback(tabPageCallback)
        super.onDestroy()
    }

    private fun bindTabView(tab: TabLayout.Tab, position: Int) {
        val tabItemRoot = LibraryTabItemBinding.inflate(layoutInflater)
        // When no tag exists for this position, the label keeps whatever text the tab layout
        // defines.
        if (viewModel.tags.size > position) {
            tabItemRoot.tabItemTv.text = viewModel.tags[position].tag_name
        }
        tab.setCustomView(tabItemRoot.root)
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen on every resume, and again reports a single ad without the visibility
        // check used elsewhere.
        AnalyticsTracker.reportClickEvent("libraries_show")
        // 游戏页广告位曝光上报
        val adsList = viewModel.adsLiveData.value ?: emptyList()
        if (adsList.size == 1) {
            val adId = adsList.getOrNull(0)?.id ?: 0
            AnalyticsTracker.reportClickEvent("game_page_slot_show", mapOf("ad_id" to adId.toString()))
        }
    }

    /**
     * Same behavior as onNetRetry: both restart loading through the refresh layout.
     */
    private fun onEmptyRetry(v: View){
        binding.refreshLayout.autoRefresh()
    }

    private fun onNetRetry(v: View){
        binding.refreshLayout.autoRefresh()
    }

    private fun onRefresh(it: RefreshLayout) {
        // Closes the refresh indicator at once instead of waiting for the data; execRefresh gets
        // an empty completion callback.
        binding.refreshLayout.finishRefresh()
        viewModel.execRefresh{}
    }

    private fun onSearchClick(v: View) {
        // Opens search and tags the click with the game page as its source.
        ActivityUtils.startActivity(SearchActivity::class.java)
        AnalyticsTracker.reportClickEvent("homepage_search_click", mapOf("fromPage" to "game"))
    }

}
