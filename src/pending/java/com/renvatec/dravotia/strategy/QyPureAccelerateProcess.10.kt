package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAccDomesticNodeResultRecord
import com.renvatec.dravotia.bean.QyAccDomesticNodeSuccessRecord
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.renvatec.dravotia.utils.QyAccSpeedTest
import java.io.File
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

class QyPureAccelerateProcess {
    companion object {
        //节点结果记录的存储key
        private const val KEY_LOCAL_FILE_CACHE = "PureNodeResultRecordKey"
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
    val processStrategy: QyAccProcessStrategy.ConstantVariableBean? = QyAccProcessStrategy.ConstantVariableBean()
    val reportStatistics: QyAccReportStatistics? = QyAccReportStatistics()
    var accGameInfo: QyAcctGameInfo? = null

    //开始加速的时间戳
    var startTimeMillis = 0L

    var curAccExtraInfo: String? = null

    var isPingDone = false
    var additionalNodeUploadLogged = false
    var isAccRunning = false
    var isReported = false
    var isTimeoutHandled = false

    var accListeners: MutableList<OnQyAccelerateListener?>? = null

    //加速各阶段的事件回调
    lateinit var eventCallback: (Int, String?) -> Boolean

    //当前加速的进度code
    var currentStep = 0

    //当前的正常状态标志
    var normalStatusFlag = QyAccelerator.QyToNormalStatusFlag.FlagForOkStopped

    lateinit var stopCause: QyAccReportStatistics.StopAccForCause

    //=================================================================
    // 加速逻辑的回调处理
    fun notifyPureAccEvent(eventCode: Int, eventMsg: String?, curGamePkgName: String?, curGameZoneFlag: String?, extra: Any? = null) {
        QyAccSdkHelper.getInstance()
            .logMessage("==notifyOnPureAccEventCallBack==eventCode:${eventCode}====eventMsg:${eventMsg}====curGamePkgName:${curGamePkgName}====curGameZoneFlag:${curGameZoneFlag}")
        //事件处理
        when {
            // Codes 200..350 are failures: status moves to AccFailure and then AccErrStopping, and
            // the flag marks the stop as an error stop.
            eventCode in 200..350 -> {
                currentStep = eventCode
                normalStatusFlag = QyAccelerator.QyToNormalStatusFlag.FlagForErrStopped
                notifyAccStatusChanged(
                    QyAccelerator.QyStatus.AccFailure,
                    curGamePkgName,
                    curGameZoneFlag,
                    eventCode,
                    eventMsg
                )
                notifyAccStatusChanged(
                    QyAccelerator.QyStatus.AccErrStopping,
                    curGamePkgName,
                    curGameZoneFlag,
                    eventCode,
                    eventMsg
                )
                //加速失败停止服务
                if (eventCode in 290..350) {
                    val disconnectVpn = when (eventCode) {
                        // 290, 295 and 302 close the service but keep the VPN connected, so 500 is
                        // raised at once and user notifications are started.
                        290, 295, 302 -> false
                        else -> true
                    }
                    closePureService(disconnectVpn)
                    //直接弹出离线提示框
                    if (!disconnectVpn) {
                        val errMsg= QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_api_fail_exit)
                        // Re-enters this method with 500, which unregisters the mobile network,
                        // deletes the state file, clears the success flag and reaches listeners
                        // before this call's own listeners run.
                        notifyPureAccEvent(500, errMsg, curGamePkgName, curGameZoneFlag)
                        //开启用户提示的消息
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.let { QyAccSdkHelper.getInstance().startNotifications(it) }
                    }
                } else {
                    // Failures below 290 emit 500 after a one-second delay, so listeners get this
                    // failure event before the stopped event.
                    QyAccSdkHelper.getInstance().delayExecute(1_000L){
                        val msg= QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_api_fail_exit)
                        notifyPureAccEvent(500, msg, curGamePkgName, curGameZoneFlag)
                    }
                }
            }
            // 380 closes the service with no status change; 370 first moves status to
            // AccOkStopping.
            eventCode == 380 -> {
                closePureService(true)
            }
            eventCode == 370 -> {
                notifyAccStatusChanged(
                    QyAccelerator.QyStatus.AccOkStopping,
                    curGamePkgName,
                    curGameZoneFlag,
                    eventCode,
                    eventMsg
                )
                closePureService(true)
            }
            // 400 is acceleration success: the per-run flags are reset so checks for the new run
            // start fresh.
            eventCode == 400 -> {
                currentStep = eventCode
                normalStatusFlag = QyAccelerator.QyToNormalStatusFlag.FlagForOkStopped
                isPingDone = false
                additionalNodeUploadLogged = false
                isAccRunning = false
                isReported = false
                isTimeoutHandled = false
                //保存当前加速成功的游戏信息
                VpnEventStore.saveValue(
                    QyAccelerator.getInstanceOrNull()?.qyApplication,
                    "curPureAccOkGameInfo",
                    QyAccSdkHelper.getInstance().serializeObject(accGameInfo)
                )
                QyAccSpeedTest.getInstance().registerMobileNetwork()
                updateAccSuccessState(true)
                //统计加速消耗总时长
                val accUseTimeSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000F
                QyAccSdkHelper.getInstance().logMessage("==PureAcc启动加速总耗时==>$accUseTimeSeconds" + "s")
            }
            // Codes 100..103 take the same failure path as low 2xx codes: two status changes, then
            // 500 after one second, without closing the service.
            eventCode in 100..103 -> {
                currentStep = eventCode
                normalStatusFlag = QyAccelerator.QyToNormalStatusFlag.FlagForErrStopped
                //加速失败提示
                notifyAccStatusChanged(
                    QyAccelerator.QyStatus.AccFailure,
                    curGamePkgName,
                    curGameZoneFlag,
                    eventCode,
                    eventMsg
                )
                notifyAccStatusChanged(
                    QyAccelerator.QyStatus.AccErrStopping,
                    curGamePkgName,
                    curGameZoneFlag,
                    eventCode,
                    eventMsg
                )
                //延迟1s后弹出离线提示
                QyAccSdkHelper.getInstance().delayExecute(1_000L){
                    val msg= QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_api_fail_exit)
                    notifyPureAccEvent(500, msg, curGamePkgName, curGameZoneFlag)
                }
            }
            // 500 means acceleration has stopped; it is emitted directly or after the failure
            // paths above.
            eventCode == 500 -> {//加速已停止
                QyAccSpeedTest.getInstance().unregisterMobileNetwork()
                clearAccStateFile()
                //加速已停止，更新标志
                updateAccSuccessState(false)
            }
        }

        //提示信息回调
        accListeners?.forEach { listener ->
            listener?.onAccEventCallBack(eventCode, eventMsg, extra, curGamePkgName, curGameZoneFlag)
        }

        //加速过程统计上报
        if (eventCode in 200 until 300
            ||
            eventCode == 400
        ) {
            reportStatistics?.reportFailure(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                eventCode, eventMsg, false, false,
                getLoggerForFlag(null)
            )
        } else if (eventCode in 300 until 305) {
            reportStatistics?.reportFailure(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                eventCode, eventMsg, false, false,
                getLoggerForFlag(null)
            )
            reportStatistics?.reportUserLogin(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isSubmitVpnLog == true,
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType ?: 0,
                QyAccelerator.getInstanceOrNull()?.qyUserToken,
                processStrategy?.qyUserInfoBean?.uid,
                getLoggerForFlag(-1)
            )
        } else if (eventCode == 310
            || eventCode == 350
            || eventCode == 370
            || eventCode == 380
            || eventCode == 340
        ) {
            reportStatistics?.reportFailure(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                eventCode, eventMsg, true, false,
                getLoggerForFlag(null)
            )
            // stopCause is lateinit; it must be assigned before any of these codes arrive or this
            // call throws.
            reportStatistics?.reportStopAcc(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                stopCause,
                getLoggerForFlag(null)
            )
            reportStatistics?.reportUserLogin(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isSubmitVpnLog == true,
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType ?: 0,
                QyAccelerator.getInstanceOrNull()?.qyUserToken,
                processStrategy?.qyUserInfoBean?.uid,
                getLoggerForFlag(-1)
            )
        }
    }

    /**
     * Deletes the cached split-flow config file; a missing file is skipped, and any exception is
     * printed and swallowed.
     */
    fun clearAccStateFile(){
        try {
            val accStateFile = File(NetworkUtils.getInstance().getPureSplitFlowCacheConfigPath(QyAccelerator.getInstanceOrNull()?.qyApplication))
            if (accStateFile.exists()){
                accStateFile.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 记录节点结果
     * 按节点ip保存每次加速的时间戳和结果，记录超过1天则重新开始记录
     */
    fun recordNodeResult(gameId: Int?, areaId: Int?, accNodeIp: String?, isAccSuccess: Boolean) {
        // Errors reading or writing records are printed and swallowed so reporting a node result
        // cannot break the caller.
        try {
            // Results without a node IP are dropped because the IP is the map key.
            if (!accNodeIp.isNullOrBlank()) {
                //先记录节点结果
                //从文件中获取记录
                var accNodeResultRecord =
                    QyAccDomesticNodeResultRecord.readAccNodeResultRecord(KEY_LOCAL_FILE_CACHE)
                if (accNodeResultRecord == null) {
                    accNodeResultRecord = QyAccDomesticNodeResultRecord()
                }
                //清理掉1天之前的数据
                if (System.currentTimeMillis() - accNodeResultRecord.recordTimestamp > DAY_MILLIS) {
                    QyAccDomesticNodeResultRecord.deleteAccNodeResultRecord(KEY_LOCAL_FILE_CACHE)
                    accNodeResultRecord = QyAccDomesticNodeResultRecord()
                }
                // Cast failure or a missing entry yields null; an empty or null list is replaced
                // with a new mutable list.
                var nodeResultBeans = accNodeResultRecord.recordHashMap[accNodeIp] as? MutableList<QyAccDomesticNodeResultRecord.AccNodeResultBean>
                if (nodeResultBeans.isNullOrEmpty()) {
                    nodeResultBeans = mutableListOf()
                }
                nodeResultBeans.add(
                    QyAccDomesticNodeResultRecord.AccNodeResultBean(
                        System.currentTimeMillis(),
                        isAccSuccess
                    )
                )
                // Stores the list back in case a new list was created above.
                accNodeResultRecord.recordHashMap[accNodeIp] = nodeResultBeans

                //保存使用记录
                QyAccDomesticNodeResultRecord.saveAccNodeResultRecord(
                    accNodeResultRecord,
                    KEY_LOCAL_FILE_CACHE
                )

                // Success adds the node to the success record for this game and area; failure asks
                // that record whether the related success entry should be dropped.
                if (isAccSuccess) {
                    //成功的，则加到成功记录中
                    QyAccDomesticNodeSuccessRecord.appendAccSuccessInfo(gameId, areaId, accNodeIp)
                } else {
                    //本次加速失败了，判断是否需要删除关联的成功记录
                    QyAccDomesticNodeSuccessRecord.checkDelAccSuccessInfo(gameId, areaId)
                }
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }
}
