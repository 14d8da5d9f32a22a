/*
 * Shows a game's download, install or import state as one rounded button inside a FrameLayout and
 * turns taps on it into download, pause, resume, install or import actions. bind() is the entry
 * point. It records the source type, chooses whether this view or a sibling action view is
 * visible, picks a status code and passes it to updateButtonView, which redraws the widgets and
 * stores that code in status. A tap goes from onBtnClick to onGameClick, which checks login and a
 * stored flag and then branches on the stored status for import and install-first cases. Every
 * other case goes to handleActionClick, which branches on the game's own downloadStatus. The click
 * listener is attached only in bind, so clicks always act on the state of the last successful
 * bind.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.blankj.utilcode.util.ActivityUtils
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceGameManager
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.gametools.GameManager
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.tool.logException
import com.melbezo.mobile.acclerater.v.MainActivity
import app.ui.binding.SpaceGameDownloadBtnBinding
import app.event.TabSwitchEvent
import logging.AppLogger
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.ColorUtils

class SpaceGameDownloadBtn @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Last code drawn by updateButtonView, 0 until the first bind. onGameClick reads it, so a tap
     * acts on what the user sees, which can differ from the game's downloadStatus.
     */
    private var status = 0

    /**
     * Type passed to bind. Value 3 controls gameDownloadIcon visibility and selects the larger
     * text sizes. In handleActionClick and onGameClick, value 4 selects "space_main_menu_…" event
     * names instead of "space_library_…".
     */
    private var sourceType: Int = 0

    /**
     * Set through setRank. Only reportRankClick reads it, when a type-2 button is clicked.
     */
    private var rank = 0

    /**
     * Inflated without a parent view. init adds the root as the only child, which forces inflation
     * during construction, before bind can run.
     */
    private val mBinding: SpaceGameDownloadBtnBinding by lazy {
        SpaceGameDownloadBtnBinding.inflate(LayoutInflater.from(context))
    }

    init {
        addView(mBinding.root)
    }


    /**
     * Returns true only when GameManager reports the package named by app_name as available. A
     * null game passes a null name through to that check.
     */
    private fun hasAppName(dataBean: GameListBean.Game?): Boolean{
        if(GameManager.isPackageAvailable(dataBean?.app_name)) {
            return true
        }
        return false
    }

    /**
     * Any game_download_status other than 1 shows the boost state (12) whatever the download
     * progress is. For example, game_download_status 0 with downloadStatus 3 shows "boost", not
     * the progress bar. Only status 1 falls through to the real downloadStatus.
     */
    private fun applyGameStatus(dataBean: GameListBean.Game) {
        val gameDownloadStatus = dataBean.game_download_status
        if (gameDownloadStatus != 1) {
            updateButtonView(12, dataBean)
            return
        }
        // 根据下载状态显示不同视图
        updateButtonView(dataBean.downloadStatus, dataBean)
    }

    /**
     * Used when the stored status is 9 or 12 and the button cannot start a download.
     */
    private fun showInstallFirstToast() {
        ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.space_please_install_game_first_11100))
    }

    /**
     * 更新按钮状态显示
     */
    private fun updateButtonView(status: Int, dataBean: GameListBean.Game) {
        // Stored before drawing, so a later onGameClick branches on the same code that is on
        // screen. A code matched by no branch below, such as 15, is still stored but leaves the
        // widgets as they were.
        this.status = status
        when (status) {
            // Downloading: only the progress bar is shown. For example, downloadProgress 42 fills
            // the bar to 42 and labels it "42%", with the light sweep animation running.
            3 -> { // 下载中
                mBinding.download.setVisibleOrGone(true)
                mBinding.normalBtnLyt.setVisibleOrGone(false)

                mBinding.progressBar.setProgress(dataBean.downloadProgress.toFloat())
                mBinding.progressBar.setMyText("${dataBean.downloadProgress}%")
                mBinding.progressBar.setEnableLight(true)
                mBinding.progressBar.startLightAnim()

                // Under source type 3 the download icon is hidden. Codes 0 and 1 are the only ones
                // that can show it.
                if (sourceType == 3)
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
            }

            // 2 and 14 share the waiting label, with an outline and no fill colour.
            2, 14 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)

                mBinding.btnText.setText(AppServiceManager.getStringRes(R.string.btn_waiting))
                mBinding.btnText.setTextColor(ColorUtils.getColor(R.color.color757FF5))

                ViewStyleHelper.setShapeBackground(
                    context, mBinding.normalBtnLyt,
                    radiusCorner = 30f,
                    strokeWidth = 1,
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)
                )

                if (sourceType == 3)
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
            }

            // 0 and 9 share the not-installed look with a translucent fill. bind also draws 0 when
            // it hides this view in favour of the action view.
            0, 9 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)

                mBinding.btnText.setText(AppServiceManager.getStringRes(R.string.btn_not_install))
                mBinding.btnText.setTextColor(ColorUtils.getColor(R.color.colorAEB4F5))

                ViewStyleHelper.setShapeBackground(
                    context, mBinding.normalBtnLyt,
                    colorFill = ColorUtils.getColor(R.color.color4650F0_30),
                    radiusCorner = 30f,
                    strokeWidth = 1,
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)
                )

                if (sourceType == 3)
                    // Among codes 0 and 9, only 0 shows the download icon; 9 hides it.
                    mBinding.gameDownloadIcon.setVisibleOrGone(status == 0)
            }

            // Install-ready: tapping goes to the storage check and then startInstall in
            // handleActionClick.
            5 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)

                mBinding.btnText.setText(AppServiceManager.getStringRes(R.string.btn_install))
                mBinding.btnText.setTextColor(ColorUtils.getColor(R.color.colorAEB4F5))

                ViewStyleHelper.setShapeBackground(
                    context, mBinding.normalBtnLyt,
                    colorFill = ColorUtils.getColor(R.color.color4650F0_30),
                    radiusCorner = 30f,
                    strokeWidth = 1,
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)
                )

                if (sourceType == 3)
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
            }

            // Installing: outline only. handleActionClick has no branch for 7, so taps do nothing
            // beyond the login and flag checks.
            7 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)

                mBinding.btnText.setText(AppServiceManager.getStringRes(R.string.btn_installing))
                mBinding.btnText.setTextColor(ColorUtils.getColor(R.color.color757FF5))

                ViewStyleHelper.setShapeBackground(
                    context, mBinding.normalBtnLyt,
                    radiusCorner = 30f,
                    strokeWidth = 1,
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)
                )

                if (sourceType == 3)
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
            }


            // Unzipping: same outline look as installing, and handleActionClick likewise has no
            // branch for 8.
            8 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)

                mBinding.btnText.setText(AppServiceManager.getStringRes(R.string.btn_unzipping))
                mBinding.btnText.setTextColor(ColorUtils.getColor(R.color.color757FF5))

                ViewStyleHelper.setShapeBackground(
                    context, mBinding.normalBtnLyt,
                    radiusCorner = 30f,//圆角半径
                    strokeWidth = 1,//描边的宽度
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)//描边颜色
                )

                if (sourceType == 3)
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
            }

            // Update: white text on the same three-colour gradient used by download, boost and
            // import.
            10 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)

                mBinding.btnText.setText(AppServiceManager.getStringRes(R.string.btn_update))
                mBinding.btnText.setTextColor(ColorUtils.getColor(R.color.white))

                ViewStyleHelper.setShapeBackground(
                    context, mBinding.normalBtnLyt,
                    radiusCorner = 30f,//圆角半径
                    orientationGradient = 6,
                    colorStart = ColorUtils.getColor(R.color.main_color),
                    colorCenter = Color.parseColor("#FF4E63F1"),
                    colorEnd = Color.parseColor("#FF6290F5")
                )

                if (sourceType == 3)
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
            }

            // Paused: both layers are visible. The bar keeps its progress with no text and the
            // light sweep is stopped and reset to zero length, so the frozen progress sits behind
            // the continue label. A tap resumes the download.
            4 -> { // 继续下载
                mBinding.download.setVisibleOrGone(true)
                mBinding.normalBtnLyt.setVisibleOrGone(true)

                mBinding.progressBar.setProgress(dataBean.downloadProgress.toFloat())
                mBinding.progressBar.setMyText("")
                mBinding.progressBar.setEnableLight(false)
                mBinding.progressBar.stopLightAnim()
                mBinding.progressBar.setLightLength(0F)

                mBinding.btnText.setText(AppServiceManager.getStringRes(R.string.btn_continue))
                mBinding.btnText.setTextColor(ColorUtils.getColor(R.color.color757FF5))

                ViewStyleHelper.setShapeBackground(
                    context, mBinding.normalBtnLyt,
                    colorFill = ColorUtils.getColor(R.color.transparent),
                    radiusCorner = 30f,//圆角半径
                    strokeWidth = 1,//描边宽度
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)//描边颜色
                )

                if (sourceType == 3)
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
            }

            // Also labelled continue, but the progress bar is hidden and reset to 0.
            // handleActionClick treats 6 like 1 and fetches download details again instead of
            // resuming.
            6 -> { // 继续下载
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)

                mBinding.progressBar.setProgress(0F)
                mBinding.progressBar.setMyText("")

                mBinding.btnText.setText(AppServiceManager.getStringRes(R.string.btn_continue))
                mBinding.btnText.setTextColor(ColorUtils.getColor(R.color.color757FF5))

                ViewStyleHelper.setShapeBackground(
                    context, mBinding.normalBtnLyt,
                    radiusCorner = 30f,//圆角半径
                    strokeWidth = 1,//描边的宽度
                    strokeColor = ColorUtils.getColor(R.color.color757FF5)//描边颜色
                )

                if (sourceType == 3)
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
            }

            // Boost: chosen by applyGameStatus when game_download_status is not 1. A tap only
            // shows the install-first toast.
            12 -> { // boost
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)

                mBinding.btnText.setText(AppServiceManager.getStringRes(R.string.boost))
                mBinding.btnText.setTextColor(ColorUtils.getColor(R.color.white))

                ViewStyleHelper.setShapeBackground(
                    context, mBinding.normalBtnLyt,
                    radiusCorner = 30f,//圆角半径
                    orientationGradient = 6,
                    colorStart = ColorUtils.getColor(R.color.main_color),
                    colorCenter = Color.parseColor("#FF4E63F1"),
                    colorEnd = Color.parseColor("#FF6290F5")
                )

                if (sourceType == 3)
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
            }

            // Download: the gradient button, and the download icon under source type 3.
            1 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)

                mBinding.btnText.setText(AppServiceManager.getStringRes(R.string.btn_download))
                mBinding.btnText.setTextColor(ColorUtils.getColor(R.color.white))

                ViewStyleHelper.setShapeBackground(
                    context, mBinding.normalBtnLyt,
                    radiusCorner = 30f,//圆角半径
                    orientationGradient = 6,
                    colorStart = ColorUtils.getColor(R.color.main_color),
                    colorCenter = Color.parseColor("#FF4E63F1"),
                    colorEnd = Color.parseColor("#FF6290F5")
                )

                if (sourceType == 3)
                    mBinding.gameDownloadIcon.setVisibleOrGone(true)

                // An update flag redraws the download state as update and hides the icon. status
                // stays 1, so the tap still goes through the download branch of handleActionClick.
                if (dataBean.update) {
                    mBinding.download.setVisibleOrGone(false)
                    mBinding.normalBtnLyt.setVisibleOrGone(true)

                    mBinding.btnText.setText(AppServiceManager.getStringRes(R.string.btn_update))
                    mBinding.btnText.setTextColor(ColorUtils.getColor(R.color.white))

                    ViewStyleHelper.setShapeBackground(
                        context, mBinding.normalBtnLyt,
                        radiusCorner = 30f,//圆角半径
                        orientationGradient = 6,
                        colorStart = ColorUtils.getColor(R.color.main_color),
                        colorCenter = Color.parseColor("#FF4E63F1"),
                        colorEnd = Color.parseColor("#FF6290F5")
                    )

                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
                }

            }

            // Import: drawn by bind for import-capable games with downloadStatus 1. A tap calls
            // startDownload instead of fetching download details.
            11 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)

                mBinding.btnText.setText(AppServiceManager.getStringRes(R.string.space_import_11100))
                mBinding.btnText.setTextColor(ColorUtils.getColor(R.color.white))

                ViewStyleHelper.setShapeBackground(
                    context, mBinding.normalBtnLyt,
                    radiusCorner = 30f,//圆角半径
                    orientationGradient = 6,
                    colorStart = ColorUtils.getColor(R.color.main_color),
                    colorCenter = Color.parseColor("#FF4E63F1"),
                    colorEnd = Color.parseColor("#FF6290F5")
                )

                if (sourceType == 3)
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
            }

            // Importing: onGameClick has no case for 13, so a tap goes to handleActionClick with
            // the game's downloadStatus.
            13 -> {
                mBinding.download.setVisibleOrGone(false)
                mBinding.normalBtnLyt.setVisibleOrGone(true)

                mBinding.btnText.setText(AppServiceManager.getStringRes(R.string.space_importing_11100))
                mBinding.btnText.setTextColor(ColorUtils.getColor(R.color.white))

                ViewStyleHelper.setShapeBackground(
                    context, mBinding.normalBtnLyt,
                    radiusCorner = 30f,//圆角半径
                    orientationGradient = 6,
                    colorStart = ColorUtils.getColor(R.color.main_color),
                    colorCenter = Color.parseColor("#FF4E63F1"),
                    colorEnd = Color.parseColor("#FF6290F5")
                )

                if (sourceType == 3)
                    mBinding.gameDownloadIcon.setVisibleOrGone(false)
            }
        }
    }

    /**
     * Returns false only when a positive parsed size is reported as low storage. Spaces are
     * removed first, then units are tried in the order GB, MB, KB. For example, "1.5 GB" becomes
     * 1.5 × 1073741824 = 1610612736 bytes. A missing model or size returns true at once. An
     * unknown unit or a parse error leaves size at 0, so the check passes.
     */
    private fun checkStorageSpace(game: GameListBean.Game): Boolean {
        var size = 0L
        try {
            game.downloadDetailModel ?: return true
            val sizeStr = (game.downloadDetailModel?.game_file_size ?: return true).replace(" ","")
            if(sizeStr.contains("GB")) {
                val value = sizeStr.replace("GB","").toBigDecimal()
                size = (value * (1024L*1024*1024).toBigDecimal()).toLong()
            } else if(sizeStr.contains("MB")) {
                val value = sizeStr.replace("MB","").toBigDecimal()
                size = (value * (1024L*1024).toBigDecimal()).toLong()
            } else if(sizeStr.contains("KB")) {
                val value = sizeStr.replace("KB","").toBigDecimal()
                size = (value * (1024L).toBigDecimal()).toLong()
            }
        } catch (e: Exception) {
            e.logException()
        }
        // A size of 0 means the parse failed or no unit matched, so no storage check is made.
        if(size > 0) {
            if (AppServiceManager.isLowStorage(size)) {
                // Passes the update flag and the unparsed size text to the dialog.
                AdNavigator.showNoEnoughSpaceDialog(game.update, game.downloadDetailModel?.game_file_size)
                return false
            }
        }
        return true
    }


    /**
     * Reports the click before acting on it. The button always passes false for showThirdDialog.
     */
    private fun onBtnClick(btn: SpaceGameDownloadBtn, type: Int, game: GameListBean.Game, it: View) {
        btn.reportRankClick(type, game.game_id)
        btn.onGameClick(game, false)
    }

    /**
     * Only search results (type 2) are reported, with the stored rank and a fixed 1. Other types
     * send nothing.
     */
    private fun reportRankClick(type: Int, gameId: Int?) {
        when (type) {
            2 -> {
                AnalyticsTracker.reportSearchResultClick(gameId, rank, 1)
            }
        }
    }


    /**
     * Branches on the game's downloadStatus, not on the stored status. Codes 0, 2, 7, 8, 11, 12,
     * 13 and 14 fall through with no action.
     */
    fun handleActionClick(game: GameListBean.Game, showThirdDialog: Boolean) {
        when (game.downloadStatus) {
            3 -> {
                // Every tracked event carries client_type 25. Source type 4 picks the main-menu
                // event name.
                AnalyticsTracker.trackFirebaseEvent(if(sourceType == 4) "space_main_menu_click_pause" else "space_library_click_pause", mapOf("client_type" to "25"))
                VirtualSpaceGameManager.pauseDownload(game)
            }
            // Codes 1 and 6 both start by fetching download details; 6 does not resume the earlier
            // download.
            1,
            6 -> {
                AnalyticsTracker.trackFirebaseEvent(if(sourceType == 4) "space_main_menu_click_download" else "space_library_click_download", mapOf("client_type" to "25"))

                VirtualSpaceGameManager.fetchDownloadDetails(game)
            }
            4 -> VirtualSpaceGameManager.resumeDownload(game)
            // Installation starts only if checkStorageSpace passes; otherwise the low-space dialog
            // has already been shown.
            5 -> if(checkStorageSpace(game)) GameStore.instance.startInstall(game)
            10 -> {
                AnalyticsTracker.trackFirebaseEvent(if(sourceType == 4) "space_main_menu_click_update" else "space_library_click_update", mapOf("client_type" to "25"))
                VirtualSpaceGameManager.fetchDownloadDetails(game)
            }
            // Code 9 only shows a centred toast and records an event that trackEventOnlyOnce sends
            // at most once.
            9 -> {
                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.not_support_download), Gravity.CENTER)
                AnalyticsTracker.trackEventOnlyOnce("libraries_not_instal_click")
            }
        }
    }

    /**
     * Public so a caller can trigger the same action as a tap. A null game is ignored. The log
     * line is written before any check, so it also records taps that are refused.
     */
    fun onGameClick(game: GameListBean.Game?, showThirdDialog: Boolean) {
        game ?: return
        val id = game.game_id
        val name = game.cn_name
        val downloadStatus = game.downloadStatus
        val canStart = game.canStart
        AppLogger.log("GameActionBtnLog-->onClick-->game: $id $name   $downloadStatus $canStart")

        // 1. 前置条件检查
        if (!UserManager.isLoggedIn()) {
            // A user who is not logged in gets the login prompt and nothing else happens.
            UserManager.promptLogin()
            return
        }

        // The flag is read with a default of false and nothing here writes it. While it is unset
        // and the channel check is true, every tap opens MainActivity, asks it to switch to the
        // ACC tab, and drops the click.
        if(!MMKV.defaultMMKV().decodeBool("KeyAutoScanClick", false) && DeviceUtils.isTranssionChannel()) {
            ActivityUtils.startActivity(MainActivity::class.java)
            EventBus.getDefault().post(TabSwitchEvent(BottomNavigation.TabFlag.ACC))
            return
        }

        // Uses the drawn status, so a game bound as import (11) with downloadStatus 1 imports
        // instead of taking handleActionClick's download branch.
        when(status) {
            9,
            12 -> {
                showInstallFirstToast()
            }
            11 -> {
                AnalyticsTracker.trackFirebaseEvent(if(sourceType == 4) "space_main_menu_click_import" else "space_library_click_import", mapOf("client_type" to "25"))
                VirtualSpaceGameManager.startDownload(game)
            }
            else -> {
                handleActionClick(game, showThirdDialog)
            }
        }

    }

    fun bind(game: GameListBean.Game?, type: Int, gameActionBtn: View?) {
        // A null game returns before the listener is replaced, so the previous game's click
        // handler and look stay in place.
        val dataBean = game ?: return
        // The listener captures this game and type. Each bind replaces it, and singleClick wraps
        // the handler.
        mBinding.btnContainer.singleClick { onBtnClick(this, type, dataBean, it) }

        // Type 4 shows the sibling action view for codes 0, 1 and 9 and this view otherwise. Type
        // 3 skips this step. Other types give way to the action view when the game can start or
        // isNotInstallGame is true. The canStart block below can override all of these choices.
        if(type == 4) {
            if(dataBean.downloadStatus == 0 || dataBean.downloadStatus == 1 || dataBean.downloadStatus == 9) {
                gameActionBtn?.setVisibleOrGone(true)
                setVisibleOrGone(false)
            } else {
                setVisibleOrGone(true)
                gameActionBtn?.setVisibleOrGone(false)
            }
        } else if (type != 3) {
            if (dataBean.canStart || dataBean.isNotInstallGame()) {
                gameActionBtn?.setVisibleOrGone(true)
                setVisibleOrGone(false)
            } else {
                gameActionBtn?.setVisibleOrGone(false)
                setVisibleOrGone(true)
            }
        }
        // Set before any drawing, because the updateButtonView branches read it for the icon.
        sourceType = type

        // Type 3 uses 16 for the label and progress text; other types use 12 and 13.
        if(type == 3) {
            mBinding.btnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            mBinding.progressBar.setMyTextSize(16)
        } else {
            mBinding.btnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            mBinding.progressBar.setMyTextSize(13)
        }


        if (dataBean.canStart) {
            // For games that can start and have is_update_check 1, this view is shown only when
            // game_update_status is 1 and update is set. In every other case the action view wins,
            // and state 0 is drawn in the hidden button.
            if (dataBean.virtual_space_game_info?.is_update_check == 1) {
                val downloadStatus = dataBean.game_update_status
                if (downloadStatus != 1 || !dataBean.update) {
                    gameActionBtn?.setVisibleOrGone(true)
                    setVisibleOrGone(false)

                    updateButtonView(0, dataBean)
                    return
                }

                setVisibleOrGone(true)
                gameActionBtn?.setVisibleOrGone(false)

                // 根据下载状态显示不同视图
                updateButtonView(dataBean.downloadStatus, dataBean)

            } else {
                gameActionBtn?.setVisibleOrGone(true)
                setVisibleOrGone(false)
                updateButtonView(0, dataBean)
            }
        } else {
            // For games that cannot start, code 11 is chosen only when the app name's package is
            // available, the game supports import and downloadStatus is 1. All other paths go
            // through applyGameStatus.
            if(hasAppName(dataBean))  {
                dataBean.virtual_space_game_info?.let {
                    if(it.is_support_import == 1) {
                        if (dataBean.downloadStatus == 1) {
                            updateButtonView(11, dataBean)
                        } else
                            applyGameStatus(dataBean)
                    } else
                        applyGameStatus(dataBean)
                }?: run() {
                    applyGameStatus(dataBean)
                }
            } else {
                applyGameStatus(dataBean)
            }

            // For games that cannot start, this view is always shown and the action view hidden,
            // whatever the type-based choice above decided.
            gameActionBtn?.setVisibleOrGone(false)
            setVisibleOrGone(true)
        }


    }

    /**
     * Must be set before the user taps for search-result reports to carry the position.
     */
    fun setRank(rank: Int) {
        this.rank = rank
    }


}
