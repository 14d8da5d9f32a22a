package com.renvatec.dravotia

import android.app.Application
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.OnQyAccAssistantListener
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.renvatec.dravotia.utils.OnQyCheckVpnListener
import com.renvatec.dravotia.utils.QyAccConfig
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.renvatec.dravotia.utils.QyMultiLinkHop
import com.qy.library.common.QyAccModel
import java.io.File
import unnamed.GameAccController
import unnamed.GeoIpManager
import unnamed.NetworkUtils
import unnamed.QyAccReportRecorder
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

class QyAccelerator {

    // 环境特征信息
    var application: Application? = null                   // 运行主环境信息[软件],Application 实例对象
    var accErrorCode: Int = 0                              // 加速的启动错误码
    var accConfig: QyAccConfig? = null                     // 全局初始化配置

    // 对外业务操作
    var processStrategy: QyAccProcessStrategy? = null      // 加速的主要核心部分[抽象]
    var checkVpnListener: OnQyCheckVpnListener? = null     // 检测Vpn权限是否授权的回调监听器
    var assistantListener: OnQyAccAssistantListener? = null
    var accService: GameAccController? = null
    var lastEventCode: Int = 104                           // 游戏加速关闭状态:默认值
    var normalStatusFlag: QyToNormalStatusFlag = QyToNormalStatusFlag.FlagForWaitAcc
    var timingTaskCallBacks: MutableList<OnQyAccTimingTaskCallBack>? = null
    var speedPingCallBacks: MutableList<OnQyAccSpeedPingTaskCallBack>? = null
    var accelerateListeners: MutableList<OnQyAccelerateListener>? = null

    enum class QyToNormalStatusFlag {
        FlagForWaitAcc,
        FlagForOkStopped,
        FlagForErrStopped
    }

    interface MultiLinkHopCallback {
        fun onMultiLinkHopCallback(multiLinkHopLoadStatus: QyMultiLinkHop.MultiLinkHopLoadStatus, curStatusReturnStr: String?, lastIcmpExecOkMills: Long, isFromCheck: Boolean, isPingOkFinished: Boolean)
    }

    interface OnQyAccTimingTaskCallBack {
        fun qyAccTimingTaskOnceResult(curSecond: Long, formatTiming: String)
        fun qyAccTimingTaskOnceStartOrStop(isStart: Boolean)
    }

    interface OnQyAccSpeedPingTaskCallBack {
        fun qyAccSpeedPingTaskOnceResult(isSuccess: Boolean, errMsg: String?, pingCount: Long, delayCount: Float, lostCount: Long, delayAvg: Float, lostRate: Float, complexPromotion: Int)
        fun qyAccSpeedPingTaskOnceStartOrStop(isStart: Boolean)
    }

    internal fun notifyTimingTaskStartOrStop(isStart: Boolean) {
        timingTaskCallBacks?.forEach {
            it?.qyAccTimingTaskOnceStartOrStop(isStart)
        }
    }

    /**
     * 清除所有日志文件
     */
    fun clearAllAccLogFile(clearSourceInfo: String?): Boolean {
        return QyAccSdkHelper.getInstance().clearAllLogFiles(clearSourceInfo)
    }

    /**
     * 重置加速状态并结束VPN相关进程[可由外部监听器自行处理]
     */
    fun stopAccAndKillProcesses(directlyKillPidMap: Map<QyAccModel, Int>?) {
        // Stop order: stored VPN event keys are cleared and the accelerate-end report is sent
        // before the state is reset, so the report still reads the current accelerate time.
        VpnEventStore.removeKeys(application, VpnEventStore.keyFirst, VpnEventStore.keySecond)
        val stopQyAccStatisticsInfo = this.processStrategy?.getAccTime()
        stopQyAccStatisticsInfo?.reportAccEnd(this.application)
        // 104 is the same value lastEventCode starts with, so after a stop the event state matches
        // a freshly created instance.
        lastEventCode = 104
        this.normalStatusFlag = QyToNormalStatusFlag.FlagForWaitAcc
        this.resetAccState(errorCode = 0)
        // Custom process killing replaces the built-in one only when the assistant listener
        // returns exactly true; a null listener, or a false or null result, falls back to
        // QyAccSdkHelper.killVpnProcesses.
        if(null == this.assistantListener || true != this.assistantListener?.customKillVpnProcesses(directlyKillPidMap)) {
            QyAccSdkHelper.getInstance().killVpnProcesses(this.application, directlyKillPidMap)
        }
    }

    /**
     * 删除加速相关的缓存配置文件
     */
    internal fun deleteAccCacheFiles() {
        // Each cache file is deleted only if it exists. An exception from any earlier step is
        // caught, which also skips deleting the remaining files.
        try {
            val splitFlowCacheConfigPath = NetworkUtils.getInstance().getSplitFlowCacheConfigPath(this.application)
            val splitFlowCacheFile = File(splitFlowCacheConfigPath)
            if (splitFlowCacheFile.exists()) {
                splitFlowCacheFile.delete()
            }
            val mainMultiLinkHopCacheConfigPath = NetworkUtils.getInstance().getMainMultiLinkCacheConfigPath(this.application)
            val mainMultiLinkHopCacheConfigFile = File(mainMultiLinkHopCacheConfigPath)
            if (mainMultiLinkHopCacheConfigFile.exists()) {
                mainMultiLinkHopCacheConfigFile.delete()
            }
            val otherMultiLinkHopCacheConfigPath = NetworkUtils.getInstance().getOtherMultiLinkCacheConfigPath(this.application)
            val otherMultiHopCacheConfigFile = File(otherMultiLinkHopCacheConfigPath)
            if (otherMultiHopCacheConfigFile.exists()) {
                otherMultiHopCacheConfigFile.delete()
            }
            val fiveTupleCacheConfigPath = NetworkUtils.getInstance().getFiveTupleCacheConfigPath(this.application)
            val fiveTupleCacheConfigFFile = File(fiveTupleCacheConfigPath)
            if (fiveTupleCacheConfigFFile.exists()) {
                fiveTupleCacheConfigFFile.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val accCoreIfReady: GameAccController?
        /**
         * 辅助方法: SDK已初始化且当前加速成功时获取加速核心实例
         * @return 满足条件返回实例，否则返回 null
         */
        get() {
            // Returns a core only when the SDK is initialised (application and accConfig both set)
            // and the current accelerate succeeded. Otherwise it returns null, so callers using
            // ?.let skip the core call entirely.
            if (!this.checkApplicationContextIsInit()) {
                return null
            }
            val isCurAccSuccess = this.isCurAccSuccess()
            if (!isCurAccSuccess) {
                return null
            }
            return accService
        }

    fun bindQyAccRelatedListener(onQyAccRelatedListener: OnQyAccelerateListener?) {
        QyAccSdkHelper.getInstance().logMessage("==bindQyAccRelatedListener===before==>onQyAccelerateListenerList:$accelerateListeners====onQyAccRelatedListener:$onQyAccRelatedListener")
        // A listener is added only when it is non-null and not already in the list, so binding the
        // same listener twice never leads to duplicate callbacks. If the list itself is null,
        // nothing is added and no error is raised.
        if (null != onQyAccRelatedListener && true != this.accelerateListeners?.contains(onQyAccRelatedListener)) {
            this.accelerateListeners?.add(onQyAccRelatedListener)
        }
        QyAccSdkHelper.getInstance().logMessage("==bindQyAccRelatedListener===after==>onQyAccelerateListenerList:$accelerateListeners====onQyAccRelatedListener:$onQyAccRelatedListener")
    }

    fun bindQyAccTimingTaskListener(onQyAccTimingTaskCallBack: OnQyAccTimingTaskCallBack?) {
        QyAccSdkHelper.getInstance().logMessage("==bindQyAccTimingTaskListener===before==>onQyAccTimingTaskList:$timingTaskCallBacks====onQyAccTimingTaskCallBack:$onQyAccTimingTaskCallBack")
        // Same rule as the accelerate listeners: null and duplicate timing listeners are ignored,
        // and a null list drops the binding silently.
        if (null != onQyAccTimingTaskCallBack && true != this.timingTaskCallBacks?.contains(onQyAccTimingTaskCallBack)) {
            this.timingTaskCallBacks?.add(onQyAccTimingTaskCallBack)
        }
        QyAccSdkHelper.getInstance().logMessage("==bindQyAccTimingTaskListener===after==>onQyAccTimingTaskList:$timingTaskCallBacks====onQyAccTimingTaskCallBack:$onQyAccTimingTaskCallBack")
    }

    fun bindQyAccSpeedPingTaskListener(onQyAccSpeedPingTaskCallBack: OnQyAccSpeedPingTaskCallBack?) {
        QyAccSdkHelper.getInstance().logMessage("==bindQyAccSpeedPingTaskListener===before==>onQyAccSpeedPingTaskList:$speedPingCallBacks====onQyAccSpeedPingTaskCallBack:$onQyAccSpeedPingTaskCallBack")
        // Same rule for speed-ping listeners: duplicates and null are skipped, and a null list
        // makes the binding a no-op.
        if (null != onQyAccSpeedPingTaskCallBack && true != this.speedPingCallBacks?.contains(onQyAccSpeedPingTaskCallBack)) {
            this.speedPingCallBacks?.add(onQyAccSpeedPingTaskCallBack)
        }
        QyAccSdkHelper.getInstance().logMessage("==bindQyAccSpeedPingTaskListener===after==>onQyAccSpeedPingTaskList:$speedPingCallBacks====onQyAccSpeedPingTaskCallBack:$onQyAccSpeedPingTaskCallBack")
    }

    /**
     * 取消下载远程Geo
     */
    fun cancelRemoteGeoIpDownload() {
        GeoIpManager.getLazyInstance().cancelDownload()
    }

    /**
     * 是否有执行VPN权限请求的事件发生
     * @param onQyCheckVpnListener 请求权限-回调监听器
     */
    fun checkAccVpnPermission(onQyCheckVpnListener: OnQyCheckVpnListener) {
        this.checkVpnListener = onQyCheckVpnListener
        // The start callback fires before startVpn runs, and the listener is stored first so later
        // permission results can reach it.
        onQyCheckVpnListener.onCheckAccVpnPermissionStart()
        this.startVpn() // 执行启动VPN的任务
    }

    fun checkApplicationContextIsInit(isInitCall: Boolean? = null): Boolean {
        // The context is valid only when both application and accConfig are non-null. isInitCall
        // changes only which message is logged, never the result.
        val contextValid: Boolean = (null != this.application) && (null != this.accConfig)
        if(!contextValid) {
            val msg = if(true == isInitCall) {
                "The Init Application or QyAccConfig is Null, Please Check!"
            } else {
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            }
            QyAccSdkHelper.getInstance().logMessage(msg)
        }
        return contextValid
    }

    /**
     * 当前时间加上与服务器的时间偏移
     */
    fun curSyncDateTimeMill(): Long {
        // A missing strategy info counts as a zero offset, so this falls back to the local device
        // clock.
        return System.currentTimeMillis() + (this.qyStrategyInfo?.getServerTimeOffset() ?: 0L)
    }

    /**
     * 登出-删除Token[若仍在加速则先停止加速]
     */
    fun delQyUserToken(): Boolean {
        QyAccSdkHelper.getInstance().logMessage("======delQyUserToken(20260129_185228)====prepare===del=>" + getQyUserToken())
        if (!this.checkApplicationContextIsInit()) {
            return false
        }
        // Both the normal accelerate and the pure accelerate are stopped before the token keys are
        // removed, so nothing keeps running under a deleted token.
        if (this.isCurAccSuccess()) {
            this.stopGameAccelerate(QyAccReportStatistics.StopAccForCause.DelQyUserToken,
                this.application?.getString(R.string.msg_acc_stop_token))
        }
        if (true == this.pureAccProcessor?.isCurPureAccSuccess()) {
            this.pureAccProcessor?.stopQyPureAccelerateCore(QyAccReportStatistics.StopAccForCause.DelQyUserToken,
                this.application?.getString(R.string.msg_acc_stop_token))
        }
        // The stored token, guid and salt are removed together, and then the in-memory user info
        // and the strategy token are cleared, so no layer keeps an old value.
        VpnEventStore.removeKeys(this.application, "QyUserToken", "QyExtraGuid", "QyExtraSalt")
        this.qyStrategyBean?.updateUserInfoEntity(null)
        QyAccSdkHelper.getInstance().logMessage("======delQyUserToken(20260129_185228)====delete===ok=>")
        this.processStrategy?.updateQyUserToken(null)
        return true
    }

    /**
     * 网络切换：通知加速核心网络状态变化
     */
    fun execOnNetworkChange(isNetConnected: Boolean, connNetworkName: String?) {
        QyAccSdkHelper.getInstance().logMessage("==execOnNetworkChange==>$connNetworkName==>$isNetConnected")
        try {
            this.accCoreIfReady?.let {
                val lastAccMode: QyAccModel? = this.lastAccMode
                // A null last mode or network name is passed on as an empty string, because the
                // core call takes non-null strings.
                it.onNetworkChanged(lastAccMode?.name ?: "", isNetConnected, connNetworkName ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 执行离线忙碌线路设备[活跃]：踢掉-设备
     */
    fun execOfflineBusyLineDev(needKickDeviceIds: String?, extraParam: Any?, callback: Function2<Boolean, String, Unit>?) {
        this.processStrategy?.kickDevices(needKickDeviceIds, extraParam, callback)
    }

    /**
     * 单次提交加速尝试的统计上报
     * @param tryCode 尝试结果码
     * @param tryMsg 尝试结果信息
     * @param clientTypeFlag 客户端类型[为空则不记录]
     * @param eventRecordKey 事件Key
     * @return 统计记录的Key
     */
    fun execOnceCommitQyAcctAttempt(tryCode: Int, tryMsg: String, gameId: Int?, gameName: String?, zoneId: Int?, zoneName: String?, clientTypeFlag: Int?, eventRecordKey : String?) : String? {
        var qyAccStatistics : QyAccReportRecorder? = null
        // A statistics recorder is created only for the OnlineTreasure strategy. For every other
        // strategy all the calls below are skipped and null is returned.
        when(this.sdkAccProcessStrategy) {
            QyAccStrategy.NoneStrategy -> {
                // ignored
            }
            QyAccStrategy.OnlineTreasure -> {
                qyAccStatistics = QyAccReportRecorder()
            }
            QyAccStrategy.SdkSetVpn -> {
                // ignored
            }
            else -> {
                // ignored
            }
        }
        // When no event key is given, the fixed key "onceAcctAttemptKey" is used, so separate
        // attempts without a key all share that record.
        qyAccStatistics?.resetInitAllData(true, eventRecordKey = eventRecordKey ?: "onceAcctAttemptKey")
        qyAccStatistics?.attachContext(this.application)
        qyAccStatistics?.recordGameInfo(this.application, gameId, gameName, zoneId, zoneName)
        clientTypeFlag?.let {
            qyAccStatistics?.recordParam(it, QyAccReportStatistics.ParamKey.UpdateClientType)
        }
        qyAccStatistics?.recordResult(this.application, tryCode, tryMsg, false, false)
        return qyAccStatistics?.getAttemptKey()
    }


    /**
     * node-ping（延迟和丢包的业务模块）里面的方法：测试计算这个点位的网络延迟和丢包和对应的质量信息
     * @param qyAcctNode：节点信息对应对象
     * @param speedPingType：取-QyAccSpeedTest.SpeedPingType.*
     * @param sendPkgNum：次数[默认4次]
     * @param onExecOnceNodeDelayAndLostCallBack 测试结果回调
     */
    fun execNodeDelayAndLostTask(qyAcctNode: QyAcctNodeBean.Node?, speedPingType: QyAccSpeedTest.SpeedPingType, sendPkgNum: Int?, onExecOnceNodeDelayAndLostCallBack: QyAccProcessStrategy.OnExecOnceNodeDelayAndLostCallBack?) {
        val bDealAllNodeZoneList = false
        // Defaults: a null node gives an empty IP and port -1, and a null sendPkgNum means 4
        // packets. With bDealAllNodeZoneList set to false, only the node's own udping_zone_list is
        // tested.
        QyAccSpeedTest.getInstance().execNetworkDelayAndLost(this.qyApplication, "execNodeDelayAndLostTask-" + qyAcctNode?.public_ip, speedPingType, qyAcctNode?.public_ip ?: "", qyAcctNode?.udpIngPort ?: -1, sendPkgNum ?: 4, qyAcctNode?.udping_zone_list, bDealAllNodeZoneList, ExecOnceNodeDelayAndLostCallback(onExecOnceNodeDelayAndLostCallBack, qyAcctNode))
    }

    fun cleanNodeDelayAndLostTask() {
        QyAccSpeedTest.getInstance().cleanupOncePing()
    }

    fun destroyQyIcmpLormeVo() {
        QyMultiLinkHop.curQyMultiLinkHopInstance.getIcmpPingUsedMills()
    }

    /**
     * 执行业务操作[交由加速策略处理]
     * @param callTag 调用的标识
     * @param callParam 调用的入参
     * @param callback 执行结果回调
     */
    fun execBusinessOperation(callTag : String?, callParam : Any?, callback: ((isSuccess : Boolean?, callTag : String) -> Any?)?) {
        this.processStrategy?.execBusinessOperation(callTag, callParam, callback)
    }

    /**
     * 重新提交未完成的质量统计
     */
    fun checkReCommitQyAcctQuality() {
        val accTime = this.qyStrategyInfo?.getAccTime()
        // Resets the quality data for both the normal processor and the pure processor; either one
        // may be absent and is then skipped.
        accTime?.resetInitData(this.application)

        val pureAccProcessor = this.pureAccProcessor
        pureAccProcessor?.getQyAccStatistics()?.resetInitData(this.application)
    }

    /**
     * 重新提交未完成的尝试统计
     */
    fun checkReCommitQyAcctAttempt() {
        val accTime = this.qyStrategyInfo?.getAccTime()
        // Same pattern as the quality resubmit, applied here to the attempt statistics.
        accTime?.resetStatistics(this.application)

        val pureAccProcessor = this.pureAccProcessor
        pureAccProcessor?.getQyAccStatistics()?.resetStatistics(this.application)
    }

    fun checkMultiLinkHopLoadStatus(multiLinkHopCallback: MultiLinkHopCallback?): Boolean {
        return QyMultiLinkHop.curQyMultiLinkHopInstance.setMultiLinkHopCallback(multiLinkHopCallback)
    }

    /**
     * Acct核心服务层:socket保护接口
     * @param socket socket的FD
     * @param isBind 是否绑定
     * @return socket是否保护成功
     */
    fun execQyAccSocketProtect(socket: Int, isBind: Boolean): Boolean {
        // Stays false when the core is not ready or protectSocket throws, so callers cannot tell
        // those two cases apart from a refused protect.
        var bSocketProtect = false
        try {
            this.accCoreIfReady?.let {
                // A null current mode is passed as an empty string.
                bSocketProtect = it.protectSocket(this.curAccOkMode?.name ?: "", socket, isBind)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bSocketProtect
    }

}
