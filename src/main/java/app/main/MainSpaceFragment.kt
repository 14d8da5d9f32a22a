/*
 * Shows the user's list of space games with an info-banner header, an add-games footer and a top
 * notice, and keeps each row in step with download, update and acceleration events. The view
 * model's LiveData drives the plugin indicator, the game list, the top notice and the banners
 * through the observers registered in observeLiveData. EventBus handlers run on the main thread
 * and patch single rows in gameAdapter. Adapter positions are offset from indexes into
 * gameAdapter.data by headerLayoutCount, because the banner header comes first. Removing a game
 * can stop acceleration, cancel its download, uninstall it and clear its files, and list edits are
 * saved back through the view model.
 */
package app.main

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.ClientAdDataBean
import com.melbezo.mobile.acclerater.model.GameListBean.Game
import com.melbezo.mobile.acclerater.playerassistant.tools.AccelStateRegistry
import com.melbezo.mobile.acclerater.playerassistant.tools.SelvaNorManager
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.melbezo.mobile.acclerater.tool.AdBannerHelper
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.FileDownloaderUtils
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.v.SpaceGameLibActivity
import com.melbezo.mobile.acclerater.v.SpaceSuiteManagerActivity
import com.melbezo.mobile.acclerater.viewmodel.MainSpaceViewModel
import com.renvatec.dravotia.QyAccelerator
import com.tencent.mmkv.MMKV
import app.event.GameUpdatedEvent
import app.event.PlayerAssistantUpdatingEvent
import app.event.RefreshGameItemEvent
import app.selvanor.SpaceAccListAdapter
import app.ui.binding.AddGamesFooterBinding
import app.ui.binding.MainSpaceBinding
import app.ui.binding.SpaceAccListHeaderBinding
import app.ui.binding.StateEmptyBinding
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlin.concurrent.thread
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.blankj.utilcode.util.SpanUtils

@Suppress("UNUSED")
class MainSpaceFragment : BaseBindingFragment<MainSpaceBinding, MainSpaceViewModel>() {

    /**
     * Inflated once on first use and added as the adapter footer in initView, so later reads of
     * addGamesTv reach the same view that is on screen.
     */
    private val addGamesBinding: AddGamesFooterBinding by lazy {
        AddGamesFooterBinding.inflate(layoutInflater)
    }

    /**
     * Must stay the same instance that initView adds as the header, because showBanner and the
     * page listener work on its infoBanner and infoBannerLayout.
     */
    private val bannerBinding: SpaceAccListHeaderBinding by lazy {
        SpaceAccListHeaderBinding.inflate(layoutInflater)
    }

    /**
     * The lambda is the adapter's removal callback, so a remove action on a row ends up in
     * onItemRemoved with that row's game.
     */
    private val gameAdapter: SpaceAccListAdapter by lazy {
        SpaceAccListAdapter {
            onItemRemoved(it)
        }
    }

    override val binding: MainSpaceBinding by lazy {
        MainSpaceBinding.inflate(layoutInflater)
    }

    /**
     * Scoped to this fragment through ViewModelProvider, so the list, ads and download state
     * persist as long as the fragment's view model store does.
     */
    override val viewModel: MainSpaceViewModel by lazy {
        ViewModelProvider(this).get(MainSpaceViewModel::class.java)
    }

    override val isEnabled = true

    override val statusBarColor: Int get() = R.color.colorFF212121

    /**
     * Reuses the layout's MultiStateView and installs a no-network view for the ERROR state, whose
     * retry button reloads the game list.
     */
    override fun createStateView(): MultiStateView {
        return binding.multiStateView.apply {
            val networkErrorViewBinding = StateEmptyBinding.inflate(layoutInflater).apply {
                iconIv.setImageResource(R.drawable.icon_no_net)
                msgTv.text = AppServiceManager.getStringRes(R.string.no_net)
                retryBtn.singleClick {
                    onRetryClick(it)
                }
            }
            // The last argument false means the ERROR view is registered without switching the
            // view to that state now.
            setViewForState(networkErrorViewBinding.root, MultiStateView.ViewState.ERROR, false)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        // The base setup runs first, and then initView, so the adapter, header and footer exist
        // before the click and refresh listeners below are attached.
        super.setupViews()

        initView()

        binding.enablerButton.singleClick(onClickListener = ::onPluginClick)
        binding.addGamesButton.singleClick(onClickListener = ::onAddGameMainClick)

        // Only pull-to-refresh is used, so load-more stays off and onRefresh is the single reload
        // entry.
        binding.refreshLayout.setEnableRefresh(true)
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener(::onRefresh)
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        binding.gameList.layoutManager = LinearLayoutManager(context)
        binding.gameList.adapter = gameAdapter
        (binding.gameList.itemAnimator as? SimpleItemAnimator)?.apply {
            // Change animations are turned off so the frequent partial rebinds from progress
            // events do not make rows flicker.
            supportsChangeAnimations = false
        }
        gameAdapter.apply {
            // setEmpty
            setEmptyView(StateEmptyBinding.inflate(layoutInflater).apply {
                iconIv.setImageResource(R.drawable.icon_no_game)
                msgTv.text = AppServiceManager.getStringRes(R.string.space_please_add_game_first_11100)
                retryBtn.text = AppServiceManager.getStringRes(R.string.space_add_games_11100)
                // The drawable gap is 5dp converted to pixels and rounded, e.g. density 2.75 gives
                // 5 × 2.75 + 0.5 = 14.25, so 14 px.
                ViewStyleHelper.setCompoundDrawable(
                    App.context,
                    retryBtn,
                    ContextCompat.getDrawable(App.context, R.drawable.icon_library_add),
                    (5f * App.context.resources.displayMetrics.density + 0.5).toInt(),
                    (5f * App.context.resources.displayMetrics.density + 0.5).toInt(),
                    null,
                    Gravity.START
                )
                retryBtn.singleClick(onClickListener = ::onAddGameClick)
            }.root)
            // Without this flag the adapter would not show the empty view set above.
            isUseEmpty = true
            // header
            // Info Banner
            addHeaderView(bannerBinding.apply {
                // The banner stays hidden until showBanner receives a non-empty ad list.
                infoBannerLayout.setVisibleOrGone(false) // 初始隐藏
            }.root)
            // footer
            // +Add Games
            addFooterView(addGamesBinding.apply {
                addGamesTv.text = "+ ${AppServiceManager.getStringRes(R.string.space_add_games_11100)}"
                // ORing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and adds an
                // underline.
                addGamesTv.paintFlags = addGamesTv.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }.root)

            addGamesBinding.addGamesTv.singleClick(onClickListener = ::onAddGameSubClick)
        }

        // 添加Banner页面变化监听
        bannerBinding.infoBanner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            
            // A banner with a single ad never changes page, so it is tracked in showBanner and
            // onResume instead, and this listener only counts slots when there are at least two
            // ads. A position beyond the list records ad id 0.
            override fun onPageSelected(position: Int) {
                // 记录选中的广告ID
                val bannerAds = viewModel.bannerAds.value ?: emptyList()
                if(isPageVisible() && bannerAds.size > 1){
                    AnalyticsTracker.trackEventOnce("space_banner_slot_show",
                        mapOf("ad_id" to (bannerAds.getOrNull(position)?.id ?: 0).toString()))
                }
            }
            
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Handles every list entry whose app_name matches the given game. Each match stops
     * acceleration if it is the currently accelerated game, cancels its download, uninstalls it if
     * it is installed, and drops it from the adapter and the view model.
     */
    fun onItemRemoved(
        game: Game
    ) {
        // Iterates over a copy because gameAdapter.remove changes gameAdapter.data while the loop
        // runs.
        val synList = ArrayList(gameAdapter.data)
        synList.forEach { itemGame ->
            if (itemGame.app_name == game.app_name) {
                AppServiceManager.logLongMessage("SpaceAccListLog-->onItemRemoved-->game: ${itemGame.game_id}  ${itemGame.app_name}  ${itemGame.en_name}")
                // Acceleration is stopped only when it succeeded and its game id is this entry's,
                // so removing another game leaves a running session alone.
                if (
                    QyAccelerator.instance.isCurAccSuccess() &&
                    QyAccelerator.instance.getCurAccOkGameId() == itemGame.game_id
                ) {
                    QyAccelerator.instance.stopQyGameAccelerate("removeSpaceItemGame")
                }
                // A task id of zero or below means no download is tracked for this entry.
                if (itemGame.downloadTaskId > 0) {
                    FileDownloaderUtils.getInstance().closeDownload(true, itemGame.downloadTaskId, 1, FileDownloaderUtils.getInstance().downloadListener)
                }

                // 判断游戏是否安装了，安装了就卸载
                var isInstalled = false
                // A null or empty app_name skips the install check, so the entry is treated as not
                // installed and is only removed from the list.
                if (!itemGame.app_name.isNullOrEmpty()) {
                    isInstalled = VirtualSpaceTool.instance.isPackageInstalledIfEnabled(itemGame.app_name!!)
                }

                if (isInstalled) {
                    AdNavigator.showLoadingDialog(AppServiceManager.getStringRes(R.string.space_uninstalling_11100))
                    // Removal from the adapter and the view model waits for the uninstall
                    // callback, so the row stays visible behind the loading dialog until then.
                    VirtualSpaceTool.instance.uninstallApp(itemGame.app_name!!) {
                        AdNavigator.dismissLoadingDialog()
                        gameAdapter.remove(itemGame)
                        viewModel.removeGame(itemGame)
                        ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.space_uninstall_successfully_11100))
                    }
                } else {
                    // A game that is not installed is removed at once, with the same success toast
                    // as the uninstall path.
                    gameAdapter.remove(itemGame)
                    viewModel.removeGame(itemGame)
                    ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.space_uninstall_successfully_11100))
                }

                // File clearing runs on a background thread and starts immediately, without
                // waiting for the uninstall to finish.
                thread {
                    SelvaNorManager.getInstance().clearFiles(game.getRealGameId())
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayerAssistantUpdatingEvent(
        event: PlayerAssistantUpdatingEvent
    ) {
        AppServiceManager.logLongMessage("PlayerAssistantTool-->onPlayerAssistantUpdatingEvent-->${event.game.game_id} ${event.game.selvaNorConfigBean?.downloadProgress}")
        // Scans every row and keeps the last one whose real game id matches, and leaves -1 when no
        // row matches.
        var foundIndex = -1
        gameAdapter.data.indices.forEach {
            if (gameAdapter.data[it].getRealGameId() == event.game.getRealGameId()) {
                foundIndex = it
            }
        }
        AppServiceManager.logLongMessage("PlayerAssistantTool-->onPlayerAssistantUpdatingEvent-->foundIndex:$foundIndex headerLayoutCount:${gameAdapter.headerLayoutCount}")
        // The adapter position adds headerLayoutCount because the banner header sits before the
        // first game. The "SelvaNor" payload asks for a partial rebind instead of a full one.
        if (foundIndex > -1) {
            gameAdapter.notifyItemChanged(gameAdapter.headerLayoutCount + foundIndex, "SelvaNor")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedRefreshGameItemEvent(
        event: RefreshGameItemEvent
    ) {
        AppServiceManager.logLongMessage("SpaceAccListLog-->onReceivedRefreshGameItemEvent-->is_virtual_game: ${event.game.is_virtual_game}")
        // Events for games that are not virtual are ignored by this list.
        if (!event.game.is_virtual_game) return

        AppServiceManager.logLongMessage("SpaceAccListLog-->onReceivedRefreshGameItemEvent: ${event.game.game_id} ${event.game.en_name}")
        // The index is a position in gameAdapter.data, with no header offset, and is negative when
        // the game is not in the list.
        val index = gameAdapter.findPositionByGameId(event.game.game_id)
        AppServiceManager.logLongMessage("SpaceAccListLog-->index: $index")
        if (index >= 0) {
            AppServiceManager.logLongMessage("SpaceAccListLog-->isNeedAddToTop: ${event.game.isNeedAddToTop()}")
            // A game that asks to be on top is moved to index 0 and the reordered list is saved. A
            // game already at index 0 falls through to the in-place refresh.
            if (event.game.isNeedAddToTop() && index != 0) { // 如果当前不在第一个位置，就移动到第一个位置
                gameAdapter.removeAt(index)
                gameAdapter.addData(0, event.game)
                viewModel.saveGameList(ArrayList(gameAdapter.data))
            } else {
                handleNotifyItemChanged(index, event.game, event.source)
                viewModel.addGameToCache(event.game)
            }
        } else {
            // A game not yet listed is inserted first, the list is saved, and the game is launched
            // through the view model.
            gameAdapter.addData(0, event.game)
            viewModel.saveGameList(ArrayList(gameAdapter.data))
            viewModel.launchGame(event.game)
        }
    }

    /**
     * Converts a data index to an adapter position by adding headerLayoutCount. Rows on screen get
     * the new game and a payload rebind, while rows off screen only have their data replaced. For
     * example, with one header and index 2 the position is 3, so with rows 0..5 visible the row
     * rebinds.
     */
    private fun handleNotifyItemChanged(refreshGameIndex: Int?, playLoad: Game, source: String?) {
        refreshGameIndex?.let {
            if (it >= 0) {
                // The positions returned here are adapter positions, which is why the data index
                // is shifted before it is compared with them.
                val linearLayoutManager = binding.gameList.layoutManager as LinearLayoutManager
                val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                // Shadows the parameter. From here refreshGameIndex is the adapter position, while
                // it is still the data index.
                val refreshGameIndex = it + gameAdapter.headerLayoutCount

                AppServiceManager.logLongMessage("SpaceAccListLog-->handleNotifyItemChanged-->refreshGameIndex: $it  playLoad: $playLoad  source: $source")

                if (refreshGameIndex in firstVisibleItem..lastVisibleItem) { // 如果需要刷新的item在可见区域内
                    // When the fragment is not attached to an activity, activity is null and
                    // neither the data nor the row is updated.
                    activity?.runOnUiThread {
                        AppServiceManager.logLongMessage("SpaceAccListLog-->notifyItemChanged1-->$source ${playLoad.en_name} update:${playLoad.update}")
                        gameAdapter.data[it] = playLoad
                        gameAdapter.notifyItemChanged(refreshGameIndex, playLoad)
                    }
                } else { // 如果需要刷新的item在可见区域之外，就不刷新页面了
                    // Off-screen rows are replaced only if the index is in range and the row still
                    // holds the same game id, which guards against the list having changed.
                    if ((0 until gameAdapter.data.size).contains(it)) {
                        if (gameAdapter.data[it].game_id == playLoad.game_id) {
                            AppServiceManager.logLongMessage("SpaceAccListLog-->notifyItemChanged2-->$source ${playLoad.en_name} update:${playLoad.update}")
                            gameAdapter.data[it] = playLoad
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUpdateTranslationDictionaryStatusEvent(
        event: GameUpdatedEvent
    ) {
        AppServiceManager.logLongMessage("UpdateTranslationDictionaryTool-->onRefreshUpdateTranslationDictionaryStatusEvent")
        // Copies the status of the update_translation_dictionary tool from the event into the
        // matching row's own tool entry. The last row whose game_id matches is refreshed.
        var foundIndex = -1
        gameAdapter.data.indices.forEach {
            val game = gameAdapter.data[it]
            if (game.game_id == event.game.game_id) {
                // The copy is skipped when either side lacks that tool entry, but the row is still
                // marked for refresh.
                val update = event.game.mGameToolsList?.firstOrNull { t -> t.tool_model_type == "update_translation_dictionary" }
                if (update != null) {
                    game.mGameToolsList?.firstOrNull { t -> t.tool_model_type == "update_translation_dictionary" }
                        ?.also { model ->
                            model.apply {
                                download_status = update.download_status
                                download_speed = update.download_speed
                                download_progress = update.download_progress
                                download_progress_light_length = update.download_progress_light_length
                            }
                        }
                }
                foundIndex = it
            }
        }
        AppServiceManager.logLongMessage("UpdateTranslationDictionaryTool-->onRefreshUpdateTranslationDictionaryStatusEvent-->foundIndex: $foundIndex")
        if (foundIndex > -1) {
            // The tool type is passed as the refresh key for the row, and foundIndex is passed
            // without adding a header offset.
            gameAdapter.refreshItem(foundIndex, "update_translation_dictionary")
        }
    }

    /**
     * The spinner is closed at once rather than when loading finishes, and then the game list is
     * reloaded with true and the top ads are fetched again.
     */
    private fun onRefresh(refreshLayout: RefreshLayout) {
        AppServiceManager.logLongMessage("MainSpaceFragment-->OnRefresh")

        binding.refreshLayout.finishRefresh()

        AppServiceManager.logLongMessage("MainSpaceFragment-->initGameList")
        viewModel.loadGameList(true)

        AppServiceManager.logLongMessage("MainSpaceFragment-->initBanner")
        viewModel.loadTopAds()
    }

    private fun onRetryClick(v: View) {
        viewModel.loadGameList(true)
    }

    /**
     * The tracked button_status is the current download state, or 1 when it has not been set yet.
     */
    private fun onPluginClick(v: View) {
        AnalyticsTracker.trackEventOnce("space_main_menu_click_plugin",
            mapOf("client_type" to "25", "button_status" to (viewModel.downloadState.value
                ?: 1).toString()))
        // With the suite installed the suite manager opens. Otherwise the space guide popup is
        // shown.
        if (AccelStateRegistry.instance.isInstalledGoogleSuite()) {
            ActivityUtils.startActivity(SpaceSuiteManagerActivity::class.java)
        } else {
            AdNavigator.showSpaceGuidePopup()
        }
    }

    private fun onAddGameClick(v: View) {
        ActivityUtils.startActivity(SpaceGameLibActivity::class.java)
    }

    private fun onAddGameMainClick(v: View) {
        // trackFirebaseEvent
        AnalyticsTracker.trackFirebaseEvent(
            "space_main_menu_click_add_game_main",
            mapOf("client_type" to "25"))

        ActivityUtils.startActivity(SpaceGameLibActivity::class.java)
    }

    private fun onAddGameSubClick(v: View) {
        // trackFirebaseEvent
        AnalyticsTracker.trackFirebaseEvent(
            "space_main_menu_click_add_game_sub",
            mapOf("client_type" to "25"))

        ActivityUtils.startActivity(SpaceGameLibActivity::class.java)
    }

    /**
     * Records the click with the ad id, or 0 when the id is null, then follows the ad's redirect
     * way and content.
     */
    private fun onTopNoticeClick(data: ClientAdDataBean.Data.AdData, v: View) {
        // 记录点击事件
        AnalyticsTracker.trackEventOnce("space_top_operation_click", 
            mapOf("client_type" to "25",
                "ad_id" to (data.id ?: 0).toString()))
        
        JumpTools.handleRedirect(
            redirectWay = data.redirect_way,
            redirectContent = data.redirect_content
        )
    }

    /**
     * 更新插件状态
     * [downloadState]
     * 1 失败状态
     * 2 初始状态
     * 4 就绪状态
     */
    private fun updateEnablerState(downloadState: Int) {
        // Only states 1, 2 and 4 change the views, and any other value leaves the indicator as it
        // is.
        when (downloadState) {
            1 -> { // 失败状态
                // If the status drawable cannot be loaded, the method returns and the text,
                // loading image and icon stay as they were.
                val drawable =
                    ContextCompat.getDrawable(App.context, R.drawable.icon_space_enabler_state_error)
                        ?: return
                SpanUtils.with(binding.enablerText)
                    .append(AppServiceManager.getStringRes(R.string.space_space_enabler_11100))
                    .append(" ")
                    .appendImage(
                        drawable,
                        SpanUtils.ALIGN_CENTER
                    )
                    .create()
                binding.enablerLoadingIv.setVisibleOrGone(false)
                binding.enablerIcon.setImageResource(R.drawable.icon_space_enabler_checked)
            }

            // The initial state shows plain text with the loading image visible and the unchecked
            // icon.
            2 -> { //初始状态
                binding.enablerText.text = AppServiceManager.getStringRes(R.string.space_space_enabler_11100)
                binding.enablerLoadingIv.setVisibleOrGone(true)
                binding.enablerIcon.setImageResource(R.drawable.icon_space_enabler_unchecked)
            }

            4 -> { // 就绪状态
                val drawable =
                    ContextCompat.getDrawable(App.context, R.drawable.icon_space_enabler_state_ok)
                        ?: return
                SpanUtils.with(binding.enablerText)
                    .append(AppServiceManager.getStringRes(R.string.space_space_enabler_11100))
                    .append(" ")
                    .appendImage(
                        drawable,
                        SpanUtils.ALIGN_CENTER
                    )
                    .create()
                binding.enablerLoadingIv.setVisibleOrGone(false)
                binding.enablerIcon.setImageResource(R.drawable.icon_space_enabler_checked)
            }
        }
    }

    /**
     * A null list clears the adapter, while a non-null one, empty included, replaces its contents.
     */
    private fun showGameList(gameList: ArrayList<Game>?) {
        AppServiceManager.logLongMessage("MainSpaceFragment-->showGameList: $gameList")
        if (gameList == null) {
            gameAdapter.setNewData(null)
        } else {
            gameAdapter.setList(gameList)
        }
    }

    /**
     * A null ad hides the notice bar. Otherwise the text is set and the click listener is rebound,
     * so a click always uses the most recent ad.
     */
    private fun showTopNotice(data: ClientAdDataBean.Data.AdData?) {
        AppServiceManager.logLongMessage("MainSpaceFragment-->showTopNotice: $data")
        if (data == null) {
            binding.noticeLyt.setVisibleOrGone(false)
        } else {
            binding.noticeLyt.setVisibleOrGone(true)
            binding.noticeMessage.text = data.resource_content
            // Set again on every emission, which replaces the listener that held the earlier ad.
            binding.noticeLyt.singleClick {
                onTopNoticeClick(data, it)
            }
            
            // 记录广告展示事件
            if(isPageVisible()){
                // Recorded only while the page is visible. onResume records the notice again when
                // the page comes back.
                AnalyticsTracker.trackEventOnce("space_top_text_slot_show",
                    mapOf("ad_id" to (data.id ?: 0).toString()))
            }
        }
    }

    /**
     * Expects a list that observeLiveData has already stripped of null entries.
     */
    private fun showBanner(bannerList: List<ClientAdDataBean.Data.AdData>?) {
        AppServiceManager.logLongMessage("MainSpaceFragment-->showBanner: $bannerList")
        // With no ads the banner is hidden and the header padding is reset, so the first game sits
        // directly under the header.
        if (bannerList.isNullOrEmpty()) {
            bannerBinding.infoBannerLayout.setVisibleOrGone(false)
            // headerLayout is null when the adapter has no header, and then padding is not
            // touched.
            gameAdapter.headerLayout?.run {
                setPadding(0, 0, 0, 0)
            }
            return
        }
        
        // flagStr labels this banner for the shared helper, and the page listener set in initView
        // keeps working after the data is rebound.
        AdBannerHelper.bindBannerData(
            banner = bannerBinding.infoBanner,
            bannerAdDataList = bannerList,
            flagStr = "bannerSpaceAcctList")
        
        bannerBinding.infoBannerLayout.setVisibleOrGone(true)
        // Adds 120dp of bottom padding, e.g. density 3 gives 120 × 3 + 0.5 = 360.5, so 360 px.
        gameAdapter.headerLayout?.run {
            setPadding(0, 0, 0, (120 * App.context.resources.displayMetrics.density + 0.5).toInt())
        }
        
        // 如果页面可见且只有一个Banner，记录展示事件
        if(isPageVisible() && bannerList.size == 1){
            // Only the single-ad case is recorded here, because with two or more ads
            // onPageSelected records each shown page.
            AnalyticsTracker.trackEventOnce("space_banner_slot_show", 
                mapOf("ad_id" to (bannerList.getOrNull(0)?.id ?: 0).toString()))
        }
    }

    /**
     * The fragment itself is the lifecycle owner, so updates reach the handlers only while it is
     * at least started, and the observers are removed when it is destroyed.
     */
    override fun observeLiveData() {
        super.observeLiveData()
        viewModel.downloadState.observe(this, Observer {
            updateEnablerState(it)
        })
        viewModel.gameList.observe(this, Observer {
            showGameList(it)
        })
        viewModel.topAd.observe(this, Observer {
            showTopNotice(it)
        })
        viewModel.bannerAds.observe(this, Observer {
            // Null entries are dropped so that showBanner and the banner helper only receive real
            // ads.
            showBanner(it?.filterNotNull())
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag lives in the default MMKV store and defaults to true, so the guide popup is
        // shown on the first resume after the flag is created.
        var isFirst = MMKV.defaultMMKV().decodeBool("KeyFirstGoSpace", true)

        // The flag is written before the popup is shown, so the guide does not appear again even
        // if this resume is interrupted.
        if (isFirst) {
            MMKV.defaultMMKV().encode("KeyFirstGoSpace", false)
            AdNavigator.showSpaceGuidePopup()
        }
        
        // firstResume is per fragment instance, so the first resume after the fragment is
        // recreated counts as first again. The game count is 0 until the list has loaded.
        if(firstResume){
            firstResume = false
            AnalyticsTracker.trackEventOnce("space_main_menu_show_first", mapOf(
                "client_type" to "25", "game_count" to (viewModel.gameList.value?.size ?: 0).toString()))
        }else{
            AnalyticsTracker.trackEventOnce("space_main_menu_show_repeat", mapOf(
                "client_type" to "25", "game_count" to (viewModel.gameList.value?.size ?: 0).toString()))
        }

        // On resume only a single banner is counted, since with two or more ads the page listener
        // records shows.
        viewModel.bannerAds.value?.let { bannerAds ->
            if (bannerAds.size == 1) {
                AnalyticsTracker.trackEventOnce("space_banner_slot_show", mapOf(
                    "ad_id" to (bannerAds.getOrNull(0)?.id ?: 0).toString()))
            }
        }
        
        // The top notice is recorded again on every resume while an ad is loaded.
        viewModel.topAd.value?.let { adData ->
            AnalyticsTracker.trackEventOnce("space_top_text_slot_show", mapOf("ad_id" to (adData.id ?: 0).toString()))
        }
    }

    /**
     * Read and cleared in onResume to tell the first show of this fragment instance from repeat
     * shows.
     */
    private var firstResume = true
}
