package com.renvatec.dravotia.strategy

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.UnifiedAcctDetailBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.qy.library.common.QyAccModel
import java.util.ArrayList
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList
import unnamed.GameAccController
import unnamed.QyAccSdkHelper

/**
 * 纯IP加速流程
 */
class QyPureAccelerateProcess(
    val constantVariableBean: QyAccProcessStrategy.ConstantVariableBean?,
    val qyAccStatistics: QyAccReportStatistics?,
    val checkHttpErrorCodeHint: (code: Int, msg: String) -> Boolean,
    val startGameAccForStartVpn: (transferBean: QyAccTransferBean) -> Unit
) {
    var curAccGameInfo: QyAcctGameInfo? = null
    var lastAccGameInfo: QyAcctGameInfo? = null
    var isBindVpnService: Boolean = false
    var accController: GameAccController? = null
    var curAccNode: QyAcctNodeBean.Node? = null

    // 纯IP运营商服加速，ok的nodeIp
    var curPureAccOkIpStr: String? = null

    var curPureAccOkPort: Int? = null // 加速成功的端口
    var purePingPort: Int? = null //ping纯IP 应该使用的端口

    var curPureAccOkGameName: String? = null
    var curPureAccOkGamePkgName: String? = null
    var curPureAccOkGameId: Int? = null

    var curGameZoneFlag: String? = null
    var curPureAccOkZoneId: Int? = null
    var curPureAccOkZoneFlag: String? = null

    var accTimeOutTimer: Timer? = null
    var acctDetail: UnifiedAcctDetailBean? = null
    var debugTestAccIpStr: String? = null
    var exclusiveNode = false
    var loginPkgNames: ArrayList<String>? = null //登录的游戏包名
    var isPingDone = false
    var isReported = false
    var isAccRunning = false
    var isTimeoutHandled = false
    var accStartIng = false
    var pureAccSuccess = false
    var startTimeMillis: Long = 0
    var connectTimeoutStarted = false
    var isAccFinished = false

    val pureServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            try {
                QyAccSdkHelper.getInstance()
                    .logMessage("mPureConnection onServiceConnected")
                // asInterface turns the raw IBinder into a GameAccController proxy. Every later
                // call on accController goes through this binder.
                accController = GameAccController.ProxyStub.asInterface(service)
                //注册game service的回调
                accController?.apply {
                    // The callback is registered under the QyPure model name, so only pure-IP
                    // events reach this listener.
                    registerPureCallback(QyAccModel.QyPure.name, PureAccEventListener(this@QyPureAccelerateProcess))
                    // If the binder is already dead, linkToDeath throws and the catch below
                    // swallows it, but the pure callback registered just above stays in place.
                    service.linkToDeath(PureConnectionDeathRecipient(this@QyPureAccelerateProcess), 0)
                }
            } catch (e: Exception) {
                // Failures here are only printed. isBindVpnService is not reset, and accController
                // may already hold the proxy set above.
                e.printStackTrace()
            }
        }

        // This only logs and does not clear accController, so the old proxy is kept until a new
        // connection replaces it.
        override fun onServiceDisconnected(arg0: ComponentName) {
            QyAccSdkHelper.getInstance()
                .logMessage("mPureConnection onServiceDisconnected")
        }
    }
    var lastQyAccStatus = QyAccelerator.QyStatus.AccNormal
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while another thread iterates it to
     * notify them. The field is nullable, so callers must handle null.
     */
    var accListeners: MutableList<OnQyAccelerateListener>? = CopyOnWriteArrayList()
    var isStatusNormal: Boolean = true
    var currentStep: Int = 104

    var normalStatusFlag = QyAccelerator.QyToNormalStatusFlag.FlagForWaitAcc
    var stopCause = QyAccReportStatistics.StopAccForCause.Default

    fun notifyPureGameEvent(
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        eventCode: Int,
        eventMsg: String?,
        extraParam: Any?
    ) {
    }
}
