package com.renvatec.dravotia.strategy

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.renvatec.teldarex.core.TeldaRexService
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.QyAccelerator.QyStatus
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.qy.library.common.QyAccModel
import unnamed.GameAccController
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

// This file is one part of the QyPureAccelerateProcess class. It holds the state fields and
// the pure-accelerate start, stop, bind and status-notification methods. Members used here
// and declared in other parts:
// fun notifyPureAccEvent(eventCode: Int, eventMsg: String?, curGamePkgName: String?, curGameZoneFlag: String?, extraParam: Any? = null)
// fun notifyCurrentPureEvent(curGamePkgName: String?, curGameZoneFlag: String?, eventCode: Int, eventMsg: String?, extraParam: Any?)
// fun isCurPureAccSuccess(): Boolean
class QyPureAccelerateProcess {

    /**
     * 最后通知的状态
     */
    private var lastQyAccStatus: QyStatus = QyStatus.AccNormal

    /**
     * 当前正在加速的游戏信息和节点信息
     */
    var curAccGameInfo: QyAcctGameInfo? = null
    private var curAccNode : QyAcctNodeBean.Node?= null

    /**
     * 是否已通知为正常(未加速)状态
     */
    private var isStatusNormal : Boolean = false

    /**
     * 正常状态通知的事件码
     */
    private var currentStep: Int = 0

    /**
     * 正在加速标志(loading)
     */
    private var accStartIng : Boolean = false

    /**
     * 纯净加速成功标志
     */
    private var pureAccSuccess : Boolean  = false


    /**
     * 是否已跟vpnService绑定
     */
    private var isBindVpnService: Boolean = false

    /**
     * 加速控制器
     */
    private var accController: GameAccController? = null


    /**
     * 当前聚焦加速游戏的包名和区服标识
     */
    val processStrategy: QyAccProcessStrategy.FocusAccGameInfo? = null

    /**
     * 正常通知状态的枚举
     */
    private lateinit var normalStatusFlag: QyAccelerator.QyToNormalStatusFlag

    /**
     * 停止加速的原因
     */
    private lateinit var stopCause: QyAccReportStatistics.StopAccForCause

    /**
     * vpnServiceConnection
     */
    private lateinit var pureServiceConnection: ServiceConnection

    /**
     * 外部回调监听
     */
    private var accListeners : List<OnQyAccelerateListener?>? = null


    /**
     * 更新加速启动状态
     */
    fun updateAccStartState(curAccStartIng: Boolean, isCallBack : Boolean? = true, progressVal: Int? = null) {
        this.accStartIng = curAccStartIng

        //正在启动加速
        if (curAccStartIng) {
            // Passes isAccStartIngCall=true so updateAccSuccessState skips resetPureAccState,
            // which would call back into updateAccStartState(false) and clear the flag just set.
            updateAccSuccessState(false, isCallBack, true, progressVal)
            // With no progress given, starting reports 30, which falls into the AccStarting branch
            // of notifyAccProgress.
            notifyAccProgress(progressVal ?: 30, processStrategy?.curFocusAccGamePkgName,
                processStrategy?.curFocusAccGameZoneFlag
            )
        }
    }

    /**
     * 更新加速成功状态
     */
    fun updateAccSuccessState(curAccSuccess : Boolean, isCallBack : Boolean? = true, isAccStartIngCall: Boolean? = false, progressVal: Int? = 0) {
        this.pureAccSuccess = curAccSuccess

        if (curAccSuccess) {
            // Passing false takes only the flag assignment in updateAccStartState, so this does
            // not recurse back into updateAccSuccessState.
            updateAccStartState(false)

        } else if (false == isAccStartIngCall) {
            //假如不是加速启动状态的进度回调, 则重置
            resetPureAccState(false)
        }

        // 回调通知加速进度
        if (isCallBack == true) {
            // A false success with a null progressVal throws here, so success-off callers that
            // want a callback must pass a progress value.
            val progress = if (curAccSuccess) 100 else progressVal!!
            notifyAccProgress(progress, processStrategy?.curFocusAccGamePkgName,
                               processStrategy?.curFocusAccGameZoneFlag)
        }
    }

    /**
     * 重置加速状态
     */
    fun resetPureAccState(isHandCall: Boolean? = true, progressVal: Int? = 10) {
        VpnEventStore.removeKeys(QyAccelerator.getInstanceOrNull()?.qyApplication,
            "curPureAccOkGameInfo", "PureAccOkIpStr", "PureAccOkPort", "PurePingPort",
            "PureAccOkGameId", "PureAccOkGamePkgName",
            "PureAccOkZoneFlag", "PureAccOkGameName",
            "PureAccOkZoneId", "PureAccOkZoneName")
        // Clears the loading flag before any success reset, so a reset made during startup also
        // ends the loading state.
        updateAccStartState(false)

        if (isHandCall == true) {
            // The callback is off here, so no progress is sent and the null-progress throw further
            // down is never reached.
            updateAccSuccessState(false, false, progressVal = progressVal)
        }
    }

    /**
     * 关闭纯净加速服务
     * @param isWaitIdleStop 为true时停止后保留加速控制器
     */
    fun closePureService(isWaitIdleStop : Boolean) {
        QyAccSdkHelper.getInstance().logMessage("=======>closeVpnPureService mPureService：$accController")

        // Returns before any store or controller work when no accelerator instance exists.
        val context = QyAccelerator.getInstanceOrNull()?.qyApplication ?: return

        //重置加速成功标识
        VpnEventStore.removeKeys(QyAccelerator.getInstanceOrNull()?.qyApplication, VpnEventStore.pureAccOkKey)

        try {

            //先解绑Vpn服务
            if (null != accController) {

                try {
                    // The service is unbound before stopAcc, so the connection's callbacks are
                    // gone before the controller stops.
                    unbindVpnService(context)
                    accController?.stopAcc(QyAccModel.QyPure.name, isWaitIdleStop,
                        stopCause.name + (if (!stopCause.causeMsg.isNullOrBlank()) "(${stopCause.causeMsg})" else ""))


                    //等待空闲停止时直接返回, 保留控制器
                    isWaitIdleStop && return

                } catch (e: Exception) {
                    e.printStackTrace()

                } finally {
                    //停止加速后置空
                    if (!isWaitIdleStop) accController = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 绑定vpnService服务
     *
     * @param tmpQyPureExistId 优先使用此pid, 为空时查找vpn进程pid
     */
    fun  ensureVpnServiceBound(tmpQyPureExistId: Int? = null) {
        QyAccelerator.getInstanceOrNull()?.qyApplication ?: return

        // pid有效(>=0)时以flag 0绑定, 否则传-1
        var tmpQyPureExistId2 = tmpQyPureExistId ?: QyAccSdkHelper.getInstance().findAndSaveVpnPid(QyAccelerator.getInstanceOrNull()?.qyApplication, QyAccModel.QyPure, 1)
        QyAccSdkHelper.getInstance().logMessage("checkBindVpnService qyPureExistPid：$tmpQyPureExistId2")

        // A pid of 0 or more binds with flag 0; a negative pid gives -1, which bindVpnService only
        // logs and reports as event 295.
        bindVpnService(QyAccelerator.getInstanceOrNull()?.qyApplication, if (tmpQyPureExistId2 >= 0) 0 else -1)
    }


    /**
     * 绑定到vpnService
     * <p>
     * @param vpnServiceFlag 0: 默认vpn服务；其它值不支持
     */
    fun bindVpnService(context: Context?, vpnServiceFlag: Int) {
        QyAccSdkHelper.getInstance().logMessage("bindVpnService context：$context, vpnServiceFlag: $vpnServiceFlag")
        context ?: return
        //目前只实现了默认vpn服务(flag为0)
        if (vpnServiceFlag == 0) {

            //在绑定到vpn服务前重置标识
            isStatusNormal = false

            //bind to teldaRex's vpn service
            val intent = Intent(context, TeldaRexService::class.java)
            intent.action = "com.renvatec.libsdk.teldarex.START_SERVICE"
            // Remembers whether bindService succeeded, so unbindVpnService only unbinds a
            // connection that was really bound.
            isBindVpnService = context.bindService(intent, pureServiceConnection, Context.BIND_AUTO_CREATE)

        }else{
            QyAccSdkHelper.getInstance().logMessage("bindVpnPureService failure：the vpnServiceFlag does not match")
            if(!isStatusNormal) notifyPureAccEvent(295,
                                                  QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_vpn_service_crash), processStrategy?.curFocusAccGamePkgName,
                                                       processStrategy?.curFocusAccGameZoneFlag)

        }
    }

    /**
     * 解绑vpnService服务
     */
    fun unbindVpnService(context: Context?) {
        try {
            QyAccSdkHelper.getInstance().logMessage("unBindVpnPureService isBindVpnService：$isBindVpnService")

            if (isBindVpnService) {
                // Cleared before unbinding, so a throw in unbindService cannot cause a second
                // unbind on the next call.
                isBindVpnService = false
                context?.unbindService(pureServiceConnection)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 统一通知加速状态变更事件
     */
    fun notifyAccStatusChanged(status: QyStatus,
                                       curGamePkgName: String?, curGameZoneFlag : String?,
                                       eventCode: Int, eventMsg: String?, extraParam: Any? = null) {

        lastQyAccStatus = status

        QyAccSdkHelper.getInstance().logMessage("==notifyOnPureAccCurrentStatus==>status:$status====curGamePkgName:$curGamePkgName====curGameZoneFlag:$curGameZoneFlag====extraParam:$extraParam")

        when (status) {
            // Stored time falls back to -1 when no accelerator instance exists.
            QyStatus.AccSuccess -> VpnEventStore.putLong(QyAccelerator.getInstanceOrNull()?.qyApplication,
                "PureAccSuccessTimestamp",
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: -1)

            QyStatus.AccFailure -> {
                VpnEventStore.putLong(QyAccelerator.getInstanceOrNull()?.qyApplication,
                    "PureAccFailureTimestamp",
                    QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: -1)


                // 加速失败时, 延迟1500ms再通知一次当前事件
                QyAccSdkHelper.getInstance().delayExecute(1500){
                    notifyCurrentPureEvent(curGamePkgName, curGameZoneFlag, eventCode, eventMsg, extraParam
                    )
                }
            }

            else -> {}
        }

        //同步通知回调
        accListeners?.forEach {
            // Listeners are called on the caller's thread in list order; null entries are skipped.
            it?.onAccCurrentStatus(status, curGamePkgName, curGameZoneFlag, eventCode, eventMsg, extraParam)
        }
    }

    /**
     * 通知加速进度(0为未加速或已停止, 100为成功)
     */
    fun notifyAccProgress(progress: Int, curGamePkgName: String?, curGameZoneFlag : String?) {

        // 当前有加速中的游戏时, 忽略进度0
        if (null != curAccGameInfo && progress == 0) {
            // A 0 from a switch is dropped while a game is still set, so listeners never see "not
            // accelerating" mid-switch.
            QyAccSdkHelper.getInstance().logMessage("==notifyOnPureAccCurrentProgress==The current switch is accelerating. Ignore!")
            return
        }

        QyAccSdkHelper.getInstance().logMessage("==notifyOnPureAccCurrentProgress==progress:$progress====curGamePkgName:$curGamePkgName====curGameZoneFlag:$curGameZoneFlag")

        //同步通知回调
        accListeners?.forEach {
            it?.onAccCurrentProgress(progress, curGamePkgName, curGameZoneFlag)
        }

        //按进度通知状态
        when (progress) {
            0 -> {
                // Marks that the normal state was reported, which keeps the flag-mismatch branch
                // of bindVpnService from also sending event 295.
                isStatusNormal = true
                //仅当非加速状态时, 才重置通知
                notifyAccStatusChanged(QyStatus.AccNormal, curGamePkgName, curGameZoneFlag, currentStep, normalStatusFlag.name)
            }

            100 -> {

                val delayCallTime = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.accOkEventDelayCallTime
                // Success is checked again after the delay, so a stop or failure in the meantime
                // skips AccSuccess; AccSuccess is also sent only straight after AccStarting, so a
                // repeated 100 does not report it twice.
                QyAccSdkHelper.getInstance().delayExecute(delayCallTime) {
                    // 当前加速成功且上次状态为AccStarting时, 回调AccSuccess
                    if (isCurPureAccSuccess() && lastQyAccStatus == QyStatus.AccStarting) {
                        notifyAccStatusChanged(
                            QyStatus.AccSuccess,
                            curGamePkgName,
                            curGameZoneFlag,
                            400,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_acc_success),
                            curAccNode
                        )

                    }else{
                        QyAccSdkHelper.getInstance().logMessage("==notifyOnPureAccEventCallBack==skip change to AccSuccess status, isCurPureAccSuccess:${isCurPureAccSuccess()}==>lastQyAccStatus:${lastQyAccStatus.toString()}")
                    }
                }
            }

            else -> notifyAccStatusChanged(QyStatus.AccStarting, curGamePkgName, curGameZoneFlag,
                104,  QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_boot_acc_waiting), curAccNode)
        }
    }


}
