/*
 * Turns the accelerator's listener callbacks into app-side effects: booting-popup progress, status
 * changes, error reports and extra-info payloads. On success the listener animates the popup to
 * 100. Only in that animation's end callback does it start the timing task and, when the mode and
 * node source allow, the node ping task, then refresh and open the game screen. On return to
 * normal it clears the session state held in AccAccelerateManager, shows a stop toast or a failure
 * or payment prompt, and stops the tasks. Extra-info events write the mode flag, popup config,
 * source IP and DPS data into the shared manager. Changes reach the rest of the app through
 * RefreshGameItemEvent posts and analytics.
 */
package com.melbezo.mobile.acclerater.tool

import app.event.RefreshGameItemEvent
import com.blankj.utilcode.util.ActivityUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.DPSInfoModel
import com.melbezo.mobile.acclerater.popup.AccBootingBottomPopup
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.v.AccelerateActivity
import com.melbezo.mobile.acclerater.v.CommWebActivity
import com.melbezo.mobile.acclerater.v.PayThreeDaysValueActivity
import com.melbezo.mobile.acclerater.v.PayV2Activity
import com.melbezo.mobile.acclerater.widget.VipUpgradePopup
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.AccPreFrontFailureBean
import com.renvatec.dravotia.bean.AdditionalNodeUploadInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.utils.OnQyAccelerateSimpleListener
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.qy.library.common.QyAccModel
import cyvilin.CyviLinFloatHelper
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

//需要监听的加速的事件
class AccelerateListener(private val manager: AccAccelerateManager): OnQyAccelerateSimpleListener() {
    /**
     * Progress is applied only while a booting popup is registered under its class-name tag;
     * otherwise the update is dropped.
     */
    override fun onAccCurrentProgress(progress: Int, curGamePkgName: String?, curGameZoneFlag: String?) {
        (CommonDialog.findByTag(AccBootingBottomPopup::class.java.name) as? AccBootingBottomPopup)?.apply {
            // Each update animates toward the new value over 1500 ms.
            this.animateProgress(progress, 1500)
        }
    }

    override fun onAccCurrentStatus(
        status: QyAccelerator.QyStatus,
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        eventCode: Int,
        eventMsg: String?,
        extraParam: Any?
    ) {
        // Only AccStarting, AccSuccess, AccFailure and AccNormal act; every other status is
        // ignored.
        when (status) {
            QyAccelerator.QyStatus.AccStarting -> {
                // The time is recorded when a boost starts, before its outcome is known.
                AppStarTools.recordLastBoostTime()
            }
            QyAccelerator.QyStatus.AccSuccess -> {
                AppStarTools.incrementBoostSuccessTimes()
                AppStarTools.recordFirstBoostSuccessTime()
                (CommonDialog.findByTag(AccBootingBottomPopup::class.java.name) as? AccBootingBottomPopup)?.apply {
                    // The rest of the success flow runs only after the popup reaches 100 over 1000
                    // ms. If no booting popup is found, none of it runs: there is no timing task,
                    // no node ping and no navigation.
                    animateProgress(100, 1000) {
                        CommonDialog.dismiss(AccBootingBottomPopup::class.java.name)
                        ToastHelper.showResToast(R.string.acc_success)
                        QyAccelerator.instance.startAccTimingTask()
                        // The node ping task runs in every mode but the proxy one (TeldaRex reports its
                        // delay through AdditionalNodeUpload) and only when the node source is not fixed.
                        if (QyAccelerator.instance.getCurAccOkMode() != QyAccModel.TeldaRex && !manager.isFixedNodeSource()) {
                            QyAccelerator.instance.startAccNodePingTask(QyAccSpeedTest.SpeedPingType.UdpNotAddNodeDelay, null, null, null)
                        }

                        // The game is looked up by the current successful game id; only a found
                        // game gets its list item refreshed and, unless the acceleration screen is
                        // already on top, a jump to it.
                        val cutGame = manager.findGameById(QyAccelerator.instance.getCurAccOkGameId())
                        cutGame?.apply {
                            EventBus.getDefault().post(RefreshGameItemEvent(this, source = "AccRelatedUtil4"))

                            if (ActivityUtils.getTopActivity() !is AccelerateActivity) JumpTools.jumpToGameAcc(this, false)
                        }
                        // The top activity is read again here, so the keep-alive dialog appears
                        // only when the acceleration screen is on top at this moment.
                        if (ActivityUtils.getTopActivity() is AccelerateActivity) {
                            AppServiceManager.showKeepAliveDialog(ActivityUtils.getTopActivity())
                        }
                    }
                }

                // This runs at once, not after the animation. A null game sends nothing here,
                // because null == false is false.
                val cutGame = manager.findGameById(QyAccelerator.instance.getCurAccOkGameId())
                if (cutGame?.is_virtual_game == false) {
                    AnalyticsTracker.trackAppsFlyerEvent("lagoM_boost_start_succ")
                    AnalyticsTracker.trackFirebaseEvent("lagoM_boost_start_succ")
                }

                // The trial activation event is sent only when the check reports the trial as
                // effective.
                AnalyticsTracker.checkAfEvent(AnalyticsTracker.AfEvent.TRIAL_ACTIVATION_SUCCESS) { trialEffective ->
                    if (trialEffective) {
                        AnalyticsTracker.AfEvent.TRIAL_ACTIVATION_SUCCESS.let {
                            AnalyticsTracker.trackAppsFlyerEvent(it.eventName)
                            AnalyticsTracker.trackFirebaseEvent(it.eventName)
                        }
                    }
                }
            }
            QyAccelerator.QyStatus.AccFailure -> {
                AppStarTools.incrementFailedBoostTimes()
            }
            QyAccelerator.QyStatus.AccNormal -> {
                // The running flag is cleared first, then the loading dialog is closed and the IP
                // info and ping result are reset to their defaults.
                manager.isAccRunning = false

                AdNavigator.dismissLoadingDialog()
                App.instance.globalModel.curAccIpInfoJsonObj = null
                manager.pushPingResult(AccAccelerateManager.getDefaultPingResult())

                CommonDialog.dismiss(AccBootingBottomPopup::class.java.name)

                // The lookup here uses the last accelerated game id, not the current one.
                val cutGame = manager.findGameById(QyAccelerator.instance.getLastAccGameId())
                // The stop reason comes as eventMsg, matched against the flag names. Any other
                // message skips both branches but still reaches stopAccTasks below.
                if (eventMsg == QyAccelerator.QyToNormalStatusFlag.FlagForOkStopped.name) {
                    ToastHelper.showResToast(R.string.stopped_acc)
                    cutGame?.let {
                        EventBus.getDefault().post(RefreshGameItemEvent(it, source = "AccRelatedUtil2"))
                    }
                    // Only a normal stop clears the selected game and zone; an error stop keeps
                    // them.
                    manager.accGameInfo = null
                    manager.selectedZoneInfo = null

                    AppServiceManager.tryShowNpsScoreDialog(cutGame)
                } else if (eventMsg == QyAccelerator.QyToNormalStatusFlag.FlagForErrStopped.name) {
                    cutGame?.apply {
                        EventBus.getDefault().post(RefreshGameItemEvent(this, source = "AccRelatedUtil3"))

                        // When acceleration is allowed, the failure dialog gets the event code.
                        // Otherwise a payment prompt is shown, except over payment or web screens.
                        if (UserManager.isAccelerationAllowed()) {
                            manager.showAccFailDialog(eventCode, this)
                        } else {
                            when(ActivityUtils.getTopActivity()) {
                                is PayThreeDaysValueActivity, is PayV2Activity, is CommWebActivity -> {}
                                else -> {
                                    // An open upgrade popup is not prompted over again.
                                    if (CommonDialog.findByTag(VipUpgradePopup::class.java.name) == null)
                                        AppServiceManager.handlePayPrompt(ActivityUtils.getTopActivity())
                                }
                            }
                        }
                    }
                }

                // This runs on every return to normal, whatever the stop reason.
                manager.stopAccTasks()
            }
            else -> {}
        }
    }

    override fun onAccEventCallBack(
        eventCode: Int,
        eventMsg: String?,
        extraInfo: Any?,
        curGamePkgName: String?,
        curGameZoneFlag: String?
    ) {
        // Codes 152 and 380 refresh the list item of the last successfully accelerated game.
        when (eventCode) {
            152, 380 -> {
                val cutGame = manager.findGameById(QyAccelerator.instance.getLastAccOkGameId())
                cutGame?.let { game ->
                    EventBus.getDefault().post(RefreshGameItemEvent(game, source = "AccRelatedUtil5"))
                }
            }
            //上报加速错误详情
            200, 201, 222, 230, 232, 236, 242, 245, 246, 247, 248, 250, 251, 253, 270, 271, 272 -> {
                // The event name adds 4000 to the code, so 230 becomes acc_error_4230_detail. The
                // payload is extraInfo as JSON, or an empty string when serialization gives null.
                AnalyticsTracker.trackEventOnlyOnce(
                    "acc_error_${eventCode + 4000}_detail",
                    mapOf("error_detail" to (JsonUtils.toJson(extraInfo) ?: ""))
                )
            }
        }
    }

    override fun onAccExtraInfoEvent(
        eventFlag: QyAccelerator.QyExtra,
        extraInfo: Any?,
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        asyncCallback: ((AccPreFrontFailureBean?) -> Unit)?
    ): AccPreFrontFailureBean? {
        when (eventFlag) {
            QyAccelerator.QyExtra.AccDetailInfo -> {
                // The flag is reset before each payload is read, so a value from an earlier boost
                // cannot carry over.
                manager.dualChannelMode = false
                val accDetailInfo =
                    if (extraInfo is String) {
                        // Only a game with the tunnel selector option takes the flag from the
                        // payload; otherwise it stays false.
                        if (manager.hasTunnelSelectorOption())
                            manager.dualChannelMode = extraInfo.contains("tunnel_selector")
                        JsonUtils.parseJsonObject(extraInfo)
                    } else null
                // A payload that is not a String stores null as the popup config.
                manager.popupConfigJson = accDetailInfo
                AppLogger.log("AccRelatedUtilLog-->onAccExtraInfoEvent-->isOpenNegativeOptimization: ${manager.dualChannelMode}")
            }
            QyAccelerator.QyExtra.AdditionalNodeUpload -> {
                // Parsing and the hand-off run in a new IO-dispatcher scope, so
                // onAdditionalNodeUpload is not called on the callback's thread.
                CoroutineScope(Dispatchers.IO).launch {
                    // A null or unparseable payload gives null, which onAdditionalNodeUpload ignores.
                    val additionalNodeUploadInfo = JsonUtils.fromJson(extraInfo as? String, AdditionalNodeUploadInfo::class.java)
                    manager.onAdditionalNodeUpload(additionalNodeUploadInfo)
                }
            }
            QyAccelerator.QyExtra.AccMultiLinkHopAreaInfos -> {
                // sourceFlag takes the IP of the last path hop of the first node of the first
                // bean; for paths [A, B, C] it becomes C's ip. An empty list at any level leaves
                // it unchanged. The first element must be a QyAcctNodeBean, or the cast throws.
                if (extraInfo is ArrayList<*> && extraInfo.isNotEmpty()) {
                    (extraInfo[0] as QyAcctNodeBean)?.apply {
                        node_list?.apply {
                            if (isNotEmpty()) get(0)?.apply {
                                paths?.apply {
                                    if (isNotEmpty()) manager.sourceFlag = get(size - 1)?.ip
                                }
                            }
                        }
                    }
                }
            }
            QyAccelerator.QyExtra.AionDpsInfo -> {
                // DPS data is keyed by the current game id, or -1 when there is none, and is
                // parsed from a JSON string payload.
                CyviLinFloatHelper.getInstance().setData(QyAccelerator.instance.getCurAccOkGameId() ?: -1,
                    JsonUtils.fromJson(extraInfo as? String, DPSInfoModel::class.java))
            }
            else -> {}
        }
        // Every flag ends here, so this method always returns null.
        return null
    }
}
