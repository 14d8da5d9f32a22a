/*
 * Gets a game into the virtual space, either by importing the copy already installed on the device
 * or by downloading its package. Both paths start from a fetched download detail and a check for
 * the VIP popup. The import path shows ImportingPopup with timer-driven progress, installs the APK
 * through VirtualSpaceTool, copies OBB files, and then recomputes the game's status. The download
 * path checks the update and download flags, the third-party prompt and free space, then hands a
 * built URL to FileDownloaderUtils. popup, progressTimer, progress and tickCount are singleton
 * fields shared by every import, so one import's progress is shown at a time.
 */
package com.melbezo.mobile.acclerater.playerassistant.tools

import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.SpannableString
import android.view.Gravity

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.FileDownloaderUtils
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.tool.gametools.GameManager
import com.melbezo.mobile.acclerater.widget.ImportingPopup
import com.melbezo.mobile.acclerater.widget.PermissionHintRes

import app.event.RefreshGameItemEvent

import logging.AppLogger

import java.io.File
import java.math.BigDecimal
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.ThreadUtils
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.logException

object VirtualSpaceGameManager {

    /**
     * Only one popup is held; showImportingPopup dismisses any earlier one before it creates a new
     * one.
     */
    private var popup: ImportingPopup? = null
    /**
     * This is replaced on each startProgressTimer call, and finishImportProgress cancels it and
     * sets it to null.
     */
    private var progressTimer: Timer? = null
    /**
     * The shown percentage. The timer raises it until it reaches 95, and only a successful import
     * sets it to 100.
     */
    private var progress = 0
    /**
     * Counts timer ticks. Above 60 percent, progress rises only on even ticks; nothing here resets
     * the count between imports.
     */
    private var tickCount = 0

    /**
     * 触发下载
     */
    fun startDownload(game: GameListBean.Game) {
        // A user who is not logged in gets the login prompt, and no detail request is made.
        if (!UserManager.isLoggedIn()) {
            UserManager.promptLogin()
            return
        }
        // If the callback gets a null detail, the flow ends silently.
        AppServiceManager.fetchGameDownloadDetail(game) { downloadGame ->
            downloadGame?.let { onConfirmDownload(game, it) }
        }
    }

    /**
     * game is the list item; its downloadDetailModel decides the XAPK branches. downloadGame is
     * the fetched detail passed to the import and download steps.
     */
    private fun onConfirmDownload(game: GameListBean.Game, downloadGame: GameListBean.Game) {
        // Users who must see the VIP guide get it instead of any import or download.
        if (downloadGame.isNeedShowPopup()) {
            AdNavigator.showToolVipGuidePopup(
                PermissionHintRes(
                    com.melbezo.mobile.acclerater.R.string.subscribe_download_feature_12000,
                    com.melbezo.mobile.acclerater.R.string.download_feature_desc_12000,
                    com.melbezo.mobile.acclerater.R.drawable.preview_tool_vip_guide_download
                )
            )
            return
        }

        val virtualSpaceGameInfo = downloadGame.virtual_space_game_info
        // Here the package may be downloaded, so a dialog is shown. The early return below stops
        // the flow from falling through to the import-only path.
        if (virtualSpaceGameInfo != null && virtualSpaceGameInfo.local_is_download == 1) {  // 游戏包允许下载
            // An XAPK cannot be imported, so this dialog offers only the download button.
            if (game.downloadDetailModel?.isXapk()==true){
                CommonDialog.show(
                    CommonDialog(
                        SpannableString(AppServiceManager.getStringRes(com.melbezo.mobile.acclerater.R.string.space_inport_not_support_xapk_11100)),
                        rightText = AppServiceManager.getStringRes(com.melbezo.mobile.acclerater.R.string.space_download_11100),
                        contentTextSize = 14f,
                        showClose = true,
                        onRightClick = {
                            onDownloadClicked(downloadGame)
                        }
                    ),
                    "showAccMultiFailDialog",
                    activity = ActivityUtils.getTopActivity()
                )
            }else{
                AnalyticsTracker.trackFirebaseEvent("space_import_download_popup_show",
                    mapOf("client_type" to "25")
                )
                // The left button imports the installed copy; the right button goes through
                // fetchDownloadDetails to download.
                CommonDialog.show(
                    CommonDialog(
                        SpannableString(AppServiceManager.getStringRes(com.melbezo.mobile.acclerater.R.string.space_recommend_download_11100)),
                        subTitle = AppServiceManager.getStringRes(com.melbezo.mobile.acclerater.R.string.space_select_import_method_11100),
                        leftText = AppServiceManager.getStringRes(com.melbezo.mobile.acclerater.R.string.space_setting_11100),
                        rightText = AppServiceManager.getStringRes(com.melbezo.mobile.acclerater.R.string.space_download_11100),
                        showClose = true,
                        onLeftClick = {
                            AnalyticsTracker.trackFirebaseEvent("space_import_download_popup_settings",
                                mapOf("client_type" to "25")
                            )
                            importGame(downloadGame)
                        },
                        onRightClick = {
                            AnalyticsTracker.trackFirebaseEvent("space_import_download_popup_click",
                                mapOf("client_type" to "25")
                            )
                            onDownloadClicked(downloadGame)
                        },
                    ),
                    "showAccMultiFailDialog",
                    activity = ActivityUtils.getTopActivity()
                )
            }
            return
        }
        // This is reached only when downloading is not allowed. An XAPK can then neither be
        // imported nor downloaded, so a toast ends the flow.
        if (game.downloadDetailModel?.isXapk() == true) {
            ToastHelper.showTextToast(
                AppServiceManager.getStringRes(com.melbezo.mobile.acclerater.R.string.space_xapk_not_supported_game_11100)
            )
            return
        }
        AnalyticsTracker.trackFirebaseEvent("space_import_permission_popup_show",
            mapOf("client_type" to "25")
        )
        // The game is not downloadable and is not an XAPK, so the installed copy is imported
        // directly.
        importGame(downloadGame)
    }

    private fun onDownloadClicked(game: GameListBean.Game) {
        // The game's download detail is requested again here, so the download gates run on fresh
        // data.
        fetchDownloadDetails(game)

    }

    private fun importGame(game: GameListBean.Game) {

        PlayerAssistantTool.checkToDownloadSelvaNorZipFile(false, game, null, null)
        // The popup is created before the timer starts, so each tick has a popup to update.
        showImportingPopup()

        startProgressTimer()
        progress = 0
        //进度条更新 假装是正在导入
        startProgressTimer()
        // The steps run in order: the install finishes, then the OBB files are copied, then
        // cleanup runs one second later. On failure, progress keeps its last simulated value
        // instead of jumping to 100.
        importLocalGameFile(game) { success->
            prepareObbFiles(game) {
                if (success){
                    progress = 100
                }
                // The one-second delay keeps the final value on screen before the timer stops, the
                // status is recomputed and the popup closes.
                DeviceUtils.delay(1000L){
                    if (!success){
                        ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.space_install_failed_11100))
                    }
                    finishImportProgress()
                    refreshGameStatus(game)
                    dismissPopup()
                }
                //导入 打点一下
                AnalyticsTracker.trackFirebaseEvent("space_import_success",
                    mapOf("client_type" to "25")
                )
            }
        }

    }

    /**
     * app_name is used as an Android package name. The app installed on the device under that name
     * is the source copied into the virtual space.
     */
    private fun importLocalGameFile(dataBean: GameListBean.Game, next: (success: Boolean) -> Unit) {
        // The importing status is set before the lookup and is reset to 1 on the failure paths
        // below.
        dataBean.downloadStatus = 7 // 导入中


        val pm: PackageManager = App.context.packageManager
        try {
            // A null app_name is looked up as an empty string, so getPackageInfo throws and the
            // catch branch runs.
            val packageInfo = pm.getPackageInfo(dataBean.app_name ?: "", 0)
            if (packageInfo != null) {
                val sourceDir = packageInfo.applicationInfo!!.sourceDir
                val file = File(sourceDir)
                // A single APK is passed by its file path. With split APKs the parent directory is
                // passed, because the splits sit next to the base APK.
                val path: String? = if (packageInfo.splitNames == null) {
                    file.absolutePath
                } else {
                    file.parent
                }
                AppLogger.log("VirtualSpace importLocalGameFile 有 ${dataBean.app_name} sourcePath: ${path}")

                // The install runs asynchronously, and its result is forwarded to next. A failed
                // install resets the status and reports the failure first.
                VirtualSpaceTool.instance.installPackageAsync(packageInfo.packageName, path,true){ success ->
                    if (!success){
                        dataBean.downloadStatus = 1
                        AnalyticsTracker.reportClickEvent("space_failed_import")

                    }
                    next(success)
                }

                return
            } else {
                AppLogger.log("VirtualSpace importLocalGameFile 没有 ${dataBean.app_name}")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            dismissPopup()
            dataBean.downloadStatus = 1
            AnalyticsTracker.reportClickEvent("space_failed_import")

        }
    }

    private fun refreshGameStatus(game: GameListBean.Game) {
        // Whether the game can start depends only on whether the virtual space reports installed
        // app info for the package.
        val info = VirtualSpaceTool.instance.getInstalledAppInfo(game.app_name)
        if (info!=null){
            game.canStart = true
        }else{
            game.canStart = false
        }

        if (info!=null){
            // On API 28 and later the long version code is read; older releases fall back to the
            // int versionCode.
            val installedVersionCode = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
            // A missing game_version_code_int counts as 0. A result of 1 from compareVersions
            // marks the game as updatable with status 10; any other result, or a missing install,
            // gives status 1.
            if (GameManager.compareVersions(game.game_version, info.versionName, game.game_version_code_int ?: 0L, installedVersionCode) == 1){
                game.update = true
                game.downloadStatus = 10 //有更新显示更新
            }else{
                game.update = false
                game.downloadStatus = 1//否则显示已下载
            }
        }else {
            game.update = false
            game.downloadStatus = 1//否则显示已下载
        }

        // The stored download list is updated first, then the event asks list items showing this
        // game to redraw.
        GameStore.instance.updateGameInDownloadList(game)
        EventBus.getDefault().post(RefreshGameItemEvent(game, source = "SpaceImportToolRefreshGame"))
    }

    /**
     * 启动进度更新定时器
     */
    private fun startProgressTimer() {
        // Any earlier timer is cancelled so that two timers never raise progress at once.
        progressTimer?.cancel()
        progressTimer = Timer()
        // The task runs on the Timer's own thread. Each tick is posted to the UI thread, so
        // progress and the popup change only there.
        progressTimer?.schedule(object : TimerTask() {
            override fun run() {
                ThreadUtils.runOnUiThread {
                    tickCount++
                    if (progress >= 95) {
                        finishImportProgress()
                        return@runOnUiThread
                    }
                    // Starting from 0, progress gains 1 per second until it reaches 61 (61 ticks).
                    // After that it rises on even ticks only, so 61 to 95 takes about 68 more
                    // ticks, or roughly 129 seconds in total.
                    if (progress <= 60) {
                        progress++
                    } else if (tickCount % 2 == 0) {
                        progress++
                    }
                    popup?.updateProgress(progress)
                }
            }
        }, 0, 1000)
    }

    /**
     * 完成导入进度
     */
    private fun finishImportProgress() {
        // The popup gets the current value one last time, which is 100 after a successful import,
        // before the timer is cancelled.
        popup?.updateProgress(progress)
        progressTimer?.cancel()
        progressTimer = null
    }

    fun dismissPopup() {
        try {
            // Exceptions thrown by dismiss are printed and swallowed, so the import callbacks can
            // call this in any state.
            popup?.dismiss()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }



    /**
     * 检测用海外链接下载 弹窗看有没
     */
    private fun checkThirdPartyDownload(game: GameListBean.Game, showThirdDialog:Boolean, next: () -> Unit) {
        // When true, the check is skipped completely. Both callers in this object pass false.
        if (showThirdDialog){
            next.invoke()
            return
        }
        // Only a client config value of exactly "1" turns the third-party prompt on. A missing or
        // other value skips it.
        val thirdSwitch = AppServiceManager.getClientConfig(
            "THIRD_PARTY_DOWNLOAD_SWITCH"
        ) == "1"
        if (!thirdSwitch || game.isNotInstallGame()) {
            next.invoke()
            return
        }
        // The prompt appears only for games with downloadStatus 1. Any other status goes straight
        // on to next.
        if (game.downloadStatus != 1) {
            next.invoke()
            return
        }
        // next is passed as the dialog's download action, so this path continues the download only
        // through that dialog.
        AdNavigator.showThirdDownloadTips(
            ActivityUtils.getTopActivity(),
            game.en_name ?: "",
            game.app_name ?: "",
            game.downloadDetailModel?.game_version ?: "",
            game.downloadDetailModel?.game_file_size ?: "",
            game.game_icon ?: "",
            download = next
        )

    }


    fun showImportingPopup() {
        try {
            popup?.dismiss()
             // The popup is bound to whichever activity is on top when it is created, and it
             // cannot be closed by back press or an outside touch.
             popup = ImportingPopup(ActivityUtils.getTopActivity())
           popup?.apply {

               CommonDialog.show(
                   this,
                   dismissOnBackPressed = false,
                   dismissOnTouchOutside = false,
                   maskColor = Color.parseColor("#FF272B37"),
               )
           }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This runs the download gates in order: the VIP popup, the update or download support flag,
     * the third-party prompt, free space, and finally startDownloading.
     */
    fun fetchDownloadDetails(game: GameListBean.Game) {
        AppServiceManager.fetchGameDownloadDetail(game) { detail: GameListBean.Game? ->
            val it = detail ?: return@fetchGameDownloadDetail
            AppLogger.log("GameActionBtnLog-->getDownloadDetails--after->mGame: ${game.toString()}--->it: $it")
            //非会员显示会员购买弹窗
            if (it.isNeedShowPopup()) {
                AdNavigator.showToolVipGuidePopup(
                    PermissionHintRes(
                        com.melbezo.mobile.acclerater.R.string.subscribe_download_feature_12000,
                        com.melbezo.mobile.acclerater.R.string.download_feature_desc_12000,
                        com.melbezo.mobile.acclerater.R.drawable.preview_tool_vip_guide_download
                    )
                )
                return@fetchGameDownloadDetail
            }
            // Updates check game_update_status, and fresh downloads check game_download_status; a
            // value of 0 blocks with a centred toast. A null downloadDetailModel makes the
            // comparison false, so it passes.
            if (game.update) {
                val update_not_support = it.downloadDetailModel?.game_update_status == 0
                if (update_not_support) {
                    ToastHelper.showTextToast(
                        AppServiceManager.getStringRes(com.melbezo.mobile.acclerater.R.string.not_support_update),
                        Gravity.CENTER
                    )
                    return@fetchGameDownloadDetail
                }
            }
            if (!game.update) {
                val download_not_support =
                    it.downloadDetailModel?.game_download_status == 0
                if (download_not_support) {
                    ToastHelper.showTextToast(
                        AppServiceManager.getStringRes(com.melbezo.mobile.acclerater.R.string.not_support_download),
                        Gravity.CENTER
                    )
                    return@fetchGameDownloadDetail
                }
            }
            checkThirdPartyDownload(game, false) {
                if (hasEnoughSpaceFrom(game)) {
                    startDownloading(game)
                    // This runs only after startDownloading returns, whatever that method did.
                    PlayerAssistantTool.checkToDownloadSelvaNorZipFile(false, game, null, null)
                }
            }
        }
    }

    /**
     * 开启下载
     */
    private fun startDownloading(game: GameListBean.Game) {
        AppLogger.log("GameActionBtnLog-->startDownloading:${game}")
        val decryptedDownloadAddress = game.downloadDetailModel?.decodeDownloadAddress
        AppLogger.log("GameActionBtnLog-->startDownloading-->decryptedDownloadAddress: $decryptedDownloadAddress")
        // Without a decoded address, the method returns with no toast and the status unchanged.
        if (decryptedDownloadAddress == null) {
            return
        }

        val savePath = AppServiceManager.getDownloadFilePath(game);
        if (savePath.isNullOrEmpty()) {
            ToastHelper.showTextToast(
                AppServiceManager.getStringRes(com.melbezo.mobile.acclerater.R.string.save_path_not_exist)
            )
            return
        }
        // Without a network connection only a toast is shown, and the game keeps its current
        // status.
        if (!NetworkUtils.isConnected())ToastHelper.showTextToast(
            AppServiceManager.getStringRes(com.melbezo.mobile.acclerater.R.string.hint_req_not_net)
        )
        else {
            // The waiting status is saved and broadcast before the existing-file check, so the
            // item shows it even when the file is reused.
            game.downloadStatus = 2 // 等待下载
            GameStore.instance.updateGameInDownloadList(game)
            EventBus.getDefault().post(RefreshGameItemEvent(game, source = "VirtualSpaceToolDownloadWaiting"))

            // 判断文件是否已经下载过,下载过直接安装.
            if (FileUtils.isFileExists(savePath)) {
                // An existing file at the save path counts as a finished download, so the install
                // starts without fetching the package again.
                game.downloadStatus = 5 // 待安装
                game.downloadProgress = 100
                GameStore.instance.updateGameInDownloadList(game)
                EventBus.getDefault().post(RefreshGameItemEvent(game, source = "VirtualSpaceToolExistsApk"))
                GameStore.instance.startInstall(game)
            } else {
                // Virtual-space mini games get isVs=1 added through Uri.Builder. gameId is then
                // added as a string: "?gameId=42" for an address with no query, or "&gameId=42"
                // when a "?" is already present.
                val url = if (game.is_virtual_game) {
                    //虚拟空间分出来的小游戏，拼接isVs参数
                    val uri = Uri.parse(game.downloadDetailModel!!.decodeDownloadAddress!!)
                    val uriBuilder = uri.buildUpon()
                    uriBuilder.appendQueryParameter("isVs", "1")
                    uriBuilder.build().toString()
                } else {
                    game.downloadDetailModel!!.decodeDownloadAddress!!
                }
                val downloadUrl= StringBuilder().apply {
                    append(
                        url.run {
                            if (contains("?")) "$url&gameId=${game.game_id}" else "$url?gameId=${game.game_id}"
                        }
                    )
                }
                // The task's callbacks find the game by its task id among all games, so it is
                // there before the task starts (a space library game is not there yet).
                GameStore.instance.addToAllGameListIfAbsent(game)
                // The first argument is the update flag. The returned task id is stored on the
                // game so that pause and resume can find the task.
                val taskId = FileDownloaderUtils.getInstance().startDownloading(game.update, downloadUrl.toString(), savePath, 1, FileDownloaderUtils.getInstance().downloadListener)
                game.downloadTaskId = taskId
                AppLogger.log("GameActionBtnLog-->startDownloading-->downloadTaskId:${game.downloadTaskId}")

                // Only a positive task id counts as started. Only then is the game added to the
                // download list and the VPN guide shown; anything else gives the
                // download-exception toast.
                if (taskId > 0L){
                    GameStore.instance.addGameToDownloadList(game)

                    val currentActivity = ActivityUtils.getTopActivity()
                    AdNavigator.showVpnValueGuide(currentActivity)
                }else{
                    ToastHelper.showTextToast(AppServiceManager.getStringRes(com.melbezo.mobile.acclerater.R.string.download_exception))
                }
            }
        }
    }
    fun pauseDownload(game: GameListBean.Game) {
        // A game without a positive task id has no task to pause, so the call does nothing.
        if (game.downloadTaskId > 0L) {
            FileDownloaderUtils.getInstance().pauseDownload(game.downloadTaskId, 1, FileDownloaderUtils.getInstance().downloadListener)
        }
    }

    /**
     * 恢复下载
     */
    fun resumeDownload(game: GameListBean.Game) {
        // With a task id, resuming rechecks free space and the third-party prompt before the task
        // resumes. With no task id, the game's download state is reset and it leaves the download
        // list.
        if (game.downloadTaskId > 0L) {
            if (!hasEnoughSpaceFrom(game)) {
                return
            }
            checkThirdPartyDownload(game,false) {
                FileDownloaderUtils.getInstance().resumeDownload(false, game.downloadTaskId, 1, FileDownloaderUtils.getInstance().downloadListener)
            }
        } else {
            game.resetDownloadState()
            GameStore.instance.removeFromDownloadList(game)
            EventBus.getDefault().post(RefreshGameItemEvent(game, source = "resumeDownload downloadTaskId == 0"))
        }
    }

    /**
     * Returns true whenever the size cannot be turned into a positive byte count. A null or empty
     * size, a parse error, or a unit other than GB, MB or KB all leave length at 0.
     */
    private fun hasEnoughSpaceFrom(game: GameListBean.Game): Boolean {
        var length = 0L
        val str: String
        try {
            val strDetail = game.downloadDetailModel?.game_file_size
            if (strDetail == null || strDetail.isEmpty()) {
                return true
            }
            // Spaces are removed, then the unit suffix is matched. For example, "1.5 GB" becomes
            // "1.5GB", and 1.5 × 1024³ gives 1610612736 bytes.
            str = strDetail.replace(" ".toRegex(), "")
            // The units are binary. For example, "500MB" gives 500 × 1048576 = 524288000 bytes,
            // and "200KB" gives 204800 bytes.
            if (str.contains("GB".toRegex())) {
                length = BigDecimal(str.replace("GB".toRegex(), "")).multiply(BigDecimal.valueOf(1024L * 1024L * 1024L)).toLong()
            } else if (str.contains("MB".toRegex())) {
                length = BigDecimal(str.replace("MB".toRegex(), "")).multiply(BigDecimal.valueOf(1024L * 1024L)).toLong()
            } else if (str.contains("KB".toRegex())) {
                length = BigDecimal(str.replace("KB".toRegex(), "")).multiply(BigDecimal.valueOf(1024L)).toLong()
            }
        } catch (e: Exception) {
            e.logException()
        }

        // Only a known, positive size can fail the check. The no-space dialog then gets the raw
        // size string and the update flag.
        if (length > 0 && AppServiceManager.isLowStorage(length)) {
            AdNavigator.showNoEnoughSpaceDialog(game.update, game.downloadDetailModel?.game_file_size)
            return false
        }
        return true
    }


    /**
     * Copies the game's OBB files from shared storage into the virtual space's OBB path for the
     * package. Every branch, including the copy's success and failure, calls next.
     */
    private fun prepareObbFiles(dataBean: GameListBean.Game, next:(()->Unit)?) {
        val file = File(Environment.getExternalStorageDirectory().path + "/Android/obb/" + dataBean.app_name)
        // listFiles returns null when the path does not exist or is not a directory. isNullOrEmpty
        // covers that as well as an empty folder.
        val files = file.listFiles()

        if (file.exists() && file.isDirectory) {
            if (files.isNullOrEmpty()) {
                next?.invoke()
                return
            }
            // The copy runs on an IO thread, so large OBB files do not block the caller.
            ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<Boolean>() {
                override fun doInBackground(): Boolean {
                    files.forEach {
                        val obbPath = VirtualSpaceTool.instance.getPackageObbPath(dataBean.app_name ?: "") + "/" + it.name
                        val file = File(obbPath)
                        // Kotlin's copyTo without overwrite throws if the target exists, so an old
                        // copy is deleted first. When no copy exists, the parent folders are
                        // created instead.
                        if (file.exists()) {
                            file.delete()
                        } else {
                            file.parentFile?.mkdirs()
                        }
                        it.copyTo(file)
                    }
                    return true
                }

                override fun onSuccess(result: Boolean?) {
                    // next runs on completion; a copy failure inside doInBackground reaches
                    // onFail, which calls next too.
                    next?.invoke()
                }

                override fun onFail(t: Throwable?) {
                    // The failure reaches next the same way as success, so the import's completion
                    // steps still run; the copy's outcome is not passed on.
                    super.onFail(t)
                    next?.invoke()
                }
            })
        } else {
            next?.invoke()

        }
    }
}
