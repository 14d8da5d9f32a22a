package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import unnamed.AccLogHolder
import unnamed.VpnEventStore

class QyPureAccelerateProcess internal constructor() {

    //查询请求过程相关对象
    private var currentStep: Int = ACC_STEP_INIT//当前查询所处步骤
    private var normalStatusFlag = QyAccelerator.QyToNormalStatusFlag.FlagForDefault

    //数据存储相关对象
    private var accGameInfo: QyAcctGameInfo? = null
    private var curAccGameInfo: QyAcctGameInfo? = null
    private var curAccNode: QyAcctNodeBean.Node? = null//当前加速的节点
    private var connectTimeoutStarted = false
    private var stopCause: QyAccReportStatistics.StopAccForCause = QyAccReportStatistics.StopAccForCause.Default//最后一次停止加速的原因

    //广播监听数据结构
    private var accListeners: MutableList<OnQyAccelerateListener>? = null

    //策略类持有者变量
    private val processStrategy: QyAccProcessStrategy.ConstantVariableBean? = null

    //加速过程数据对象
    private val reportStatistics: QyAccReportStatistics? = null

    /**
     * 移除加速相关监听回调
     * @see [OnQyAccelerateListener]
     */
    fun unbindPureAccRelatedListener(onQyAccRelatedListener: OnQyAccelerateListener?) {
        // A null listener is ignored; removing one that is not registered changes nothing.
        if (onQyAccRelatedListener != null) {
            accListeners?.remove(onQyAccRelatedListener)
        }
    }

    fun startPureAccPreStep(qyAccGameInfo: QyAcctGameInfo, gameAccInfo: QyGameInfoBean.Game?) {
        if (gameAccInfo != null && gameAccInfo.zone != null) {
            qyAccGameInfo.setSdkUseGameAccInfoAndZone(
                "QY_SDK_SET",
                gameAccInfo,
                gameAccInfo.zone,
            )
            // A blank package name in the game info is filled from the package name being
            // accelerated.
            if (qyAccGameInfo.sdkUseGameAccInfo?.package_name.isNullOrBlank()) {
                qyAccGameInfo.sdkUseGameAccInfo?.package_name = qyAccGameInfo.accGamePkgName
            }
            // The last requested game and zone are persisted; a missing id is stored as -1.
            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastGameId", qyAccGameInfo.sdkUseGameAccInfo?.id ?: -1)
            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastZoneId", qyAccGameInfo.sdkUseGameAccZone?.id ?: -1)
            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastGamePkgName", qyAccGameInfo.accGamePkgName)
            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastGameName", qyAccGameInfo.sdkUseGameAccInfo?.cn_name)
            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastZoneName", qyAccGameInfo.sdkUseGameAccZone?.cn_name)
            // While a start is already in progress, the new request is not restarted; only
            // progress is re-reported (60 once the connect timeout has started, else 30) and event
            // 151 or 150 tells whether the requested game is the one being started.
            if (isCurPureAccStartIng() == true) {
                notifyAccProgress(
                    if (connectTimeoutStarted) 60 else 30,
                    qyAccGameInfo.accGamePkgName,
                    qyAccGameInfo.accGameZoneFlag,
                )
                val focusGameSwitch = (processStrategy?.curFocusAccGamePkgName == qyAccGameInfo.accGamePkgName) &&
                    (processStrategy?.curFocusAccGameZoneFlag == qyAccGameInfo.accGameZoneFlag)
                notifyPureAccEvent(
                    if (focusGameSwitch) 151 else 150,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                        if (focusGameSwitch) R.string.msg_game_now_starting else R.string.msg_game_wait_starting,
                    ),
                    qyAccGameInfo.accGamePkgName,
                    qyAccGameInfo.accGameZoneFlag,
                )
                return
            }
            // An accelerated game with id 0 or below is not treated as a successful session, so
            // the request falls through to a fresh start.
            if (isCurPureAccSuccess() == true && (getCurPureAccOkGameId()?.let { it > 0 } == true)) {
                if (isCurPureAccOkForGameInfo(qyAccGameInfo.sdkUseGameAccInfo?.id, qyAccGameInfo.accGamePkgName, qyAccGameInfo.accGameZoneFlag) == true) {
                    notifyAccProgress(
                        100,
                        getCurPureAccOkGamePkgName(),
                        getCurPureAccOkGameZoneFlag(),
                    )
                    notifyPureAccEvent(
                        160,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_now_acc_ok),
                        getCurPureAccOkGamePkgName(),
                        getCurPureAccOkGameZoneFlag(),
                    )
                } else {
                    // Switching games: the cause is recorded as a user switch and the new game is
                    // kept in curAccGameInfo so the delayed callback can pick it up.
                    stopCause = QyAccReportStatistics.StopAccForCause.UserSwitchGame
                    curAccGameInfo = qyAccGameInfo
                    updateAccStartState(true, true, 15)
                    notifyPureAccEvent(
                        380,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_acc_stop_switch),
                        getCurPureAccOkGamePkgName(),
                        getCurPureAccOkGameZoneFlag(),
                    )
                    AccLogHolder.getInstance().logMessage("==startQyPureAcceleratePreStep======>waiting switch acc game")
                    //延时后继续切换加速游戏
                    AccLogHolder.getInstance().postDelayed(2800L) {
                        AccLogHolder.getInstance().logMessage("==startQyPureAcceleratePreStep======>continue switch acc game==>${curAccGameInfo != null}")
                        if (curAccGameInfo != null) {
                            startPureAccelerateCore(curAccGameInfo!!, 25)
                        }
                    }
                }
                return
            }
            startPureAccelerateCore(qyAccGameInfo)
        } else {
            notifyPureAccEvent(
                210,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_empty),
                qyAccGameInfo.accGamePkgName,
                qyAccGameInfo.accGameZoneFlag,
            )
        }
    }

    fun stopQyPureAccelerateCore(
        stopAccForCause: QyAccReportStatistics.StopAccForCause,
        stopAccForMsg: String?,
    ) {
        AccLogHolder.getInstance().logMessage("=====stopQyPureAccelerate(20260129_185228)====>execute:${stopAccForCause.name}==stopCauseMsg:${stopAccForMsg ?: ""}")
        stopCause = stopAccForCause
        stopAccForCause.causeMsg = stopAccForMsg
        // The focus game becomes the one that was accelerated successfully, so the stop event 370
        // carries that game rather than any pending one.
        processStrategy?.curFocusAccGamePkgName = getCurPureAccOkGamePkgName()
        processStrategy?.curFocusAccGameZoneFlag = getCurPureAccOkGameZoneFlag()
        notifyPureAccEvent(370, stopAccForMsg, processStrategy?.curFocusAccGamePkgName, processStrategy?.curFocusAccGameZoneFlag)
    }

    /**
     * progressVal defaults to 10; the delayed switch path passes 25 so the progress bar does not
     * move backwards.
     */
    fun startPureAccelerateCore(qyAccGameInfo: QyAcctGameInfo, progressVal: Int? = 10) {
        stopAccTimeOutTimer("startQyPureAccelerateCore")
        // Clearing curAccGameInfo first cancels any pending delayed switch start.
        curAccGameInfo = null
        // The previous session's statistics are closed and its last IP is removed before the new
        // start timestamp is written; -1 is stored when no synced clock is available.
        reportStatistics?.reportAccEnd(QyAccelerator.getInstanceOrNull()?.qyApplication)
        VpnEventStore.remove(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastAccIpStr")
        VpnEventStore.putLong(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccStartTimestamp", QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: -1L)

        // Step, status flag, node and timeout flag are reset before any listener is notified, so
        // callbacks never see the previous session's node.
        currentStep = 104
        normalStatusFlag = QyAccelerator.QyToNormalStatusFlag.FlagForWaitAcc
        curAccNode = null
        connectTimeoutStarted = false
        processStrategy?.curFocusAccGamePkgName = qyAccGameInfo.accGamePkgName//焦点游戏相关信息更新
        processStrategy?.curFocusAccGameZoneFlag = qyAccGameInfo.accGameZoneFlag
        this.accGameInfo = qyAccGameInfo//新加速游戏相关信息更新
        // Listeners get the cleared (null) node together with the new focus game.
        notifyOnPureAccExtraInfoEvent(
            "QyAccProcessStrategyCallExtraTag",
            QyAccelerator.QyExtra.AccNode, curAccNode, processStrategy?.curFocusAccGamePkgName, processStrategy?.curFocusAccGameZoneFlag,
        )

        resetPureAccState(progressVal = progressVal)
        updateAccStartState(true, true, progressVal)
        prepareAccParams()

        // Statistics are reset before game info is set, so the attempt and quality reports only
        // describe this start.
        reportStatistics?.resetInitAllData(true, true)
        if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isSubmitAttempt == true) {
            reportStatistics?.setGameInfo(QyAccelerator.getInstanceOrNull()?.qyApplication, qyAccGameInfo.sdkUseGameAccInfo?.id, qyAccGameInfo.sdkUseGameAccInfo?.cn_name,
                qyAccGameInfo.sdkUseGameAccZone?.id, qyAccGameInfo.sdkUseGameAccZone?.cn_name ?: qyAccGameInfo.sdkUseGameAccZone?.en_name)
        }
        if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isSubmitQuality == true) {
            reportStatistics?.setGameInfoEx(QyAccelerator.getInstanceOrNull()?.qyApplication, qyAccGameInfo.sdkUseGameAccInfo?.id, qyAccGameInfo.sdkUseGameAccInfo?.cn_name,
                qyAccGameInfo.sdkUseGameAccZone?.id, qyAccGameInfo.sdkUseGameAccZone?.cn_name ?: qyAccGameInfo.sdkUseGameAccZone?.en_name)
        }
        reportStatistics?.reportParam(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType3, QyAccReportStatistics.ParamKey.UpdateClientType)
        // A failure found before the start is reported as its own event, and the account detail
        // request is skipped.
        if (qyAccGameInfo.accPreFrontFailBean != null) {
            notifyPureAccEvent(qyAccGameInfo.accPreFrontFailBean!!.eventCode, qyAccGameInfo.accPreFrontFailBean!!.eventMsg, qyAccGameInfo.accGamePkgName, qyAccGameInfo.accGameZoneFlag)
            return
        }

        requestAcctDetail(qyAccGameInfo)
    }

    /**
     * 支持定向Id的打印,-1为基本信息打印,其他返回null
     */
    fun getLoggerForFlag(flag: Int?): Any? {
        // Only flag -1 returns device info; every other flag, including null, returns null.
        return when (flag) {
            -1 -> AccLogHolder.getInstance().getDeviceInfo(QyAccelerator.getInstanceOrNull()?.qyApplication)
            else -> null
        }
    }
}
