/*
 * Drives the main game-list screen: it gathers the games found on the device into one ordered
 * list, attaches per-game and list-wide ad data fetched through AdBannerHelper, and then attaches
 * each game's tools. execRefresh is the entry point. It may first open ShowScanningPageActivity
 * and restore cached lists from MMKV, and it then lets GameStore rescan before execLoadData builds
 * the live list. Results reach the UI through gameListLiveData, distinctAdLiveData and
 * kongAdLiveData, and screen states are set with setViewState. The scanPageShown flag links the
 * launch and close paths of the scanning page, so the page is closed at most once and is not
 * launched again after that.
 */
package com.melbezo.mobile.acclerater.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.model.AdvType
import com.melbezo.mobile.acclerater.model.BadgeStatusModel
import com.melbezo.mobile.acclerater.model.ClientAdDataBean
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AdBannerHelper
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.melbezo.mobile.acclerater.tool.gametools.GameManager
import com.melbezo.mobile.acclerater.v.ShowScanningPageActivity
import com.qy.net.requester.QyNetRequester
import com.tencent.mmkv.MMKV
import com.hjq.permissions.XXPermissions
import app.event.DelayedTask
import event.GameDataRefreshEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tj.ApiService
import com.melbezo.mobile.acclerater.tool.JsonUtils
import org.greenrobot.eventbus.EventBus

/**
 * Uses BaseViewModel's setViewState to switch the MultiStateView between EMPTY, CONTENT and
 * CUSTOM, and overrides its refreshOnResume hook.
 */
class MainAccViewModel : BaseViewModel() {

    /**
     * Stays null until a non-empty load or a cache restore sets it; getGameAllTools reads the list
     * back from here, so the list must be published before that call.
     */
    val gameListLiveData: MutableLiveData<ArrayList<GameListBean.Game>> by lazy {
        MutableLiveData<ArrayList<GameListBean.Game>>(null)
    }

    /**
     * Banner ads are written only here and exposed through distinctAdLiveData, so observers are
     * not notified again when the cache restore and the network fetch produce equal lists.
     */
    private val bannerAdLiveData: MutableLiveData<List<ClientAdDataBean.Data.AdData>> =
        MutableLiveData(null)
    val distinctAdLiveData: LiveData<List<ClientAdDataBean.Data.AdData>> =
        Transformations.distinctUntilChanged(bannerAdLiveData)
    val kongAdLiveData: MutableLiveData<List<ClientAdDataBean.Data.AdData>> by lazy {
        MutableLiveData<List<ClientAdDataBean.Data.AdData>>(null)
    }

    /**
     * Becomes true once showScanningPage closes the scanning page; checkInstalledAppsPermission
     * also reads it, so the page is not relaunched afterwards.
     */
    private var scanPageShown = false
    /**
     * Builds the display list on the IO dispatcher, then fetches ads and publishes the results;
     * function runs only after the ad request answers, on both the empty and the non-empty path.
     */
    private suspend fun execLoadData(function: () -> Unit) {
        //处理数据，找出最终展示的gamelist
        val resultList = withContext(Dispatchers.IO) {
            val resultList = ArrayList<GameListBean.Game>()

            // Only games present in the install map are shown, and the other key sets only decide
            // the order. Example: install map {3:A, 5:B, 7:C}, download keys [5], top ids [7] and
            // GameManager keys [3] give [B, C, A] before sortGamesByTopIds runs.
            val downE = GameStore.instance.getDownloadGameMap().keys().toList()
            val installE = GameManager.gameMap.keys().toList()
            val map = GameStore.instance.getInstallGameMap()
            downE.forEach {
                map[it]?.let { game ->
                    resultList.add(game)
                }
            }
            // The contains checks keep each game once when it appears in more than one source.
            GameStore.instance.getTopRecordIds()?.forEach { pkgId ->
                map[pkgId.toInt()]?.takeIf {
                    !resultList.contains(it)
                }?.let {
                    resultList.add(it)
                }
            }
            installE.forEach {
                map[it]?.takeIf {
                    !resultList.contains(it)
                }?.let { game ->
                    resultList.add(game)
                }
            }
            // Any remaining installed games are appended in the map's own iteration order.
            map.values.forEach {
                if (!resultList.contains(it)) {
                    resultList.add(it)
                }
            }
            AppServiceManager.sortGamesByTopIds(resultList)
            resultList
        }

        EventBus.getDefault().post(DelayedTask(90))

        //网络请求获取广告数据，图标
        if (resultList.isEmpty()) {
            // With no games, only the list-wide slot keyed 0 is requested, and gameListLiveData is
            // left as it was, so an earlier list stays in it.
            AdBannerHelper.fetchAdvertData({ advData ->
                val map = advData?.get(0L)
                bannerAdLiveData.value = map?.get(AdvType.mobile_acct_list_banner_v2.name)
                kongAdLiveData.value = map?.get(AdvType.mobile_kong.name)
                setViewState(MultiStateView.ViewState.EMPTY)
                function()
            }, "0", AdvType.mobile_acct_list_banner_v2, AdvType.mobile_kong)
        } else {
            // The trailing 0 adds the list-wide ads to the per-game ones; for example, games 12
            // and 34 give "12,34,0". Results are keyed by game id as a Long, and key 0 holds the
            // banner and kong slots.
            var gameIds = resultList.joinToString(",") { it.game_id.toString() }
            gameIds += ",0"
            AdBannerHelper.fetchAdvertData({ advData ->
                val map = advData?.get(0L)
                bannerAdLiveData.value = map?.get(AdvType.mobile_acct_list_banner_v2.name)
                kongAdLiveData.value = map?.get(AdvType.mobile_kong.name)
                resultList.forEach { game ->
                    advData?.get(game.game_id?.toLong())?.let {
                        // Each game gets its own HashMap copy of its ad map.
                        game.adData = HashMap<String, List<ClientAdDataBean.Data.AdData>>(it)
                    }
                }
                // Published before getGameAllTools, which reads the list back from
                // gameListLiveData.
                gameListLiveData.value = resultList
                setViewState(MultiStateView.ViewState.CONTENT)
                EventBus.getDefault().post(GameDataRefreshEvent())
                EventBus.getDefault().post(DelayedTask(100))
                function()
                getGameAllTools()
                // The flag defaults to true, so the first non-empty load records firstGameNum and
                // clears the flag; every later load records GameNum.
                if (MMKV.defaultMMKV().decodeBool("exclusive_first_game_number", true)) {
                    MMKV.defaultMMKV().encode("exclusive_first_game_number", false)
                    AnalyticsTracker.trackEventOnlyOnce(
                        "exclusive_first_game_number",
                        mapOf("firstGameNum" to resultList.size.toString())
                    )
                } else {
                    AnalyticsTracker.trackEventOnlyOnce(
                        "exclusive_game_number",
                        mapOf("GameNum" to resultList.size.toString())
                    )
                }
                AnalyticsTracker.trackEventOnlyOnce(
                    "exclusive_gameName",
                    mapOf("GameName" to resultList.joinToString { it.cn_name.toString() })
                )
            }, gameIds, AdvType.mobile_game_tool_config, AdvType.mobile_game_notice, AdvType.mobile_acct_list_banner_v2, AdvType.mobile_kong, AdvType.mobile_acct_list_pic)
        }
    }


    /**
     * Requests tools for every game in the current list and attaches the matches; it does nothing
     * when the list is null or empty.
     */
    private fun getGameAllTools() {
        AppServiceManager.logLongMessage("MainAccLog-->getGameAllTools")
        val gameIds = gameListLiveData.value?.joinToString(",") { game -> game.game_id.toString() }
        AppServiceManager.logLongMessage("MainAccLog-->getGameAllTools-->gameIdsStr: $gameIds")
        if (!gameIds.isNullOrEmpty()) {
            AppServiceManager.fetchGameTools(gameIds, fromQySpace = false) { gameToolsBean ->
                AppServiceManager.logLongMessage("MainAccLog-->getGameAllTools-->gameToolsBean: $gameToolsBean")
                if (!gameToolsBean?.list.isNullOrEmpty()) {
                    var refresh = false
                    // Tool entries are matched against each game's getRealGameId(), and one entry
                    // may update several games.
                    gameToolsBean?.list?.forEach { tool ->
                        gameListLiveData.value?.forEach { game ->
                            if (tool.game_id == game.getRealGameId()) {
                                // Only these tool types are kept for the game
                                tool.tools?.takeIf { it.isNotEmpty() }?.filter {
                                    // If a game's tools list is null or empty, takeIf yields null
                                    // and the raw list is stored. If filtering removes every
                                    // entry, an empty list is stored instead, because filter never
                                    // returns null.
                                    it.tool_model_type in listOf(
                                        "assist_aim",
                                        "game_assist_lines_tool",
                                        "game_count_down_timer_tool",
                                        "game_hook_translation_tool",
                                        "float_web_tool",
                                        "twitch_drop_card",
                                        "quick_translate_ball_new",
                                        "magnifier",
                                        "aion_dps_tool"
                                    )
                                }?.let {
                                    game.mGameToolsList = ArrayList(it)
                                } ?: let {
                                    game.mGameToolsList = tool.tools
                                }
                                refresh = true
                            }
                        }
                    }
                    if (refresh) {
                        // A new ArrayList holding the same Game objects is set so that observers
                        // get a new value after the games were changed in place.
                        val list: ArrayList<GameListBean.Game> = ArrayList(gameListLiveData.value ?: ArrayList())
                        gameListLiveData.value = list
                    }
                }

            }
        }

    }

    /**
     * Restores the last saved list and ad slots from MMKV so the screen has data before the rescan
     * finishes; execRefresh skips this when forced.
     */
    private fun loadCacheData() {
        val gameDataStr: String =
            MMKV.defaultMMKV().decodeString("KeyCacheGamesList", "")?:""
        // A blank cache skips the list restore, and the scanning page is not closed from here.
        if (gameDataStr.isNotBlank()) {
            val gameList: ArrayList<GameListBean.Game> =
                JsonUtils.fromJson(gameDataStr, object : TypeToken<ArrayList<GameListBean.Game>>() {}) ?: ArrayList()
            // Each cached game is pushed into GameStore before checkToDeleteOfflineGames filters
            // the cached list; its callback publishes the result and closes the scanning page.
            gameList.forEach {
                GameStore.instance.updateGameInAllList(it, "loadCacheData")
            }
            GameStore.instance.checkToDeleteOfflineGames(gameList) { resultList ->
                gameListLiveData.value = resultList as ArrayList<GameListBean.Game>
                showScanningPage()
            }
        }

        val bannerDataStr: String =
            MMKV.defaultMMKV().decodeString("KeyBannerAdDataList", "")?:""
        val kongDataStr: String =
            MMKV.defaultMMKV().decodeString("KeyKongAdDataList", "")?:""
        // Each ad cache is restored on its own: a blank string leaves the matching LiveData
        // unchanged, and a null parse result becomes an empty list.
        if (bannerDataStr.isNotBlank()) {
            val bannerList: List<ClientAdDataBean.Data.AdData> = JsonUtils.fromJson(
                    bannerDataStr,
                    object : TypeToken<List<ClientAdDataBean.Data.AdData>>() {}
                ) ?: emptyList()
            bannerAdLiveData.value = bannerList
        }
        if (kongDataStr.isNotBlank()) {
            val kongList: List<ClientAdDataBean.Data.AdData> = JsonUtils.fromJson(
                    kongDataStr,
                    object : TypeToken<List<ClientAdDataBean.Data.AdData>>() {}
                ) ?: emptyList()
            kongAdLiveData.value = kongList
        }
    }

    /**
     * Opens the scanning page only when it has never been closed here and no cached list exists.
     * In that case, function is delayed by 500 instead of 0 when the installed-apps permission is
     * not yet granted; otherwise function runs at once.
     */
    private fun checkInstalledAppsPermission(function: ()->Unit) {
        val gameDataStr: String? = MMKV.defaultMMKV().decodeString("KeyCacheGamesList", "")
        if (!scanPageShown && gameDataStr.isNullOrBlank()) {
            ActivityUtils.startActivity(ShowScanningPageActivity::class.java, 0, 0)
            val hasPermission = XXPermissions.isGranted(ActivityUtils.getTopActivity(), "com.android.permission.GET_INSTALLED_APPS")
            DeviceUtils.delay(if (hasPermission) 0 else 500) {
                function()
            }
        } else {
            function()
        }
    }

    /**
     * The next block runs only after execLoadData's ad request answers; it does not run when
     * permission is denied or when the channel check returns early.
     */
    override fun refreshOnResume() {
        execRefresh(false) {
            showScanningPage()
            MMKV.defaultMMKV().encode("KeyScanEndGamesList", true)
            AppServiceManager.runGoogleChannelSubGuide()
            AppServiceManager.runNotGoogleChannelSubGuide()
        }

    }

    fun startGame(game: GameListBean.Game) {
        GameManager.addGame(game)
    }

    fun showScanningPage() {
        // This guard closes ShowScanningPageActivity once per ViewModel, whether it is called from
        // the cache path, the denied path or a resume.
        if (!scanPageShown) {
            scanPageShown = true
            ActivityUtils.finishActivity(ShowScanningPageActivity::class.java, 0, 0)
        }
    }

     /**
      * A forced call or a saved KeyAutoScanClick flag always proceeds, because the empty first
      * branch skips the DeviceUtils channel check; otherwise that check can stop the refresh with
      * the CUSTOM view state.
      */
     fun execRefresh(isForced: Boolean, next: () -> Unit) {
        if (isForced||MMKV.defaultMMKV().decodeBool("KeyAutoScanClick", false)){

        }else if(DeviceUtils.isTranssionChannel()){
            setViewState(MultiStateView.ViewState.CUSTOM)
            return
        }

        viewModelScope.launch(Dispatchers.Main) {
            // Traces and timed events start here, before the permission check, the cache restore
            // and the rescan.
            PerformanceTracer.startTrace("performance_app_open_loading")
            AnalyticsTracker.startTimedEvent("performance_app_open_loading_first", doneUpload = {
                PerformanceTracer.startTrace("performance_app_open_loading_not_first")
            })
            
            AnalyticsTracker.trackEventOnce("performance_app_first_open_request", doneUpload = {
                        AnalyticsTracker.trackFirebaseEvent("performance_app_open_request")
                    })

            //检查用户安装的应用权限, 拉起扫描页面，
            checkInstalledAppsPermission {
                //优先加载本地缓存数据
                if (!isForced) {
                    loadCacheData()
                }
                //重新扫描用户安装的应用列表
                GameStore.instance.init(Utils.getApp().applicationContext) { granted ->
                    if (granted) {
                        viewModelScope.launch(Dispatchers.Main) {
                            execLoadData(next)
                        }
                    } else {
                        // If the permission is denied, the list is not loaded and only the
                        // scanning page is closed.
                        showScanningPage()
                    }
                }
            }
        }
    }

    /**
     * Asks the server for the badge state of each distinct red-dot type in adData, writes every
     * returned status onto the matching items, and passes the original list, duplicates included,
     * to callBack.
     */
    fun requestAdBadges(
        adData: List<ClientAdDataBean.Data.AdData?>?,
        callBack: (banner: List<ClientAdDataBean.Data.AdData?>?) -> Unit
    ) {
        val distinctList = adData?.let {
            val set = mutableSetOf<String?>()
            val list = mutableListOf<ClientAdDataBean.Data.AdData?>()

            // Keeps the first item for each red_dot_type, counting null as a type, and then drops
            // null and empty types. Example: types [a, a, null, b] keep the first and fourth
            // items, which are sent as "a,b".
            it.forEach { item ->
                if (set.add(item?.red_dot_type)) {
                    list.add(item)
                }
            }

            list.filter { !it?.red_dot_type.isNullOrEmpty() }
        }
        val feature = distinctList?.joinToString(",") { it?.red_dot_type.toString() }
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    // When adData is null, the feature falls back to twitch_drop; a non-null list
                    // with no usable types sends an empty joined string instead.
                    return retrofitService.getBadgeStatus(feature ?: "twitch_drop")
                }
            },
            "https://api.example",
            null, null, null, null,
            null, false, null, false, null,
            object : QyNetRequester.QyNetRequesterCallback<BadgeStatusModel> {
                override fun onSuccess(data: BadgeStatusModel?, reqFlagParam: Any?) {
                    // Statuses are matched by red_dot_type against every item of the original
                    // list, so duplicates left out of the request still get updated.
                    data?.list?.forEach { res ->
                        adData?.forEach { item ->
                            if (item?.red_dot_type == res.feature) {
                                item?.badgeStatus = res.badge_status
                            }
                        }
                    }
                    callBack.invoke(adData)
                }
            },
        )
    }


}
