package com.renvatec.dravotia.strategy

import android.os.Handler
import android.os.Looper
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AdditionalNodeUploadInfo
import com.renvatec.dravotia.bean.AdditionalSessionInfo
import com.renvatec.dravotia.bean.DualChannelAcctResult
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.qy.library.common.QyAccModel
import com.qy.library.common.QyConnectionStatus
import java.util.Timer
import java.util.TimerTask
import unnamed.AppPackageUtil
import unnamed.GameAccController
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

class QyPureAccelerateProcess {
    var curAccGameInfo: QyAcctGameInfo? = null
    var isCurPureAccStartIng = false
        private set

    private var curAccNodeIpStr: String? = null
    private var curPureAccOkPort: Int? = null
    private var purePingPort: Int? = null
    private var curPureAccOkGameName: String? = null
    private var curPureAccOkGamePkgName: String? = null
    private var curAccGameId: Int? = null
    private var curGameZoneFlag: String? = null
    private var curAccZoneId: Int? = null
    private var curPureAccOkZoneFlag: String? = null

    private var accTimeOutTimer: Timer? = null
    // 以下标记用于同类事件只打印/上报一次
    private var isPingDone = false
    private var isAccRunning = false
    private var connectTimeoutStarted = false

    private var accController: GameAccController? = null
    private val processStrategy: QyAccProcessStrategy.ConstantVariableBean?
    private val reportStatistics: QyAccReportStatistics?
    private val eventCallback: (Int, String) -> Boolean

    private var stopCause: QyAccReportStatistics.StopAccForCause

    fun notifyOnVpnPureEventCallBack(
        tag: String,
        vpnEnumIndex: Int,
        vpnEnumNameKey: String?,
        gamePkgName: String? = null,
        gameZoneFlag: String? = null,
        extraInfoCode: Long? = null,
        extraInfoMsg: String? = null,
        extraInfo: Any? = null
    ) {
        try {
            when (tag) {
                "com.qy.acc.event.broadcast" -> {
                    QyAccSdkHelper.getInstance().logMessage("=====pureAcc=======notifyOnVpnPureEventCallBack==BroadCastAccAction==vpnEnumIndex:$vpnEnumIndex====>vpnEnumNameKey:$vpnEnumNameKey")
                    when (vpnEnumIndex) {
                        290 -> {
                            stopCause = QyAccReportStatistics.StopAccForCause.UserVpnAuthRefused
                            val gameName = if (gamePkgName.isNullOrBlank()) {
                                processStrategy?.curFocusAccGamePkgName
                            } else {
                                gamePkgName
                            }
                            val zoneFlag = if (gameZoneFlag.isNullOrBlank()) {
                                processStrategy?.curFocusAccGameZoneFlag
                            } else {
                                gameZoneFlag
                            }
                            notifyPureAccEvent(
                                vpnEnumIndex, vpnEnumNameKey, gameName, zoneFlag, extraInfo
                            )
                        }
                    }
                }
                "com.qy.vpn.event.broadcast" -> {
                    val connectionStatus = QyConnectionStatus.valueOf(vpnEnumIndex) ?: return
                    var serverIpStr: String? = null
                    var extraInfoStr: String? = extraInfoMsg

                    if (connectionStatus == QyConnectionStatus.LEVEL_VPN_START) {
                        reportStatistics?.reportAccEnd(QyAccelerator.getInstanceOrNull()?.qyApplication)
                    }
                    try {
                        // 格式：服务器IP$$附加信息
                        val vpnServerNode = extraInfoMsg
                        if (!vpnServerNode.isNullOrBlank() && vpnServerNode.contains("\$\$")) {
                            val serverNodeArr = vpnServerNode.split("\$\$")
                            if (serverNodeArr.isNotEmpty() && serverNodeArr.size > 1) {
                                serverIpStr = serverNodeArr[0]
                                extraInfoStr = serverNodeArr[1]
                            }
                        }
                    } catch (e: Exception) {
                        QyAccSdkHelper.getInstance().logMessage("=====pureAcc==extraInfoStr split err: ${e.message}")
                    }

                    val enumLoopLog =
                        "=====notifyOnVpnPureEventCallBack==BroadCastVpnAction==vpnEnumIndex:${vpnEnumIndex}==>connectionStatus:$connectionStatus" +
                        "==>vpnEnumNameKey:${vpnEnumNameKey}==>serverIpStr:$serverIpStr"

                    when (connectionStatus) {
                        QyConnectionStatus.LEVEL_ADDITIONAL_NODE_UPLOAD -> {
                            if (!isPingDone) {
                                QyAccSdkHelper.getInstance().logMessage("=====pureAcc==$enumLoopLog==>extraInfoStr:$extraInfoStr")
                                if (!vpnEnumNameKey.isNullOrBlank()) {
                                    reportStatistics?.reportVpnEvent(
                                        QyAccelerator.getInstanceOrNull()?.qyApplication,
                                        vpnEnumNameKey
                                    )
                                }
                            }
                            isPingDone = true
                        }
                        QyConnectionStatus.LEVEL_EXTERNAL_CONTROL_SESSION_INFO_UPLOAD -> {
                            val curExtraInfo =
                                NetworkUtils.getInstance().getSessionInfoCacheConfigPath(
                                    QyAccelerator.getInstanceOrNull()?.qyApplication
                                )
                            extraInfoStr = NetworkUtils.getInstance().readFile(curExtraInfo)
                            if (!isAccRunning) {
                                QyAccSdkHelper.getInstance().logMessage(
                                    "=====pureAcc==$enumLoopLog==>extraInfoStr is empty:${extraInfoStr.isNullOrBlank()}"
                                )
                                if (!vpnEnumNameKey.isNullOrBlank()) {
                                    reportStatistics?.reportVpnEvent(
                                        QyAccelerator.getInstanceOrNull()?.qyApplication,
                                        vpnEnumNameKey
                                    )
                                }
                            }
                            isAccRunning = true
                        }
                        QyConnectionStatus.LEVEL_ACC_SPEED_INFO -> {
                            if (!connectTimeoutStarted) {
                                QyAccSdkHelper.getInstance().logMessage("=====pureAcc==$enumLoopLog==>extraInfoStr:$extraInfoStr")
                                if (!vpnEnumNameKey.isNullOrBlank()) {
                                    reportStatistics?.reportVpnEvent(
                                        QyAccelerator.getInstanceOrNull()?.qyApplication,
                                        vpnEnumNameKey
                                    )
                                }
                            }
                            connectTimeoutStarted = true
                        }
                        else -> {
                            QyAccSdkHelper.getInstance().logMessage("=====pureAcc==$enumLoopLog==>extraInfoStr:$extraInfoStr")
                            if (!vpnEnumNameKey.isNullOrBlank()) {
                                reportStatistics?.reportVpnEvent(
                                    QyAccelerator.getInstanceOrNull()?.qyApplication,
                                    vpnEnumNameKey
                                )
                            }
                        }
                    }

                    reportStatistics?.reportErrorResult(extraInfoCode?.toInt() ?: -1, extraInfoStr)

                    when (connectionStatus) {
                        QyConnectionStatus.LEVEL_ADDITIONAL_NODE_UPLOAD ->{
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.AdditionalNodeUpload, extraInfoStr, processStrategy?.curFocusAccGamePkgName, processStrategy?.curFocusAccGameZoneFlag)
                            val node = AppPackageUtil.fromJson(extraInfoStr, AdditionalNodeUploadInfo::class.java)
                            if (node?.type == AdditionalNodeUploadInfo.Type.Cn2.typeName ||
                                node?.type == AdditionalNodeUploadInfo.Type.Cn2Download.typeName ||
                                node?.type == AdditionalNodeUploadInfo.Type.Hap.typeName
                            ) {
                                reportStatistics?.getParamBoolean(node, QyAccReportStatistics.ParamKey.Cn2NodeChange)
                            } else if (node?.type == AdditionalNodeUploadInfo.Type.Network.typeName) {
                                reportStatistics?.reportNodeUpload(node)
                            }
                        }
                        QyConnectionStatus.LEVEL_EXTERNAL_CONTROL_SESSION_INFO_UPLOAD -> {
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.SessionInfoUpload, extraInfoStr, processStrategy?.curFocusAccGamePkgName, processStrategy?.curFocusAccGameZoneFlag)
                            reportStatistics?.let {
                                var info = AppPackageUtil.fromJson(extraInfoStr, AdditionalSessionInfo::class.java)
                                it.setAdditionalSessions(info?.sessionInfo)
                            }
                        }
                        QyConnectionStatus.LEVEL_ACC_SPEED_INFO -> {
                            QyAccelerator.QyAccNotifyStatus.AccSpeedEvent.curMsg = extraInfoStr
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.AccSpeedInfo, extraInfoStr, processStrategy?.curFocusAccGamePkgName, processStrategy?.curFocusAccGameZoneFlag)
                        }
                        QyConnectionStatus.LEVEL_CONNECT_TIME_OUT -> { //开始连接，启动连接超时定时器
                            isCurPureAccStartIng = true

                            notifyAccProgress(60,
                                if (gamePkgName.isNullOrBlank()) processStrategy?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) processStrategy?.curFocusAccGameZoneFlag else gameZoneFlag)

                            val timer = Timer()
                            accTimeOutTimer = timer
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    //connectTimeout
                                    val mHandler = Handler(Looper.getMainLooper())
                                    mHandler.post {
                                        if (isCurPureAccStartIng) {
                                            QyAccSdkHelper.getInstance().logMessage("===The current connect timeout, Stop Connect!")
                                            val eventMsg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_vpn_connect_time_out)
                                            notifyPureAccEvent(304,
                                                eventMsg,
                                                 if (gamePkgName.isNullOrBlank()) processStrategy?.curFocusAccGamePkgName else gamePkgName,
                                                 if (gameZoneFlag.isNullOrBlank()) processStrategy?.curFocusAccGameZoneFlag else gameZoneFlag,
                                                extraInfo)
                                        }
                                    }
                                    accTimeOutTimer = null
                                }
                            }, 20000L)
                        }
                        QyConnectionStatus.LEVEL_VPN_CONNECTED -> { //VPN连接成功
                            stopAccTimeOutTimer("LEVEL_VPN_CONNECTED")
                            if (QyAccelerator.getInstanceOrNull()?.qyUserToken.isNullOrBlank()) {
                                val eventMsg =
                                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                        R.string.msg_connected_after_close
                                    )
                                stopQyPureAccelerateCore(QyAccReportStatistics.StopAccForCause.ConnectedAfterClose, eventMsg)
                                return
                            }
                            if (!curPureAccOkIpStr.isNullOrBlank()) {
                                QyAccSdkHelper.getInstance().logMessage("==notifyOnVpnPureEventCallBack==The current accelerate success. Ignore!")
                                return
                            }
                            QyAccelerator.getInstanceOrNull()?.setConfigProcessingByDirectly(
                                "divert",
                                QyAccSdkHelper.getInstance().buildAccIpJson(curAccNodeIpStr)
                            )
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkIpStr", curAccNodeIpStr)
                            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkPort", curPureAccOkPort ?: -1)
                            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PurePingPort", purePingPort ?: -1)
                            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkGameId", curAccGameId ?: -1)
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkGameName", curPureAccOkGameName)
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkGamePkgName", curPureAccOkGamePkgName)
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkZoneFlag", curPureAccOkZoneFlag)
                            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkZoneId", curAccZoneId ?: -1)
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkZoneName", curGameZoneFlag)
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastOkIpStr", curAccNodeIpStr)
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastOkGameName", curPureAccOkGameName)
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastOkGamePkgName", curPureAccOkGamePkgName)
                            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastOkGameId", curAccGameId ?: -1)
                            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastOkZoneId", curAccZoneId ?: -1)
                            recordNodeResult(curPureAccOkGameId, curPureAccOkZoneId, curAccNodeIpStr, true)
                            val eventMsg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_acc_success)

                            notifyPureAccEvent(400,
                             eventMsg, if (gamePkgName.isNullOrBlank()) processStrategy?.curFocusAccGamePkgName else gamePkgName,
                            if (gameZoneFlag.isNullOrBlank()) processStrategy?.curFocusAccGameZoneFlag else gameZoneFlag
                            ,extraInfo)
                        }
                        QyConnectionStatus.LEVEL_SWITCH_NETWORK_NOTIFY ->{
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.DualChannel, extraInfoStr, processStrategy?.curFocusAccGamePkgName, processStrategy?.curFocusAccGameZoneFlag)
                            val switchMsg = AppPackageUtil.fromJson(extraInfoStr, DualChannelAcctResult.NetLinkDetectionResult::class.java)
                            QyAccSpeedTest.getInstance().setPingMobileNetwork(switchMsg?.networkSwtichTo  != "wifi")
                            reportStatistics?.reportSwitchMsg(switchMsg)
                        }
                        QyConnectionStatus.LEVEL_TCP_ACC_ATTO_SWITCH_PROT ->{
                            reportStatistics?.reportSubIpErrorEx(QyAccelerator.getInstanceOrNull()?.qyApplication,
                                serverIpStr, extraInfoCode?.toInt(),extraInfoStr,false)
                        }
                        QyConnectionStatus.LEVEL_PARSE_DATE_ERROR ->{
                            reportStatistics?.reportSubIpError(QyAccelerator.getInstanceOrNull()?.qyApplication,
                                serverIpStr, extraInfoCode?.toInt(),extraInfoStr,false)
                        }
                        QyConnectionStatus.LEVEL_SUBIP_CONTROL_SWITCH_LINE_SUCCEED ->{
                            reportStatistics?.reportSubIpErrorEx(QyAccelerator.getInstanceOrNull()?.qyApplication,
                                serverIpStr, extraInfoCode?.toInt(),extraInfoStr,true)
                            reportStatistics?.reportSubIpError(QyAccelerator.getInstanceOrNull()?.qyApplication,
                                serverIpStr, extraInfoCode?.toInt(),extraInfoStr,true)
                        }
                        QyConnectionStatus.LEVEL_NETWORK_SIM_ERROR -> {
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.NsUpload,  extraInfoStr, processStrategy?.curFocusAccGamePkgName, processStrategy?.curFocusAccGameZoneFlag)
                        }
                        QyConnectionStatus.LEVEL_VPN_NOT_CONNECTED_NODE,
                        QyConnectionStatus.LEVEL_VPN_PING_NOT_CONNECTED_NODE -> {//所有加速节点不可用
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnNotConnectNode
                            recordNodeResult(pureLastAccGameId, pureLastAccZoneId, curAccNodeIpStr, false)
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_notconn_node
                                )
                            notifyPureAccEvent(
                                300,
                                eventMsg,
                                if (gamePkgName.isNullOrBlank()) processStrategy?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) processStrategy?.curFocusAccGameZoneFlag else gameZoneFlag,
                                extraInfo
                            )
                        }
                        QyConnectionStatus.LEVEL_VPN_CONNECT_LINK_CONFIG_FAIL,
                        QyConnectionStatus.LEVEL_VPN_PING_LINK_CONFIG_FAIL -> {//链路配置失败
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnConfigLinkFail
                            recordNodeResult(pureLastAccGameId, pureLastAccZoneId, curAccNodeIpStr, false)
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_link_config_fail
                                )
                            notifyPureAccEvent(303,
                                eventMsg,
                                if (gamePkgName.isNullOrBlank()) processStrategy?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) processStrategy?.curFocusAccGameZoneFlag else gameZoneFlag,
                                extraInfo)
                        }
                        QyConnectionStatus.LEVEL_VPN_PING_AUTH_USER_FAIL -> {//用户认证失败
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnAuthUserFail
                            recordNodeResult(pureLastAccGameId, pureLastAccZoneId, curAccNodeIpStr, false)
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_auth_error
                                )
                            notifyPureAccEvent(301,
                            eventMsg, if (gamePkgName.isNullOrBlank()) processStrategy?.curFocusAccGamePkgName else gamePkgName,
                            if (gameZoneFlag.isNullOrBlank()) processStrategy?.curFocusAccGameZoneFlag else gameZoneFlag
                            ,extraInfo)
                        }
                        QyConnectionStatus.LEVEL_VPN_INIT_CONFIG_FAIL -> {//加速配置初始化失败
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnConfigFailure
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_init_config_fail
                                )
                            notifyPureAccEvent(302,
                            eventMsg, if (gamePkgName.isNullOrBlank()) processStrategy?.curFocusAccGamePkgName else gamePkgName,
                            if (gameZoneFlag.isNullOrBlank()) processStrategy?.curFocusAccGameZoneFlag else gameZoneFlag,
                            extraInfo)
                        }
                        QyConnectionStatus.LEVEL_VPN_SYS_REVOKE -> {//系统撤销VPN授权
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnSystemRevoke
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_sys_revoke
                                )
                            notifyPureAccEvent(310,
                                eventMsg,
                                if (gamePkgName.isNullOrBlank()) processStrategy?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) processStrategy?.curFocusAccGameZoneFlag else gameZoneFlag,
                                extraInfo)
                        }
                        QyConnectionStatus.LEVEL_VPN_FORCE_OFFLINE -> {//精灵强制下线
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnForceOffline
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_force_offline
                                )
                            notifyPureAccEvent(350,
                                eventMsg,
                                 if (gamePkgName.isNullOrBlank()) processStrategy?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) processStrategy?.curFocusAccGameZoneFlag else gameZoneFlag,
                                extraInfo)
                        }
                        QyConnectionStatus.LEVEL_VPN_AUTO_STOP,
                        QyConnectionStatus.LEVEL_VPN_PING_AUTO_STOP -> {//VPN自动停止
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnAutoStopped
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_auto_stop
                                )
                            notifyPureAccEvent(340,
                                eventMsg,
                                 if (gamePkgName.isNullOrBlank()) processStrategy?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) processStrategy?.curFocusAccGameZoneFlag else gameZoneFlag,
                                extraInfo)
                        }
                        QyConnectionStatus.LEVEL_VPN_STOP -> {//通知父进程加速已停止
                            try {
                                if (accController != null && accController?.asBinder() != null && accController?.asBinder()?.isBinderAlive == true) {
                                    accController?.updateAccState(
                                        QyAccModel.QyPure.name, true, "${stopCause.name}${if (stopCause.causeMsg.isNullOrBlank()) "" else "(${stopCause.causeMsg})"}", false
                                    )
                                }
                                accController = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        QyConnectionStatus.LEVEL_VPN_FINAL_STOP -> {//进程停止了, 回调最后结束的事件
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_final_exit
                                )
                            notifyPureAccEvent(500,
                                eventMsg,
                                 if (gamePkgName.isNullOrBlank()) processStrategy?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) processStrategy?.curFocusAccGameZoneFlag else gameZoneFlag,
                                extraInfo)
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.let {
                                QyAccSdkHelper.getInstance().flushLogs(it)
                            }
                            QyAccSdkHelper.getInstance().logMessage("==notifyOnVpnPureEventCallBack==exiting==check====>${curAccGameInfo != null}")
                        }
                        QyConnectionStatus.LEVEL_ACC_GAME_START -> {//开始加速游戏
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.GameStartEvent,  null, processStrategy?.curFocusAccGamePkgName, processStrategy?.curFocusAccGameZoneFlag)
                        }
                        QyConnectionStatus.LEVEL_DELAY_DETECT_ERROR ->{
                            reportStatistics?.reportDelayDetect(
                                extraInfoStr
                            )
                        }
                        QyConnectionStatus.LEVEL_GOLANG_COVERAGE_UPLOAD ->{
                            AppPackageUtil.parseJsonObject(extraInfoStr)?.let {
                                QyAccelerator.getInstanceOrNull()?.qySoCoverageFlushListener?.invoke(it.optString("productLine"), it.optString("commitID"), it.optString("description"))
                            }
                        }
                        QyConnectionStatus.LEVEL_TLS_SUCCESS_FLAG ->{
                            reportStatistics?.reportParamFlag(extraInfoStr, QyAccReportStatistics.ParamKey.UseTlsSuccess)
                        }
                        QyConnectionStatus.LEVEL_TLS_FAILURE_FLAG ->{
                            reportStatistics?.reportParamFlag(extraInfoStr, QyAccReportStatistics.ParamKey.UseTlsFailure)
                        }
                        QyConnectionStatus.LEVEL_GAME_FEATURE_INFO ->{
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.GameFeatureInfo, null, processStrategy?.curFocusAccGamePkgName, processStrategy?.curFocusAccGameZoneFlag)
                        }
                        else -> {
                        }
                    }
                }
                "QyAccProcessStrategyCallBackTag" ->{
                    notifyPureAccEvent(vpnEnumIndex, vpnEnumNameKey, if (gamePkgName.isNullOrBlank()) processStrategy?.curFocusAccGamePkgName else gamePkgName, if (gameZoneFlag.isNullOrBlank()) processStrategy?.curFocusAccGameZoneFlag else gameZoneFlag,extraInfo)
                }
                "QyAccProgressStrategyCallBackTag" ->{
                    notifyAccProgress(vpnEnumIndex, if (gamePkgName.isNullOrBlank()) processStrategy?.curFocusAccGamePkgName else gamePkgName, if (gameZoneFlag.isNullOrBlank()) processStrategy?.curFocusAccGameZoneFlag else gameZoneFlag)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            QyAccSdkHelper.getInstance().logMessage("==notifyOnVpnPureEventCallBack======exception==>${e.message}==>$e")
        }
    }
}
