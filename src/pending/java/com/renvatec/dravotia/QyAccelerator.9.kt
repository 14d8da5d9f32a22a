package com.renvatec.dravotia

import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.renvatec.dravotia.utils.QyAccConfig
import com.qy.library.common.QyConnectionStatus
import com.qy.req.requester.QyReqRequester
import unnamed.GameAccController
import unnamed.QyAccSdkHelper
import java.io.File
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList

class QyAccelerator private constructor() {
    companion object {
        @Volatile
        private var instance: QyAccelerator? = null

        /**
         * Both getters synchronize on the companion. This keeps getInstance from ever creating two
         * instances.
         */
        @Synchronized
        fun getInstanceOrNull(): QyAccelerator? {
            return instance
        }

        @Synchronized
        fun getInstance(): QyAccelerator {
            val returnInstance = instance
            if (returnInstance != null) return returnInstance
            return QyAccelerator().also { instance = it }
        }
    }

    enum class QyStatus {
        AccNormal,
        AccStarting,
        AccSuccess,
        AccFailure,
        AccOkStopping,
        AccErrStopping
    }

    private var application: Application? = null

    /**
     * 加速错误标识码
     */
    private var accErrorCode: Int = 0

    /**
     * 业务配置
     */
    private var accConfig: QyAccConfig? = null

    private var accService: GameAccController? = null

    private var backgroundDurationSec: Long = 0

    private var timer: Timer? = null
    private var handler: Handler? = null

    /**
     * Every flag starts false.
     */
    private val connectionStatusMap = buildMap {
        put(QyConnectionStatus.LEVEL_VPN_ADDITIONAL_NODE_UPLOAD, false)
        put(QyConnectionStatus.LEVEL_VPN_SESSION_INFO_UPLOAD, false)
        put(QyConnectionStatus.LEVEL_VPN_SESSION_SPEED_UPLOAD, false)
        put(QyConnectionStatus.LEVEL_VPN_REPORT_USE_TLS_FAILED, false)
        put(QyConnectionStatus.LEVEL_VPN_HOTSPOT_P2P_DELAY_INFO, false)
        put(QyConnectionStatus.LEVEL_VPN_AION_DPS_INFO, false)
    }

    /**
     * Every extra flag starts false.
     */
    private val extraFlagMap = buildMap {
        put(QyExtra.AdditionalNodeUpload, false)
        put(QyExtra.SessionInfoUpload, false)
        put(QyExtra.AccSpeedInfo, false)
        put(QyExtra.HotSpotP2pDelayInfo, false)
        put(QyExtra.AionDpsInfo, false)
    }

    /**
     * 加速当前主状态
     */
    private var status = QyStatus.AccNormal

    /**
     * 加速回调状态码
     */
    private var codeList = arrayListOf(405)


    /**
     * A disconnect only logs and leaves accService set.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            try {
                QyAccSdkHelper.getInstance().logMessage("mQyConnection onServiceConnected")
                // The proxy is stored before the callback is bound, so callers reading accService
                // see the service even if binding below throws and is only printed.
                accService = GameAccController.Proxy.asInterface(service)
                accService?.let {
                    // An absent accelerate mode is sent as an empty name rather than null.
                    it.bindAccCallback(lastAccMode?.name ?: "", AccServiceCallback())
                    // The death callback is registered only when the proxy is non-null.
                    // Registering it after binding means a binder that dies mid-bind throws into
                    // the catch block.
                    service.linkToDeath(BinderDeathCallback(), 0)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            QyAccSdkHelper.getInstance().logMessage("mQyConnection onServiceDisconnected")
        }
    }

    /** 定时器 **/
    interface OnQyAccTimingTaskCallBack {
        fun qyAccTimingTaskOnceStartOrStop(isStart: Boolean)
        fun qyAccTimingTaskOnceResult(
            isSuc: Boolean,
            errMsg: String?,
            pingNum: Long,
            pingMill: Float,
            pingLossNum: Long,
            complexLevel: Float,
            networkLevel: Float,
            focusUserPromotion: Int
        )
    }

    /**
     * Copy-on-write lists let callbacks be added or removed while a notify loop iterates over
     * them.
     */
    private var timingTaskCallBacks: MutableList<OnQyAccTimingTaskCallBack>? = CopyOnWriteArrayList()


    /** 测速 **/
    private var speedPingCallBacks: MutableList<OnQyAccSpeedPingTaskCallBack?>? = CopyOnWriteArrayList()
    interface OnQyAccSpeedPingTaskCallBack {
        fun qyAccSpeedPingTaskOnceStartOrStop(isStart: Boolean)
        fun qyAccSpeedPingTaskOnceResult(
            isSuccess: Boolean,
            errMsg: String?,
            pingCount: Long,
            delayCount: Float,
            lostCount: Long,
            delayAvg: Float,
            lostRate: Float,
            complexPromotion: Int
        )
    }


    fun notifySpeedPingStartOrStop(isStart: Boolean) {
        // Null entries in the list are skipped. If the list itself is null, nothing is notified.
        speedPingCallBacks?.forEach {
            it?.qyAccSpeedPingTaskOnceStartOrStop(isStart)
        }
    }

    private var accelerateListeners: MutableList<OnQyAccelerateListener>? = CopyOnWriteArrayList()


    fun updateApiUserAgent(apiUserAgent: String?) {
        // A blank or null product line falls back to the class simple name plus "Sdk", giving
        // "QyAcceleratorSdk".
        val uaProRawLine = if (!accConfig?.apiUaProLine.isNullOrBlank()) {
            accConfig?.apiUaProLine.toString()
        } else {
            "${QyAccelerator::class.java.simpleName}Sdk"
        }
        var apiUa = apiUserAgent
        // A blank caller value is replaced with a slash-joined string of model, OS type, OS
        // release, channel, product line, app version and device uuid. Null config fields appear
        // as the text "null".
        if (apiUa.isNullOrBlank()) {
            apiUa = "${Build.MODEL}/${accConfig?.appOsType}/${Build.VERSION.RELEASE}/${accConfig?.sdkChannelName}" +
                    "/$uaProRawLine/${accConfig?.appVersion}/${getDeviceUuid()}"
        }
        // The chosen agent is written to the config only when a config exists. The requester is
        // updated regardless.
        accConfig?.apiUserAgent = apiUa
        QyReqRequester.getInstance().updateCommonUserAgent(apiUa)
    }



    /**
     * 更新当前加速模式页面的连接提示
     *
     * @param notification：Notify信息data
     * @return false：更新失败
     */

    fun updateCustomizedNotifyAccOkInfo(
        notification: Notification, notificationId: Int,
        channelId: String?, channelName: String?, channelImportance: Int?, channelDescription: String?,
        channelBypassDnd: Boolean, channelAllowBubbles: Boolean, channelShowBadge: Boolean
    ) : Boolean {
        // Returns false without touching the notification unless acceleration currently succeeded
        // and a custom notify bar listener is set.
        if (!isCurAccSuccess()) {
            QyAccSdkHelper.getInstance()
                .logMessage("==updateCustomizedNotifyInfo==>现在没有加速成功")
            return false
        }
        if (null == QyAccSdkHelper.getInstance().customizedNotifyBarListener) {
            QyAccSdkHelper.getInstance()
                .logMessage("==updateCustomizedNotifyInfo==>没有启用自定义通知栏")
            return false
        }

        QyAccSdkHelper.getInstance().logMessage("==updateCustomizedNotifyInfo==>exec")
        try {
            // A missing accelerate core or a thrown exception still returns true. True only means
            // the preconditions passed, not that the notification changed.
            getAccCoreIfReady()?.updateCustomizedNotify(
                lastAccMode?.name ?: "",
                notification, notificationId, channelId, channelName, channelImportance ?: -1, channelDescription,
                channelBypassDnd, channelAllowBubbles, channelShowBadge
            )

        } catch (ee: Exception) {
            ee.printStackTrace()
        }

        return true
    }

    /**
     * 更新sessionUploadSize
     * <=0 时为0，其余限制在1000~2000之间
     */
    fun updateSessionUploadSize(sessionUploadSize: Int?) {
        // A null size leaves the config untouched, and so does a null qyAccConfig. Example: -5
        // becomes 0, 300 becomes 1000, 1500 stays 1500, 5000 becomes 2000.
        sessionUploadSize?.let {
            qyAccConfig?.let { config ->
                var toSaveSessionUploadSize = when {
                    it <= 0 -> 0
                    it < 1000 -> 1000
                    it > 2000 -> 2000
                    else -> it
                }
                config.sessionUploadSize = toSaveSessionUploadSize
            }
        }

    }

    /**
     * 更新各域名host备份
     *
     * @param baseUrlBackUpAry：加速备用baseUrl
     * @param lineUrlBackUpAry：备用lineServer
     * @param reportUrlBackUpAry：备用reportUrl
     * @param timeUrlBackUpAry：备用timeUrl
     */
    fun updateSetHttpBackupDomainAry(
        baseUrlBackUpAry: ArrayList<String>?, lineUrlBackUpAry: ArrayList<String>?,
        reportUrlBackUpAry: ArrayList<String>?, timeUrlBackUpAry: ArrayList<String>?
    ) {

        QyAccSdkHelper.getInstance().logMessage(
            "==updateSetHttpBackupDomainAry==>baseUrlBackUpAry:$baseUrlBackUpAry" +
                    "====lineUrlBackUpAry:$lineUrlBackUpAry" +
                    "====reportUrlBackUpAry:$reportUrlBackUpAry" +
                    "====timeUrlBackUpAry:$timeUrlBackUpAry"
        )


        // Maps each configured primary host to its role key; the same keys index the backup lists
        // below, so the two maps must use identical role strings.
        val mapDomain = HashMap<String, String>()
        // If two roles share one host, the later put overwrites the earlier role, so that host
        // keeps only the last matching role.
        qyAccConfig?.serverAddressBase?.let {
            mapDomain[it] = "BaseUrl"
        }

        qyAccConfig?.serverAddressLine?.let {
            mapDomain[it] = "LineUrl"
        }

        qyAccConfig?.serverAddressReport?.let {
            mapDomain[it] = "ReportUrl"
        }

        qyAccConfig?.serverAddressTime?.let {
            mapDomain[it] = "TimeUrl"
        }

        // A null backup list leaves its role out of this map entirely, rather than mapping it to
        // an empty list.
        val mapDomainAry = HashMap<String, ArrayList<String>>()
        baseUrlBackUpAry?.let {
            mapDomainAry["BaseUrl"] = it
        }

        lineUrlBackUpAry?.let {
            mapDomainAry["LineUrl"] = it
        }

        reportUrlBackUpAry?.let {
            mapDomainAry["ReportUrl"] = it
        }

        timeUrlBackUpAry?.let {
            mapDomainAry["TimeUrl"] = it
        }

        QyReqRequester.getInstance().enableBackupDomainAbility(mapDomain, mapDomainAry)
    }

    fun uploadAccLogFileToServer(
        callerSelfInfo: String?,
        isUploadLastAccLog: Boolean?,
        logFileList: List<File>?,
        callBack: ((QyLogUploadStatus, String) -> Unit)
    ) {
        QyAccSdkHelper.getInstance().uploadLogFiles(
            callerSelfInfo, isUploadLastAccLog, logFileList, callBack
        )
    }


    fun checkHttpErrorCode(
        httpCode: Int,
        errMsg: String?,
        isPureAccelerate: Boolean? = false
    ): Boolean {
        QyAccSdkHelper.getInstance()
            .logMessage("=====checkHttpErrorCodeHint=====" + isPureAccelerate + "=====>" + httpCode + "====>" + errMsg)
        // Only 401 and 403 are handled and return true; every other code returns false with no
        // events sent.
        when (httpCode) {
            401 -> {//未登录：UserToken
                // The pure mode reports through pureAccProcessor. The other path reports through
                // the accelerate listeners with the focused game package and zone.
                if (true == isPureAccelerate) {
                    pureAccProcessor?.notifyOnPureAccExtraInfoEvent(
                        "QyAccProcessStrategyCallExtraTag",
                        QyExtra.Http401,
                        errMsg
                    )
                    pureAccProcessor?.notifyOnVpnPureEventCallBack(
                        "QyAccProcessStrategyCallBackTag",
                        201,
                        application?.getString(R.string.msg_user_session_401)
                    )

                } else {
                    // On 401 the cached user info is cleared before listeners are notified, so
                    // they observe it already null. The 403 branch keeps it.
                    qyStrategyBean?.qyUserInfoBean = null
                    notifyOnAccExtraInfoEvent(
                        "QyAccProcessStrategyCallExtraTag",
                        QyExtra.Http401,
                        errMsg,
                        qyStrategyBean?.getCurFocusAccGamePkgName(),
                        qyStrategyBean?.getCurFocusAccGameZoneFlag()
                    )
                    notifyAccEvent(
                        201,
                        application?.getString(R.string.msg_user_session_401),
                        qyStrategyBean?.getCurFocusAccGamePkgName(),
                        qyStrategyBean?.getCurFocusAccGameZoneFlag(),
                        "$httpCode：$errMsg(${QyReqRequester.getInstance().qyUserTokenVal})[$qyUserToken]"
                    )
                }
                return true
            }

            403 -> {
                if (true == isPureAccelerate) {
                    pureAccProcessor?.notifyOnPureAccExtraInfoEvent(
                        "QyAccProcessStrategyCallExtraTag",
                        QyExtra.Http403,
                        errMsg
                    )
                    pureAccProcessor?.notifyOnVpnPureEventCallBack(
                        "QyAccProcessStrategyCallBackTag",
                        200,
                        application?.getString(R.string.msg_user_token_expire)
                    )
                } else {
                    notifyOnAccExtraInfoEvent(
                        "QyAccProcessStrategyCallExtraTag",
                        QyExtra.Http403,
                        errMsg,
                        qyStrategyBean?.getCurFocusAccGamePkgName(),
                        qyStrategyBean?.getCurFocusAccGameZoneFlag()
                    )
                    notifyAccEvent(
                        200,
                        application?.getString(R.string.msg_user_token_expire),
                        qyStrategyBean?.getCurFocusAccGamePkgName(),
                        qyStrategyBean?.getCurFocusAccGameZoneFlag(),
                        "$httpCode：$errMsg(${QyReqRequester.getInstance().qyUserTokenVal})[$qyUserToken]"
                    )
                }
                return true
            }
        }
        return false
    }


    /**
     * 前后台切换
     */
    fun handleAppFrontBackSwitching(isFront: Boolean) {
        QyAccSdkHelper.getInstance().logMessage("=========切到${if (isFront) "前" else "后"}台")
        // Switching to the foreground does nothing beyond logging.
        if (!isFront) {
            //后台
            try {
                // The background duration is only recorded when a success timestamp exists,
                // acceleration is currently successful, and both timer and handler are non-null.
                // Otherwise the previous value of backgroundDurationSec is kept.
                lastAccSuccessTimestamp?.let { lastAccTs ->
                    if (isCurAccSuccess()) {
                        timer?.run {
                            handler?.run {
                                // Milliseconds are converted to whole seconds by integer division.
                                // Example: 125900 ms since success gives 125.
                                backgroundDurationSec =
                                    (curSyncDateTimeMill() - lastAccTs) / 1000L

                            }
                        }
                    }
                }

            } catch (e: Exception) {
                QyAccSdkHelper.getInstance().logMessage("====handleAppFrontBackSwitching Err:${e.message}")
            }

        }
    }
}
