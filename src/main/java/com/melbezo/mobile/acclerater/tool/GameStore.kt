/*
 * Keeps game registries: an in-memory map of all known games, a download list mirrored to MMKV and
 * an installed-game map, all keyed by game_id, plus MMKV JSON for accelerated, not-installed and
 * pinned games. init drives startup: it clears the installed map, fetches games through
 * GameManager, prunes them with checkToDeleteOfflineGames, merges them with the saved download
 * list in onLocalGameList, then refills the installed map and calls next. Install steps in
 * startInstall and install or removal reports change a game's downloadStatus, save it through
 * updateGameInDownloadList and post RefreshGameItemEvent. Many lookups answer through callbacks
 * after worker-thread work, so their effects land after the call returns.
 */
package com.melbezo.mobile.acclerater.tool

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.google.gson.reflect.TypeToken
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.gameInstall.GameInstaller
import com.melbezo.mobile.acclerater.tool.gametools.GameManager
import com.melbezo.mobile.acclerater.v.InstallSuccessActivity
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.tencent.mmkv.MMKV
import app.device.DeviceChecks
import app.event.DelayedTask
import app.event.InsertAccGameEvent
import app.event.RefreshGameItemEvent
import app.event.UnInstallGameItemEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.ThreadUtils

/**
 * One shared store: the constructor is private and the companion's lazy instance is the way to
 * reach it, so every caller sees the same maps. Only the MMKV writes below outlive the process.
 */
class GameStore private constructor() {

    //初始化游戏是否完成
    private var initGameCompleted = false

    /**
     * All known games by id: saved download entries, the merged local list, accelerated games and
     * later installs. Entries are shared objects, so updateInfo on a looked-up entry changes what
     * every holder of that object sees. It is written from coroutine IO work and ThreadUtils tasks
     * as well as the caller's thread, which is why it is a ConcurrentHashMap and why loops
     * elsewhere copy its keys first.
     */
    private val mAllGameList: ConcurrentHashMap<Int, GameListBean.Game> by lazy {
        ConcurrentHashMap<Int, GameListBean.Game>()
    }
    /**
     * Games created for download and not yet removed, by id. Additions and removals here are
     * followed by saveDownloadList, which writes the list to the download_game_list key that
     * initDownloadList reads back.
     */
    private val mDownloadList: ConcurrentHashMap<Int, GameListBean.Game> by lazy {
        ConcurrentHashMap<Int, GameListBean.Game>()
    }

    //获取安装了的游戏
    @get:JvmName("installGameMapLazy")
    private val installGameMap: ConcurrentHashMap<Int, GameListBean.Game> by lazy {
        // init clears this map and refills it from the download list, the accelerated map and the
        // fetched games; updateInstallState adds or drops single games afterward.
        ConcurrentHashMap()
    }

    companion object {
        /**
         * Kotlin's lazy defaults to synchronized initialization, so concurrent first calls still
         * create a single GameStore.
         */
        val instance: GameStore by lazy { GameStore() }
    }

    /**
     * 初始化应用已创建但未加速的游戏包括未安装的
     */
    private fun initDownloadList() {
        // Rebuilds mDownloadList from the JSON under download_game_list, then copies each entry
        // into the all-games map where its id is still free. Its caller, onLocalGameList, saves
        // the list afterward, so the remapped statuses below reach storage there.
        AppLogger.d("GameUtilsLog-->initDownloadList")
        //mDownloadList有值时清空
        if (mDownloadList.isNotEmpty()) mDownloadList.clear()
        // If fromJson gives null, an empty GameListBean stands in, so the loop adds nothing and
        // the list stays cleared.
        val json = MMKV.defaultMMKV().decodeString("download_game_list", "")
        val gameList =
            JsonUtils.fromJson(json, GameListBean::class.java) ?: GameListBean(arrayListOf())
        // Entries whose game_id is null are skipped; they are neither kept nor written back by the
        // next save, so they drop out of storage.
        gameList.games?.forEach { game ->
            game.game_id?.toInt()?.run {
                //添加所有已创建的游戏
                mDownloadList[this] = game
                //重新加载时重置未完成的状态
                when (game.downloadStatus) {
                    // Mapping: 2, 3 and 14 become 4; 7 and 8 become 5; other values stay.
                    // startInstall sets 7 when installation starts and 8 while preparing, so a
                    // game saved mid-install, say at 8, reloads at 5, the value startInstall's
                    // error paths also set.
                    2, 3 -> game.downloadStatus = 4

                    7, 8 -> game.downloadStatus = 5

                    14 -> game.downloadStatus = 4
                }
            }
        }
        //同步到所有游戏列表中
        mDownloadList.keys().toList().forEach {
            val game = mDownloadList[it]
            if (game?.game_id?.toInt() != null) {
                if (mAllGameList[game.game_id!!.toInt()] == null) {
                    mAllGameList[game.game_id!!.toInt()] = game
                }
            }
        }
        //游戏下载列表打印
        AppLogger.d("GameUtilsLog-->initDownloadList-->mDownloadList:${mDownloadList.gameMapToString()}")
    }

    /**
     * Merges locally found games with the saved download list and runs completedCallback once the
     * merged list has been folded into the all-games map. For each local game the first download
     * entry with the same id decides: the local game wins when that entry has download details,
     * the local game can start and compareVersions returns 0 or less; otherwise the download entry
     * absorbs the local fields and is kept.
     */
    private fun onLocalGameList(
        localList: List<GameListBean.Game>,
        completedCallback: () -> Unit
    ) {
        AppLogger.d("GameUtilsLog-->onLocalGameList-->localList:$localList")
        //初始化数据
        initDownloadList()
        AppLogger.d("GameUtilsLog-->onLocalGameList-->mDownloadList:${mDownloadList.gameMapToString()}")
        val finalList = ArrayList<GameListBean.Game>()
        localList.forEach { localGame ->
            var exitGame: GameListBean.Game? = null
            // forEach cannot break, so the labeled run lets return@breaker stop scanning download
            // entries after the first id match.
            run breaker@{
                mDownloadList.keys().toList().forEach { key ->
                    //遍历下载列表中相同的游戏
                    val downloadGame = mDownloadList[key]
                    if (downloadGame != null && localGame.game_id == downloadGame.game_id) {
                        exitGame = downloadGame
                        val gameDetailModel = exitGame!!.downloadDetailModel
                        if (gameDetailModel != null && localGame.canStart) {
                            //比较本地游戏与下载列表中游戏的版本
                            val localVersionCode =
                                downloadGame.game_version_code_int?.toLong() ?: 0L
                            val updateVersionCode = localGame.game_version_code_int?.toLong() ?: 0L
                            // Argument order here is download entry first, local game second, each
                            // as version name then integer code, with a missing code read as 0.
                            // Example: a result of 0 or -1 replaces the entry with the local game;
                            // 1 keeps the entry.
                            if (GameManager.compareVersions(
                                    exitGame!!.game_version,
                                    localGame.game_version,
                                    localVersionCode,
                                    updateVersionCode
                                ) <= 0
                            ) {
                                //更新到所有游戏列表中,并从下载列表中删除
                                updateGameInAllList(localGame, "GameListTools4")
                                // Removing while iterating is fine because the loop walks a copied
                                // key list; the entry leaves mDownloadList here and leaves storage
                                // at the saveDownloadList call below.
                                downloadGame.game_id?.let { mDownloadList.remove(it) }
                                // Clearing exitGame makes the local game, not the removed entry,
                                // go into finalList.
                                exitGame = null
                                return@breaker
                            }
                        }
                        //更新本地游戏列表中的游戏信息
                        exitGame?.let {
                            // The kept download entry takes the local game's names, icon, id,
                            // status, version and zone info; fields not copied here, such as
                            // downloadStatus and downloadDetailModel, keep their saved values.
                            it.app_name = localGame.app_name
                            it.cn_name = localGame.cn_name
                            it.en_name = localGame.en_name
                            it.game_icon = localGame.game_icon
                            it.game_id = localGame.game_id
                            it.game_status = localGame.game_status
                            it.game_version = localGame.game_version
                            it.game_version_code_int = localGame.game_version_code_int
                            it.other_package_name_list = localGame.other_package_name_list
                            it.zone_info = localGame.zone_info
                        }
                        // Install-related flags also come from the local side, so canStart and the
                        // update flag follow the local list rather than the saved one.
                        exitGame?.game_download_status = localGame.game_download_status
                        exitGame?.game_update_status = localGame.game_update_status
                        exitGame?.update = localGame.update
                        exitGame?.canStart = localGame.canStart
                        exitGame?.local_pkg_name = localGame.local_pkg_name
                        return@breaker
                    }
                }
            }
            // Each local game adds one item: the kept download entry when a match survived,
            // otherwise the local game itself.
            exitGame?.let {
                finalList.add(it)
            } ?: finalList.add(localGame)
        }
        //更新到下载列表中
        saveDownloadList()
        // With update set, missing ids are added to the all-games map and the callback runs on the
        // main dispatcher after the IO pass, so completedCallback fires after this method returns
        // and after the log line below.
        checkIfExistGamesList(finalList, true) {
            completedCallback.invoke()
        }
        AppLogger.d("GameUtilsLog-->onLocalGameList-->mAllGameList:${getAllGameMap().gameMapToString()}")
    }

    /**
     * 保存下载列表
     */
    private fun saveDownloadList() {
        // Keys are copied first so entries removed by another thread meanwhile are skipped by the
        // null-safe get instead of breaking the loop. The whole list is re-encoded as a
        // GameListBean each time.
        val gameList = arrayListOf<GameListBean.Game>()
        val keys = mDownloadList.keys().toList()
        for (key in keys) {
            mDownloadList[key]?.let {
                gameList.add(it)
            }
        }
        MMKV.defaultMMKV().encode("download_game_list", JsonUtils.toJson(GameListBean(gameList)))
        AppLogger.d("GameUtilsLog-->saveDownloadList-->mDownloadList:${mDownloadList.gameMapToString()}")
    }

    /**
     * 游戏集合的日志输出,当前返回空字符串
     */
    private fun List<GameListBean.Game>.gameListToString() = ""

    /**
     * 游戏Map的日志输出,当前返回空字符串
     */
    private fun Map<Int, GameListBean.Game>.gameMapToString() = ""

    /**
     * 下载的游戏列表
     */
    fun getDownloadGameMap(): ConcurrentHashMap<Int, GameListBean.Game> {
        // Returns the live map, not a copy; writes through it skip saveDownloadList unless the
        // caller saves.
        return mDownloadList
    }

    /**
     * 拉取服务器游戏列表也包括已创建下载中的游戏
     */
    private fun getAllGameMap(): ConcurrentHashMap<Int, GameListBean.Game> {
        // Returns the live map; callers share the stored Game objects.
        return mAllGameList
    }


    /**
     * 获取未安装未加速的游戏
     */
    private fun getNotInstallGameMap(): MutableMap<Int, GameListBean.Game>? {
        // Returns null when the key was never written, which callers treat as no not-installed
        // games. The TypeToken carries the generic map type so the parser can rebuild Int keys and
        // Game values. Each call parses anew, so edits to the result reach MMKV only if
        // re-encoded, as updateInstallState does.
        return if (MMKV.defaultMMKV()
                .contains("KeyAccNotInstallTypeGameMapNew")
        ) {
            JsonUtils.fromJson(
                MMKV.defaultMMKV().decodeString("KeyAccNotInstallTypeGameMapNew"),
                object : TypeToken<MutableMap<Int, GameListBean.Game>>() {

                }
            )
        } else null
    }

    /**
     * 更新安装状态
     */
    private fun updateInstallState(singleGame: GameListBean.Game?, isInstall: Boolean?) {
        // With a game, only that id is added to or removed from the installed map and the method
        // returns; the game needs a non-null game_id or the !! throws. With null, the installed
        // map is filled from the download and all-games maps below.
        if (singleGame != null) {
            if (isInstall == true) {
                //安装了的列不包括未安装的
                getInstallGameMap()[singleGame.game_id!!.toInt()] = singleGame
            } else {
                getInstallGameMap().remove(singleGame.game_id!!.toInt())
            }
            return
        }
        //安装的游戏,安装后无需加速未安装游戏
        getDownloadGameMap().keys().toList().forEach { key ->
            val value = getDownloadGameMap()[key]
            // Download entries whose downloadStatus is anything but 0 go into the installed map
            // under their own game_id.
            if (value != null &&
                value.downloadStatus != 0
            ) getInstallGameMap()[value.game_id!!.toInt()] = value
        }
        var needUpdate = false
        val notInstallGameMap = getNotInstallGameMap()
        // For each all-games entry: a startable game is marked installed; otherwise, if its id is
        // in the saved not-installed map, it is kept with downloadStatus forced to 0 when
        // isNotInstallGame holds, or dropped from that map. Example: id 12, not startable, saved,
        // isNotInstallGame false, so 12 is removed and needUpdate turns true.
        getAllGameMap().keys.forEach keys@{ key ->
            //未安装(删除)的游戏当成没安装游戏不加速状态
            val value = getAllGameMap()[key] ?: return@keys
            if (value.game_id == null) return@keys
            if (value.canStart) {
                getInstallGameMap()[value.game_id!!.toInt()] = value
                return@keys
            }
            // firstOrNull over the keys works as a containsKey check that yields the matching id;
            // a null saved map skips the branch.
            notInstallGameMap?.keys?.firstOrNull { it == value.game_id!!.toInt() }
                ?.let {
                    if (value.isNotInstallGame()) {
                        value.downloadStatus = 0
                        getInstallGameMap()[it] = value
                    } else {
                        notInstallGameMap.remove(it)
                        needUpdate = true
                    }
                }
            return@keys
        }
        // The not-installed map is rewritten only when an entry was dropped from it, leaving MMKV
        // untouched otherwise.
        if (needUpdate) MMKV.defaultMMKV().encode(
            "KeyAccNotInstallTypeGameMapNew",
            JsonUtils.toJson(notInstallGameMap)
        )
    }

    /**
     * 开始安装
     */
    fun startInstall(game: GameListBean.Game) {
        // Without a current activity there is no context for the permission check or installer, so
        // the call returns with no state change and no event.
        val context = App.getInstance().globalModel.mCurrentActivity ?: return
        AnalyticsTracker.reportClickEvent("game_install_start")

        // A null or empty path, or a file that no longer exists, goes to the final branch, which
        // resets the download state.
        val gamePath = AppServiceManager.getDownloadFilePath(game)
        if (!gamePath.isNullOrEmpty() && File(gamePath).exists()) {
            //分身安装
            if (game.is_virtual_game) {
                // Games flagged is_virtual_game install through VirtualSpaceTool instead of the
                // system installer. Status 7 is saved before the async install starts and a timing
                // trace keyed by game_id opens; it is stopped on success and cancelled on failure.
                game.downloadStatus = 7
                instance.updateGameInDownloadList(game)
                EventBus.getDefault().post(
                    RefreshGameItemEvent(
                        game,
                        source = "VirtualSpaceToolInstallIng"
                    )
                )
                EventTimer.startTrace(
                    "performance_space_game_install_time",
                    mapOf(
                        "apkSize" to game.downloadDetailModel?.game_file_size.orEmpty(),
                        "gameName" to game.cn_name.orEmpty(),
                    ),
                    true,
                    game.game_id.toString()
                )
                VirtualSpaceTool.getInstance()
                    .installPackageAsync(game.app_name, gamePath, true) { isSuccess ->
                        if (isSuccess) {
                            //删除下载列表
                            removeFromDownloadList(game)
                            game.canStart = true
                            //判断版本更新
                            val gamePackages =
                                VirtualSpaceTool.getInstance().getPackageInfo(game.app_name)
                            if (gamePackages != null) {
                                val updateVersionCode =
                                    game.game_version_code_int?.toLong() ?: 0L
                                // longVersionCode exists from API 28; older devices fall back to
                                // the int versionCode.
                                val localVersionCode =
                                    if (Build.VERSION.SDK_INT >= 28) gamePackages.longVersionCode else gamePackages.versionCode.toLong()
                                // Here the server-side name and code go first and the installed
                                // ones second. Example: a result of 1 sets update and status 10;
                                // any other result, or no package info, sets status 0 with update
                                // off.
                                if (GameManager.compareVersions(
                                        game.game_version,
                                        gamePackages.versionName,
                                        updateVersionCode,
                                        localVersionCode
                                    ) == 1
                                ) {
                                    game.update = true
                                    game.downloadStatus = 10
                                } else {
                                    game.update = false
                                    game.downloadStatus = 0
                                }
                            } else {
                                game.update = false
                                game.downloadStatus = 0
                            }
                            // updateGameInDownloadList changes only an entry still in the download
                            // list when its lookup finishes; it never re-adds the game.
                            instance.updateGameInDownloadList(game)
                            //双开安装成功刷新状态
                            EventBus.getDefault().post(
                                RefreshGameItemEvent(
                                    game,
                                    source = "VirtualSpaceToolInstallSuccess"
                                )
                            )
                            EventTimer.stopTrace(
                                "performance_space_game_install_time",
                                game.game_id.toString()
                            )
                        } else {
                            // Failure sets status 5, saves it, shows a toast, reports analytics
                            // and cancels the trace.
                            game.downloadStatus = 5
                            instance.updateGameInDownloadList(game)
                            EventBus.getDefault().post(
                                RefreshGameItemEvent(
                                    game,
                                    source = "VirtualSpaceToolInstallFail"
                                )
                            )
                            ToastHelper.showTextToast(
                                AppServiceManager.getStringRes(R.string.space_install_failed_11100)
                            )
                            AnalyticsTracker.reportClickEvent("space_failed_install")
                            AnalyticsTracker.reportClickEvent(
                                "space_install_interrupted",
                                mapOf("failedReason" to "installFileNoExist")
                            )
                            EventTimer.cancelTrace(
                                "performance_space_game_install_time",
                                game.game_id.toString()
                            )
                        }
                    }
            } else {
                // Regular installs first pass through checkInstallPermission, told whether the
                // package is an xapk; the install starts only when it reports success.
                val xapk = game.downloadDetailModel?.isXapk() == true
                AppServiceManager.checkInstallPermission(xapk, context) { isSuccess ->
                    if (isSuccess) {
                        EventTimer.startTrace(
                            "performance_game_install_time",
                            mapOf(
                                "apkSize" to game.downloadDetailModel?.game_file_size.orEmpty(),
                                "gameName" to game.cn_name.orEmpty(),
                            ),
                            true,
                            game.game_id.toString()
                        )
                        // The path's hash code, as a string, goes alongside the path, so the same
                        // file maps to the same value on every call.
                        GameInstaller.startInstall(context,
                            gamePath,
                            gamePath.hashCode().toString(),
                            object : GameInstaller.InstallListener {
                                // Each listener callback sets a status, and most save it and post
                                // a RefreshGameItemEvent: 8 while preparing and during progress, 7
                                // when installation starts, 0 or 10 on success, 6 when the file is
                                // missing, 5 on error or when an APK is found.
                                override fun onPrepare() {
                                    AppLogger.d("InstallManager-->zipStart")
                                    game.downloadStatus = 8
                                    instance.updateGameInDownloadList(game)
                                    EventBus.getDefault().post(
                                        RefreshGameItemEvent(
                                            game,
                                            source = "GameListTools3"
                                        )
                                    )
                                }

                                // Each progress report rewrites the whole download list through
                                // updateGameInDownloadList.
                                override fun onProgress(progress: Int) {
                                    AppLogger.d("InstallManager-->zipProgress: $progress")
                                    game.downloadStatus = 8
                                    game.downloadProgress = progress
                                    instance.updateGameInDownloadList(game)
                                    EventBus.getDefault().post(
                                        RefreshGameItemEvent(
                                            game,
                                            source = "GameListTools4"
                                        )
                                    )
                                }

                                override fun onSuccess(
                                    message: String,
                                    packageName: String
                                ) {
                                    AppLogger.d("InstallManager-->installSuccess apkName: $packageName message:$message")
                                    // canStart is set before the version check; status 0 is
                                    // replaced by 10 when compareVersions returns 1, with the same
                                    // argument order as the virtual branch. Package info is read
                                    // by app_name.
                                    game.downloadStatus = 0
                                    game.canStart = true
                                    //判断版本更新
                                    val gamePackages =
                                        GameManager.getPackageInfoOrNull(game.app_name, App.context)
                                    if (gamePackages != null) {
                                        val updateVersionCode =
                                            game.game_version_code_int?.toLong() ?: 0L
                                        val localVersionCode =
                                            if (Build.VERSION.SDK_INT >= 28) gamePackages.longVersionCode else gamePackages.versionCode.toLong()
                                        if (GameManager.compareVersions(
                                                game.game_version,
                                                gamePackages.versionName,
                                                updateVersionCode,
                                                localVersionCode
                                            ) == 1
                                        ) {
                                            game.update = true
                                            game.downloadStatus = 10
                                        } else {
                                            game.update = false
                                            game.downloadStatus = 0
                                        }
                                    } else {
                                        game.update = false
                                        game.downloadStatus = 0
                                    }
                                    instance.updateGameInDownloadList(game)
                                    EventBus.getDefault().post(
                                        RefreshGameItemEvent(
                                            game,
                                            source = "GameListTools8"
                                        )
                                    )
                                    EventTimer.stopTrace(
                                        "performance_game_install_time",
                                        game.game_id.toString()
                                    )
                                }

                                override fun onInstallReady() {
                                    AppLogger.d("InstallManager-->installWait")
                                }

                                override fun onInstallStarted() {
                                    AppLogger.d("InstallManager-->installStart")
                                    game.downloadStatus = 7
                                    instance.updateGameInDownloadList(game)
                                    EventBus.getDefault().post(
                                        RefreshGameItemEvent(
                                            game,
                                            source = "GameListTools5"
                                        )
                                    )
                                }

                                override fun onFileNotFound() {
                                    AppLogger.d("InstallManager-->installFileNoExist")
                                    AnalyticsTracker.reportClickEvent(
                                        "install_interrupted",
                                        mapOf("failedReason" to "installFileNoExist")
                                    )
                                    AnalyticsTracker.reportClickEvent("game_install_fail")
                                    game.downloadStatus = 6
                                    instance.updateGameInDownloadList(game)
                                    EventBus.getDefault().post(
                                        RefreshGameItemEvent(
                                            game,
                                            source = "GameListTools7"
                                        )
                                    )
                                    EventTimer.cancelTrace(
                                        "performance_game_install_time",
                                        game.game_id.toString()
                                    )
                                }

                                override fun onError(
                                    isStorage: Boolean,
                                    remainNeedSize: Long,
                                    errorMsg: String
                                ) {
                                    AppLogger.d("InstallManager-->installFail isStorage:$isStorage remainNeedSize:$remainNeedSize errorMsg: $errorMsg")
                                    AnalyticsTracker.reportClickEvent("game_install_fail")
                                    AnalyticsTracker.reportClickEvent(
                                        "install_interrupted",
                                        mapOf("failedReason" to errorMsg)
                                    )
                                    game.downloadStatus = 5
                                    instance.updateGameInDownloadList(game)
                                    EventBus.getDefault().post(
                                        RefreshGameItemEvent(
                                            game,
                                            source = "GameListTools6"
                                        )
                                    )
                                    // The delayed failure dialog is skipped when any of the four
                                    // device checks matches; the 500 ms delay posts it on the UI
                                    // thread after the status update above.
                                    if (!DeviceUtils.isHuawei() && !DeviceChecks.isOppo() && !DeviceChecks.isVivo() && !GameInstaller.isMiui()) {
                                        ThreadUtils.runOnUiThreadDelayed({
                                            AdNavigator.showInstallFailedDialog()
                                        }, 500L)
                                    }

                                    EventTimer.cancelTrace(
                                        "performance_game_install_time",
                                        game.game_id.toString()
                                    )
                                }

                                // Stores the found APK path in obbApkFileAddress and sets status
                                // 5, but unlike the other callbacks it does not call
                                // updateGameInDownloadList, so both reach storage only through a
                                // later save of the same object.
                                override fun onApkFound(path: String) {
                                    AppLogger.d("InstallManager-->xApkUnzipForApkPath path: $path ")
                                    //安装路径
                                    game.downloadDetailModel?.obbApkFileAddress = path
                                    game.downloadStatus = 5
                                    EventBus.getDefault().post(
                                        RefreshGameItemEvent(
                                            game,
                                            source = "GameListTools8"
                                        )
                                    )
                                }
                            }) {
                            // When GameInstaller invokes this trailing callback, startInstall runs
                            // again for the same game after 500 ms, repeating the file check and
                            // permission step.
                            AppLogger.d("InstallManager-->next")
                            DeviceUtils.delay(500L) {
                                startInstall(game)
                            }
                        }
                    }
                }
            }
        } else {
            // resetDownloadState runs on the object before it is saved and broadcast, so
            // subscribers see the reset state.
            AnalyticsTracker.reportClickEvent("game_install_fail")
            ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.no_install_package))
            game.resetDownloadState()
            instance.updateGameInDownloadList(game)
            EventBus.getDefault().post(
                RefreshGameItemEvent(
                    game,
                    source = "GameListTools9"
                )
            )
        }
    }

    /**
     * 从下载列表中删除游戏
     */
    fun removeFromDownloadList(game: GameListBean.Game) {
        // Removal waits for a worker-thread lookup, so the game is still listed when this returns;
        // a game not in the list is ignored and nothing is saved.
        AppLogger.d("GameUtilsLog-->removeGameToDownloadList-->game:${game.cn_name}")
        checkIfExistGame(getDownloadGameMap(), game) {
            if (it != null) {
                AppLogger.d("GameUtilsLog-->removeGameToDownloadList-->removed")
                getDownloadGameMap().remove(it.game_id!!.toInt())
                saveDownloadList()
            }
        }
    }

    /**
     * 检查是否存在所有游戏列表中
     */
    fun updateGameInAllList(game: GameListBean.Game?, source: String): GameListBean.Game? {
        // Returns the object held in the all-games map afterward, which callers should use instead
        // of their argument: an existing entry is updated in place with updateInfo, otherwise the
        // argument gets initSelectedZoneInfo and is stored. A null game returns null with no
        // event. The lookup here is synchronous.
        AppLogger.d("GameUtilsLog-->updateGameToAllGameList-->source:$source  game:$game")
        if (game == null) return null
        val finalGame = checkIfExistGame(getAllGameMap(), game)
        return if (finalGame != null) {
            finalGame.updateInfo(game)
            EventBus.getDefault().post(
                RefreshGameItemEvent(
                    finalGame,
                    source = "GameListTools1"
                )
            )
            finalGame
        } else {
            game.initSelectedZoneInfo()
            // The game needs a non-null game_id here; one without an id arrives in this branch
            // because the lookup gave null, and the !! throws.
            getAllGameMap()[game.game_id!!.toInt()] = game
            EventBus.getDefault().post(
                RefreshGameItemEvent(
                    game,
                    source = "GameListTools2"
                )
            )
            game
        }
    }

    /**
     * 检查 更新已判断的游戏到游戏列表中
     */
    fun updateGameInDownloadList(game: GameListBean.Game) {
        // Only updates an entry already in the download list, after an async lookup; an absent
        // game is neither added nor saved. addGameToDownloadList is the way to insert.
        AppLogger.d("GameUtilsLog-->updateGameToDownloadList-->game:${game.cn_name}")
        checkIfExistGame(getDownloadGameMap(), game) {
            if (it != null) {
                it.updateInfo(game)
                saveDownloadList()
            }
        }
    }

    /**
     * 单游戏加速
     */
    fun updateHasAccGame(game: GameListBean.Game?): Boolean {
        //添加到已加速列表中
        AppLogger.d("GameUtilsLog-->updateGameToHasAccGameMap: $game")
        // Returns false with no change when the game or its id is null. Otherwise the whole
        // accelerated map is read, given the game and rewritten, and the game also replaces any
        // all-games entry with that id.
        if (game?.game_id == null) return false
        val hashMap = getHasAccGameMap()
        hashMap[game.game_id!!.toInt()] = game
        MMKV.defaultMMKV().encode(
            "KeyHasAccGameMapNew",
            JsonUtils.toJson(hashMap)
        )
        //添加到所有列表中
        getAllGameMap()[game.game_id!!.toInt()] = game
        return true
    }

    /**
     * 更新游戏置顶记录
     */
    fun updateTopRecord(topGameId: Int?, isRemove: Boolean) {
        // Keeps pinned ids newest first. Examples: stored [5, 3] and add 3 gives [3, 5]; then
        // remove 5 gives [3]; adding to a missing record starts a new list. A null id does
        // nothing; otherwise the list is written back even when unchanged.
        if (topGameId == null) return
        var tops = getTopRecordIds()
        if (tops.isNullOrEmpty()) tops = arrayListOf()
        if (isRemove) {
            tops.remove(topGameId)
        } else {
            if (tops.contains(topGameId)) tops.remove(topGameId)
            tops.add(0, topGameId)
        }
        MMKV.defaultMMKV().encode("KeyAccListTopRecordNew", JsonUtils.toJson(tops))
    }


    /**
     * 添加到下载列表中
     */
    fun addGameToDownloadList(game: GameListBean.Game) {
        // Three outcomes after nested async lookups: a game already in the download list is
        // updated in place; a game known only to the all-games map has that object updated and
        // added to the download list, so both maps share one object; a new game goes into both
        // maps as the same object. Each path saves the download list.
        AppLogger.d("GameUtilsLog-->addGameToDownloadList-->game:$game")
        //找到相同的游戏
        checkIfExistGame(getDownloadGameMap(), game) {
            if (it == null) {
                //在所有游戏列表中查找相同的游戏
                checkIfExistGame(getAllGameMap(), game) { temp ->
                    if (temp != null) {
                        //在所有游戏列表中找到,更新并添加到下载列表中
                        temp.updateInfo(game)
                        getDownloadGameMap()[temp.game_id!!.toInt()] = temp
                        saveDownloadList()
                    } else {
                        //都没有找到添加到下载列表中并更新所有下载游戏状态
                        getDownloadGameMap()[game.game_id!!.toInt()] = game
                        getAllGameMap()[game.game_id!!.toInt()] = game
                        saveDownloadList()
                    }
                }
            } else {
                //相同游戏不做添加并更新
                it.updateInfo(game)
                saveDownloadList()
            }
        }
    }

    /**
     * 在所有列表中找不到在添加
     */
    fun addToAllGameListIfAbsent(game: GameListBean.Game?): Boolean {
        // Synchronous; returns true only when the game was inserted and leaves an existing entry
        // untouched, unlike updateGameInAllList, which merges into it.
        AppLogger.d("GameUtilsLog-->addToAllGameListForNotExist-->game:$game")
        if (game == null) return false
        return if (checkIfExistGame(getAllGameMap(), game) == null) {
            game.initSelectedZoneInfo()
            getAllGameMap()[game.game_id!!.toInt()] = game
            true
        } else false
    }

    /**
     * Scans the installed map's values comparing ids, so each call costs one pass over the map.
     */
    fun isGameInstalled(game: GameListBean.Game): Boolean {
        getInstallGameMap().values.forEach {
            if (it?.game_id == game.game_id) return true
        }
        return false
    }

    /**
     * 检查是否存在，存在返回相同的游戏
     */
    fun checkIfExistGame(
        map: Map<Int, GameListBean.Game>,
        game: GameListBean.Game?
    ): GameListBean.Game? {
        // Plain lookup by id; a null game or id returns null.
        AppLogger.d("GameUtilsLog-->checkIfExistGame-->game:$game")
        AppLogger.d("GameUtilsLog-->checkIfExistGame-->list:${map.gameMapToString()}")
        game?.game_id?.let {
            return map[it.toInt()]
        }
        return null
    }

    /**
     * Async form: the map lookup runs through ThreadUtils.executeByIo and the result comes back
     * through onSuccess, or null through onFail if the task throws. Callers must treat the game as
     * unknown until the callback runs.
     */
    fun checkIfExistGame(
        map: Map<Int, GameListBean.Game>,
        game: GameListBean.Game?,
        callback: ((GameListBean.Game?) -> Unit)?
    ) {
        AppLogger.d("GameUtilsLog-->checkIfExistGame-->game:$game")
        AppLogger.d("GameUtilsLog-->checkIfExistGame-->list:${map.gameMapToString()}")
        if (game?.game_id == null && callback != null) callback.invoke(null)
        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<GameListBean.Game?>() {
            override fun doInBackground(): GameListBean.Game? {
                return map[game?.game_id]
            }

            override fun onSuccess(result: GameListBean.Game?) {
                callback?.invoke(result)
            }

            override fun onFail(throwable: Throwable?) {
                callback?.invoke(null)
            }
        })
    }

    /**
     * Maps each input game to the all-games entry with the same id, in input order, skipping
     * inputs with null ids; with update set, missing ids are stored using the input object.
     * Example: inputs A (id 1), B (id 2), C (no id), map holds id 1: the result is the stored id-1
     * object then B, and B is stored under 2. The callback runs on Dispatchers.Main.
     */
    fun checkIfExistGamesList(
        list: List<GameListBean.Game>,
        update: Boolean,
        callback: ((ArrayList<GameListBean.Game>) -> Unit)
    ) {
        AppLogger.d("GameUtilsLog-->checkIfExistGamesList-->list:${list.gameListToString()}")
        GlobalScope.launch(Dispatchers.Main) {
            val returnList = withContext(Dispatchers.IO) {
                val array = arrayListOf<GameListBean.Game>()
                for (i in list.indices) {
                    list[i].game_id?.toInt()?.let { game_id ->
                        val temp = getAllGameMap()[game_id]
                        if (temp != null) {
                            array.add(temp)
                        } else {
                            //在所有游戏列表中找不到时按需添加
                            if (update) getAllGameMap()[game_id] = list[i]
                            array.add(list[i])
                        }
                    }
                }
                array
            }
            AppLogger.d("GameUtilsLog-->checkIfExistGames-->mAllGameList:${getAllGameMap().gameMapToString()}")
            AppLogger.d("GameUtilsLog-->checkIfExistGames-->resultList:${returnList.gameListToString()}")
            callback.invoke(returnList)
        }
    }


    /**
     * 检查删除已离线的游戏
     */
    fun checkToDeleteOfflineGames(
        allServiceGames: MutableList<GameListBean.Game>?,
        callback: ((List<GameListBean.Game>) -> Unit)?
    ) {
        // Runs on the caller's thread and trims the given list in place, then passes that same
        // list to the callback. A null or empty list gives the callback a new empty list and
        // changes nothing.
        AppLogger.d("GameUtilsLog-->checkToDeleteAlreadyOffLineGame")
        if (allServiceGames.isNullOrEmpty()) {
            callback?.invoke(arrayListOf())
            return
        }
        val offLineGames = arrayListOf<GameListBean.Game>()
        var isChanged = false
        // The accelerated map is a fresh parse, so removals from it take effect only because it is
        // re-encoded below when isChanged is set.
        val map = getHasAccGameMap()
        try {
            // Removing through the key iterator drops entries from the map during the walk without
            // a concurrent-modification error.
            val iterator = map.keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // An accelerated id absent from the server list is removed and collected; continue
                // skips the install check for it. Each key scans the server list, so the cost
                // grows with both sizes.
                if (allServiceGames.firstOrNull { it.game_id?.toInt() == key } == null) {
                    AppLogger.d("GameUtilsLog-->checkToDeleteAlreadyOffLineGame-->game is offline: ${map[key]}")
                    //服务器后台已经剔除已添加至加速列表的游戏，需要删除对应的游戏
                    map[key]?.let { offLineGames.add(it) }
                    iterator.remove()
                    isChanged = true
                    continue
                }
                // A remaining entry is also dropped when its local_pkg_name is not available, it
                // is not a not-installed game and it is not a default boost game.
                map[key]?.run {
                    if (!GameManager.isPackageAvailable(local_pkg_name) && !isNotInstallGame() && !AppServiceManager.isDefaultBoostGame(
                            this
                        )
                    ) {
                        AppLogger.d("GameUtilsLog-->checkToDeleteAlreadyOffLineGame-->game is notInstall : $this")
                        iterator.remove()
                        offLineGames.add(this)
                        isChanged = true
                    }
                }
            }
        } catch (e: Exception) {
            // An exception stops the walk but keeps what was done: removals made before it are
            // still saved when isChanged is true.
            AppLogger.e("GameUtilsLog-->checkToDeleteAlreadyOffLineGame-->error:${e.message}")
        }
        if (isChanged) {
            MMKV.defaultMMKV().encode("KeyHasAccGameMapNew", JsonUtils.toJson(map))
        }
        // Server games failing the same three-part test are collected too, skipping ids already
        // collected, so each id appears once.
        for (originGame in allServiceGames) {
            //判断下载完成游戏是否安装再没安装给删除
            if (!GameManager.isPackageAvailable(originGame.local_pkg_name) && !originGame.isNotInstallGame() && !AppServiceManager.isDefaultBoostGame(
                    originGame
                )
            ) {
                if (offLineGames.none { offline -> offline.game_id == originGame.game_id }) {
                    offLineGames.add(originGame)
                }
            }
        }
        //更新数据至所有核心列表
        if (offLineGames.isNotEmpty()) {
            for (i in offLineGames) {
                getAllGameMap().remove(i.game_id?.toInt())
                allServiceGames.firstOrNull { it.game_id == i.game_id }?.let {
                    allServiceGames.remove(it)
                }
            }
        }
        callback?.invoke(allServiceGames)
    }


    /**
     * 根据下载明细id获取相应游戏（根据游戏信息）
     */
    fun findGameByTaskId(taskId: Long, callback: ((GameListBean.Game?) -> Unit)?) {
        // One thread, so the download events' callbacks run in the order the downloader sent them.
        ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<GameListBean.Game?>() {
            // Returns the first all-games entry whose downloadTaskId equals taskId, scanning a
            // copy of the keys; null when none matches or the scan throws.
            override fun doInBackground(): GameListBean.Game? {
                for (key in getAllGameMap().keys().toList()) {
                    val game = getAllGameMap()[key]
                    if (game?.downloadTaskId == taskId) {
                        return game
                    }
                }
                return null
            }

            override fun onSuccess(result: GameListBean.Game?) {
                callback?.invoke(result)
            }

            override fun onFail(throwable: Throwable?) {
                callback?.invoke(null)
            }
        })
    }

    /**
     * 根据游戏id获取游戏
     */
    fun getGameById(gameId: Int?): GameListBean.Game? {
        // Returns the live stored object and runs initSelectedZoneInfo on it at each lookup.
        if (gameId != null) {
            val game = getAllGameMap()[gameId]
            game?.initSelectedZoneInfo()
            return game
        }
        return null
    }


    /**
     *  获取以加速的游戏
     */
    fun getHasAccGameMap(): MutableMap<Int, GameListBean.Game> {
        // Parses the accelerated map on every call, falling back to an empty map when nothing is
        // stored or parsing gives null; edits to the result persist only when re-encoded, as
        // updateHasAccGame and checkToDeleteOfflineGames do.
        val json = MMKV.defaultMMKV().decodeString("KeyHasAccGameMapNew")
        val map: MutableMap<Int, GameListBean.Game> =
            JsonUtils.fromJson(
                json,
                object : TypeToken<MutableMap<Int, GameListBean.Game>>() {

                }
            )
                ?: mutableMapOf()
        AppLogger.d("GameUtilsLog-->getHasAccGameMap:${map.gameMapToString()}")
        for ((_, value) in map) {
            // Null values from the JSON are skipped; canStart is recomputed from app_name on each
            // read, so the stored flag is replaced by the current package check.
            value ?: continue
            //兼容处理刷新游戏是否安装
            value.canStart = GameManager.isPackageAvailable(value.app_name)
        }
        return map
    }

    /**
     * 安装过的全部游戏
     */
    fun getInstallGameMap(): ConcurrentHashMap<Int, GameListBean.Game> {
        // Live map; init and updateInstallState change it in place.
        return installGameMap
    }

    /**
     * 后台记录游戏置顶id
     */
    fun getTopRecordIds(): ArrayList<Int>? {
        // Returns null when no record was ever saved; updateTopRecord treats null and empty the
        // same.
        return if (MMKV.defaultMMKV()
                .contains("KeyAccListTopRecordNew")
        ) {
            JsonUtils.fromJson(
                MMKV.defaultMMKV().decodeString("KeyAccListTopRecordNew"),
                object : TypeToken<ArrayList<Int>>() {
                }
            )
        } else null
    }

    /**
     * 拉取初始化游戏列表
     */
    fun init(context: Context, next: ((Boolean) -> Unit)) {
        // Startup entry: clears the installed map, hands the saved accelerated ids to
        // GameManager.requestInstalledAppsPermission and reports through next: true once games are
        // loaded and merged or when none come back, false on a load error or from the trailing
        // permission callback. The InstallCallback handles later install and removal reports.
        AppLogger.d("GameUtilsLog-->init-->initGameCompleted:$initGameCompleted")
        EventBus.getDefault().post(DelayedTask(0))
        // Clearing first means the installed map is rebuilt only from what this run finds.
        getInstallGameMap().clear()
        //兼容已创建加速游戏
        val list = arrayListOf<Int>()
        val accedGamesMap = getHasAccGameMap()
        for ((key, _) in accedGamesMap) {
            list.add(key)
        }
        GameManager.requestInstalledAppsPermission(
            context,
            list,
            object : GameManager.GamesCallback {
                override fun onGamesLoaded(allGames: List<GameListBean.Game>?) {
                    AppLogger.d("GameUtilsLog-->init-->onGameList: $allGames")
                    EventBus.getDefault().post(DelayedTask(60))
                    // With no games, the no-scan event is reported and next still gets true,
                    // skipping the merge steps.
                    if (!allGames.isNullOrEmpty()) {
                        // Order matters: offline and uninstalled games are pruned first,
                        // onLocalGameList then merges what is left with the download list, and
                        // only in its completion callback is the installed map refilled.
                        checkToDeleteOfflineGames(allGames.toMutableList()) { games ->
                            onLocalGameList(games) {
                                //安装游戏列表添加数据
                                getInstallGameMap().putAll(getDownloadGameMap())
                                // The download list was copied in just above; accelerated entries
                                // and then the pruned games overwrite it for any shared id.
                                // Example: id 7 present in all three ends up as the object from
                                // games.
                                val temp = getHasAccGameMap()
                                for ((key, value) in temp) {
                                    getInstallGameMap()[key] = value
                                }
                                for (item in games) {
                                    item.game_id?.let {
                                        getInstallGameMap()[it.toInt()] = item
                                    }
                                }
                                val array = arrayListOf<GameListBean.Game>()
                                getInstallGameMap().values.forEach {
                                    array.add(it)
                                }
                                // Every installed value is ensured in the all-games map; an empty
                                // result reports the no-scan event, and next gets true either way.
                                checkIfExistGamesList(array, true) {
                                    if (it.isEmpty()) {
                                        AnalyticsTracker.reportClickEvent("Boost_noscangame_view")
                                    }
                                    next.invoke(true)
                                }
                            }
                        }
                    } else {
                        AnalyticsTracker.reportClickEvent("Boost_noscangame_view")
                        next.invoke(true)
                    }
                }

                override fun onGamesFailed(errCode: Int, errMsg: String?, httpCode: Int) {
                    AppLogger.d("GameUtilsLog-->init-->onGameList: errCode$errCode errMsg:$errMsg httpCode:$httpCode")
                    next.invoke(false)
                }
            },
            object : GameManager.InstallCallback {
                // A newly installed game still in the download list has its download closed, and
                // cleanup waits for the task to reach state 7, polling every 200 ms for up to 3 s,
                // so at most 15 ticks; onFinish does the cleanup if state 7 never shows.
                override fun onGameInstalled(installedGame: GameListBean.Game) {
                    AppLogger.d("GameUtilsLog-->onAdd: $installedGame")
                    checkIfExistGame(getDownloadGameMap(), installedGame) { existGame ->
                        AppLogger.d("GameUtilsLog-->onAdd-->existDownloadGame: $existGame")
                        if (existGame != null) {
                            FileDownloaderUtils.getInstance().closeDownload(
                                true,
                                existGame.downloadTaskId,
                                1,
                                FileDownloaderUtils.getInstance().downloadListener
                            )
                            //等待下载任务关闭后再从下载列表中删除
                            object : CountDownTimer(3000L, 200L) {
                                // On state 7 the entry leaves the download list, the installed
                                // game is merged and marked installed, and cancel stops the timer
                                // so onFinish does not repeat the cleanup.
                                override fun onTick(millisUntilFinished: Long) {
                                    val entity = FileDownloaderUtils.getInstance().getDownloadEntity(
                                        existGame.downloadTaskId,
                                        FileDownloaderUtils.getInstance().downloadListener
                                    )
                                    AppLogger.d("GameUtilsLog-->onAdd-->downloadEntity state: ${entity.state}")
                                    if (entity.state == 7) {
                                        removeFromDownloadList(existGame)
                                        val game = updateGameInAllList(installedGame, "onAdd1")
                                        if (game != null) {
                                            updateInstallState(game, true)
                                            cancel()
                                        }
                                    }
                                }

                                // Runs only when the timer was not cancelled, so after 3 s the
                                // cleanup happens whatever the download state is.
                                override fun onFinish() {
                                    removeFromDownloadList(existGame)
                                    val game = updateGameInAllList(installedGame, "onAdd2")
                                    updateInstallState(game, true)
                                }
                            }.start()
                            // These run without waiting for the timer, so the merge, install
                            // marking, success screen and InsertAccGameEvent happen at once; the
                            // merge and marking run again when the timer cleanup fires.
                            val allGame = updateGameInAllList(installedGame, "GameListTools2")
                            updateInstallState(allGame, true)
                            // The success screen opens only while the app is in the foreground,
                            // with page_jump_id set when the merged game has an id.
                            if (AppUtils.isAppForeground()) {
                                val bundle = Bundle()
                                allGame?.game_id?.let {
                                    bundle.putInt("page_jump_id", it)
                                }
                                ActivityUtils.startActivity(bundle, InstallSuccessActivity::class.java)
                            }
                            EventBus.getDefault().post(InsertAccGameEvent(installedGame))
                            return@checkIfExistGame
                        }
                        // For a game not in the download list, the tool list held by the
                        // installed-map entry with the same id, or null if none, is put on the
                        // incoming object before it is merged.
                        installedGame.mGameToolsList =
                            instance.getInstallGameMap()[installedGame.game_id]?.mGameToolsList
                        val allGame = updateGameInAllList(installedGame, "GameListTools2")
                        updateInstallState(allGame, true)
                        if (AppUtils.isAppForeground()) {
                            val bundle = Bundle()
                            allGame?.game_id?.let {
                                bundle.putInt("page_jump_id", it)
                            }
                            ActivityUtils.startActivity(bundle, InstallSuccessActivity::class.java)
                        }
                        EventBus.getDefault().post(InsertAccGameEvent(installedGame))
                    }
                }

                // A removed game has its start, update, download and zone fields reset before any
                // lookup, so the merges below use the reset object.
                override fun onGameRemoved(originalGame: GameListBean.Game) {
                    AppLogger.d("GameUtilsLog-->onDelete: $originalGame")
                    originalGame.canStart = false
                    originalGame.update = false
                    originalGame.resetDownloadState()
                    originalGame.selectedZoneInfo = null
                    checkIfExistGame(getDownloadGameMap(), originalGame) { existGame ->
                        AppLogger.d("GameUtilsLog-->onDelete-->existDownloadGame: $existGame")
                        if (existGame != null) {
                            //并检查是否下载依赖下载任务
                            if (existGame.downloadTaskId > 0L) {
                                // Only entries with a positive downloadTaskId have a download to
                                // close; others leave the list at once. The timer follows the same
                                // 200 ms, 3 s pattern as for installs.
                                FileDownloaderUtils.getInstance().closeDownload(
                                    true,
                                    existGame.downloadTaskId,
                                    1,
                                    FileDownloaderUtils.getInstance().downloadListener
                                )
                                //等待下载任务关闭后再从下载列表中删除
                                object : CountDownTimer(3000L, 200L) {
                                    override fun onTick(millisUntilFinished: Long) {
                                        val entity = FileDownloaderUtils.getInstance().getDownloadEntity(
                                            existGame.downloadTaskId,
                                            FileDownloaderUtils.getInstance().downloadListener
                                        )
                                        AppLogger.d("GameUtilsLog-->onDelete-->downloadEntity state: ${entity.state}")
                                        if (entity.state == 7) {
                                            removeFromDownloadList(existGame)
                                            updateGameInAllList(originalGame, "onDelete1")
                                            cancel()
                                        }
                                    }

                                    override fun onFinish() {
                                        removeFromDownloadList(existGame)
                                        updateGameInAllList(originalGame, "onDelete2")
                                    }
                                }.start()
                            } else removeFromDownloadList(existGame)
                        }
                        // These run whether or not a download entry was found, so the game leaves
                        // the installed map and the all-games entry is merged with the reset
                        // object.
                        updateInstallState(originalGame, false)
                        EventBus.getDefault().post(UnInstallGameItemEvent(originalGame))
                        AppLogger.d("GameUtilsLog-->onDelete-->updateGameToAllGameList: $originalGame")
                        updateGameInAllList(originalGame, "GameListTools3")
                    }
                }
            }) { name ->
            AppLogger.d("GameUtilsLog-->init-->queryPackagesPermission: $name")
            // The trailing callback, logged as a permission query with the given name, ends init
            // with false.
            next.invoke(false)
        }
    }

}
