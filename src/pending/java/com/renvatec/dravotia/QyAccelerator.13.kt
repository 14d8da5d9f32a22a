package com.renvatec.dravotia

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Build
import com.renvatec.teldarex.core.TeldaRexService
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.renvatec.dravotia.utils.OnQyCheckVpnListener
import com.qy.library.common.QyAccModel
import com.qy.library.common.DravoTiaAuthActivity
import com.qy.library.common.DravoTiaProfile
import java.util.Timer
import java.util.TimerTask
import unnamed.AccSdkHelper
import unnamed.GameAccController
import unnamed.VpnEventStore

class QyAccelerator {
    var application: Application? = null

    var languageCodeKey: String? = null

    var accGameInfo: QyAcctGameInfo? = null

    var processStrategy: QyAccProcessStrategy? = null

    var checkVpnListener: OnQyCheckVpnListener? = null

    var isBindVpnService: Boolean = false

    var accService: GameAccController? = null

    var stopAccForCause: QyAccReportStatistics.StopAccForCause = QyAccReportStatistics.StopAccForCause.Default

    var isAccAllowed: Boolean = true
    //加速状态
    lateinit var status: QyStatus

    val serviceConnection: ServiceConnection

    var timingTaskCallBacks: MutableList<OnQyAccTimingTaskCallBack>? = null

    var speedPingCallBacks: MutableList<OnQyAccSpeedPingTaskCallBack>? = null

    var accelerateListeners: MutableList<OnQyAccelerateListener>? = null
    /**
     * 打开VPN
     */
    fun startVpn(profile: DravoTiaProfile?, isFromRetry: Boolean?) {
        val app = application
        if (app == null) {
            checkVpnListener?.run {
                callEndWithDefaults(
                    false, msgWithError = "${app?.getString(R.string.msg_vpn_auth_check_fail)}, context is null"
                )
            }
            return
        }
        // A non-null result from VpnService.prepare means the user has not yet granted VPN
        // permission, so the auth activity is launched instead of the service.
        if (VpnService.prepare(app) != null) {
            // Both flags are reset before launching so the timer below reads only the outcome of
            // this attempt, not a previous one.
            DravoTiaAuthActivity.isAuthRefused = false
            DravoTiaAuthActivity.isAuthDone = false
            val intent = Intent(app, DravoTiaAuthActivity::class.java)
            // Required because the activity is started from the Application context rather than
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (checkVpnListener == null && null != profile) {
                AccSdkHelper.instance.logMessage(
                    "startVpnAuthActivity context：${app}, vpnServiceFlag: ${profile.accFlag}"
                )
                intent.putExtra("profile", profile)
                intent.putExtra("vpnServiceName", TeldaRexService::class.java.name)
            }
            app.startActivity(intent)
            //1500ms后检查VPN授权是否已完成
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    if (!DravoTiaAuthActivity.isAuthDone) {
                        DravoTiaAuthActivity.isAuthRefused = true
                        // With no checkVpnListener and a profile, this is a real start request, so
                        // the refusal goes out as event 290; otherwise it was only a permission
                        // check.
                        if (null == checkVpnListener && null != profile) {
                            notifyOnVpnEventCallBack(
                                "com.qy.acc.event.broadcast", 290,
                                app.getString(R.string.msg_vpn_auth_refused)
                            )
                        } else {
                            checkVpnListener?.run {
                                callEndWithDefaults(
                                    false, msgWithError = application?.getString(R.string.msg_vpn_auth_check_fail)
                                )
                            }
                        }
                    }
                    try {
                        // Cancelling the task after its single run keeps the timer from holding
                        // it.
                        this.cancel()
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }, 1500)
        } else {
            // Permission is already granted here: a real start launches the service, while a pure
            // check reports a pass to the listener.
            if (null == checkVpnListener && null != profile) {
                // Progress 50 is sent only on a first attempt, not when retrying.
                if (java.lang.Boolean.TRUE != isFromRetry) {
                    notifyOnAccCurrentProgress(50, getQyStrategyBean()?.curFocusAccGamePkgName, getQyStrategyBean()?.curFocusAccGameZoneFlag)
                }
                AccSdkHelper.instance.logMessage(
                    "startVpnService context：${app}, vpnServiceFlag: ${profile.accFlag}"
                )
                val service = Intent(app, TeldaRexService::class.java)
                service.putExtra("profile", profile)
                // From Android O, a service started from the background must use
                // startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    app.startForegroundService(service)
                } else {
                    app.startService(service)
                }
            } else {
                checkVpnListener?.run {
                    callEndWithDefaults(true, msgWithError = application?.getString(R.string.msg_vpn_auth_check_pass))
                }
            }
        }
        // Binding only happens for a real start, after either the auth activity or the service
        // launch has been started.
        if (null == checkVpnListener && null != profile) {
            bindVpnService(app, 0)
        }
    }
    /**
     * 关闭VPN
     **/
    fun closeVpnService(isWaitIdleStop: Boolean) {
        AccSdkHelper.instance.logMessage("=======>closeVpnService mQyService：${accService}")
        application?.let {
            // Stored VPN events are cleared before stopping, whether or not a service is held.
            VpnEventStore.clear(it, VpnEventStore.prefsName)
            if (null != accService) {
                try {
                    try {
                        unBindVpnService(it)
                        accService?.run {
                            try {
                                val causeMsg = stopAccForCause.causeMsg
                                // The cause text is the cause name, followed by its message in
                                // parentheses only when that message is not blank, e.g.
                                // "Default(msg)".
                                stopAcc(
                                    getLastAccMode()?.name ?: "", isWaitIdleStop, "${stopAccForCause.name}${
                                    if(causeMsg.isNullOrBlank()){
                                        ""
                                    }else{
                                        "($causeMsg)"
                                    }}"
                                )
                            }catch (e: Exception){
                                e.printStackTrace()
                            }
                        }
                    } finally {
                        if (!isWaitIdleStop) {
                            accService = null
                        }
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
            // The ping and timing tasks are stopped even when no service was held.
            stopAccNodePingTask()
            stopAccTimingTask()
        }
    }


    fun checkBindVpnService() {
        application?.let {
            val accModeMap = getAccModeMap(arrayOf(QyAccModel.QyPure))
            AccSdkHelper.instance.logMessage("checkBindVpnService directlyKillPidMap:${accModeMap}")
            // Flag 0 binds only when the QyPure mode map is not empty; -1 takes the non-binding
            // branch.
            bindVpnService(application, if (accModeMap.isEmpty()) {
                -1
            } else {
                0
            })
        }
    }
    /**
     * 绑定VPN Service回调
     */
    fun bindVpnService(context: Context?, vpnServiceFlag: Int) {
        AccSdkHelper.instance.logMessage("bindVpnService context：$context, vpnServiceFlag: $vpnServiceFlag")
        if (context == null) {
            return
        }
        // Only flag 0 binds; isAccAllowed is set false here, which later marks that a bind has
        // been tried.
        if (vpnServiceFlag == 0) {
            isAccAllowed = false
            val accIntent = Intent(context, TeldaRexService::class.java)
            accIntent.action = "com.renvatec.libsdk.teldarex.START_SERVICE"
            isBindVpnService = context.bindService(accIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        } else {
            AccSdkHelper.instance.logMessage("bindVpnService failure：the vpnServiceFlag does not match")
            // Any other flag after an earlier bind attempt is reported as a service crash, event
            // 295.
            if(!isAccAllowed){//已尝试过绑定服务时，通知VPN服务崩溃
                notifyAccEvent(
                    295,
                    application?.getString(R.string.msg_vpn_service_crash),
                    getQyStrategyBean()?.curFocusAccGamePkgName,
                    getQyStrategyBean()?.curFocusAccGameZoneFlag
                )
            }
        }
    }
    /**
     * 解绑VPN Service
     */
    fun unBindVpnService(context: Context?) {
        try {
            AccSdkHelper.instance.logMessage("unBindVpnService isBindVpnService：$isBindVpnService")
            // The flag is cleared before unbinding so a failed unbind is never retried with a
            // stale connection.
            if (isBindVpnService) {
                isBindVpnService = false
                context?.unbindService(serviceConnection)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    /**
     * 通知加速计时一次任务消息回调
     */
    fun notifyOnTimingTaskResult(curSecond: Long) {
        val formattedTimeString = if (curSecond > 0) {
            // Splits the total into days, hours, minutes and seconds; days are folded back into
            // hours below, so e.g. 90061 s gives days=1, hours=1, minutes=1, seconds=1 and
            // realHours=25, formatted as "25:01:01".
            val days = curSecond / 86400
            val hours = curSecond / 3600 - days * 24
            val minutes = curSecond / 60 - days * 24 * 60 - hours * 60
            val seconds = curSecond - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60
            val realHours = days * 24 + hours
            "${if (realHours < 10) "0${realHours}" else "${realHours}"}:${if (minutes < 10) "0${minutes}" else "${minutes}"}:${if (seconds < 10) "0${seconds}" else "${seconds}"}"
        }else{
            "00:00:00"
        }
        timingTaskCallBacks?.forEach {
            it?.qyAccTimingTaskOnceResult(curSecond, formattedTimeString)
        }
    }
    /**
     * 通知加速节点检测一次任务消息回调
     */
    fun notifyOnSpeedPingTaskResult(
        isSuccess: Boolean, errMsg: String?, pingCount: Long, delayCount: Float, lostCount: Long,
        delayAvg: Float, lostRate: Float, complexPromotion: Int
    ) {
        speedPingCallBacks?.forEach {
            it?.qyAccSpeedPingTaskOnceResult(
                isSuccess, errMsg, pingCount, delayCount, lostCount, delayAvg, lostRate, complexPromotion
            )
        }
    }
    /**
     * 通知加速当前状态消息回调
     */
    fun notifyOnAccCurrentStatus(
        status: QyStatus, curGamePkgName: String?, curGameZoneFlag: String?, code: Int, msg: String?,
        extraParam: Any? = null
    ) {
        // The latest status is stored before the listeners are notified, so they can read it from
        // this object.
        status.also { this.status = it }
        AccSdkHelper.instance.run {
            logMessage(
                "==notifyOnAccCurrentStatus==>status:$status====curGamePkgName:$curGamePkgName====curGameZoneFlag:$curGameZoneFlag====extraParam:$extraParam====onQyAccelerateListenerList:${this@QyAccelerator.accelerateListeners?.size}"
            )
            when (status) {
                QyStatus.AccSuccess -> {
                    VpnEventStore.putLong(application, "QyAccSuccessTimestamp", curSyncDateTimeMill())
                }
                QyStatus.AccFailure -> {
                    VpnEventStore.putLong(
                        application, "QyAccFailureTimestamp", curSyncDateTimeMill()
                    )
                    // Failure reporting is delayed by 1500 ms, while the timestamp is written at
                    // once.
                    delayExecute(1500) {
                        processStrategy?.reportGameEvent(
                            curGamePkgName, curGameZoneFlag, code, msg, extraParam
                        )
                    }
                }
                else -> {
                }
            }
            accelerateListeners?.forEach {
                it?.onAccCurrentStatus(status, curGamePkgName, curGameZoneFlag, code, msg, extraParam)
            }
        }
    }
    /**
     * 加速状态枚举
     */
    enum class QyStatus {
        //正常状态（未开启加速）
        AccNormal,
        //开启加速中
        AccStarting,
        //开启加速成功
        AccSuccess,
        //开启加速失败
        AccFailure,
        //关闭加速中（关闭加速成功）
        AccOkStopping,
        //关闭加速中（关闭加速失败）
        AccErrStopping
    }


    /**
     * 加速计时功能回调接口
     */
    interface OnQyAccTimingTaskCallBack {
        fun qyAccTimingTaskOnceResult(curSecond: Long, formatTiming: String)
        fun qyAccTimingTaskOnceStartOrStop(isStart: Boolean)
    }

    /**
     * 加速节点检测功能回调接口
     */
    interface OnQyAccSpeedPingTaskCallBack {
        fun qyAccSpeedPingTaskOnceResult(
            isSuccess: Boolean, errMsg: String?, pingCount: Long, delayCount: Float, lostCount: Long,
            delayAvg: Float, lostRate: Float, complexPromotion: Int
        )

        fun qyAccSpeedPingTaskOnceStartOrStop(isStart: Boolean)
    }
}
