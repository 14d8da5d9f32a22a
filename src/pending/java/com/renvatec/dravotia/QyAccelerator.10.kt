package com.renvatec.dravotia

import android.app.Application
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

// Starts and stops a game acceleration, covering its pre-start steps and the
// related statistics reporting.
internal class QyAccelerator {

    @JvmField
    var application: Application? = null

    @JvmField
    var accGameInfo: QyAcctGameInfo? = null

    @JvmField
    var curGameInfo: QyAcctGameInfo? = null

    @JvmField
    var accNode: QyAcctNodeBean.Node? = null

    /**
     * Reset to FlagForWaitAcc each time a new acceleration begins.
     */
    @JvmField
    var normalStatusFlag: QyToNormalStatusFlag = QyToNormalStatusFlag.FlagForWaitAcc

    /**
     * Reset to 104 each time a new acceleration begins.
     */
    @JvmField
    var lastEventCode = 104

    @JvmField
    var accBootStarted: Boolean = false

    @JvmField
    var transferBean: QyAccTransferBean? = null

    @JvmField
    var stopAccForCause = QyAccReportStatistics.StopAccForCause.Default

    @JvmField
    var processStrategy: QyAccProcessStrategy? = null

    internal enum class QyToNormalStatusFlag {
        /**等待VPN开启**/
        FlagForWaitAcc,

        /**正常停止**/
        FlagForOkStopped,

        /**异常停止**/
        FlagForErrStopped
    }

    /**
     * 开启游戏加速 前置工作
     */
    fun startGameAccelerate(qyAccGameInfo: QyAcctGameInfo, acceGameInfo: QyGameInfoBean.Game?) {

        // Without a game or its zone nothing is stored or started; the caller only receives event
        // 210.
        if (null == acceGameInfo || acceGameInfo.zone == null) {
            notifyAccEvent(210,
                application?.getString(R.string.msg_game_info_empty), qyAccGameInfo.accGamePkgName, qyAccGameInfo.accGameZoneFlag)
            return
        }

        qyAccGameInfo.apply {
            //最后使用GameInfo与accGameZone
            cancelRemoteGeoIpDownload()

            setSdkUseGameAccInfoAndZone("QY_SDK_SET", acceGameInfo, acceGameInfo.zone)
            sdkUseGameAccInfo?.let {
                //游戏包名为空，则采用指定的值
                if (it.package_name.isNullOrBlank())
                    // A blank package name in the chosen game info is filled from the requested
                    // package.
                    it.package_name = accGamePkgName
            }

            // Missing ids are stored as -1, so a read-back of -1 means no game or zone was set.
            VpnEventStore.putInt(application, "QyAccLastGameId", sdkUseGameAccInfo?.id ?: -1)
            VpnEventStore.putInt(application, "QyAccLastZoneId", sdkUseGameAccZone?.id ?: -1)
            VpnEventStore.putString(application, "QyAccLastGamePkgName", accGamePkgName)
            VpnEventStore.putString(application, "QyAccLastGameName", sdkUseGameAccInfo?.cn_name)
            VpnEventStore.putString(application, "QyAccLastZoneName", sdkUseGameAccZone?.cn_name)
        }

        if (isCurAccStartIng()) {
            //正在执行中：避免重复发送开启加速
            val vProcessProgress = if (accBootStarted) 60 else 30
            notifyOnAccCurrentProgress(vProcessProgress, qyAccGameInfo.accGamePkgName, qyAccGameInfo.accGameZoneFlag)

            // A request for the game already being started reports 151; a request for a different
            // game reports 150 and starts nothing new.
            val isEqual = qyStrategyBean?.curFocusAccGamePkgName == qyAccGameInfo.accGamePkgName &&
                    qyStrategyBean?.curFocusAccGameZoneFlag == qyAccGameInfo.accGameZoneFlag
            val eventCode = if (isEqual) 151 else 150
            val eventMsg = if (isEqual) application?.getString(R.string.msg_game_now_starting) else application?.getString(R.string.msg_game_wait_starting)
            notifyAccEvent(eventCode, eventMsg, qyAccGameInfo.accGamePkgName, qyAccGameInfo.accGameZoneFlag)
            return
        } else if (isCurAccSuccess()) {
            val curAccOkGameId = curAccOkGameId
            // A success state counts only with a positive game id; otherwise the request falls
            // through and a new acceleration begins.
            if (null != curAccOkGameId && curAccOkGameId > 0) {
                var isEqual = isCurAccOkForGameInfo(qyAccGameInfo.sdkUseGameAccInfo?.id, qyAccGameInfo.accGamePkgName, qyAccGameInfo.accGameZoneFlag) == true
                //已加速进度为100
                if (isEqual) {
                    // The current game is already accelerated, so progress is reported as 100 and
                    // event 160 is sent under the running game's package and zone.
                    notifyOnAccCurrentProgress(100, curAccOkGamePkgName, curAccOkGameZoneFlag)
                    val eventCode = 160
                    val eventMsg = application?.getString(R.string.msg_game_now_acc_ok)
                    notifyAccEvent(eventCode, eventMsg, curAccOkGamePkgName, curAccOkGameZoneFlag)
                } else {
                    //关闭已加速
                    stopAccForCause = QyAccReportStatistics.StopAccForCause.UserSwitchGame
                    curGameInfo = qyAccGameInfo
                    // Switching games does not begin the new acceleration here; the requested game
                    // is kept in curGameInfo and the current one is marked for stopping.
                    onAccStartingChanged(true, true, 15)
                    QyAccSdkHelper.getInstance().logMessage("==startQyGameAcceleratePreStep====waiting switch acc game==>${curGameInfo != null}")
                    val eventCode = 380
                    val eventMsg = application?.getString(R.string.msg_acc_stop_switch)
                    notifyAccEvent(eventCode, eventMsg, curAccOkGamePkgName, curAccOkGameZoneFlag)
                }
                return
            }
        }
        //执行加速流程
        beginAccelerate(qyAccGameInfo)
    }

    fun beginAccelerate(accGameInfo: QyAcctGameInfo, vProcessProgress: Int? = 10) {
        // Any state left from an earlier run is cleared first, including a pending game switch, so
        // later steps read only this request.
        this.transferBean = null
        this.curGameInfo = null
        // The earlier run's timing is reported as ended before its data is reset further down.
        processStrategy?.accTime?.reportAccEnd(application)
        VpnEventStore.remove(application, "QyAccLastAccMode", "QyAccLastAccIpStr")
        VpnEventStore.putLong(application, "QyAccStartTimestamp", curSyncDateTimeMill())
        //预先设置
        lastEventCode = 104
        normalStatusFlag = QyToNormalStatusFlag.FlagForWaitAcc

        this.accNode = null
        accBootStarted = false

        // The focus package and zone are moved to this game before any notifications, so every
        // event below is tagged with it.
        qyStrategyBean?.curFocusAccGamePkgName = accGameInfo.accGamePkgName
        qyStrategyBean?.curFocusAccGameZoneFlag = accGameInfo.accGameZoneFlag

        this.accGameInfo = accGameInfo
        // accNode has just been set to null, so listeners are told the node is cleared.
        notifyOnAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyExtra.AccNode, this.accNode,
            qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)

        resetAccState(progressVal = vProcessProgress)
        onAccStartingChanged(true, true, vProcessProgress)
        deleteAccCacheFiles()
        //初始化基本值
        processStrategy?.accTime?.resetInitAllData(true)

        //加速性能参数
        qyAccConfig?.let {
            // Timing data gets game details only when attempt submission is enabled; quality data
            // has its own switch below.
            if (it.isSubmitAttempt) {
                processStrategy?.accTime?.setGameInfo(application, accGameInfo.sdkUseGameAccInfo?.id, accGameInfo.sdkUseGameAccInfo?.cn_name,
                    accGameInfo.sdkUseGameAccZone?.id, accGameInfo.sdkUseGameAccZone?.cn_name ?: accGameInfo.sdkUseGameAccZone?.en_name)
            }
        }
        //加速质量参数
        qyAccConfig?.let {
            if (it.isSubmitQuality) {
                processStrategy?.accTime?.setGameInfoEx(application, accGameInfo.sdkUseGameAccInfo?.id, accGameInfo.sdkUseGameAccInfo?.cn_name,
                    accGameInfo.sdkUseGameAccZone?.id, accGameInfo.sdkUseGameAccZone?.cn_name ?: accGameInfo.sdkUseGameAccZone?.en_name)
            }
        }
        (processStrategy as? QyUnifiedProcessStrategy)?.setAccCommonlyParam(qyUserInfoBean = null, paramKey = QyAccReportStatistics.ParamKey.AccelerateProcessBefore)

        //开始前置准备工作
        processStrategy?.startAccelerate(accGameInfo)
        // A pre-start failure recorded by startAccelerate ends the flow here, so the main flow
        // below runs only when that bean is null.
        accGameInfo.accPreFrontFailBean?.let {
            notifyAccEvent(it.eventCode, it.eventMsg, accGameInfo.accGamePkgName, accGameInfo.accGameZoneFlag)
            return
        }
        //开始进入主流程
        processStrategy?.stopAccelerate(accGameInfo)
    }

    /**
     * 关闭游戏加速
     * @param stopAccForCause : 关闭原因（QyAccReportStatistics.StopAccForCause）
     * @param stopAccForMsg ：日志信息
     */
    fun stopGameAccelerate(stopAccForCause: QyAccReportStatistics.StopAccForCause, stopAccForMsg: String?) {

        QyAccSdkHelper.getInstance().logMessage("=====stopQyGameAccelerate(20260129_185228)====>execute:${stopAccForCause.name}==stopCauseMsg:${stopAccForMsg ?: ""}")
        this.stopAccForCause = stopAccForCause
        this.stopAccForCause.causeMsg = stopAccForMsg
        // Stop events are tagged with the game that is accelerated now, not the one last
        // requested.
        qyStrategyBean?.curFocusAccGamePkgName = curAccOkGamePkgName
        qyStrategyBean?.curFocusAccGameZoneFlag = curAccOkGameZoneFlag

        notifyAccEvent(370, stopAccForMsg, qyStrategyBean?.curFocusAccGamePkgName,
            qyStrategyBean?.curFocusAccGameZoneFlag)
        // User info is cleared only when the strategy is not external; an external strategy keeps
        // it.
        if (sdkAccProcessStrategy?.isUseExternal != true) {
            qyStrategyBean?.qyUserInfoBean = null
        }
    }

}
