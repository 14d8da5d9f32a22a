/*
 * Hosts a ViewPager2 whose pages come from a mutable fragments list, with a TabLayout whose tabs
 * are added and removed in step with that list. setupViews builds the adapter and listeners, then
 * adds the boost page. The view model's virtualSpaceEnabled LiveData adds or removes the space
 * page. Tab selection moves the pager, and page changes reselect the tab and toggle the search
 * icon, so tab index i must always match list index i. An EventBus event on the main thread jumps
 * to the space page when it is present.
 */
package app.main

import android.graphics.Typeface
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.ui.binding.FragmentMainBoostBinding
import app.ui.binding.TabItemBinding
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrInvisible
import com.melbezo.mobile.acclerater.v.SearchActivity
import com.melbezo.mobile.acclerater.viewmodel.MainBoostViewModel
import app.event.EmptyEventD
import androidx.viewpager2.adapter.FragmentStateAdapter
import org.greenrobot.eventbus.ThreadMode
import com.blankj.utilcode.util.ColorUtils
import org.greenrobot.eventbus.Subscribe

class MainBoostFragment : BaseBindingFragment<FragmentMainBoostBinding, MainBoostViewModel>() {

    /**
     * Each page is a single lazy instance, so the contains and indexOf checks in
     * updateVirtualSpace, removeTab and the event handler always compare against the same object.
     */
    private val boostFragment by lazy { BoostFragment() }
    private val spaceFragment by lazy { MainSpaceFragment() }
    /**
     * This is the backing list for the adapter, the page callback and tab positions, and every add
     * or remove here is paired with a TabLayout change at the same index.
     */
    private val fragments by lazy { mutableListOf<Fragment>() }

    override val binding: FragmentMainBoostBinding by lazy {
        FragmentMainBoostBinding.inflate(layoutInflater)
    }

    override val statusBarColor: Int
        get() = R.color.colorFF212121

    override val viewModel: MainBoostViewModel by lazy {
        ViewModelProvider(this).get(MainBoostViewModel::class.java)
    }

    override val isFirstLoad: Boolean = true

    override fun observeViewModel() {
        super.observeViewModel()
        // Repeated emissions of the same value reach updateVirtualSpace's empty else branch, so a
        // duplicate true never adds a second space tab.
        viewModel.virtualSpaceEnabled.observe(this) {
            updateVirtualSpace(it)
        }
    }

    // Keeps the tab selection and the search icon in sync with the current page
    private val pageCallback by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                AppServiceManager.logLongMessage("MainBoostFragment-->onPageSelected-->position: $position")
                super.onPageSelected(position)
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(position))
                // Skips work for a position past the end of the list, for example after removeTab
                // has shrunk the list to one page.
                if (fragments.size > position) {
                    if (fragments[position] is MainSpaceFragment) {
                        AnalyticsTracker.trackFirebaseEvent("space_lago_entry_click", mapOf("client_type" to "25"))
                    }
                    // The search icon stays laid out but invisible on pages other than the boost
                    // page.
                    binding.searchIv.setVisibleOrInvisible(fragments[position] is BoostFragment)
                }
            }
        }
    }

    override fun setupViews() {
        super.setupViews()
        (binding.searchIv.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, ImmersionBar.getStatusBarHeight(this), 0, 0)
        binding.searchIv.singleClick {
            // 搜索埋点
            ActivityUtils.startActivity(SearchActivity::class.java)
            // Index 0 is reported as boost and any other index as space, matching the list order
            // because boost is added first in setupViews.
            val fromPage = if (binding.viewPager.currentItem == 0) "boost" else "space"
            AnalyticsTracker.reportClickEvent("homepage_search_click", mapOf("fromPage" to fromPage))
        }
        // Must run before addTab so the adapter already exists when addTab calls
        // notifyDataSetChanged on it.
        initFragments()
        addTab(AppServiceManager.getStringRes(R.string.boost), boostFragment)
    }

    private fun initFragments() {
        AppServiceManager.logLongMessage("MainBoostFragment-->initFragments")
        binding.run {
            // Detaching the old adapter and clearing the tabs first keeps pages and tabs from an
            // earlier setup from lingering.
            viewPager.adapter = null
            tabLayout.removeAllTabs()
            viewPager.adapter = object : FragmentStateAdapter(this@MainBoostFragment) {
                override fun getItemCount(): Int = fragments.size

                override fun createFragment(position: Int): Fragment = fragments[position]
            }
            // Swiping is off, so pages change only through tab taps, the search-free code paths
            // and the jump event.
            viewPager.isUserInputEnabled = false
            viewPager.registerOnPageChangeCallback(pageCallback)
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A null tab falls back to page 0.
                    val position = tab?.position ?: 0
                    val tabPosition = position
                    AppServiceManager.logLongMessage("MainBoostFragment-->onTabSelected-->position: $tabPosition")
                    viewPager.setCurrentItem(position, true)
                    // Restyles every tab. The selected tab gets white bold text, and the rest get
                    // the grey normal style that addTab also applies.
                    for (j in 0 until binding.tabLayout.tabCount) {
                        val tabView = binding.tabLayout.getTabAt(j)?.customView
                        if (tabView != null) {
                            val textView = tabView.findViewById<TextView>(R.id.tabItemTv)
                            if (position == j) {
                                textView.setTextColor(ColorUtils.getColor(R.color.white))
                                textView.typeface = Typeface.DEFAULT_BOLD
                            } else {
                                textView.setTextColor(ColorUtils.getColor(R.color.colorFF8A8BA1))
                                textView.typeface = Typeface.DEFAULT
                            }
                        }
                    }
                }
            })
        }
    }

    private fun updateVirtualSpace(enable: Boolean) {
        AppServiceManager.logLongMessage("MainBoostFragment-->showVirtualSpaceOrNot-->$enable")
        when {
            // Adds the space page only when enabled and not already present, and removes it only
            // when disabled and present.
            enable && !fragments.contains(spaceFragment) -> {
                addTab(AppServiceManager.getStringRes(R.string.space_translator_12120), spaceFragment)
            }
            !enable && fragments.contains(spaceFragment) -> {
                removeTab(spaceFragment)
            }
            else -> {

            }
        }
    }

    private fun addTab(tabName: String, fragment: Fragment) {
        fragments.add(fragment)
        // add tab
        with(binding.tabLayout) {
            val tab = binding.tabLayout.newTab()
            val itemBinding = TabItemBinding.inflate(layoutInflater)
            itemBinding.tabItemText.text = tabName
            itemBinding.tabItemText.setTextColor(ColorUtils.getColor(R.color.colorFF8A8BA1))
            itemBinding.tabItemText.typeface = Typeface.DEFAULT
            tab.setCustomView(itemBinding.root)
            addTab(tab)
        }

        // Keeps every page alive offscreen. For example, with boost and space pages the limit is
        // 2. The size check avoids setting 0, which ViewPager2 does not accept.
        if (fragments.size > 0) {
            binding.viewPager.offscreenPageLimit = fragments.size
        }
        binding.viewPager.adapter?.apply {
            notifyDataSetChanged()
        }
    }

    private fun removeTab(fragment: Fragment) {
        if (fragments.contains(fragment)) {
            with(binding.tabLayout) {
                // The index is read before the list removal, so it still points at the tab that
                // belongs to this fragment.
                val position = fragments.indexOf(fragment)
                removeTabAt(position)
            }
            fragments.remove(fragment)
            if (fragments.size > 0) {
                binding.viewPager.offscreenPageLimit = fragments.size
            }
            binding.viewPager.adapter?.apply {
                notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJumpToSpaceAccListTabEvent(event: EmptyEventD) {
        // Scans the whole list and keeps the last MainSpaceFragment index. -1 means no space page
        // exists, and the event is then ignored.
        var position = -1
        for (i in fragments.indices) {
            if (fragments[i] is MainSpaceFragment) {
                position = i
            }
        }
        if (position != -1) {
            binding.viewPager.setCurrentItem(position, true)
        }
    }
}
