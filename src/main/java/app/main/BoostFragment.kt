/*
 * Shows a list of boost games in a RecyclerView whose header holds an ad banner and a horizontal
 * tools strip, and keeps that list in step with game events taken from the event bus on the main
 * thread. The insert, refresh, remove and cancel handlers find a game by game_id and then place it
 * just below the default boost games, update it in place, or drop it. Each of these paths ends by
 * setting the page state to EMPTY or CONTENT. observeData fills the adapter and header from the
 * view model's LiveData and writes each non-null list to MMKV as JSON. initViews installs the
 * LinearLayoutManager that refreshGameItem casts to, and registers a translator listener that
 * onDestroyView removes.
 */
package app.main

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.AdvType
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsType
import com.melbezo.mobile.acclerater.tool.AdBannerHelper
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.FloatTranslateManager
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.GameToolCache
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.viewmodel.MainAccViewModel
import com.melbezo.mobile.acclerater.widget.BottomNavigation
import com.qy.android.components.translator.QYFloatTranslator
import com.qy.android.components.translator.listener.FloatTranslateStatusListener
import com.tencent.mmkv.MMKV
import logging.AppLogger
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import app.selvanor.GameAccAdapter
import app.selvanor.TopToolsAdapter
import app.ui.binding.GameAccHeaderBinding
import app.ui.binding.MainAccBinding
import app.ui.binding.StateEmptyBinding
import app.event.AddIsNotInstallGame
import app.event.CancelGameDownloadEvent
import app.event.InsertAccGameEvent
import app.event.OperationsBadgeEvent
import app.event.RefreshGameItemEvent
import app.event.RemoveAccGameEvent
import app.event.TabSwitchEvent
import app.event.UserLoginLogoutEvent
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus

/**
 * 主页面- 加速
 */
class BoostFragment : BaseBindingFragment<MainAccBinding, MainAccViewModel>() {

    private val mBinding: MainAccBinding by lazy { MainAccBinding.inflate(layoutInflater) }
    /**
     * Scoped to this fragment through ViewModelProvider(this), so all handlers and observers share
     * one view model and its LiveData.
     */
    private val mViewModel by lazy { ViewModelProvider(this)[MainAccViewModel::class.java] }
    private val gameAdapter: GameAccAdapter by lazy { GameAccAdapter() }
    private val kongAdapter: TopToolsAdapter by lazy { TopToolsAdapter() }
    /**
     * Inflated once and added as the adapter header in initViews, which shifts every RecyclerView
     * position by headerLayoutCount.
     */
    private val headerBinding by lazy { GameAccHeaderBinding.inflate(layoutInflater) }

    private val pendingGames = mutableSetOf<GameListBean.Game>()

    // Registered with the translator singleton in initViews and removed with the view.
    private var floatTranslateStatusListener: FloatTranslateStatusListener? = null

    /**
     * Returns -1 when nothing matches, and callers treat a negative index as not listed; a null
     * gameId matches the first null entry or entry with a null game_id.
     */
    private fun GameAccAdapter.indexOfGame(gameId: Int?): Int = data.indexOfFirst { it?.game_id == gameId }

    /**
     * Picks WRAP_CONTENT height and the EMPTY state when the adapter holds no games, and
     * MATCH_PARENT with CONTENT otherwise, so the list size and page state always change together.
     */
    private fun updateEmptyState() {
        ViewStyleHelper.setSize(context, mBinding.recyclerView, h = if (gameAdapter.data.isEmpty()) ViewGroup.LayoutParams.WRAP_CONTENT.toFloat() else ViewGroup.LayoutParams.MATCH_PARENT.toFloat(), isDp = false)
        mViewModel.setPageState(if (gameAdapter.data.isEmpty()) MultiStateView.ViewState.EMPTY else MultiStateView.ViewState.CONTENT)
    }

    override val statusBarColor: Int
        get() = R.color.colorFF212121

    override val binding: MainAccBinding
        get() = mBinding

    override val viewModel: MainAccViewModel
        get() = mViewModel

    override val isFirstLoad: Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelGameDownloadEvent(event: CancelGameDownloadEvent) {
        val game = event.game
        GameStore.instance.removeFromDownloadList(game)
        AppLogger.log("MainAccFragmentLog-->onCancelGameDownloadEvent, event: $event")
        // A default boost game keeps its row even after its download is cancelled; only other
        // games are taken out of the list.
        val curIndex = gameAdapter.indexOfGame(game.game_id)
        if (curIndex >= 0 && !AppServiceManager.isDefaultBoostGame(event.game)) {
            gameAdapter.removeAt(curIndex)
            updateEmptyState()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInstallStatusEvent(event: AddIsNotInstallGame) {
        mViewModel.startGame(event.game)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedInsertAccGameEvent(event: InsertAccGameEvent) {
        AppLogger.log("MainAccFragmentLog-->onReceivedInsertAccGameEvent: $event")
        GameStore.instance.updateHasAccGame(event.game)
        val curIndex = gameAdapter.indexOfGame(event.game.game_id)
        // A game that is not yet listed goes in below the default boost games, while a listed one
        // is only refreshed in place, so repeating the event never adds a second row.
        if (curIndex < 0) {
            insertGameAtTop(event.game)
            GameStore.instance.updateTopRecord(event.game.game_id, false)
            updateEmptyState()
        } else {
            refreshGameItem(curIndex, event.game, "InsertAccGameEvent")
        }

        // Entries with the same game_id in the list the LiveData last emitted are updated from the
        // event game through updateInfo, without setting a new value, so observers are not called
        // again.
        val lastData: ArrayList<GameListBean.Game>? = mViewModel.gameListLiveData.value
        lastData?.let { lastData ->
            for (game in lastData) {
                if (game.game_id == event.game.game_id) {
                    game.updateInfo(event.game)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedRefreshGameItemEvent(event: RefreshGameItemEvent) {
        AppLogger.log("MainAccFragmentLog-->onReceivedRefreshGameItemEvent: $event")
        // Virtual games never change this list, whether or not they are already listed.
        if (event.game.is_virtual_game) {
            return
        }
        val curIndex = gameAdapter.indexOfGame(event.game.game_id)
        AppLogger.log("MainAccFragmentLog-->curIndex: $curIndex")
        if (curIndex >= 0) {
            val isNeedAddToTop = event.game.isNeedAddToTop()
            AppLogger.log("MainAccFragmentLog-->isNeedAddToTop: $isNeedAddToTop")

            // A listed game that needs to go to the top is removed and inserted again below the
            // default boost games; default boost games are never moved this way, only refreshed.
            if (isNeedAddToTop && !AppServiceManager.isDefaultBoostGame(event.game)) {
                gameAdapter.removeAt(curIndex)
                insertGameAtTop(event.game)
                GameStore.instance.updateTopRecord(event.game.game_id, false)
            } else {
                refreshGameItem(curIndex, event.game, event.source ?: "")
            }

            updateEmptyState()

            // Only status 5 takes the game out of pendingGames.
            if (event.game.downloadStatus == 5) {
                pendingGames.remove(event.game)
            }
        } else {
            // An unlisted game with status 0 or 1 is ignored; any other status adds it below the
            // default boost games, and unlike the insert path no top record is written.
            if (event.game.downloadStatus == 1 ||
                event.game.downloadStatus == 0) {
                return
            } else {
                insertGameAtTop(event.game)
                updateEmptyState()
            }
        }
    }

    /**
     * Swaps in new data for a game at an adapter data index; a null or negative index does
     * nothing. Data indices become RecyclerView positions by adding headerLayoutCount; with one
     * header view, data index 2 is position 3.
     */
    private fun refreshGameItem(refreshGameIndex: Int?, data: GameListBean.Game, refreshSource: String) {
        if (refreshGameIndex == null || refreshGameIndex < 0) {
            return
        }

        val indexRange = 0 until gameAdapter.data.size

        val layoutManager = mBinding.recyclerView.layoutManager as LinearLayoutManager
        val mFirstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition()
        val mLastVisibleItemIndex = layoutManager.findLastVisibleItemPosition()


        val mRefreshGameIndex = refreshGameIndex + gameAdapter.headerLayoutCount
        AppLogger.log("====MainAcc==========handleNotifyItemChanged====mFirstVisibleItemIndex:$mFirstVisibleItemIndex===mLastVisibleItemIndex:$mLastVisibleItemIndex==>mRefreshGameIndex:$mRefreshGameIndex")
        // A row on screen gets its data replaced and is redrawn with notifyItemChanged; because
        // initViews turns change animations off, the redraw shows no cross-fade.
        if (mFirstVisibleItemIndex <= mRefreshGameIndex && mRefreshGameIndex <= mLastVisibleItemIndex) {
            activity?.runOnUiThread {
                AppLogger.log("游戏加速列表刷新数据1======》$refreshSource ${data.en_name} update:${data.update}local_pkg_name:${data.local_pkg_name}")
                gameAdapter.data[refreshGameIndex] = data
                gameAdapter.notifyItemChanged(mRefreshGameIndex)
            }
        } else {
            // A row off screen only has its data swapped, with no notify, and only if the index is
            // in range and still holds the same game_id.
            if (refreshGameIndex in indexRange) {
                val existData = gameAdapter.data[refreshGameIndex]
                if (existData?.game_id == data.game_id) {
                    AppLogger.log("游戏加速列表刷新数据2======》$refreshSource ${data.en_name} update:${data.update}")
                    gameAdapter.data[refreshGameIndex] = data
                }
            }
        }
        updateEmptyState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedRemoveAccGameEvent(event: RemoveAccGameEvent) {
        AppLogger.log("MainAccFragmentLog-->onReceivedRemoveAccGameEvent: $event")
        val curIndex = gameAdapter.indexOfGame(event.game.game_id)
        if (curIndex >= 0) {
            gameAdapter.removeAt(curIndex)
            updateEmptyState()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshOperationsBadgeStateEvent(event: OperationsBadgeEvent?) {
        AdBannerHelper.fetchAdvertData({ hashMap ->
            mViewModel.kongAdLiveData.value = hashMap?.get(0L)?.get("mobile_kong")
        }, "0", AdvType.mobile_kong)
    }

    override fun onResume() {
        super.onResume()
        // onPageSelected tracks an impression only when there is more than one ad, so a single
        // banner ad is tracked here on resume and in the LiveData observer.
        val adList = mViewModel.distinctAdLiveData.value ?: emptyList()
        if (adList.size == 1) {
            val ad = adList.getOrNull(0)
            val showAdId = ad?.id ?: 0
            AnalyticsTracker.trackEventOnce("boost_page_slot_show", mapOf("ad_id" to showAdId.toString()))
        }
        // The TRUE variant goes to trackEventOnlyOnce together with a lambda that sends the FALSE
        // variant.
        AnalyticsTracker.trackEventOnlyOnce("exclusive_show", mapOf("isFirst" to "TRUE")) {
            AnalyticsTracker.trackEventOnce("exclusive_show", mapOf("isFirst" to "FALSE"))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLoginLogoutEvent(event: UserLoginLogoutEvent?) {
        // Null events and failed logins or logouts are ignored; both login and logout send the
        // same tools ad request as the badge handler.
        if (event == null || !event.isSuccess) {
            return
        }
        when (event.eventType) {
            UserLoginLogoutEvent.LoginEventType.Login -> {
                AdBannerHelper.fetchAdvertData(
                    callback = { hashMap ->
                        mViewModel.kongAdLiveData.value = hashMap?.get(0L)?.get("mobile_kong")
                    },
                    gameIds = "0",
                    AdvType.mobile_kong,
                )
            }
            UserLoginLogoutEvent.LoginEventType.Logout -> {
                AdBannerHelper.fetchAdvertData(
                    callback = { hashMap ->
                        mViewModel.kongAdLiveData.value = hashMap?.get(0L)?.get("mobile_kong")
                    },
                    gameIds = "0",
                    AdvType.mobile_kong,
                )
            }
            else -> {}
        }
    }

    override fun observeData() {
        super.observeData()
        mViewModel.gameListLiveData.observe(this) { dataBeans ->
            if (dataBeans != null) {
                // Each non-null list replaces the adapter data and is cached as JSON under
                // KeyCacheGamesList; the app open loading traces are stopped whenever such a list
                // arrives.
                gameAdapter.setList(dataBeans)
                MMKV.defaultMMKV().encode("KeyCacheGamesList", JsonUtils.toJson(dataBeans))
                PerformanceTracer.stopTrace("performance_app_open_loading")
                AnalyticsTracker.stopTimedEvent("performance_app_open_loading_first") {
                    PerformanceTracer.stopTrace("performance_app_open_loading_not_first")
                }
                AnalyticsTracker.trackEventOnce("performance_app_first_open_success") {
                    AnalyticsTracker.trackFirebaseEvent("performance_app_open_success")
                }
            }
        }
        mViewModel.distinctAdLiveData.observe(this) { adList ->
            if (adList != null) {
                MMKV.defaultMMKV().encode("KeyBannerAdDataList", JsonUtils.toJson(adList))
            }
            // The single-ad impression is counted only while the page is visible, which matches
            // the check in onPageSelected.
            if (isPageVisible() && adList != null && adList.size == 1) {
                val ad = adList.getOrNull(0)
                val showAdId = ad?.id ?: 0
                AnalyticsTracker.trackEventOnce("boost_page_slot_show", mapOf("ad_id" to showAdId.toString()))
            }
            val banner = headerBinding.infoBanner
            val infoLayout = headerBinding.infoBannerLy

            // The whole banner row is hidden when the list is null or empty, and the list is still
            // passed to bindBannerData.
            infoLayout.setVisibleOrGone(!adList.isNullOrEmpty())

            AdBannerHelper.bindBannerData(banner, adList, "bannerAcctList")
        }

        mViewModel.kongAdLiveData.observe(this) { adList ->
            if (adList != null) {
                MMKV.defaultMMKV().encode("KeyKongAdDataList", JsonUtils.toJson(adList))
            }
            val rv = headerBinding.toolsList
            // Every emission sets up the horizontal layout manager and tools adapter again, then
            // hands the list to requestAdBadges, whose callback fills the strip with the non-null
            // items only.
            rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            rv.adapter = kongAdapter
            mViewModel.requestAdBadges(adList){ adList->
                kongAdapter.setList(adList?.filterNotNull())
            }
        }
    }

    private fun insertGameAtTop(game: GameListBean.Game) {
        // Stays -1 if no default boost game is found, so the new game then goes in at index 0.
        // Example: default boost games at 0 and 1 give insertIndex 2, so new games always land
        // just below the last default boost game.
        var lastDefaultBoostGameIndex = -1
        // Scans every entry, skipping nulls, so the last default boost game decides the position
        // even if other games sit between default boost games.
        for ((index, g) in gameAdapter.data.withIndex()) {
            if (g != null && AppServiceManager.isDefaultBoostGame(g)) {
                lastDefaultBoostGameIndex = index
            }
        }
        // The capped index stays within addData's valid range of 0 to size; an empty list gives 0.
        val insertIndex = (lastDefaultBoostGameIndex + 1).coerceAtMost(gameAdapter.data.size)
        gameAdapter.addData(insertIndex, game)
    }

    private fun onGameItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The clicked item is cast to Game and only logged.
        val game = adapter.data[position] as GameListBean.Game
        AppLogger.logObject(game)
    }

    override fun initViews() {
        val animator = mBinding.recyclerView.itemAnimator
        // With change animations off, the notifyItemChanged calls in refreshGameItem redraw a row
        // in place.
        if (animator != null && animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }
        mBinding.recyclerView.layoutManager = LinearLayoutManager(activity)
        mBinding.recyclerView.adapter = gameAdapter
        // The header is added after the adapter is attached, and from then on headerLayoutCount is
        // part of every position used in refreshGameItem.
        gameAdapter.addHeaderView(headerBinding.root)
        gameAdapter.setOnItemClickListener { adapter, view, position -> onGameItemClick(adapter, view, position) }

        // The empty state's button posts a tab switch to Home; if the layout has no such button,
        // nothing is wired up.
        getViewForState(MultiStateView.ViewState.EMPTY)?.let { emptyView ->
            emptyView.findViewById<View?>(R.id.jumpGameLibrary)?.singleClick {
                EventBus.getDefault().post(TabSwitchEvent(BottomNavigation.TabFlag.Home))
            }
        }
        getViewForState(MultiStateView.ViewState.CUSTOM)?.let { customView ->
            customView.findViewById<View?>(R.id.autoScanBtn)?.singleClick {
                // The scan click is saved in MMKV before a refresh that passes false, while pull
                // to refresh and retry pass true.
                MMKV.defaultMMKV().encode("KeyAutoScanClick", true)
                mViewModel.execRefresh(false) {}
            }
        }

        mBinding.refreshLayout.setEnableRefresh(true)
        mBinding.refreshLayout.setEnableLoadMore(false)
        mBinding.refreshLayout.setOnRefreshListener { refreshLayout ->
            mBinding.refreshLayout.finishRefresh()
            mViewModel.execRefresh(true) {}
        }
        val banner = headerBinding.infoBanner
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
            override fun onPageSelected(position: Int) {
                val adList = mViewModel.distinctAdLiveData.value ?: emptyList()
                // Each page counts an impression through trackEventOnce with its ad id; a position
                // outside the list reports id 0.
                if (isPageVisible() && adList.size > 1) {
                    val ad = adList.getOrNull(position)
                    val showAdId = ad?.id ?: 0
                    AnalyticsTracker.trackEventOnce("boost_page_slot_show", mapOf("ad_id" to showAdId.toString()))
                }
            }
            override fun onPageScrollStateChanged(state: Int) { }
        })

        QYFloatTranslator.instance.registerFloatTranslateStatusListener(object : FloatTranslateStatusListener {
            override fun onFloatTranslateBallRotate() {}
            // Every time the translate ball is shown or hidden, its tool entry in the list is
            // refreshed; for a nonzero game id the tool is recorded as used when shown and removed
            // when hidden.
            override fun onFloatTranslateBallStatus(isShow: Boolean) {
                gameAdapter.refreshToolByType(GameToolsType.quick_translate_ball_new)
                val gameId = FloatTranslateManager.gameId
                if (gameId != 0 && isShow) {
                    GameToolCache.saveUsedToolName(gameId, "quick_translate_ball_new")
                    GameToolCache.recordUsedTool(gameId, "quick_translate_ball_new")
                } else if (gameId != 0) {
                    GameToolCache.removeUsedTool(gameId, "quick_translate_ball_new")
                }
            }
        }.also { floatTranslateStatusListener = it })
    }

    override fun onDestroyView() {
        // Removed before super so the translator singleton stops calling into this fragment's
        // adapter once the view is gone.
        floatTranslateStatusListener?.let { QYFloatTranslator.instance.unregisterFloatTranslateStatusListener(it) }
        floatTranslateStatusListener = null
        super.onDestroyView()
    }

    /**
     * Builds the ERROR state from the empty-state layout with the no-network icon and text,
     * attached to mainStateV; retry sends the same refresh(true) as pull to refresh.
     */
    override fun createErrorStateView(): MultiStateView {
        return mBinding.mainStateV.also { stateView ->
            val errorBinding = StateEmptyBinding.inflate(layoutInflater)
            errorBinding.iconIv.setImageResource(R.drawable.icon_no_net)
            errorBinding.msgTv.text = AppServiceManager.getStringRes(R.string.no_net)
            errorBinding.retryBtn.singleClick { onRetryClick() }
            stateView.setViewForState(errorBinding.root, MultiStateView.ViewState.ERROR, false)
        }
    }

    private fun onRetryClick() {
        mViewModel.execRefresh(true) {}
    }
}
