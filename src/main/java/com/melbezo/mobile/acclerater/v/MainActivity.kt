/*
 * Hosts the three main pages in a ViewPager2 that only the bottom navigation can switch. The page
 * fragments come from MainViewModel's appListLiveData, which replaces the pager's list and keeps
 * every page loaded. Tab taps store the chosen flag in the global model, and a TabSwitchEvent
 * selects a tab from elsewhere. Payment setup starts in onInitialize and is torn down in onDestroy
 * before the base class cleans up.
 */
package com.melbezo.mobile.acclerater.v

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.event.TabSwitchEvent
import app.main.BaseBindingFragment
import app.ui.binding.MainActivityBinding
import base.BaseActivity
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.viewmodel.MainViewModel
import com.melbezo.mobile.acclerater.widget.BottomNavigation
import com.melbezo.mobile.acclerater.widget.BottomNavigation.TabFlag
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页：底部栏切换 游戏库 / 加速 / 我的 三个页面
 */
class MainActivity : BaseActivity<MainActivityBinding, MainViewModel>() {

    override val binding by lazy { MainActivityBinding.inflate(layoutInflater) }
    override val viewModel by lazy { ViewModelProvider(this)[MainViewModel::class.java] }

    private val pages = ArrayList<BaseBindingFragment<*, *>>()

    override fun initViews() {
        // Stores this activity in the app-wide model, where other code can reach it.
        App.instance.globalModel.mMainActivity = this
        // Swiping is turned off, so pages change only through the tab bar.
        binding.contentPanelVp.isUserInputEnabled = false
        // The adapter reads the pages list live, so it must be told of changes with
        // notifyDataSetChanged after the list is refilled.
        binding.contentPanelVp.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = pages.size
            override fun createFragment(position: Int): Fragment = pages[position]
        }
        binding.tabNavigationBar.apply {
            setInitParams(200, 200, 0.8f, 1.1f, 1f, TabFlag.Home)
            addTabItem(tabItem(TabFlag.Home, R.string.main_tab_home, "main_tab_library"))
            addTabItem(tabItem(TabFlag.ACC, R.string.main_tab_boost, "main_tab_boost"))
            addTabItem(tabItem(TabFlag.Mine, R.string.main_tab_mine, "main_tab_mine"))
            bindViewPager(binding.contentPanelVp)
            setOnItemClickListener { curTabFlag, _ ->
                App.instance.globalModel.mTabFlag = curTabFlag
            }
        }
    }

    /**
     * The image name gets two suffixes. For example, "main_tab_library" becomes
     * "main_tab_library_focus" and "main_tab_library_normal".
     */
    private fun tabItem(flag: TabFlag, title: Int, img: String) = BottomNavigation.TitleBarItem(
        flag, AppServiceManager.getStringRes(title), "#FFFFFFFF", "#FF8A8A8F",
        "${img}_focus", "${img}_normal", true
    )

    override fun observeViewModel() {
        viewModel.appListLiveData.observe(this) { list ->
            pages.clear()
            pages.addAll(list)
            binding.contentPanelVp.adapter?.notifyDataSetChanged()
            // Keeps every page alive offscreen. The value is raised to 1 because ViewPager2
            // rejects 0, which an empty list would otherwise give.
            binding.contentPanelVp.offscreenPageLimit = list.size.coerceAtLeast(1)
        }
    }

    override fun onInitialize() {
        viewModel.initPayment(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabSwitchEvent(event: TabSwitchEvent) {
        // Runs on the main thread because it changes views.
        binding.tabNavigationBar.selectTab(event.targetTab)
    }

    override fun onDestroy() {
        // Payment is torn down before super.onDestroy, while the activity is still fully in place.
        viewModel.destroyPayment()
        super.onDestroy()
    }
}
