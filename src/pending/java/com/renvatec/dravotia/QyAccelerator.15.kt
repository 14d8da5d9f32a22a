package com.renvatec.dravotia

import android.app.Application
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.OnQyAccAssistantListener
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.renvatec.dravotia.utils.QyAccConfig
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.qy.library.common.QyAccModel
import com.qy.library.common.QyConnectionStatus
import cq.PairFactory
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

class QyAccelerator {

    enum class QyStatus {
        AccNormal, AccStarting, AccSuccess, AccFailure, AccOkStopping, AccErrStopping
    }

    enum class QyToNormalStatusFlag { FlagForWaitAcc, FlagForOkStopped, FlagForErrStopped }
    var application: Application? = null
    var curGameInfo: QyAcctGameInfo? = null // game waiting to be accelerated once the current acceleration has exited
    var accGameInfo: QyAcctGameInfo? = null // game saved as the successfully accelerated one
    var accErrorCode = 0
    var languageCode: String? = null
    var connectionStatus: QyConnectionStatus? = null
    var normalStatusFlag = QyToNormalStatusFlag.FlagForWaitAcc
    var stopAccForCause = QyAccReportStatistics.StopAccForCause.Default
    var startTime = 0L
    val connectionStatusMap: MutableMap<QyConnectionStatus, Boolean> = mutableMapOf()
    val extraFlagMap: MutableMap<QyExtra, Boolean> = mutableMapOf()
    var codeList = arrayListOf<Int>()
    var assistantListener: OnQyAccAssistantListener? = null
    var accelerateListeners: List<OnQyAccelerateListener>? = null
    var accConfig: QyAccConfig? = null
    var processStrategy: QyAccProcessStrategy? = null
    var transferBean: QyAccTransferBean? = null
    var lastEventCode = 104

    fun notifyAccEvent(eventCode: Int, eventMsg: String?, curGamePkgName: String?, curGameZoneFlag: String?, extra: Any?) {
        // Codes 290, 295 and 302 are the ones where the final exit event is not raised
        // automatically by closeVpnService.
        val isAutoCallFinal = !(290 == eventCode || 295 == eventCode || 302 == eventCode)
        QyAccSdkHelper.instance.logMessage("==notifyOnAccEventCallBack==eventCode:${eventCode}====eventMsg:${eventMsg}====curGamePkgName:${curGamePkgName}===" +
                "=curGameZoneFlag:${curGameZoneFlag}====isAutoCallFinal:${isAutoCallFinal}====retryQyAccTransferBean:${transferBean != null}==" +
                "==onQyAccelerateListenerList:${accelerateListeners?.size}")
        // With a pending transferBean, a failure code 300–304, or 340 while the last mode was
        // DravoTia and the status is connect timeout, is treated as retryable: the running service is
        // closed and the failure reported instead of dispatched to listeners.
        if (transferBean != null && (300 <= eventCode && eventCode < 305 || (QyAccModel.DravoTia == lastAccMode) && eventCode == 340 && connectionStatus.let { it == QyConnectionStatus.LEVEL_VPN_CONNECTED_TIMEOUT })) {//加速失败自动切换节点重连
            QyAccSdkHelper.instance.logMessage("======底层加速失败需要重试====>停止前面的${lastAccMode}加速服务($lastAccIpStr)")
            closeVpnService(isAutoCallFinal)
            processStrategy?.accTime?.reportFailure(application, eventCode, eventMsg, false, true, processStrategy?.queryFlag(-2))
            // For 290, 295 and 302 the close does not emit the final event itself, so 500 is
            // raised here to drive the retry branch below.
            if (!isAutoCallFinal) {
                application?.let { QyAccSdkHelper.instance.initLogger(it) }
                notifyAccEvent(500, application?.getString(R.string.msg_api_fail_exit), curGamePkgName, curGameZoneFlag, extra)
            }
            return
        } else if (transferBean != null && 500 == eventCode) {
            QyAccSdkHelper.instance.logMessage("======底层加速失败需要重试====>尝试新的${transferBean?.accMode}加速服务(${transferBean?.selectNode?.public_ip})")
            startGameAcc(transferBean!!, true)
            transferBean = null
            return
        }
        // codes in codeList count as special scene events even when the listener gives no message
        val specialEventMsg: String? = this.assistantListener?.checkSpecialSceneEventCode(eventCode).let { specialEventMsg ->
            if (specialEventMsg.isNullOrEmpty() && this.codeList.contains(eventCode)) " " else specialEventMsg
        }
        // A single-space message marks a codeList hit with no listener text; in that case the
        // original eventMsg is passed on.
        if (!specialEventMsg.isNullOrEmpty()) {
            handleAccEvent(isAutoCallFinal, eventCode, if (specialEventMsg.isNotBlank()) specialEventMsg else eventMsg, curGamePkgName, curGameZoneFlag)
        } else {
            when (eventCode) {
                // Startup errors report failure and error-stopping, then emit the final 500 after
                // accFinalEventDelayCallTime.
                100, 101, 102, 103 -> {
                    this.lastEventCode = eventCode
                    this.normalStatusFlag = QyToNormalStatusFlag.FlagForErrStopped
                    notifyOnAccCurrentStatus(QyStatus.AccFailure, curGamePkgName, curGameZoneFlag, eventCode, eventMsg)
                    notifyOnAccCurrentStatus(QyStatus.AccErrStopping, curGamePkgName, curGameZoneFlag, eventCode, eventMsg)
                    QyAccSdkHelper.instance.delayExecute(accConfig?.accFinalEventDelayCallTime) {
                        notifyAccEvent(500, application?.getString(R.string.msg_api_fail_exit), curGamePkgName, curGameZoneFlag, extra)
                    }
                }
                // These codes are acknowledged with no state change but still reach listeners and
                // reporting below.
                104, 150, 151, 152, 160 -> {
                }
                // Successful connect: status flags are reset to false and the accelerated game is
                // persisted so it survives a restart.
                400 -> {
                    val qyAccStrategy = processStrategy
                    if (qyAccStrategy is QyUnifiedProcessStrategy) {
                        qyAccStrategy.setAccCommonlyParam(null, QyAccReportStatistics.ParamKey.VpnConnectOk)
                    }
                    lastEventCode = eventCode
                    this.normalStatusFlag = QyToNormalStatusFlag.FlagForOkStopped
                    connectionStatusMap.entries.forEach {
                        it.setValue(false)
                    }
                    extraFlagMap.entries.forEach {
                        it.setValue(false)
                    }
                    VpnEventStore.saveString(application, "curQyAccOkGameInfo", QyAccSdkHelper.instance.serializeObject(this.accGameInfo))
                    QyAccSpeedTest.getInstance().registerMobileNetwork()
                    onAccResult(true)
                    QyAccSdkHelper.instance.logMessage("==启动加速总耗时==>${(System.currentTimeMillis() - startTime) / 1000f}s")
                    // For ApkPure the delayed detect step runs 500 ms later through this class;
                    // otherwise the unified strategy runs it directly.
                    if (getSdkAccProcessStrategy() == QyAccStrategy.ApkPure) {
                        QyAccSdkHelper.instance.delayExecute(500L) {
                            execBusinessOperation("tagForDelayDetectParamAssembleSet")
                        }
                    } else {
                        if (this.processStrategy is QyUnifiedProcessStrategy && processStrategy != null) {
                            (processStrategy as QyAccProcessStrategy).execBusinessOperation(QyUnifiedProcessStrategy.IntegratedParamTag.DelayDetectParamAssembleSet.name)
                        }
                    }
                }
                370 -> {
                    notifyOnAccCurrentStatus(QyStatus.AccOkStopping, curGamePkgName, curGameZoneFlag, eventCode, eventMsg)
                    closeVpnService(true)
                }
                380 -> {
                    closeVpnService(true)
                }
                // Final exit: network watching stops and cache files are removed before the result
                // is delivered and logs are flushed.
                500 -> {
                    QyAccSpeedTest.getInstance().unregisterMobileNetwork()
                    deleteAccCacheFiles()
                    onAccResult(false)
                    QyAccSdkHelper.instance.flushLogsToStorage()
                }
                else -> handleAccEvent(isAutoCallFinal, eventCode, eventMsg, curGamePkgName, curGameZoneFlag)
            }
        }

        // Listeners get every event that was not consumed by the retry branches above, including
        // special scene events.
        accelerateListeners?.forEach {
            it?.onAccEventCallBack(eventCode, eventMsg, extra, curGamePkgName, curGameZoneFlag)
        }

        if (specialEventMsg.isNullOrEmpty().not()) {
            processStrategy?.accTime?.reportFailure(application, eventCode, if (specialEventMsg.isNullOrBlank()) eventMsg else specialEventMsg, false, false, processStrategy?.queryFlag(-2))
        } else if ((200 <= eventCode && eventCode < 300) || eventCode == 400) {
            QyAccSdkHelper.instance.delayExecute(if (eventCode == 400) 1000L else null) {
                processStrategy?.accTime?.reportFailure(application, eventCode, eventMsg, false, false, processStrategy?.queryFlag(-2))
            }
        } else if (300 <= eventCode && eventCode < 305) {
            processStrategy?.accTime?.reportFailure(application, eventCode, eventMsg, false, false, processStrategy?.queryFlag(-2))
            processStrategy?.accTime?.reportUserLogin(application, getQyAccConfig()?.isSubmitVpnLog == true, this.accConfig?.clientType ?: 0, getQyUserToken(), getQyStrategyBean()?.qyUserInfoBean?.uid, processStrategy?.queryFlag(-1))
        } else if (310 != eventCode && 350 != eventCode && 370 != eventCode && 380 != eventCode && 340 != eventCode) {
            if (500 == eventCode) {
                QyAccSdkHelper.instance.logMessage("====>QyCode_AccFinalExited==>qyAccStatistics:${processStrategy?.accTime != null}===toNormalFlag:${this.normalStatusFlag}")
                // The stop is reported only when the previous session ended after a successful
                // connect.
                if (normalStatusFlag == QyToNormalStatusFlag.FlagForOkStopped) {
                    QyAccSdkHelper.instance.delayExecute(1000L) {
                        processStrategy?.accTime?.reportStopAcc(application, stopAccForCause, processStrategy?.queryFlag(null), mapOf(PairFactory.create(QyAccReportStatistics.ParamKey.WaitSwitchAccGame, null != this.curGameInfo)))
                    }
                }
                QyAccSdkHelper.instance.logMessage("==QyCode_AccFinalExited====>check waiting switch acc==>${null != this.curGameInfo}")
                // A game queued while another was running starts 3000 ms after exit; curGameInfo
                // is read again then, so clearing it in the meantime cancels the switch.
                if (curGameInfo != null) {
                    QyAccSdkHelper.instance.delayExecute(3000L) {
                        QyAccSdkHelper.instance.logMessage("==notifyOnVpnEventCallBack====>continue switch acc game==>${null != this.curGameInfo}")
                        curGameInfo?.let { beginAccelerate(it, 25) }
                    }
                }
            } else {
                QyAccSdkHelper.instance.logMessage("注意注意：事件Code：${eventCode} 未匹配上，未做加速尝试或质量的上报！")
            }
        } else {
            QyAccSdkHelper.instance.delayExecute(1000L) {
                processStrategy?.accTime?.reportFailure(application, eventCode, eventMsg, true, false, processStrategy?.queryFlag(-2))
                processStrategy?.accTime?.reportUserLogin(application, getQyAccConfig()?.isSubmitVpnLog == true, this.accConfig?.clientType ?: 0, getQyUserToken(), getQyStrategyBean()?.qyUserInfoBean?.uid, processStrategy?.queryFlag(-1))
            }
        }
    }

}
