/*
 * Drives the acceleration detail screen for one game: it finds the game from the opening intent,
 * fills the LiveData the screen observes, and passes start, stop and speed-test actions to the
 * accelerator singletons. handleJumpIntent is the entry point; it finds the game locally or
 * fetches it, then hands it to applyGameData. applyGameData sets selectedGame before anything else
 * reads it, may start acceleration at once, loads ads, and loads the post-acceleration redirect
 * settings into acctDetailInfo, using a copy kept in MMKV. Once this game's acceleration has
 * succeeded, checkAccelerateSuccess may run a short countdown, and redirectAfterAccelerate uses
 * acctDetailInfo either to jump somewhere or to launch the game.
 */
package com.melbezo.mobile.acclerater.viewmodel

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.SpannableString
import android.view.View
import androidx.lifecycle.MutableLiveData
import base.BaseActivity
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.AccelerateAdditionalBean
import com.melbezo.mobile.acclerater.model.AdvType
import com.melbezo.mobile.acclerater.model.ClientAdDataBean
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AccAccelerateManager
import com.melbezo.mobile.acclerater.tool.AdBannerHelper
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.playerassistant.tools.CacheGameAccListTool
import com.melbezo.mobile.acclerater.playerassistant.tools.GameLaunchTool
import com.renvatec.dravotia.QyAccelerator
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.tencent.mmkv.MMKV
import logging.AppLogger
import org.json.JSONObject
import com.blankj.utilcode.util.StringUtils
import app.speedtest.SpeedTestBean

class AccelerateDetailViewModel : BaseViewModel() {
    // LiveData for UI binding
    val selectedGame: MutableLiveData<GameListBean.Game?> by lazy { MutableLiveData<GameListBean.Game?>(null) }

    /**
     * Fills every screen field for the resolved game; called only from handleJumpIntent, either at
     * once or after a remote fetch. selectedGame is assigned first because the dual-channel flag,
     * the accelerating check, the ad request and the detail-info request all read
     * selectedGame.value rather than the parameter.
     */
    private fun applyGameData(
        activity: BaseActivity<*, *>,
        curActivityIntent: Intent?,
        curGameData: GameListBean.Game
    ) {
        selectedGame.value = curGameData
        dualChannelEnabled.value =
            AppServiceManager.isEasyLobbyGame(selectedGame.value?.game_id)

        // The intent is stored on the ViewModel so it stays available after this call returns.
        this.curActivityIntent = curActivityIntent
        // Builds the two optional feature rows, dual channel and auto launch; only the
        // dual-channel row carries a description and a help page address.
        additionalItems.value = arrayListOf(
            AccelerateAdditionalBean(
                additionalType = AccelerateAdditionalBean.AdditionalType.DualChannel,
                titleStr = AppServiceManager.getStringRes(R.string.dual_channel_acc_title),
                descStr = AppServiceManager.getStringRes(R.string.dual_channel_acc_desc),
                remarkUrl = "https://h5m.app.example/dualChannel"
            ),
            AccelerateAdditionalBean(
                additionalType = AccelerateAdditionalBean.AdditionalType.AutoLaunchGame,
                titleStr = AppServiceManager.getStringRes(R.string.auto_launch_game_title)
            )
        )
        // True only when the accelerator reports success and the accelerated game id equals this
        // game's id, so a game that another screen is accelerating does not show as accelerating
        // here.
        isAccelerating.value =
            QyAccelerator.getInstance().isCurAccSuccess() && QyAccelerator.getInstance()
                .getCurAccOkGameId() == selectedGame.value?.game_id
        // Auto-start runs only when the intent asks for it with ParamIsImmediateAcc and this game
        // is not already accelerating, so reopening the screen for a running game does not restart
        // it. It is passed false for isClick.
        if (isAccelerating.value != true && curActivityIntent?.getBooleanExtra(
                "ParamIsImmediateAcc",
                false
            ) == true
        ) {
            startAcceleration(activity, false)
        }

        // Requests three ad slot types for this game; the callback replaces adData with the
        // result.
        AdBannerHelper.fetchAdvertData(
            { adData.value = it },
            selectedGame.value?.getRealGameId().toString(),
            AdvType.mobile_game_tool_config,
            AdvType.mobile_game_acct_detail_notice,
            AdvType.mobile_game_detail_banner
        )
        // Passes the cached detail string if one exists; if none exists, handleAccDetailInfo
        // requests it from the network instead.
        handleAccDetailInfo(
            MMKV.defaultMMKV().decodeString(
                "KeyCacheAccDetailInfo",
                null
            )
        )
    }

    val additionalItems: MutableLiveData<List<AccelerateAdditionalBean>> by lazy {
        MutableLiveData<List<AccelerateAdditionalBean>>(
            arrayListOf()
        )
    }
    /**
     * Seconds left before the auto launch: -1 means no countdown has started, and 0 means the
     * countdown has finished.
     */
    val countdownSeconds = MutableLiveData(-1)
    val dualChannelEnabled = MutableLiveData(false)
    val statusText: MutableLiveData<String> = MutableLiveData(null)
    /**
     * Starts from the manager's ping result as it is when the ViewModel is created.
     */
    val pingStats = MutableLiveData(AccAccelerateManager.getInstance().pingResult)
    val isAccelerating = MutableLiveData(false)

    // Ad data loaded for the current game
    val adData = MutableLiveData<HashMap<Long, MutableMap<String, MutableList<ClientAdDataBean.Data.AdData>>>?>(null)

    // Timer for UI update
    var countDownTimer: CountDownTimer? = null
    private var curActivityIntent: Intent? = null

    /**
     * Reports a game_show event through trackEventOnlyOnce. Ping and loss values are filled only
     * while this same game is being accelerated and a ping result exists; otherwise they are empty
     * strings, and boost_states holds one of two fixed status labels.
     */
    override fun reportGameShow() {
        val params = mutableMapOf(
            "game_id" to (selectedGame.value?.game_id?.toString() ?: ""),
            "server_id" to (selectedGame.value?.selectedZoneInfo?.zone_id?.toString() ?: "")
        )
        val pingResult = pingStats.value
        val isCurGameAccSuccess = QyAccelerator.getInstance().isCurAccSuccess() &&
                (QyAccelerator.getInstance().getCurAccOkGameId() == selectedGame.value?.game_id)
        params["ping"] = if (isCurGameAccSuccess && pingResult != null) pingResult.showDelayAvg else ""
        params["poket_loss"] = if (isCurGameAccSuccess && pingResult != null) pingResult.showLostRate else ""
        params["boost_states"] = if (isCurGameAccSuccess) "加速中" else "未加速"
        AnalyticsTracker.trackEventOnlyOnce("game_show", params)
    }

    /**
     * Does nothing when the login check fails. After the manager is asked to start, two analytics
     * events record whether dual channel and auto open are currently enabled; a missing game id is
     * checked as -1.
     */
    fun startAcceleration(activity: Activity, isClick: Boolean) {
        if (!UserManager.checkLogin(false, false))
            return
        AccAccelerateManager.getInstance()
            .tryStartAccDefault(selectedGame.value, activity, isClick, null, "execAccStart")

        AnalyticsTracker.trackEventOnlyOnce(
            "other_double_channel_open", mutableMapOf(
                "isOpen" to if (AppServiceManager.isDualChannelEnabled()) "yes" else "no"
            )
        )

        AnalyticsTracker.trackEventOnlyOnce(
            "other_auto_open_game_status", mutableMapOf(
                "isOpen" to if (AppServiceManager.isAutoOpenEnabled(selectedGame.value?.game_id ?: -1)) "yes" else "no"
            )
        )
    }

    /**
     * Confirmation dialog: only the right-hand confirm button stops acceleration, and cancel just
     * closes the dialog.
     */
    fun showStopDialog() {
        val onConfirmClick = { v: View ->
            onStopClick(v)
        }
        CommonDialog.show(
            CommonDialog(
                SpannableString(AppServiceManager.getStringRes(R.string.stop_acc_hint)),
                R.drawable.icon_dialog_failure, leftText = AppServiceManager.getStringRes(R.string.cancel),
                rightText = AppServiceManager.getStringRes(R.string.confirm),
                onRightClick = onConfirmClick
            )
        )
    }

    /**
     * Shows a loading dialog first, then asks the accelerator to stop.
     */
    private fun onStopClick(view: View) {
        AdNavigator
            .showLoadingDialog(AppServiceManager.getStringRes(R.string.stopping_acc))
        QyAccelerator.getInstance().stopQyGameAccelerate("execAccStop")
    }

    /**
     * Decides where to go after acceleration. For an automatic success it returns early unless the
     * accelerator still reports success. Virtual games are launched directly. Other games follow a
     * configured redirect when both its type and content are non-blank and the type is not
     * NO_REDIRECT. Otherwise the game is launched by app name, then by package name.
     */
    fun redirectAfterAccelerate(
        activity: Activity,
        isAutoAccSuccess: Boolean
    ) {
        if (isAutoAccSuccess && !QyAccelerator.getInstance().isCurAccSuccess())
            return

        selectedGame.value?.let { curPrimaryGameDetailBean ->
            if (curPrimaryGameDetailBean.is_virtual_game) {
                // 如果是虚拟游戏类型 , 直接打开启动地址
                GameLaunchTool.launchGame(curPrimaryGameDetailBean)
            } else {
                // acctDetailInfo is still null until handleAccDetailInfo has parsed a result; both
                // values are then null, and the code falls through to launching the game.
                val type = acctDetailInfo?.optString("after_acct_redirect_way")
                val content = acctDetailInfo?.optString("after_acct_redirect_content")
                if (type.isNullOrBlank().not() && content.isNullOrBlank().not() &&
                    type != "NO_REDIRECT"
                ) {//先处理跳转
                    // An automatic success waits 1000 ms before redirecting; a manual request
                    // redirects at once.
                    DeviceUtils.delay(if (isAutoAccSuccess) 1000L else 0L) {
                        JumpTools.handleRedirect(type, content)
                    }
                } else {
                    DeviceUtils
                        .startLauncherApp(selectedGame.value?.app_name) { state ->
                            if (!state) {
                                // Runs only if the launch by app_name reports failure; the package
                                // name is tried as a second route.
                                DeviceUtils
                                    .startLauncherApp(selectedGame.value?.local_pkg_name) { state ->
                                        if (!state) {
                                            // Both launch attempts failed, so a not-installed
                                            // dialog is shown on the given activity and its view
                                            // is tracked once.
                                            CommonDialog.show(
                                                CommonDialog(
                                                    SpannableString(StringUtils.getString(R.string.install_game_hint)),
                                                    R.drawable.icon_dialog_failure,
                                                    title = StringUtils.getString(R.string.game_not_installed),
                                                    singleText = StringUtils.getString(R.string.confirm),
                                                    activity = activity
                                                ),
                                                dismissOnBackPressed = true,
                                                dismissOnTouchOutside = true,
                                                activity = activity
                                            )
                                            AnalyticsTracker.trackEventOnlyOnce(
                                                "Boost_noinstalltopup_view"
                                            )
                                        }
                                    }
                            }
                        }
                }
            }
        }
    }

    /**
     * Exits unless the accelerated game is this one and the manager's isAccRunning flag is false.
     * With auto open enabled, it sets that flag before starting the timer, so repeated calls
     * cannot start a second countdown.
     */
    fun checkAccelerateSuccess() {
        if (QyAccelerator.getInstance().getCurAccOkGameId() != selectedGame.value?.game_id)
            return
        if (AccAccelerateManager.getInstance().isAccRunning)
            return
        if (AppServiceManager.isAutoOpenEnabled(selectedGame.value?.game_id ?: -1)) {
            AccAccelerateManager.getInstance().isAccRunning = true
            // 创建并启动 CountDownTimer
            countDownTimer = object : CountDownTimer(3000, 1000) {
                // Adds 1 so the screen counts 3, 2, 1 rather than 2, 1, 0; for example, 2999 ms
                // left gives 2 + 1 = 3.
                override fun onTick(millisUntilFinished: Long) {
                    // millisUntilFinished 是剩余的毫秒数
                    countdownSeconds.value = (millisUntilFinished / 1000).toInt() + 1
                }

                override fun onFinish() {
                    countdownSeconds.value = 0
                }
            }.start()
        }
        // Virtual games also send a separate Firebase success event with a fixed client_type.
        if (selectedGame.value?.is_virtual_game == true) {
            AnalyticsTracker.trackFirebaseEvent(
                "space_accelerate_success", mutableMapOf(
                    "client_type" to "25",
                )
            )
        }
    }

    /**
     * Parsed redirect settings that redirectAfterAccelerate reads; null until a cached or fetched
     * string has been parsed.
     */
    private var acctDetailInfo: JSONObject? = null
    /**
     * Given a non-blank string, it parses it at once and writes it back to the cache. Given null
     * or blank text, it requests the detail for this game's real id and zone, then parses and
     * caches the reply in the success callback. In the fetch case the result arrives later, so
     * acctDetailInfo may still be null when the call returns. Only onSuccess is handled, so a
     * failed request leaves the old value. The return value is always null.
     */
    fun handleAccDetailInfo(extraInfo: String? = null): String? {
        AppLogger.info("==========handleAccDetailInfo=======extraInfo====>$extraInfo")
        if (extraInfo.isNullOrBlank()) {
            QyReqRequester.getInstance().execReqApiRequest(
                "https://cbs.app.example/api/common_bll/v1/games/mobile_game_list/" +
                        selectedGame.value?.getRealGameId().toString() + "/acct_detail",
                QyReqRequester.ReqNetType.GetByNormal,
                mutableMapOf(
                    "version" to com.blankj.utilcode.util.AppUtils.getAppVersionName(),
                    "client_type" to "20",
                    "zone_id" to selectedGame.value?.selectedZoneInfo?.zone_id.toString()
                ),
                isSelfLoadingShow = false,
                curReqRequesterResultCallback = object : QyReqRequesterCallback {
                    override fun onSuccess(result: String?, reqPram: Any?, extendedData: Any?) {
                        acctDetailInfo = JsonUtils.parseJsonObject(result)
                        MMKV.defaultMMKV().encode("KeyCacheAccDetailInfo", result)
                    }
                })
        } else {
            acctDetailInfo = JsonUtils.parseJsonObject(extraInfo)
            MMKV.defaultMMKV().encode("KeyCacheAccDetailInfo", extraInfo)
        }
        return null
    }

    fun startSpeedTest() {
        selectedGame.value?.let { game ->
            JumpTools.jumpToSpeedTest(
                SpeedTestBean(
                    gameName = game.en_name,
                    zoneName = game.selectedZoneInfo?.en_name,
                    nodeName = game.selectedZoneInfo?.selectedNode?.host_name,
                    gameUrl = game.game_icon,
                    speedTestCdnHost = AppServiceManager.getClientConfig(
                        "SPEED_TEST_CDN_HOST", "static.vendor.example"
                    ),
                    accIp = QyAccelerator.getInstance().getCurAccOkIpStr()
                )
            )
        }
    }

    /**
     * Entry point for the screen. It reads page_jump_id, with -1 when the extra is absent, and
     * page_jump_is_space_game, with false when the extra or the intent is missing.
     */
    fun handleJumpIntent(
        activity: BaseActivity<*, *>,
        curActivityIntent: Intent?
    ) {
        val pageJumpId = curActivityIntent?.getIntExtra(
            "page_jump_id",
            -1
        )
        val pageJumpIsSpaceGame = curActivityIntent?.getBooleanExtra(
            "page_jump_is_space_game",
            false
        ) ?: false
        // Space games are looked up in the cached acceleration list by real game id; other games
        // are looked up in GameStore by id.
        val curGameData = if (pageJumpIsSpaceGame)
            CacheGameAccListTool.getInstance().cacheList
                .firstOrNull { pageJumpId != null && it.getRealGameId() == pageJumpId }
        else
            GameStore.instance.getGameById(pageJumpId)
        // When the game is not found locally, it fetches the game remotely after a 500 ms delay. A
        // null result closes the page, because the screen cannot work without a game.
        if (curGameData == null) {
            DeviceUtils.delay(500L) {
                AppServiceManager.fetchGameById(
                    pageJumpIsSpaceGame, pageJumpId,
                    true
                ) { game ->
                    if (game != null) {
                        applyGameData(activity, curActivityIntent, game)
                    } else {
                        activity.finishPage()
                    }
                }
            }
        } else {
            applyGameData(activity, curActivityIntent, curGameData)
        }
    }
}
