/*
 * Shows a game's download state as a styled button or a progress bar, and turns taps into the
 * matching download action. A caller first runs bindGame. It picks whether this view or the
 * sibling action view is visible, stores the list type in downloadType and paints the state. Taps
 * then go through onDownloadClick, which checks login and a first-run scan flag before
 * handleGameStatus dispatches on downloadStatus. A new download then passes detail checks, the
 * optional third-party tips dialog, a storage check and permission prompts, in that order, before
 * startDownloading hands the URL to FileDownloaderUtils and writes the returned task id back onto
 * the game for later pause and resume.
 */
package com.melbezo.mobile.acclerater.widget

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.arialyy.aria.core.Aria
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.EventTimer
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.FileDownloaderUtils
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.gametools.GameManager
import com.melbezo.mobile.acclerater.tool.logException
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.v.MainActivity
import com.tencent.mmkv.MMKV
import app.event.TabSwitchEvent
import org.greenrobot.eventbus.EventBus
import app.ui.binding.GameDownloadBtnBinding
import logging.AppLogger
import java.math.BigDecimal
import com.blankj.utilcode.util.ColorUtils

class GameDownloadBtn @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with no parent and attached in init. Because init reads it, the lazy delegate
     * resolves during construction rather than on a later first use.
     */
    private val mBinding by lazy { GameDownloadBtnBinding.inflate(LayoutInflater.from(context)) }

    init {
        addView(mBinding.root)
    }

    /**
     * Holds the last type passed to bindGame. updateButtonState reads it and changes
     * gameDownloadIcon only when it is 3.
     */
    private var downloadType = 0
    /**
     * Rank sent with search-result click analytics. reportClick sends it only for type 2, so it
     * should be set before the user can tap.
     */
    var rank = 0

    /**
     * When the MMKV flag continuousNotDownloadShowAcc is true, this hides the button and shows the
     * sibling action view instead. With the flag false, which is also the default when it is
     * unset, bindGame's visibility choice stays as it was.
     */
    private fun updateContinuousAccLayout(game: GameListBean.Game,gameActionBtn: View?){
        MMKV.defaultMMKV().decodeBool("continuousNotDownloadShowAcc", false).let {
            if (it){
                gameActionBtn?.setVisibleOrGone(true)
                this.setVisibleOrGone(false)
            }
        }
    }

    /**
     * Runs next only after the needed permissions are granted; crossinline is required because
     * next is called from inside the permission callbacks. On Android 13 (TIRAMISU) and above it
     * goes straight to the install-permission check; below that, write-storage permission must be
     * granted first. If globalModel holds no current activity, next is never called and no message
     * is shown.
     */
    private inline fun requestStoragePermission(
        isInstallXapk: Boolean,
        crossinline next: () -> Unit
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.instance.globalModel.mCurrentActivity?.let { activity ->
                AppServiceManager.checkInstallPermission(isInstallXapk, activity) { allow ->
                    if (allow) {
                        next()
                    }
                }
            }
        } else {
            // A denied storage permission shows a toast and stops here, so the install-permission
            // prompt is never reached.
            AppServiceManager.checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (!it) {
                    ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.please_allow_write_permission))
                    return@checkPermissions
                }
                App.instance.globalModel.mCurrentActivity?.let { activity ->
                    AppServiceManager.checkInstallPermission(isInstallXapk, activity) { allow ->
                        if (allow) {
                            next()
                        }
                    }
                }
            }
        }
    }
    /**
     * Decides whether the third-party tips dialog must be confirmed before next runs. It is shown
     * only when showThirdDialog is false, the client config switch equals "1", isNotInstallGame()
     * is false and downloadStatus is 1; every other combination calls next at once. Example: a
     * paused game with status 4 and the switch on reaches the final else and continues with no
     * dialog.
     */
    private inline fun dispatchDownloadCheck(
        game: GameListBean.Game,
        showThirdDialog: Boolean,
        crossinline next: () -> Unit
    ) {
        if (showThirdDialog) {
            next()
            return
        }
        // The config value is compared as a string, so any value other than exactly "1", including
        // a missing one, skips the dialog.
        if (AppServiceManager.getClientConfig("THIRD_PARTY_DOWNLOAD_SWITCH") == "1") {
            if (game.isNotInstallGame()) {
                next()
                return
            }
            if (game.downloadStatus == 1) {
                // next runs only from the dialog's callback, so the download starts only if that
                // callback fires. Null fields are passed as empty strings.
                AdNavigator.showThirdDownloadTips(
                    ActivityUtils.getTopActivity(),
                    game.en_name ?: "",
                    game.app_name ?: "",
                    game.downloadDetailModel?.game_version ?: "",
                    game.downloadDetailModel?.game_file_size ?: "",
                    game.game_icon ?: "",
                ) {
                    next()
                }
            } else {
                next()
            }
        } else {
            next()
        }
    }
    /**
     * Validates a fresh download or update, then starts it. With showThirdDialog true, the game's
     * already-held downloadDetailModel is checked. With false, the details are fetched first and
     * the fetched result's flags are checked. Both branches end in the same chain: third-party
     * check, storage check, permissions, startDownloading.
     */
    private fun handleDownloadClick(game: GameListBean.Game, showThirdDialog: Boolean) {
        if (showThirdDialog) {
            AppLogger.log("GameActionBtnLog-->getDownloadDetails--after->mGame: "+game+"--->it: "+game.downloadDetailModel)

            // A null downloadDetailModel makes these comparisons false, so missing details do not
            // block the download at this step.
            if (game.update && game.downloadDetailModel?.game_update_status==0) {
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.not_support_update), Gravity.CENTER)
                return
            }
            if (!game.update && game.downloadDetailModel?.game_download_status==0) {
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.not_support_download), Gravity.CENTER)
                AnalyticsTracker.reportClickEvent("libraries_not_instal_click")
                return
            }

            // showThirdDialog is true in this branch, so dispatchDownloadCheck calls its block at
            // once and no tips dialog appears on this path.
            dispatchDownloadCheck(game, showThirdDialog) {
                // A false result from checkStorageSpace has already shown the no-space dialog, so
                // nothing more is done here.
                if (checkStorageSpace(game)){
                    requestStoragePermission(
                        game.downloadDetailModel?.isXapk() == true
                    ) {
                        startDownloading(game)
                    }
                }
            }
        } else {
            // Everything below runs inside the fetch callback, so each return@ label ends only
            // that callback, not handleDownloadClick.
            AppServiceManager.fetchGameDownloadDetail(game) {
                AppLogger.log("GameActionBtnLog-->getDownloadDetails--after->mGame: "+game+"--->it: "+it)

                // When the fetched result asks for the popup, the subscription guide is shown and
                // no download starts.
                if (it?.isNeedShowPopup() == true){
                    AdNavigator.showToolVipGuidePopup(
                        PermissionHintRes(
                            R.string.subscribe_download_feature_12000,
                            R.string.download_feature_desc_12000,
                            R.drawable.preview_tool_vip_guide_download
                        )
                    )
                    return@fetchGameDownloadDetail
                }
                // game.update decides which flag of the fetched result is checked. A value of 0
                // refuses that action with a centred toast, and for fresh downloads it also sends
                // a click event.
                if (game.update && it?.downloadDetailModel?.game_update_status==0) {
                    ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.not_support_update), Gravity.CENTER)
                    return@fetchGameDownloadDetail
                }
                if (!game.update && it?.downloadDetailModel?.game_download_status==0) {
                    ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.not_support_download), Gravity.CENTER)
                    AnalyticsTracker.reportClickEvent("libraries_not_instal_click")
                    return@fetchGameDownloadDetail
                }

                // Passing false lets the tips dialog appear here when the config switch is on and
                // the game's status is 1.
                dispatchDownloadCheck(game, false) {
                    if (checkStorageSpace(game)){
                        requestStoragePermission(
                            game.downloadDetailModel?.isXapk() == true
                        ) {
                            startDownloading(game)
                        }
                    }
                }
            }
        }

    }

    /**
     * Converts the readable game_file_size into bytes and shows the no-space dialog when
     * AppServiceManager reports low storage for that amount. Spaces are removed and the unit is
     * matched case-sensitively, in the order GB, MB, KB, using multiples of 1024. Example: "1.5
     * GB" becomes "1.5GB", then 1.5 × 1073741824 = 1610612736 bytes. A missing size, a unit such
     * as "gb", or text BigDecimal cannot parse gives 0, and 0 skips the check, so the method
     * returns true.
     */
    private fun checkStorageSpace(game: GameListBean.Game): Boolean {
        val needSpaceBytes = try {
            game.downloadDetailModel?.game_file_size?.let { sizeStr ->
                val noSpaceSize = sizeStr.replace(" ", "")
                when {
                    "GB".toRegex().containsMatchIn(noSpaceSize) -> {
                        // toLong drops any fraction of a byte left after the multiplication.
                        BigDecimal(noSpaceSize.replace("GB", "")).multiply(BigDecimal.valueOf(1024L * 1024 * 1024)).toLong()
                    }

                    "MB".toRegex().containsMatchIn(noSpaceSize) -> {
                        BigDecimal(noSpaceSize.replace("MB", "")).multiply(BigDecimal.valueOf(1024L * 1024)).toLong()
                    }

                    "KB".toRegex().containsMatchIn(noSpaceSize) -> {
                        BigDecimal(noSpaceSize.replace("KB", "")).multiply(BigDecimal.valueOf(1024L)).toLong()
                    }

                    else -> {
                        0L
                    }
                }
            } ?: 0L
        } catch (e: Exception) {
            // A malformed size is logged instead of thrown, so a bad value never blocks the
            // download.
            e.logException()
            0L
        }
        if (needSpaceBytes > 0 && AppServiceManager.isLowStorage(needSpaceBytes)) {
            AdNavigator.showNoEnoughSpaceDialog(
                game.update,
                game.downloadDetailModel?.game_file_size
            )
            // Every caller treats false as "stop"; the dialog is the only feedback the user gets.
            return false
        }
        return true
    }

    /**
     * Pauses the stored task only when downloadTaskId is positive; a game with no stored id is
     * left as it is.
     */
    private fun pauseDownloadTask(game: GameListBean.Game){
        if (game.downloadTaskId > 0) {
            FileDownloaderUtils.getInstance().pauseDownload(
                game.downloadTaskId,
                1,
                FileDownloaderUtils.getInstance().downloadListener
            )
        }
    }
    /**
     * Resumes the stored task only if it has a positive id and enough storage. The dispatch step
     * shows its dialog only for status 1, and handleGameStatus reaches this method for status 4,
     * so the resume runs without a dialog.
     */
    private fun resumeDownloadIfStorageOk(game: GameListBean.Game){
        if (game.downloadTaskId > 0 && checkStorageSpace(game)) {
            dispatchDownloadCheck(game, false) {
                FileDownloaderUtils.getInstance().resumeDownload(
                    false,
                    game.downloadTaskId,
                    1,
                    FileDownloaderUtils.getInstance().downloadListener
                )
            }

        }
    }

    /**
     * Paints the button for the current downloadStatus. Idle states show normalBtnLyt with a
     * label, and statuses 3 and 4 show the progress view. A status with no branch leaves the
     * previous look in place, which matters when the view is rebound to another game.
     * gameDownloadIcon changes only when downloadType is 3, and becomes visible only for status 0
     * and for status 1 without an update.
     */
    private fun updateButtonState(game: GameListBean.Game, gameActionBtn: View?) {
        when (game.downloadStatus) {
            // Statuses 0 and 9 use the same not-installed label with a filled, outlined style.
            0 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)
                mBinding.normalBtnTv.text =
                    AppServiceManager.getStringRes(R.string.btn_not_install)
                mBinding.normalBtnTv.setTextColor(ColorUtils.getColor(R.color.colorAEB4F5))
                ViewStyleHelper.setShapeBackground(
                    context,
                    mBinding.normalBtnLyt,
                    colorFill = ColorUtils.getColor(R.color.color4650F0_30),
                    radiusCorner = 30f,
                    strokeWidth = 1,
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)
                )

                if (downloadType==3){
                    mBinding.gameDownloadIcon.setVisibleOrGone(true)
                }


            }

            1 -> {//未开始下载
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)
                mBinding.normalBtnTv.text =
                    AppServiceManager.getStringRes(R.string.btn_download)
                mBinding.normalBtnTv.setTextColor(ColorUtils.getColor(R.color.white))
                ViewStyleHelper.setShapeBackground(
                    context,
                    mBinding.normalBtnLyt,
                    radiusCorner = 30f,
                    orientationGradient = 6,
                    colorStart = ColorUtils.getColor(R.color.main_color),
                    colorCenter = Color.parseColor("#FF4E63F1"),
                    colorEnd = Color.parseColor("#FF6290F5")
                )
                if (downloadType==3){
                    mBinding.gameDownloadIcon.setVisibleOrGone(true)
                }

                // Overrides the status-1 settings just applied. For updates the label becomes the
                // update text, and the icon shown above for type 3 is hidden again.
                if (game.update) {
                    mBinding.download.setVisibleOrGone(false)
                    mBinding.normalBtnLyt.setVisibleOrGone(true)
                    mBinding.normalBtnTv.text =
                        AppServiceManager.getStringRes(R.string.btn_update)
                    mBinding.normalBtnTv.setTextColor(ColorUtils.getColor(R.color.white))
                    ViewStyleHelper.setShapeBackground(
                        context,
                        mBinding.normalBtnLyt,
                        radiusCorner = 30f,
                        orientationGradient = 6,
                        colorStart = ColorUtils.getColor(R.color.main_color),
                        colorCenter = Color.parseColor("#FF4E63F1"),
                        colorEnd = Color.parseColor("#FF6290F5")
                    )
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
                }
            }

            // Shows the percentage on the progress view. For example, downloadProgress 42 gives
            // progress 42f and the text "42%", with the light animation running.
            3 -> {//下载中
                mBinding.download.setVisibleOrGone(true)
                mBinding.normalBtnLyt.setVisibleOrGone(false)
                mBinding.downloadProgressBtn.setProgress(game.downloadProgress.toFloat())
                mBinding.downloadProgressBtn.setMyText("${game.downloadProgress}%")
                mBinding.downloadProgressBtn.setEnableLight(true)
                mBinding.downloadProgressBtn.startLightAnim()
                if (downloadType==3){
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
                }
            }

            // Both the progress bar and the continue label are visible. The light animation is
            // stopped and its length set to 0, so the bar stays still at the current progress.
            4 -> {//下载暂停
                mBinding.download.setVisibleOrGone(true)
                mBinding.normalBtnLyt.setVisibleOrGone(true)
                mBinding.downloadProgressBtn.setProgress(game.downloadProgress.toFloat())
                mBinding.downloadProgressBtn.setMyText("")
                mBinding.downloadProgressBtn.setEnableLight(false)
                mBinding.downloadProgressBtn.stopLightAnim()
                mBinding.downloadProgressBtn.setLightLength(0f)
                mBinding.normalBtnTv.text =
                    AppServiceManager.getStringRes(R.string.btn_continue)
                mBinding.normalBtnTv.setTextColor(ColorUtils.getColor(R.color.color757FF5))
                ViewStyleHelper.setShapeBackground(
                    context,
                    mBinding.normalBtnLyt,
                    radiusCorner = 30f,
                    strokeWidth = 1,
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)
                )
                if (downloadType==3){
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
                }
            }

            5 -> {//等待安装
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)
                mBinding.normalBtnTv.text =
                    AppServiceManager.getStringRes(R.string.btn_install)
                mBinding.normalBtnTv.setTextColor(ColorUtils.getColor(R.color.colorAEB4F5))
                ViewStyleHelper.setShapeBackground(
                    context,
                    mBinding.normalBtnLyt,
                    colorFill = ColorUtils.getColor(R.color.color4650F0_30),
                    radiusCorner = 30f,
                    strokeWidth = 1,
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)
                )
                if (downloadType==3){
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
                }

            }

            // Uses the continue label like status 4, but resets progress to 0 and keeps the
            // progress view hidden.
            6 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)
                mBinding.downloadProgressBtn.setProgress(0f)
                mBinding.downloadProgressBtn.setMyText("")
                mBinding.normalBtnTv.text =
                    AppServiceManager.getStringRes(R.string.btn_continue)
                mBinding.normalBtnTv.setTextColor(ColorUtils.getColor(R.color.color757FF5))
                ViewStyleHelper.setShapeBackground(
                    context,
                    mBinding.normalBtnLyt,
                    radiusCorner = 30f,
                    strokeWidth = 1,
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)
                )
                if (downloadType==3) {
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
                }
            }

            8 -> {//解压中
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)
                mBinding.normalBtnTv.text =
                    AppServiceManager.getStringRes(R.string.btn_unzipping)
                mBinding.normalBtnTv.setTextColor(ColorUtils.getColor(R.color.color757FF5))
                ViewStyleHelper.setShapeBackground(
                    context,
                    mBinding.normalBtnLyt,
                    radiusCorner = 30f,
                    strokeWidth = 1,
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)
                )
                if (downloadType==3) {
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
                }
            }

            7 -> {//安装中
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)
                mBinding.normalBtnTv.text =
                    AppServiceManager.getStringRes(R.string.btn_installing)
                mBinding.normalBtnTv.setTextColor(ColorUtils.getColor(R.color.color757FF5))
                ViewStyleHelper.setShapeBackground(
                    context,
                    mBinding.normalBtnLyt,
                    radiusCorner = 30f,
                    strokeWidth = 1,
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)
                )
                if (downloadType==3){
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
                }
            }

            // Statuses 2 and 14 share the waiting label.
            2, 14 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)
                mBinding.normalBtnTv.text =
                    AppServiceManager.getStringRes(R.string.btn_waiting)
                mBinding.normalBtnTv.setTextColor(ColorUtils.getColor(R.color.color757FF5))
                ViewStyleHelper.setShapeBackground(
                    context,
                    mBinding.normalBtnLyt,
                    radiusCorner = 30f,
                    strokeWidth = 1,
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)
                )
                if (downloadType==3){
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
                }
            }

            9 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)
                mBinding.normalBtnTv.text =
                    AppServiceManager.getStringRes(R.string.btn_not_install)
                mBinding.normalBtnTv.setTextColor(ColorUtils.getColor(R.color.colorAEB4F5))
                ViewStyleHelper.setShapeBackground(
                    context,
                    mBinding.normalBtnLyt,
                    colorFill = ColorUtils.getColor(R.color.color4650F0_30),
                    radiusCorner = 30f,
                    strokeWidth = 1,
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)
                )
                if (downloadType==3){
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
                }
            }

            // Uses the same gradient style as status 1, with the update label.
            10 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)
                mBinding.normalBtnTv.text =
                    AppServiceManager.getStringRes(R.string.btn_update)
                mBinding.normalBtnTv.setTextColor(ColorUtils.getColor(R.color.white))
                ViewStyleHelper.setShapeBackground(
                    context,
                    mBinding.normalBtnLyt,
                    radiusCorner = 30f,
                    orientationGradient = 6,
                    colorStart = ColorUtils.getColor(R.color.main_color),
                    colorCenter = Color.parseColor("#FF4E63F1"),
                    colorEnd = Color.parseColor("#FF6290F5")
                )
                if (downloadType==3){
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
                }
            }
        }
    }

    /**
     * Starts the transfer. If decodeDownloadAddress is null, nothing happens and no message is
     * shown; an empty save path or no network ends with a toast. The returns inside let leave the
     * whole method, because let is inline.
     */
    private fun startDownloading(game: GameListBean.Game) {
        AppLogger.log("GameActionBtnLog-->startDownloading:"+game)
        val decryptedDownloadAddress = game.downloadDetailModel?.decodeDownloadAddress
        AppLogger.log("GameActionBtnLog-->startDownloading-->decryptedDownloadAddress: "+decryptedDownloadAddress)
        decryptedDownloadAddress?.let { downloadAddress ->
            val savePath = AppServiceManager.getDownloadFilePath(game)
            if (savePath.isNullOrEmpty()) {
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.save_path_not_exist))
                return
            }
            if (!NetworkUtils.isConnected()) {
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.hint_req_not_net))
                return
            }
            // Adds the game id as a query parameter and picks the separator by whether a query
            // already exists. With game_id 42, "a/b.apk" becomes "a/b.apk?gameId=42" and
            // "a/b.apk?k=v" becomes "a/b.apk?k=v&gameId=42".
            val finalUrl = if (downloadAddress.contains("?")) {
                // URL 已经包含问号，直接追加 gameId
                "$downloadAddress&gameId=${game.game_id}"
            } else {
                // URL 没有问号，添加问号和 gameId
                "$downloadAddress?gameId=${game.game_id}"
            }
            // The trace is keyed by game_id, so the failure branch below can cancel exactly this
            // trace.
            EventTimer.startTrace(
                "performance_game_download_time",
                mapOf("apkSize" to (game.downloadDetailModel?.game_file_size ?: ""), "gameName" to (game.cn_name ?: "")),
                true,
                uniqueId = game.game_id.toString()
            )
            // The returned id is stored on the game, where pauseDownloadTask and
            // resumeDownloadIfStorageOk read it. A value of 0 or less is treated as failure.
            game.downloadTaskId = FileDownloaderUtils.getInstance().startDownloading(
                game.update,
                finalUrl,
                savePath,
                1,
                FileDownloaderUtils.getInstance().downloadListener
            )
            AppLogger.log("GameActionBtnLog-->startDownloading-->downloadTaskId:"+game.downloadTaskId)
            if (game.downloadTaskId > 0) {
                AdNavigator.showVpnValueGuide(ActivityUtils.getTopActivity())
                // The game joins GameStore's download list only after a positive task id.
                GameStore.instance.addGameToDownloadList(game)

            } else {
                EventTimer.cancelTrace(
                    "performance_game_download_time",
                    uniqueId = game.game_id.toString()
                )
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.download_exception))
                // Goes through all Aria tasks and cancels, with the removal flag true, each one
                // whose filePath matches this save path.
                Aria.download(FileDownloaderUtils.getInstance().downloadListener).taskList
                    .forEach {
                        if (it.filePath == savePath) {
                            AppLogger.log("GameActionBtnLog-->startDownloading-->ariaDownloadTaskId:"+it.id)
                            //取消并删除下载缓存
                            Aria.download(FileDownloaderUtils.getInstance().downloadListener)
                                .load(it.id)
                                .ignoreCheckPermissions().cancel(true)
                        }
                    }
            }
        }
    }

    /**
     * Only type 2 sends an event, with rank and a fixed 1; other types report nothing.
     */
    private fun reportClick(type: Int, gameId: Int?) {
        when (type) {
            2 -> {
                AnalyticsTracker.reportSearchResultClick(gameId, rank, 1)
            }
        }
    }

    /**
     * Routes a tap by downloadStatus. 3 pauses, 4 resumes, 5 installs after a storage check, 1 and
     * 6 start a download, and 9 only shows the not-supported toast; any other status does nothing.
     * fromUpdate picks which performance trace name is started, and that trace starts even if
     * later checks stop the download.
     */
    fun handleGameStatus(game: GameListBean.Game, showThirdDialog: Boolean, fromUpdate: Boolean) {
        when (game.downloadStatus) {
            3 -> {
                pauseDownloadTask(game)
            }
            4 -> {
                resumeDownloadIfStorageOk(game)
            }
            5 -> {
                if (checkStorageSpace(game)){
                    GameStore.instance.startInstall(game)
                }
            }
            1, 6 -> {
                if (fromUpdate)
                    PerformanceTracer.startTrace("performance_upgrade_time")
                else
                    PerformanceTracer.startTrace("performance_download_time")
                handleDownloadClick(game, showThirdDialog)
            }
            9->{
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.not_support_download), Gravity.CENTER)
                AnalyticsTracker.reportClickEvent("libraries_not_instal_click")
            }
        }
    }

    /**
     * Entry point for a tap. Analytics for statuses 1, 5 and 4 are sent before the login check, so
     * they are reported even for users who are then sent to log in. showThirdDialog defaults to
     * true, which uses the already-loaded details; bindGame passes false so they are fetched.
     */
    fun onDownloadClick(game: GameListBean.Game?, showThirdDialog: Boolean = true,fromUpdate: Boolean = false) {
        game ?: return

        AppLogger.log("GameActionBtnLog-->onClick-->game: "+game.game_id +" " +game.cn_name+ "   "+ game.downloadStatus+" "+game.canStart)

        if (game.downloadStatus== 1) {
            AnalyticsTracker.reportClickEvent("game_download_click")
        } else if (game.downloadStatus== 5) {
            AnalyticsTracker.reportClickEvent("game_install_click")
        } else if (game.downloadStatus== 4) {
            AnalyticsTracker.reportClickEvent("game_continue_click")
        }

        if (!UserManager.isLoggedIn()) {
            UserManager.promptLogin()
            return
        }

        // On the channel this DeviceUtils check reports, a tap opens MainActivity and posts a
        // switch to the ACC tab instead of acting on the game, until KeyAutoScanClick is stored as
        // true.
        if (!MMKV.defaultMMKV().decodeBool("KeyAutoScanClick", false) && DeviceUtils.isTranssionChannel()) {
            ActivityUtils.startActivity(MainActivity::class.java)
            EventBus.getDefault().post(TabSwitchEvent(BottomNavigation.TabFlag.ACC))
        } else {
            handleGameStatus(game, showThirdDialog, fromUpdate)
        }


    }


    /**
     * Binds one game. It installs the click handler, decides whether this view or gameActionBtn is
     * visible, applies type-specific text sizes and colours, then paints the state. Calling it
     * again replaces the handler, which captures this game object.
     */
    fun bindGame(game: GameListBean.Game?, type: Int, gameActionBtn: View?) {
        game ?: return
        // The tap reports the click first, then passes false, so download details are always
        // fetched again before downloading.
        mBinding.clickLyt.singleClick {
            reportClick(type, game.game_id)
            onDownloadClick(game, false)
        }
        when(type){
            // Type 3 leaves visibility as it was.
            3->{

            }
            // For type 4, this button shows for any status except 0, 1 and 9. For those three the
            // action view shows, unless four things all hold: the channel is not Google Play, the
            // game is a default boost game, its package (local_pkg_name, falling back to app_name)
            // is not installed, and it is not a not-install game. In that case this button shows
            // after all.
            4->{
                if (game.downloadStatus != 0
                    && game.downloadStatus != 1
                    && game.downloadStatus != 9) {
                    this.setVisibleOrGone(true)
                    gameActionBtn?.setVisibleOrGone(false)
                    AppLogger.log("GameDownloadBtn-->showGame-->加速列表置顶推荐游戏显示下载按钮1-->"+game.game_id +" " +game.cn_name+" "+game.local_pkg_name)
                }else{
                    gameActionBtn?.setVisibleOrGone(true)
                    this.setVisibleOrGone(false)
                    if (!DeviceUtils.isGooglePlayChannel()&& AppServiceManager.isDefaultBoostGame(game)
                        && !GameManager.isPackageInstalled(game.local_pkg_name ?: game.app_name)
                        && !game.isNotInstallGame()){
                        AppLogger.log("GameDownloadBtn-->showGame-->加速列表置顶推荐游戏显示下载按钮2-->"+game.game_id +" " +game.cn_name+" "+game.local_pkg_name)
                        gameActionBtn?.setVisibleOrGone(false)
                        this.setVisibleOrGone(true)
                    }
                }

            }
            else->{
                // Other types show the action view for games that can start or are not-install
                // games, and this button otherwise.
                if (game.canStart || game.isNotInstallGame()){
                    gameActionBtn?.setVisibleOrGone(true)
                    this.setVisibleOrGone(false)
                }else{
                    gameActionBtn?.setVisibleOrGone(false)
                    this.setVisibleOrGone(true)
                }
            }
        }



        // Must be set before updateButtonState, which reads it to decide about gameDownloadIcon.
        downloadType = type
        when (type) {
            // Types 1 and 2 use the same styling, 3 uses larger text, and 4 uses a different
            // progress background colour. Any other type keeps the sizes and colours set earlier.
            1 -> {
                mBinding.normalBtnTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                mBinding.downloadProgressBtn.setMyTextSize(13)
                mBinding.downloadProgressBtn.setmEndBgColor(ColorUtils.getColor(R.color.colorFF17171B))
                mBinding.downloadProgressBtn.setmStartBgColor(ColorUtils.getColor(R.color.colorFF17171B))
            }
            2->{//搜索页面游戏列表
                mBinding.normalBtnTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                mBinding.downloadProgressBtn.setMyTextSize(13)
                mBinding.downloadProgressBtn.setmEndBgColor(ColorUtils.getColor(R.color.colorFF17171B))
                mBinding.downloadProgressBtn.setmStartBgColor(ColorUtils.getColor(R.color.colorFF17171B))
            }
            3->{
                mBinding.normalBtnTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                mBinding.downloadProgressBtn.setMyTextSize(16)
                mBinding.downloadProgressBtn.setmEndBgColor(ColorUtils.getColor(R.color.colorFF17171B))
                mBinding.downloadProgressBtn.setmStartBgColor(ColorUtils.getColor(R.color.colorFF17171B))
            }
            4->{//加速列表置顶推荐游戏
                mBinding.normalBtnTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                mBinding.downloadProgressBtn.setMyTextSize(13)
                mBinding.downloadProgressBtn.setmEndBgColor(ColorUtils.getColor(R.color.colorFF23242C))
                mBinding.downloadProgressBtn.setmStartBgColor(ColorUtils.getColor(R.color.colorFF23242C))
            }
        }

        updateButtonState(game, gameActionBtn)

        // Types 3 and 4 skip the MMKV override, so their visibility choice stands. For every other
        // type the continuousNotDownloadShowAcc flag can still switch to the action view.
        if (type!=3&&type!=4){
            updateContinuousAccLayout(game,gameActionBtn)
        }

    }
}
