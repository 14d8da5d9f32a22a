/*
 * Drives game acceleration through an Android VPN service: init stores the Application and
 * QyAccConfig, picks a QyAccProcessStrategy and cleans up VPN processes and notifications from an
 * earlier run. A start request runs startQyGameAccelerate, the strategy's pre-steps,
 * startGameAccelerate and beginAccelerate; the strategy later calls startGameAcc, which builds a
 * DravoTiaProfile in execStartVpnCore2 and passes it to startVpn. Service events come back over
 * the binder to notifyOnVpnEventCallBack, then to notifyOnAccCurrentProgress and notifyAccEvent,
 * which update status, persist the QyAccOk* keys, retry once with transferBean and fan out to the
 * listener lists. Most queries answer null or false until init has run in the main process.
 */
package com.renvatec.dravotia

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ServiceConnection
import android.os.Handler
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.QyPureAccelerateProcess
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.OnQyAccAssistantListener
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.renvatec.dravotia.utils.OnQyCheckVpnListener
import com.renvatec.dravotia.utils.QyAccConfig
import com.qy.library.common.QyConnectionStatus
import unnamed.GameAccController
import java.util.ArrayList
import java.util.Timer
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.renvatec.dravotia.utils.QyMultiLinkHop
import com.qy.library.common.QyAccModel
import java.io.File
import unnamed.GeoIpManager
import unnamed.NetworkUtils
import unnamed.QyAccReportRecorder
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore
import android.content.Context
import com.renvatec.dravotia.bean.TopType
import com.renvatec.dravotia.bean.UnifiedInitConfigBean
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.qy.req.requester.bean.QyReqSaasConfigBean
import unnamed.ReportStatisticsReporter
import android.app.NotificationManager
import android.os.Bundle
import android.os.Process
import com.renvatec.dravotia.strategy.QyAccDolphinStrategy
import com.renvatec.dravotia.strategy.QyAccLagoConsoleStrategy
import com.renvatec.dravotia.strategy.QyAccLagoMobileStrategy
import com.renvatec.dravotia.strategy.QyAccMobileStrategy
import com.renvatec.dravotia.strategy.QyAccOnlineTreasureStrategy
import com.renvatec.dravotia.strategy.QyAccSixFastTvStrategy
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.bean.QyReqOnceRequestBean
import com.qy.req.requester.listener.QyReqRequesterTrackEventListener
import com.renvatec.dravotia.bean.QyReqTrackRequestBean
import unnamed.ProxyCallback
import unnamed.AcctReportCollector
import unnamed.AcctReportRecorder
import unnamed.AcctStatisticsReporter
import unnamed.ForeignAccReporter
import unnamed.GameAccelerateStrategy
import unnamed.QyAccReportStatisticsImpl
import unnamed.UnifiedAccStrategy
import unnamed.UnifiedAccStrategy2
import unnamed.VpnEventReporter
import unnamed.VpnReportStatistics
import com.renvatec.dravotia.bean.AccPreFrontFailureBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.utils.OnMultiHopTrackEventListener
import com.renvatec.dravotia.utils.OnQyLogEventListener
import com.renvatec.dravotia.utils.OnRequestTrackEventListener
import java.net.NetworkInterface
import java.util.Collections
import android.os.Message
import com.renvatec.dravotia.utils.OnCustomizedNotifyBarListener
import java.util.TimerTask
import org.json.JSONArray
import org.json.JSONObject
import com.renvatec.dravotia.bean.AccNotifyConfigBean
import android.app.Notification
import android.content.ComponentName
import android.os.Build
import android.os.IBinder
import java.util.concurrent.CopyOnWriteArrayList
import com.qy.library.common.Route
import com.qy.library.common.DravoTiaProfile
import com.melbezo.mobile.acclerater.tool.JsonUtils
import android.content.Intent
import android.net.VpnService
import com.renvatec.teldarex.core.TeldaRexService
import com.qy.library.common.DravoTiaAuthActivity

/**
 * The singleton holds the Application, the last resumed Activity and a service connection for the
 * life of the process, which is what the suppressed StaticFieldLeak check reports.
 */
@SuppressLint("StaticFieldLeak")
class QyAccelerator private constructor() {

    /**
     * Holds the lazily created singleton and the numeric event codes that notifyAccEvent and the
     * listeners exchange; most call sites pass the bare numbers, so changing a constant here does
     * not change them.
     */
    companion object {
        /**
         * The same literal is added to allowedAppsVpn in execStartVpnCore2 when global proxy is on
         * and isDisableSetAccPkg is false; that call site writes the literal rather than using
         * this constant.
         */
        const val DefaultPkgName : String = "com.qy.accelerator.placeholder.pkg"
        const val DefaultZoneFlag : String = "qyAcceleratorPlaceholderZoneFlag"
        const val NotifyReqCode : Int = 0x7FFFFFFF
        const val NotifyParam : String = "NotifyParam"
        /**
         * The literal 9999f that startGameAcc passes to reportNodePing equals this value.
         */
        const val delayMaxVal : Float = 9999f
        const val delayWaitVal : Float = 99999f

        @Volatile
        private var sInstance : QyAccelerator? = null

        val instance : QyAccelerator
            @JvmName("instanceOf") get() = getInstance()

        /**
         * Creates the instance on the first call and returns that same object afterwards; it never
         * returns null.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): QyAccelerator {
            if ( sInstance == null ) sInstance = QyAccelerator()
            return sInstance!!
        }

        /**
         * Unlike getInstance it never creates the instance, so it stays null until something has
         * called getInstance; getInstanceOrNull below behaves the same way.
         */
        @JvmStatic
        @Synchronized
        fun curInstance() : QyAccelerator? = sInstance

        // 异步等待回调
        const val QyCode_AccAsyncWaitCallback : Int = -1
        // 异步继续回调
        const val QyCode_AccAsyncContinueCallback : Int = 0
        // 启动加速等待
        const val QyCode_BootAccWaiting : Int = 104
        // 游戏列表数据为空
        const val QyCode_GameDataEmpty : Int = 103
        // app初始化为空
        const val QyCode_GameAppInitNull : Int = 100
        // 游戏openAppId为空
        const val QyCode_GameOpenAppIdEmpty : Int = 101
        // 用户Token为空
        const val QyCode_OpenUserTokenEmpty : Int = 102
        // 等待启动加速
        const val QyCode_GameWaitStarting : Int = 150
        // 正在启动加速
        const val QyCode_GameNowStarting : Int = 151
        // 等待切换加速
        const val QyCode_GameWaitSwitching : Int = 152
        // 当前已加速成功
        const val QyCode_GameNowAccOk : Int = 160
        // 用户Token过期
        const val QyCode_OpenUserTokenExpire : Int = 200
        // 用户session过期
        const val QyCode_OpenUserSessionExpire : Int = 201
        // 用户资料接口错信息
        const val QyCode_OpenUserInfoGetError : Int = 202
        // 用户资料接口数据为空
        const val QyCode_OpenUserInfoGetEmpty : Int = 203
        // 游戏加速权限过期
        const val QyCode_GameAccPerExpire : Int = 220
        // 游戏权限过期返回的数据
        const val QyCode_GameExpireDataNull : Int = 221
        // 游戏权限过期返回的数据失败
        const val QyCode_GameExpireDataFail : Int = 222
        // 游戏权限过期返回的数据为空
        const val QyCode_GameExpireDataEmpty : Int = 223
        // 游戏权限过期无权限码
        const val QyCode_GameExpirePowerNull : Int = 224
        // 游戏权限过期没有详情
        const val QyCode_GameExpireDetailEmpty : Int = 225
        // 游戏权限过期没有用户信息
        const val QyCode_GameExpireUserEmpty : Int = 226
        // 获取游戏信息返回为null
        const val QyCode_GameInfoDataNull : Int = 211
        // 获取游戏信息返回失败
        const val QyCode_GameInfoDataFail : Int = 212
        // 获取游戏信息返回为空
        const val QyCode_GameInfoDataEmpty : Int = 210
        // 获取游戏用户返回为null
        const val QyCode_GameUserDataNull : Int = 231
        // 获取游戏用户返回失败
        const val QyCode_GameUserDataFail : Int = 232
        // 获取游戏用户返回错误,VPN帐号密码为空
        const val QyCode_GameUserDataErr : Int = 233
        //VPN帐号User为空
        const val QyCode_GameUserEmptyUser : Int = 234
        //VPN用户名称为空
        const val QyCode_GameUserEmptyName : Int = 235
        //VPN用户密码为空
        const val QyCode_GameUserEmptyPwd : Int = 236
        // 获取游戏用户返回为空
        const val QyCode_GameUserDataEmpty : Int = 230
        // 获取游戏加速用户返回为null
        const val QyCode_GameAcctDataNull : Int = 241
        // 获取游戏加速用户返回失败
        const val QyCode_GameAcctDataFail : Int = 242
        // 获取游戏加速用户返回为空
        const val QyCode_GameAcctDataEmpty : Int = 240
        // 获取游戏多连返回为null
        const val QyCode_GameMultiLinkDataNull : Int = 245
        // 获取游戏多连返回主表为null
        const val QyCode_GameMultiLinkMainNull : Int = 246
        // 游戏多连接UDP为空
        const val QyCode_GameMultiLinkUdpEmpty : Int = 247
        // 游戏多连接TCP为空
        const val QyCode_GameMultiLinkTcpEmpty : Int = 248
        // 获取游戏节点返回为null
        const val QyCode_GameNodeDataNull : Int = 251
        // 获取游戏节点返回失败
        const val QyCode_GameNodeDataFail : Int = 252
        // 获取游戏节点返回数据错误
        const val QyCode_GameNodeDataErr : Int = 254
        // 获取游戏测速返回数据错误
        const val QyCode_GameSpeedTestFail : Int = 253
        // 获取游戏节点返回为空
        const val QyCode_GameNodeDataEmpty : Int = 250
        // 游戏节点最强主节点返回为空
        const val QyCode_GameNodeMainDataEmpty : Int = 255
        // 游戏节点最强主节点返回数据错误
        const val QyCode_GameNodeMainDataErr : Int = 256
        // 游戏节点选择最佳节点失败
        const val QyCode_GameNodeSelectFail : Int = 257
        // 获取游戏CN2返回为null
        const val QyCode_GameCn2DataNull : Int = 260
        // 获取游戏CN2返回失败
        const val QyCode_GameCn2DataFail : Int = 261
        // 获取游戏流量返回为null
        const val QyCode_GameFlowDataNull : Int = 270
        // 获取游戏流量返回失败
        const val QyCode_GameFlowDataFail : Int = 271
        // 获取游戏流量返回为空
        const val QyCode_GameFlowDataEmpty : Int = 272
        // 获取游戏流量数据错误(返回剩余流量数据信息错误)
        const val QyCode_GameFlowDataErr : Int = 273
        // 游戏节点为空拦截
        const val QyCode_GameNodeNullIntercept : Int = 265
        // 游戏加速模式不支持拦截
        const val QyCode_GameAccModeUnSupport : Int = 280
        // 游戏加速模式未实现拦截
        const val QyCode_GameAccModeUnrealized : Int = 281
        // 游戏加速服务创建失败
        const val QyCode_GameAccServiceBootErr : Int = 282
        // 代理被拒绝
        const val QyCode_VpnAuthRefused : Int = 290
        // 代理服务被kill掉了或crash了
        const val QyCode_VpnServiceCrash : Int = 295
        // 未连接代理
        const val QyCode_VpnNotConnNode        : Int =  300
        // 代理节点拒绝
        const val QyCode_VpnAuthError            : Int =  301
        // 加速初始化时获取初始化配置失败
        const val QyCode_VpnInitConfigFail    : Int =  302
        // 加速服务连接代理后处理异常
        const val QyCode_VpnLinkConfigFail    : Int =  303
        // 代理连接请求超时
        const val QyCode_VpnConnectTimeout: Int            = 304
        // 代理系统撤回关闭
        const val QyCode_VpnSysRevoke          : Int =  310
        // 代理自动停止
        const val QyCode_VpnAutoStopped        : Int =  340
        // 正常用户停止
        const val QyCode_AccStopForUser        : Int =  370
        // 切换线路停止
        const val QyCode_AccStopForSwitch        : Int =  380
        // 代理被强制下线
        const val QyCode_VpnForceOffline        : Int =  350
        // 游戏加速流程(最终成功)
        const val QyCode_AccFinalSuccess        : Int =  400
        // 游戏节点禁用返回失败
        const val QyCode_GameNodeBannedFail    : Int =  405
        // 游戏加速流程(退出加速)
        const val QyCode_AccFinalExited        : Int =  500
        // VPN线路认证校验通过
        const val QyCode_VpnAuthCheckPass        : Int =  1000
        // VPN线路认证校验失败
        const val QyCode_VpnAuthCheckFail        : Int =  1100

        /**
         * The same text also appears as separate string literals in checkApplicationContextIsInit,
         * isCheckQyUserTokenValid, setQyUserToken, startAccNodePingTask, startAccTimingTask,
         * startQyGameAccelerate and stopQyGameAccelerate. Editing this constant leaves those
         * messages unchanged.
         */
        const val sdkNotInitMsg : String = "The SDK is not initialized, please call init in Application to initialize the SDK"
        /**
         * checkApplicationContextIsInit logs this text when init calls it, and init throws it.
         * Both places use their own literal copy of the text.
         */
        const val sdkInitNullMsg : String = "The Init Application or QyAccConfig is Null, Please Check!"
        /**
         * Printed in init's start log. The SdkVerCode request header and the tags in many log
         * lines carry the same text as separate literals.
         */
        const val sdkVerCode : String = "20260129_185228"

        /**
         * 获取 QyAccelerator 的实例。
         * 如果实例已存在，则返回该实例；否则返回 null。
         * @return QyAccelerator 的实例。如果实例不存在，则返回 null。
         */
        @Synchronized
        fun getInstanceOrNull(): QyAccelerator? {
            // 返回 QyAccelerator 的实例
            return sInstance
        }
    }

    /**
     * Stored only by init, after the main-process check. Together with accConfig it decides
     * checkApplicationContextIsInit, so nearly every getter answers null or false while it is
     * null.
     */
    var application : Application? = null

    /**
     * Set by onActivityResumed for each resumed Activity and never cleared by this class, so it
     * holds the last Activity resumed.
     */
    var currentActivity : Activity? = null

    /**
     * In this class it serves only as the count of started Activities kept by the lifecycle
     * callbacks in init. Each onActivityStarted adds one and each onActivityStopped removes one,
     * so 0 means no Activity is visible. Example: two started Activities give 2; once both have
     * stopped the count is 0 and handleAppFrontBackSwitching(false) runs.
     */
    var accErrorCode : Int = 0

    /**
     * 加速当前主状态
     */
    var status = QyStatus.AccNormal

    /**
     * Set by init and read mostly through the qyAccConfig alias. Several setters here write back
     * into it: user agent, channel name, client type, log upload, speed counter and session upload
     * size.
     */
    var accConfig : QyAccConfig? = null

    // 语言代码
    private var languageCode : String? = null

    /**
     * Header name paired with languageCode; setLanguageCode sends the two as one request header
     * only when both are non-blank.
     */
    private var languageCodeKey : String? = null

    // 加速游戏信息
    var accGameInfo: QyAcctGameInfo? = null

    // 执行处理接口
    var processStrategy : QyAccProcessStrategy? = null
    // 纯加速处理类
    // Created lazily; a statistics reporter is only attached when any submission option is enabled
    var pureAccProcessor: QyPureAccelerateProcess? = null
        get() {
            // The first read builds the processor and later reads return the same field. Reading
            // it from checkReCommitQyAcctQuality, checkReCommitQyAcctAttempt, delQyUserToken or
            // checkHttpErrorCode therefore creates it if it was never used. The user info it
            // receives is NetworkUtils.deepCopy of the strategy's user info at that first moment.
            if (field == null) {
                val bean = QyAccProcessStrategy.ConstantVariableBean()
                bean.qyUserInfoBean = NetworkUtils.getInstance().deepCopy(qyStrategyBean?.qyUserInfoBean)
                var dataReporter: ReportStatisticsReporter? = null
                if (accConfig?.isSubmitAttempt == true || accConfig?.isSubmitQuality == true || accConfig?.isSubmitVpnLog == true) {
                    dataReporter = ReportStatisticsReporter()
                }
                // HTTP errors from the pure path go to checkHttpErrorCode with isPureAccelerate =
                // true, so 401 and 403 are reported through the processor rather than
                // notifyAccEvent. Its start requests go to the same startGameAcc that the main
                // strategy uses.
                field = QyPureAccelerateProcess(bean, dataReporter,
                    { code, msg -> checkHttpErrorCode(code, msg, true) },
                    { startGameAcc(it) }
                )
            }
            return field
        }

    // 当前加速的节点信息
    var accNode: QyAcctNodeBean.Node? = null

    // 当前游戏信息
    var curGameInfo: QyAcctGameInfo? = null

    // 是否已发起加速
    var accBootStarted = false

    /**
     * Non-null only from checkAccVpnPermission until the next execStartVpnCore2 or init, which
     * clear it. startVpn and the acc-broadcast branch of notifyOnVpnEventCallBack use its presence
     * to treat the run as a permission check rather than a real start.
     */
    var checkVpnListener : OnQyCheckVpnListener? = null

    /**
     * Supplied by init. It receives lifecycle hooks during init, may take over killing VPN
     * processes in stopAccAndKillProcesses, and can mark event codes as special in notifyAccEvent.
     */
    var assistantListener : OnQyAccAssistantListener? = null

    var accStartTime = 0L

    /**
     * Set when startQyGameAccelerate is entered. startGameAcc and the 400 branch of notifyAccEvent
     * log elapsed seconds from it; for example, 3500 ms later the log shows "3.5s".
     */
    var startTime: Long = 0

    /**
     * Read only through qySoCoverageFlushListener and set only by setQySoCoverageFlushListener.
     */
    var callback: ((String, String, String) -> Unit)? = null

    /**
     * Last status parsed from a "com.qy.vpn.event.broadcast" event. notifyAccEvent checks it for
     * LEVEL_VPN_CONNECTED_TIMEOUT before treating code 340 as retryable.
     */
    var connectionStatus: QyConnectionStatus? = null

    /**
     * Parameters kept for one retry. While it is non-null, notifyAccEvent treats connect failures
     * as retryable; on the next 500 it replays startGameAcc with these parameters and sets the
     * field back to null. beginAccelerate clears it. In init only the Mobile strategy branch fills
     * it, with a copy bound to the chosen node and that node's mode.
     */
    var transferBean: QyAccTransferBean? = null

    /**
     * 加速回调状态码
     */
    var codeList = arrayListOf(405)
    
    // 可达的加速链路节点IP
    var accOkIpStr : String? = null

    // 可达的加速链路节点端口
    var accOkPort : Int? = null

    // 网络可达端口
    var networkReachablePort : Int? = null

    // 加速游戏名称
    var gameName : String? = null

    // 加速游戏包名
    var gamePackageName : String? = null

    // 加速游戏ID
    var accOkGameId : Int? = null
    
    // 游戏区服名称
    var zoneName : String? = null

    // 游戏区服ID
    var zoneId : Int? = null

    // 游戏区服标记
    var zoneFlag : String? = null

    // 是否加速中
    var accStartIng = false

    // 是否加速成功
    var accSuccess = false

    // 标记服务绑定状态
    var isBindVpnService = false

    // 代理加速服务
    var accService: GameAccController? = null

    // 后台时长(秒)
    var backgroundDurationSec = 0L

    /**
     * Drives the one-second acceleration clock of startAccTimingTask. handleAppFrontBackSwitching
     * corrects backgroundDurationSec only while this timer and handler are both non-null, that is,
     * while that task runs.
     */
    var timer: Timer? = null

    /** 定时任务回调列表 */
    var timingTaskCallBacks: MutableList<OnQyAccTimingTaskCallBack>? = CopyOnWriteArrayList()

    /**
     * Main-looper handler created by startAccTimingTask so that timing results reach listeners on
     * the main thread. stopAccTimingTask posts one last message before dropping it.
     */
    var handler: Handler? = null

    /** 节点测速定时器 */
    var nodePingTimer: Timer? = null

    /** 节点测速回调列表 */
    var speedPingCallBacks: MutableList<OnQyAccSpeedPingTaskCallBack>? = CopyOnWriteArrayList()
    
    /** 加速监听列表 */
    var accelerateListeners: MutableList<OnQyAccelerateListener>? = CopyOnWriteArrayList()

    // 记录事件点返回code
    var lastEventCode: Int = QyCode_BootAccWaiting

    // 回到加速正常状态的类型
    var normalStatusFlag = QyToNormalStatusFlag.FlagForWaitAcc

    // 停止加速的原因,统计用
    var stopAccForCause = QyAccReportStatistics.StopAccForCause.Default

    // 是否允许加速
    var isAccAllowed: Boolean = true

    /** 网络连接状态值的内存 */
    val connectionStatusMap: MutableMap<QyConnectionStatus, Boolean> = mutableMapOf(
        QyConnectionStatus.LEVEL_VPN_ADDITIONAL_NODE_UPLOAD to false,
        QyConnectionStatus.LEVEL_VPN_SESSION_INFO_UPLOAD to false,
        QyConnectionStatus.LEVEL_VPN_SESSION_SPEED_UPLOAD to false,
        QyConnectionStatus.LEVEL_VPN_REPORT_USE_TLS_FAILED to false,
        QyConnectionStatus.LEVEL_VPN_HOTSPOT_P2P_DELAY_INFO to false,
        QyConnectionStatus.LEVEL_VPN_AION_DPS_INFO to false)

    /** 附加信息标记 */
    val extraFlagMap: MutableMap<QyExtra, Boolean> = mutableMapOf(
        QyExtra.AdditionalNodeUpload to false,
        QyExtra.SessionInfoUpload to false,
        QyExtra.AccSpeedInfo to false,
        QyExtra.HotSpotP2pDelayInfo to false,
        QyExtra.AionDpsInfo to false)

    /**
     * Changed only through notifyOnAccCurrentStatus. The progress-100 path in
     * notifyOnAccCurrentProgress moves it to AccSuccess only from AccStarting, so any other status
     * at that moment blocks the success notice.
     */
    enum class QyStatus {
        /**普通状态*/
        AccNormal,

        /**加速中*/
        AccStarting,

        /**加速成功*/
        AccSuccess,

        /**加速失败*/
        AccFailure,

        /**加速结果成功停止*/
        AccOkStopping,

        /**加速结果错误停止*/
        AccErrStopping
    }

    /** 回到加速正常状态的类型　*/
    enum class QyToNormalStatusFlag {
        /**等待加速*/
        FlagForWaitAcc,

        /**加速成功停止*/
        FlagForOkStopped,

        /**加速异常停止*/
        FlagForErrStopped
    }

    /** 定时任务回调监听 */
    interface OnQyAccTimingTaskCallBack {
        /**
         * 加速结果回调
         *
         * @param curSecond 加速时长秒
         * @param formatTiming 格式化后加速时长(hh:mm:ss)
         */
        fun qyAccTimingTaskOnceResult(curSecond: Long, formatTiming: String)

        /**定时任务开始或停止回调, true: 开始, false: 停止*/
        fun qyAccTimingTaskOnceStartOrStop(isStart: Boolean)
    }

    /** 加速节点延迟丢包回调监听 */
    interface OnQyAccSpeedPingTaskCallBack {
        /**
         * 节点测速单次结果回调
         *
         * @param isSuccess          是否成功
         * @param errMsg             错误信息
         * @param pingCount          测速总次数
         * @param delayCount         延迟总计
         * @param lostCount          丢包数
         * @param delayAvg           平均延迟
         * @param lostRate           丢包率
         * @param complexPromotion    复合优分
         */
        fun qyAccSpeedPingTaskOnceResult(isSuccess: Boolean, errMsg: String?, pingCount: Long, delayCount: Float, lostCount: Long, delayAvg: Float, lostRate: Float, complexPromotion: Int)

        /**测速任务开始或停止回调, true: 开始, false: 停止*/
        fun qyAccSpeedPingTaskOnceStartOrStop(isStart: Boolean)
    }

    /**
     * Handed through unchanged to QyMultiLinkHop.checkMultiLinkHopLoadStatus by
     * checkMultiLinkHopLoadStatus.
     */
    interface MultiLinkHopCallback {
        fun onMultiLinkHopCallback(multiLinkHopLoadStatus: QyMultiLinkHop.MultiLinkHopLoadStatus, curStatusReturnStr: String?, lastIcmpExecOkMills: Long, isFromCheck: Boolean, isPingOkFinished: Boolean)
    }

    /**
     * The callback lists are CopyOnWriteArrayList instances, so a listener may unbind itself
     * inside its callback without breaking the loop. Each loop walks the snapshot taken when it
     * began.
     */
    internal fun notifyTimingTaskStartOrStop(isStart: Boolean) {
        timingTaskCallBacks?.forEach {
            it?.qyAccTimingTaskOnceStartOrStop(isStart)
        }
    }

    /**
     * 清除所有日志文件
     */
    fun clearAllAccLogFile(clearSourceInfo: String?): Boolean {
        // Delegates to QyAccSdkHelper; the text is only passed along as the caller's tag.
        return QyAccSdkHelper.getInstance().clearAllLogFiles(clearSourceInfo)
    }

    /**
     * 重置加速状态并结束VPN相关进程[可由外部监听器自行处理]
     */
    fun stopAccAndKillProcesses(directlyKillPidMap: Map<QyAccModel, Int>?) {
        // Resets everything to "waiting". It removes the two event keys, reports the end of the
        // current statistics session, sets lastEventCode to 104 (QyCode_BootAccWaiting) and the
        // flag to FlagForWaitAcc, then resetAccState clears the QyAccOk* keys and the starting and
        // success flags. No progress callback fires, because resetAccState passes isCallBack =
        // false down to onAccResult.
        VpnEventStore.removeKeys(application, VpnEventStore.keyFirst, VpnEventStore.keySecond)
        val stopQyAccStatisticsInfo = this.processStrategy?.getAccTime()
        stopQyAccStatisticsInfo?.reportAccEnd(this.application)
        lastEventCode = 104
        this.normalStatusFlag = QyToNormalStatusFlag.FlagForWaitAcc
        this.resetAccState(progressVal = 0)
        // The listener receives a fresh mutable copy of the map, empty when the argument is null.
        // Only an explicit true from it skips the SDK's own killVpnProcesses call; null or false
        // still kills.
        if(null == this.assistantListener || true != this.assistantListener?.customKillVpnProcesses((directlyKillPidMap ?: emptyMap()).toMutableMap())) {
            QyAccSdkHelper.getInstance().killVpnProcesses(this.application, directlyKillPidMap)
        }
    }

    /**
     * 删除加速相关的缓存配置文件
     */
    internal fun deleteAccCacheFiles() {
        // All four deletions share one try block, so an exception from one path lookup or delete
        // skips the files after it. Files that do not exist are simply left alone.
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

    /**
     * The pause, resume, wait-net, socket-protect, config and notification calls all go through
     * this getter, so they do nothing while the SDK is uninitialized or not accelerated.
     * accService itself may still be null after both checks pass.
     */
    val accCoreIfReady: GameAccController?
        /**
         * 辅助方法: SDK已初始化且当前加速成功时获取加速核心实例
         * @return 满足条件返回实例，否则返回 null
         */
        get() {
            if (!this.checkApplicationContextIsInit()) {
                return null
            }
            val isCurAccSuccess = this.isCurAccSuccess()
            if (!isCurAccSuccess) {
                return null
            }
            return accService
        }

    /**
     * Null and already registered listeners are ignored, so binding the same object twice still
     * gives one callback per event. The timing and ping bind methods below follow the same rule.
     */
    fun bindQyAccRelatedListener(onQyAccRelatedListener: OnQyAccelerateListener?) {
        QyAccSdkHelper.getInstance().logMessage("==bindQyAccRelatedListener===before==>onQyAccelerateListenerList:$accelerateListeners====onQyAccRelatedListener:$onQyAccRelatedListener")
        if (null != onQyAccRelatedListener && true != this.accelerateListeners?.contains(onQyAccRelatedListener)) {
            this.accelerateListeners?.add(onQyAccRelatedListener)
        }
        QyAccSdkHelper.getInstance().logMessage("==bindQyAccRelatedListener===after==>onQyAccelerateListenerList:$accelerateListeners====onQyAccRelatedListener:$onQyAccRelatedListener")
    }

    fun bindQyAccTimingTaskListener(onQyAccTimingTaskCallBack: OnQyAccTimingTaskCallBack?) {
        QyAccSdkHelper.getInstance().logMessage("==bindQyAccTimingTaskListener===before==>onQyAccTimingTaskList:$timingTaskCallBacks====onQyAccTimingTaskCallBack:$onQyAccTimingTaskCallBack")
        if (null != onQyAccTimingTaskCallBack && true != this.timingTaskCallBacks?.contains(onQyAccTimingTaskCallBack)) {
            this.timingTaskCallBacks?.add(onQyAccTimingTaskCallBack)
        }
        QyAccSdkHelper.getInstance().logMessage("==bindQyAccTimingTaskListener===after==>onQyAccTimingTaskList:$timingTaskCallBacks====onQyAccTimingTaskCallBack:$onQyAccTimingTaskCallBack")
    }

    fun bindQyAccSpeedPingTaskListener(onQyAccSpeedPingTaskCallBack: OnQyAccSpeedPingTaskCallBack?) {
        QyAccSdkHelper.getInstance().logMessage("==bindQyAccSpeedPingTaskListener===before==>onQyAccSpeedPingTaskList:$speedPingCallBacks====onQyAccSpeedPingTaskCallBack:$onQyAccSpeedPingTaskCallBack")
        if (null != onQyAccSpeedPingTaskCallBack && true != this.speedPingCallBacks?.contains(onQyAccSpeedPingTaskCallBack)) {
            this.speedPingCallBacks?.add(onQyAccSpeedPingTaskCallBack)
        }
        QyAccSdkHelper.getInstance().logMessage("==bindQyAccSpeedPingTaskListener===after==>onQyAccSpeedPingTaskList:$speedPingCallBacks====onQyAccSpeedPingTaskCallBack:$onQyAccSpeedPingTaskCallBack")
    }

    /**
     * 取消下载远程Geo
     */
    fun cancelRemoteGeoIpDownload() {
        GeoIpManager.getInstance().cancelDownload()
    }

    /**
     * 是否有执行VPN权限请求的事件发生
     * @param onQyCheckVpnListener 请求权限-回调监听器
     */
    fun checkAccVpnPermission(onQyCheckVpnListener: OnQyCheckVpnListener) {
        // With checkVpnListener set and a null profile, startVpn only checks for, or asks for, VPN
        // consent and answers through onCheckAccVpnPermissionEnd. No service is started or bound.
        this.checkVpnListener = onQyCheckVpnListener
        onQyCheckVpnListener.onCheckAccVpnPermissionStart()
        this.startVpn(null, false) // 执行启动VPN的任务
    }

    fun checkApplicationContextIsInit(isInitCall: Boolean? = null): Boolean {
        // Valid only when both application and accConfig are set. Only init passes isInitCall =
        // true, which changes the logged message.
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
        // Adds the strategy's server offset to the device clock, using 0 when there is no
        // strategy. Example: a device time of 1,000,000 ms and an offset of -2,000 give 998,000.
        // The timestamps stored in VpnEventStore use this value.
        return System.currentTimeMillis() + (this.qyStrategyInfo?.getServerDiffMills() ?: 0L)
    }

    /**
     * 登出-删除Token[若仍在加速则先停止加速]
     */
    fun delQyUserToken(): Boolean {
        // Returns false only when the SDK is uninitialized. Otherwise it stops whichever of the
        // normal and pure accelerations reports success, removes the stored token, guid and salt,
        // drops the cached user info, tells the strategy the token is now null, and returns true.
        QyAccSdkHelper.getInstance().logMessage("======delQyUserToken(20260129_185228)====prepare===del=>" + qyUserToken)
        if (!this.checkApplicationContextIsInit()) {
            return false
        }
        if (this.isCurAccSuccess()) {
            this.stopGameAccelerate(QyAccReportStatistics.StopAccForCause.DelQyUserToken,
                this.application?.getString(R.string.msg_acc_stop_token))
        }
        if (true == this.pureAccProcessor?.isCurPureAccSuccess()) {
            this.pureAccProcessor?.stopQyPureAccelerateCore(QyAccReportStatistics.StopAccForCause.DelQyUserToken,
                this.application?.getString(R.string.msg_acc_stop_token))
        }
        VpnEventStore.removeKeys(this.application, "QyUserToken", "QyExtraGuid", "QyExtraSalt")
        this.qyStrategyBean?.qyUserInfoBean = null
        QyAccSdkHelper.getInstance().logMessage("======delQyUserToken(20260129_185228)====delete===ok=>")
        this.processStrategy?.updateQyUserToken(null)
        return true
    }

    /**
     * 网络切换：通知加速核心网络状态变化
     */
    fun execOnNetworkChange(isNetConnected: Boolean, connNetworkName: String?) {
        // Reaches the core only while accelerated. The mode name passed is the last accelerated
        // mode, or "" when none is stored.
        QyAccSdkHelper.getInstance().logMessage("==execOnNetworkChange==>$connNetworkName==>$isNetConnected")
        try {
            this.accCoreIfReady?.let {
                val lastAccMode: QyAccModel? = this.getLastAccMode()
                it.monitorMobileNetwork(getLastAccMode()?.name ?: "", isNetConnected, connNetworkName ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 执行离线忙碌线路设备[活跃]：踢掉-设备
     */
    fun execOfflineBusyLineDev(needKickDeviceIds: String?, extraParam: Any?, callback: Function2<Boolean?, String?, Unit>?) {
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
        // Only the OnlineTreasure strategy creates a recorder here; for every other strategy all
        // later calls are skipped and null is returned. The recorder is started under the given
        // key (default "onceAcctAttemptKey"), filled with game and zone data, and finished at once
        // by reportFailure with tryCode and tryMsg.
        var qyAccStatistics : QyAccReportRecorder? = null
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
        qyAccStatistics?.reportAccelerateStart(true, vpnEventRecordKey = eventRecordKey ?: "onceAcctAttemptKey")
        qyAccStatistics?.resetInitData(this.application)
        qyAccStatistics?.setGameInfo(this.application, gameId, gameName, zoneId, zoneName)
        clientTypeFlag?.let {
            qyAccStatistics?.getParamBoolean(it, QyAccReportStatistics.ParamKey.UpdateClientType)
        }
        qyAccStatistics?.reportFailure(this.application, tryCode, tryMsg, false, false)
        return qyAccStatistics?.getReportKey()
    }

    /**
     * node-ping（延迟和丢包的业务模块）里面的方法：测试计算这个点位的网络延迟和丢包和对应的质量信息
     * @param qyAcctNode：节点信息对应对象
     * @param speedPingType：取-QyAccSpeedTest.SpeedPingType.*
     * @param sendPkgNum：次数[默认4次]
     * @param onExecOnceNodeDelayAndLostCallBack 测试结果回调
     */
    fun execNodeDelayAndLostTask(qyAcctNode: QyAcctNodeBean.Node?, speedPingType: QyAccSpeedTest.SpeedPingType, sendPkgNum: Int?, onExecOnceNodeDelayAndLostCallBack: QyAccProcessStrategy.OnExecOnceNodeDelayAndLostCallBack?) {
        // A null node gives an empty IP and port -1, and sendPkgNum defaults to 4. The node's
        // udping_zone_list is passed with bDealAllNodeZoneList set to false. The callback wrapper
        // calls execStart as soon as it is constructed, before the test begins.
        val bDealAllNodeZoneList = false
        QyAccSpeedTest.getInstance().execNetworkDelayAndLost(this.qyApplication, "execNodeDelayAndLostTask-" + qyAcctNode?.public_ip, speedPingType, qyAcctNode?.public_ip ?: "", qyAcctNode?.udpIngPort ?: -1, sendPkgNum ?: 4, qyAcctNode?.udping_zone_list, bDealAllNodeZoneList, ExecOnceNodeDelayAndLostCallback(onExecOnceNodeDelayAndLostCallBack, qyAcctNode))
    }

    fun cleanNodeDelayAndLostTask() {
        QyAccSpeedTest.getInstance().cleanupOncePing()
    }

    fun destroyQyIcmpLormeVo() {
        QyMultiLinkHop.stopPing()
    }

    /**
     * 执行业务操作[交由加速策略处理]
     * @param callTag 调用的标识
     * @param callParam 调用的入参
     * @param callback 执行结果回调
     */
    fun execBusinessOperation(callTag : String?, callParam : Any?, callback: ((isSuccess : Boolean?, callTag : String?) -> Any?)?) {
        this.processStrategy?.execBusinessOperation(callTag, callParam, callback)
    }

    /**
     * 重新提交未完成的质量统计
     */
    fun checkReCommitQyAcctQuality() {
        // Re-runs resetInitData on the main strategy's statistics and on the pure processor's
        // statistics. Reading pureAccProcessor here creates the processor if it did not yet exist.
        val accTime = this.qyStrategyInfo?.getAccTime()
        accTime?.resetInitData(this.application)

        val pureAccProcessor = this.pureAccProcessor
        pureAccProcessor?.qyAccStatistics?.resetInitData(this.application)
    }

    /**
     * 重新提交未完成的尝试统计
     */
    fun checkReCommitQyAcctAttempt() {
        // Same pairing as checkReCommitQyAcctQuality but with resetStatistics; it also creates
        // pureAccProcessor on first use.
        val accTime = this.qyStrategyInfo?.getAccTime()
        accTime?.resetStatistics(this.application)

        val pureAccProcessor = this.pureAccProcessor
        pureAccProcessor?.qyAccStatistics?.resetStatistics(this.application)
    }

    fun checkMultiLinkHopLoadStatus(multiLinkHopCallback: MultiLinkHopCallback?): Boolean {
        return QyMultiLinkHop.checkMultiLinkHopLoadStatus(multiLinkHopCallback)
    }

    /**
     * Acct核心服务层:socket保护接口
     * @param socket socket的FD
     * @param isBind 是否绑定
     * @return socket是否保护成功
     */
    fun execQyAccSocketProtect(socket: Int, isBind: Boolean): Boolean {
        // Returns false when not accelerated, when the core is null, or when protectSocket throws.
        // The current accelerated mode name is passed, or "" if it cannot be read.
        var bSocketProtect = false
        try {
            this.accCoreIfReady?.let {
                bSocketProtect = it.protectSocket(this.getCurAccOkMode()?.name ?: "", socket, isBind)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bSocketProtect
    }

    /**
     * 执行QY加速暂停
     */
    fun execQyGameAcceleratePause() {
        try {
            accCoreIfReady?.let { controller ->
                controller.pause(getCurAccOkMode()?.name ?: "")
            }
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 执行QY加速恢复
     */
    fun execQyGameAccelerateResume(useIpAddress: Boolean? = null) {
        // The core lookup happens after the 500 ms delay, so if acceleration ended in that gap
        // nothing is resumed. The IP choice is useIpAddress when given, else the unified
        // strategy's isCanUseIpAddress, else false.
        QyAccSdkHelper.getInstance().delayExecute(500L) {
            try {
                accCoreIfReady?.let { controller ->
                    val modeName = getCurAccOkMode()?.name ?: ""

                    // 获取VPN连接所需的IP地址
                    val ipAddress = QyAccSdkHelper.getInstance().getIpAddress(
                        true,
                        useIpAddress ?: ((processStrategy as? QyUnifiedProcessStrategy)?.isCanUseIpAddress ?: false)
                    )

                    // 恢复加速
                    controller.resume(modeName, ipAddress)
                }
            } catch(e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 执行QY游戏加速等待网络
     */
    fun execQyGameAccelerateWaitNet() {
        try {
            accCoreIfReady?.let { controller ->
                controller.onEvent(getCurAccOkMode()?.name ?: "")
            }
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 执行远程路由表文件逻辑
     */
    fun execRemoteGeoIpLogic(existingGeoIpFileInfo: UnifiedInitConfigBean.GlobalRouteFile? = null) {
        // An explicit file description wins. Otherwise global_route_file_v3 from the unified
        // strategy's init config is used, and null is passed when the strategy is not a
        // QyUnifiedProcessStrategy or has no config.
        GeoIpManager.getInstance().execRemoteGeoIp(
            existingGeoIpFileInfo ?: (processStrategy as? QyUnifiedProcessStrategy).run {
                this?.unifiedInitConfigBean?.global_route_file_v3
            }
        )
    }

    /**
     * 获取SDK产生的日志文件列表
     *
     * @return 多个日志文件可能产生的列表
     */
    fun getAccLogFileStorageList(): List<File>? {
        return QyAccSdkHelper.getInstance().listLogFiles()
    }

    /**
     * 获取加速统计唯一标识
     */
    fun getAccStatisticsGroupId(): String? {
        // Returns the same value as getAcctOnceGroupId: the report key of the strategy's
        // statistics object, or null without a strategy. execStartVpnCore2 puts this key into the
        // profile as groupId.
        return qyStrategyInfo?.getAccTime()?.getReportKey()
    }

    /**
     * 获取单次加速唯一标识
     */
    fun getAcctOnceGroupId(): String? {
        return qyStrategyInfo?.getAccTime()?.getReportKey()
    }

    /**
     * 延迟计算促分值
     *
     * @param delay 延迟
     */
    fun getCalcPromotion(delay: Int): Int {
        return QyAccSpeedTest.SpeedTestCompanion.getInstance().scoreDelay(delay)
    }

    /**
     * 当前加速成功所属的加速成功游戏ID
     */
    fun getCurAccOkGameId(): Int? {
        // The getCurAccOk* methods read the QyAccOk* keys that notifyAccEvent writes on code 400
        // and resetAccState removes. They answer null unless the SDK is initialized and
        // isCurAccSuccess is true. The getLastAccOk* methods read the same keys without the
        // success check.
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getInt(application, "QyAccOkGameId")
    }

    /**
     * 当前加速成功所属的加速成功游戏名
     */
    fun getCurAccOkGameName(): String? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getString(application, "QyAccOkGameName")
    }

    /**
     * 当前加速成功所属的游戏包名
     */
    fun getCurAccOkGamePkgName(): String? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getString(application, "QyAccOkGamePkgName")
    }

    /**
     * 当前加速成功所属的区Flag
     */
    fun getCurAccOkGameZoneFlag(): String? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getString(application, "QyAccOkZoneFlag")
    }

    /**
     * 当前加速成功所属的IP列表
     */
    fun getCurAccOkIpStr(): String? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getString(application, "QyAccOkIpStr")
    }

    /**
     * 当前加速成功所使用的加速方式
     *
     * @return 返回加速方式：[QyAccModel]
     */
    fun getCurAccOkMode(): QyAccModel? {
        // An empty or blank stored name gives null. A name that is not a QyAccModel constant makes
        // valueOf throw, which is logged and also gives null.
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        try {
            return VpnEventStore.getString(application,"QyAccOkModeName")?.let { str ->
                if (str.isBlank()) {
                    null
                } else QyAccModel.valueOf(str)
            }
        } catch(e: java.lang.Exception) {
            QyAccSdkHelper.getInstance().logMessage("=====getCurAccOkMode====err:" + e.message)
            return null
        }
    }

    /**
     * 当前加速成功所属的端口
     */
    fun getCurAccOkPort(): Int? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getInt(application, "QyAccOkPort")
    }

    /**
     * 当前加速成功所属的区ID
     */
    fun getCurAccOkZoneId(): Int? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getInt(application, "QyAccOkZoneId")
    }

    /**
     * 当前加速成功所属的区名称
     */
    fun getCurAccOkZoneName(): String? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getString(application, "QyAccOkZoneName")
    }

    /**
     * 当前加速成功所属的QyAcctGameInfo新版信息
     */
    fun getCurNewQyAccGameInfo(): QyAcctGameInfo? {
        // Written by startQyGameAccelerate for every request that gets past the strategy check,
        // even one that later fails validation. Unlike the getters above, it has no init check.
        return QyAccSdkHelper.getInstance().deserializeObject(
            VpnEventStore.getString(application, "curNewQyAccGameInfo")
        ) as QyAcctGameInfo?
    }

    /**
     * 当前加速成功所使用的本地端口
     */
    fun getCurPingPort(): Int? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        // Holds the networkReachablePort recorded by execStartVpnCore2 and saved under QyPingPort
        // on code 400; startAccNodePingTask pings this port.
        return VpnEventStore.getInt(application, "QyPingPort")
    }

    /**
     * 当前加速成功所属的QyAcctGameInfo
     */
    fun getCurQyAccOkGameInfo(): QyAcctGameInfo? {
        // Serialized from accGameInfo when code 400 arrives, so it describes the request that led
        // to the current successful connection.
        return QyAccSdkHelper.getInstance().deserializeObject(
            VpnEventStore.getString(application, "curQyAccOkGameInfo")
        ) as QyAcctGameInfo?
    }

    /**
     * 获取当前SaaS配置信息
     *
     * @return 当前Saas配置
     */
    fun getCurSaasConfig(): QyReqSaasConfigBean? {
        // Returns null unless both saasAppIdVal and saasProductLineVal are non-blank; the four key
        // fields fall back to "" when unset. Example: app id "a" with product line "" gives null.
        return qyAccConfig?.saasAppIdVal?.let { appId ->
            if(appId.isBlank()) return@let null
            return@let qyAccConfig?.saasProductLineVal?.let { productLine ->
                if(productLine.isBlank()) return@let null
                QyReqSaasConfigBean(
                    qyAccConfig?.saasAppIdVal,
                    qyAccConfig?.saasProductLineVal,
                    (qyAccConfig?.saasAppIdKey ?: ""),
                    (qyAccConfig?.saasProductLineKey ?: ""),
                    (qyAccConfig?.saasTokenResKey ?: ""),
                    (qyAccConfig?.saasTokenReqKey ?: ""),
                )
            }
        }
    }

    /**
     * 获取设备UUID
     *
     * @param context 上下文参数
     * @return UUID
     */
    fun getDeviceUuid(context: Context? = null): String? {
        // Falls back to the stored Application when no context is given. updateApiUserAgent and
        // execStartVpnCore2 both call this.
        return QyAccSdkHelper.getInstance().getDeviceId3(context ?: qyApplication)
    }

    /**
     * 获取游戏分类列表
     *
     * @param tagId 游戏性质ID
     * @param page 页数
     * @param pageSize 页长
     * @param onGameCategoryListCallBack 回调
     */
    fun getGameCategoryList(tagId: Int, page: Int, pageSize: Int, onGameCategoryListCallBack: QyUnifiedProcessStrategy.OnGameCategoryListCallBack?) {
        (processStrategy as? QyUnifiedProcessStrategy)?.getGameCategoryList(tagId, page, pageSize, onGameCategoryListCallBack)
    }

    /**
     * 获取游戏列表
     *
     * @param gameIdStr 游戏ID
     * @param onGameListCallBack 返回游戏列表
     */
    fun getGameInfoList(gameIdStr: String, onGameListCallBack: QyUnifiedProcessStrategy.OnGameInfoListCallBack?) {
        (processStrategy as? QyUnifiedProcessStrategy)?.getGameInfoList(gameIdStr, onGameListCallBack)
    }

    /**
     * 获取游戏加速排行榜
     *
     * @param topType 榜单类型
     */
    fun getGameRankingList(topType: TopType, onGameRankingListCallBack: QyUnifiedProcessStrategy.OnGameRankingListCallBack?) {
        (processStrategy as? QyUnifiedProcessStrategy)?.getGameRankingList(topType, onGameRankingListCallBack)
    }

    /**
     * 获取当前多语言代码
     */
    fun getLanguageCode(): String? {
        return languageCode
    }

    /**
     * 获取当前多语言代码Key
     */
    fun getLanguageCodeKey(): String? {
        return languageCodeKey
    }

    /**
     * 获取最后一次加速结束错误时间戳
     */
    fun getLastAccFailureTimestamp(): Long? {
        // Written on the synced clock by notifyOnAccCurrentStatus each time AccFailure is
        // reported.
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getLong(application, "QyAccFailureTimestamp")
    }

    /**
     * 最后一次加速所属的加速游戏ID
     */
    fun getLastAccGameId(): Int? {
        // The QyAccLast* values are written by startGameAccelerate before any start decision, with
        // -1 for a missing game or zone id, so they reflect the latest request even if it never
        // connected.
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getInt(application, "QyAccLastGameId")
    }

    /**
     * 最后一次加速所属的加速游戏名
     */
    fun getLastAccGameName(): String? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getString(application, "QyAccLastGameName")
    }

    /**
     * 最后一次加速所属的加速游戏包名
     */
    fun getLastAccGamePkgName(): String? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getString(application, "QyAccLastGamePkgName")
    }

    /**
     * 最后一次加速所属的加速IP列表
     */
    fun getLastAccIpStr(): String? {
        if(!checkApplicationContextIsInit()) return null
        // Written by startGameAcc from the selected node for non-pure modes, and removed at each
        // beginAccelerate.
        return VpnEventStore.getString(application, "QyAccLastAccIpStr")
    }

    /**
     * 最后一次加速过程中所使用的加速方式
     *
     * @return 返回加速方式：[QyAccModel]
     */
    fun getLastAccMode(): QyAccModel? {
        // Also read by the service connection, closeVpnService and updateCustomizedNotifyAccOkInfo
        // to name the mode for the core. A stored name is decoded as in getCurAccOkMode.
        if(!checkApplicationContextIsInit()) return null
        try {
            return VpnEventStore.getString(application,"QyAccLastAccMode")?.let { str ->
                if (str.isBlank()) {
                    null
                } else QyAccModel.valueOf(str)
            }
        } catch(e: java.lang.Exception) {
            QyAccSdkHelper.getInstance().logMessage("=====getLastAccMode====err:" + e.message)
            return null
        }
    }

    /**
     * 最后一次加速成功所属的加速游戏ID
     */
    fun getLastAccOkGameId(): Int? {
        // No isCurAccSuccess check here, so the stored value is returned whenever the key is still
        // present.
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getInt(application, "QyAccOkGameId")
    }

    /**
     * 最后一次加速成功所属的加速游戏名
     */
    fun getLastAccOkGameName(): String? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getString(application, "QyAccOkGameName")
    }

    /**
     * 最后一次加速成功所属的加速游戏包名
     */
    fun getLastAccOkGamePkgName(): String? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getString(application, "QyAccOkGamePkgName")
    }

    /**
     * 最后一次加速成功所属的加速IP列表
     */
    fun getLastAccOkIpStr(): String? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getString(application, "QyAccOkIpStr")
    }

    /**
     * 最后一次加速成功配对的加速方式
     *
     * @return 返回加速方式：[QyAccModel]
     */
    fun getLastAccOkMode(): QyAccModel? {
        if(!checkApplicationContextIsInit()) return null
        try {
            return VpnEventStore.getString(application,"QyAccOkModeName")?.let { str ->
                if (str.isBlank()) {
                    null
                } else QyAccModel.valueOf(str)
            }
        } catch(e: java.lang.Exception) {
            QyAccSdkHelper.getInstance().logMessage("=====getLastAccOkMode====err:" + e.message)
            return null
        }
    }

    /**
     * 最后一次加速成功所属的区ID
     */
    fun getLastAccOkZoneId(): Int? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getInt(application, "QyAccOkZoneId")
    }

    /**
     * 最后一次加速启动时间戳
     */
    fun getLastAccStartTimestamp(): Long? {
        // Written on the synced clock by beginAccelerate when each acceleration attempt begins.
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getLong(application, "QyAccStartTimestamp")
    }

    /**
     * 最后一次加速成功时间戳
     */
    fun getLastAccSuccessTimestamp(): Long? {
        // Written when AccSuccess is reported; handleAppFrontBackSwitching derives the elapsed
        // acceleration time from it.
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getLong(application, "QyAccSuccessTimestamp")
    }

    /**
     * 最后一次加速所属的区ID
     */
    fun getLastAccZoneId(): Int? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getInt(application, "QyAccLastZoneId")
    }

    /**
     * 最后一次加速所属的区名称
     */
    fun getLastAccZoneName(): String? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getString(application, "QyAccLastZoneName")
    }

    /**
     * 获取上一次加速的QyAcctGameInfo
     */
    fun getLastQyAccGameInfo(): QyAcctGameInfo? {
        // startQyGameAccelerate copies curNewQyAccGameInfo here before storing the new request, so
        // this holds the request before the latest one.
        return QyAccSdkHelper.getInstance().deserializeObject(
            VpnEventStore.getString(application, "lastQyAccGameInfo")
        ) as QyAcctGameInfo?
    }

    val qySoCoverageFlushListener: ((String, String, String) -> Unit)?
        get() = callback

    /**
     * Alias for processStrategy. Strategy-facing code reads through this and qyStrategyBean, which
     * stay null until init has created a strategy.
     */
    val qyStrategyInfo: QyAccProcessStrategy?
        get() = processStrategy

    val qyStrategyBean: QyAccProcessStrategy.ConstantVariableBean?
        get() = qyStrategyInfo?.getConstantVariableBean()

    val qyAccConfig: QyAccConfig?
        get() = accConfig

    val qyApplication: Application?
        get() = application

    val qyExtraGuid: String?
        get() {
            // The guid, salt and token are stored by setQyUserToken after a successful update, and
            // removed by delQyUserToken or by a failed update.
            if (!checkApplicationContextIsInit()) return null
            return VpnEventStore.getString(application, "QyExtraGuid")
        }

    val qyExtraSalt: String?
        get() {
            if (!checkApplicationContextIsInit()) return null
            return VpnEventStore.getString(application, "QyExtraSalt")
        }

    val qyUserToken: String?
        get() {
            if (!checkApplicationContextIsInit()) return null
            return VpnEventStore.getString(application, "QyUserToken")
        }

    val sdkAccApiEnvironment: String
        get() {
            // Fixed to "release"; init logs its environment warning only when this value is
            // "debug".
            val envValue = "release"
            return envValue
        }

    val sdkAccProcessStrategy: QyAccStrategy?
        get() {
            // Returns the first constant whose value equals "QyAccLagoMobileStrategy", which is
            // LagoMobile. init refuses any other needAccStrategy and builds its strategy from this
            // value.
            QyAccStrategy.values().forEach {
                if (it.value == "QyAccLagoMobileStrategy") {
                    return it
                }
            }
            return null
        }

    fun getSyncDateTimeStr(format: String): String {
        // Formats the synced clock with the given pattern; an unformattable result gives "".
        val dateStr = QyAccSdkHelper.getInstance().formatTime(curSyncDateTimeMill(), format)
        return dateStr ?: ""
    }

    fun handleNotifyOnAccAdditionalInfo(tag: String?, param: Any?) {
        // Only the progress tag is handled, and the progress is sent for the focused game and
        // zone; any other tag is ignored.
        when (tag) {
             "QyAccModuleServiceImplCallProgressTag" -> {
                // A param that is not an Int ends handling without any progress notice.
                val progress = param as? Int ?: return
                 notifyOnAccCurrentProgress(progress, qyStrategyBean?.curFocusAccGamePkgName,
                     qyStrategyBean?.curFocusAccGameZoneFlag)
            }
        }
    }

    fun init(application: Application,qyAccConfig: QyAccConfig, needAccStrategy: QyAccStrategy,
             onQyAccAssistantListener: OnQyAccAssistantListener?, isForceKillExistVpn: Boolean?
    ) {
        // 检查当前进程是否为应用程序的主进程 只在主进程初始化sdk
        val processInfo = QyAccSdkHelper.getInstance().getProcessNameByPid(application, Process.myPid(), application.packageName)
        if (!processInfo.isNullOrBlank()) {
            if (qyAccConfig.isDebug) println("=======QyAccelerator==ApplicationContext is Null Or Not App main process execution to initialize the QySdk:${QyAccelerator::class.java.simpleName}, interrupt initialization process!(processInfo:${Process.myPid()}/${processInfo })")
            return
        }

        // Both fields are stored before the validity check, so checkApplicationContextIsInit(true)
        // below sees the new values.
        this.application = application
        this.accConfig = qyAccConfig
        // 执行加速工具初始化回调
        this.assistantListener = onQyAccAssistantListener
        // 检查 sdkHelper 联网工具类的 applicationContext 是否已初始化
        if (!checkApplicationContextIsInit(true)) {
            throw RuntimeException("The Init Application or QyAccConfig is Null, Please Check!")
        }
        // needAccStrategy must equal sdkAccProcessStrategy; otherwise init throws before any
        // network or lifecycle setup.
        if (needAccStrategy != sdkAccProcessStrategy) throw RuntimeException("The acceleration strategy of the accelerated sdk used does not match the required strategy, The current strategy is '${sdkAccProcessStrategy}'. Please Check!")
        if ("debug" == sdkAccApiEnvironment && accConfig?.isSetCustomUrlAddress != true) QyAccSdkHelper.getInstance().logMessage("You may have forgotten to modify the interface environment that accelerates sdk. The current interface environment is 'debug'. Please check 'gradle.properties' config value 'Sdk_Api_Environment'!")

        // ======================================= 初始化流程：启动 =======================================
        QyAccSdkHelper.getInstance().logMessage("=====init====SDK=Version:${sdkVerCode}======>Pkg:${application.packageName}===>Pid:${Process.myPid()}===>qyAccConfig:${accConfig}===>isForceKillExistVpn:${isForceKillExistVpn}===>needAccStrategy:${needAccStrategy.value}===>curAccStrategy:${sdkAccProcessStrategy}")
        // ======================================= 1 初始化流程：启动加速功能 =======================================
        // 1.1 初始化开始
        assistantListener?.onExecLifecycleInitFun(true)

        // ======================================= 2 初始化流程：初始化QyReqSdk =======================================
        // 1.2 进行QyReqSdk联网工具类初始化操作
        if (accConfig?.isInitReqSdk == true) {
            assistantListener?.onExecLifecycleInitReqSdk(true)
            // The request library is initialized only when isInitReqSdk is set, bracketed by
            // onExecLifecycleInitReqSdk(true) and onExecLifecycleInitReqSdk(false). application!!
            // cannot fail here because application was just assigned.
            QyReqRequester.getInstance().init(
                this@QyAccelerator.application!!,
                accConfig?.isDebug ?: false, "error_code", "error_msg", null, null, null, null, null, getCurSaasConfig(),
                accConfig?.apiGateWayKey, accConfig?.apiGateWaySecret, null, null,
                true, 30, 30, false, null,
                arrayOf(QyReqRequester.CompressAlgorithm.GZIP, QyReqRequester.CompressAlgorithm.DEFLATE, QyReqRequester.CompressAlgorithm.BROTLI), null, null, null, null, null
            )
            // 注入日志切面监听
            QyReqRequester.getInstance().injectDoLogAspectListener(object : QyReqRequester.DoLogAspectListener {
                // All four hooks have empty bodies, so the library's log, JSON and binary
                // callbacks are dropped here.
                override fun doLog(flag: String?, tag: String?, msg: String?, type: String?, world: String?, preChar: String?, nextChar: String?, e: Throwable?) {}

                override fun onJsonProcessException(msg: String?) {}

                override fun onBinaryProcessException(msg: String?) {}

                override fun onJsonProcessResult(msg: String?) {}
            })
            assistantListener?.onExecLifecycleInitReqSdk(false)
        }

        // ======================================= 3 初始化流程：配置QyReqSdk请求参数 =======================================
        // 1.3 配置接入方的UserAgent
        updateApiUserAgent(accConfig?.apiUserAgent)
        // 1.4 配置SDK版本号请求头
        setHttpCommonHeaderMap(mapOf(
            "SdkVerCode" to "20260129_185228"
        ))
        // 1.5 DebugProImg环境额外添加请求头
        if (QyAccConfig.ServerAddressEnv.DebugProImg == accConfig?.serverAddressEnv) setHttpCommonHeaderMap(mapOf("X-Ca-Stage" to "PRE"))
        // 1.6 配置通用请求头
        accConfig?.initHttpHeaderMap?.let {
            // The user agent is set first, then the SdkVerCode header, then the X-Ca-Stage header
            // (only for the DebugProImg address environment), and finally initHttpHeaderMap. Each
            // map goes separately to updateCommonHeaderMap.
            setHttpCommonHeaderMap(it)
        }

        // ======================================= 4 初始化流程：创建加速处理策略 =======================================
        val strategy: QyAccProcessStrategy = when (sdkAccProcessStrategy) {
            QyAccStrategy.Mobile -> QyAccMobileStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                qyAccStatistics = if (qyAccConfig?.isSubmitAttempt == true || qyAccConfig?.isSubmitQuality == true || qyAccConfig?.isSubmitVpnLog == true) ReportStatisticsReporter() else null,
                initCallback = { msg: String? -> assistantListener?.onExecLifecycleInitResult(msg) },
                checkHttpErrorCodeHint = { errorId: Int?, msg: String? -> checkHttpErrorCode(errorId ?: -1, msg) },
                startGameAccForStartVpn = { mTransferBean: QyAccTransferBean, mNode: QyAcctNodeBean.Node? ->
                    // 设置实时上报地址 非完整http地址时拼接上报服务器地址
                    mTransferBean.reportRequestUrl = if (QyAccSdkHelper.getInstance().isHttpUrl(qyAccConfig?.soLibraryRealtimeReportUrl)) qyAccConfig?.soLibraryRealtimeReportUrl else "${qyAccConfig?.serverAddressReport}${qyAccConfig?.soLibraryRealtimeReportUrl}"
                    startGameAcc(mTransferBean)
                    // 缓存本次加速所用线路的参数副本
                    mNode?.let {
                        // Only this branch fills transferBean, with a copy bound to the chosen
                        // node and its mode, which enables the retry path in notifyAccEvent. The
                        // copy is stored after startGameAcc has returned.
                        transferBean = mTransferBean.deepObjCopy(updateAccNode = it, updateAccMode = it.accMode)
                    }
                }
            )
            QyAccStrategy.OnlineTreasure -> QyAccOnlineTreasureStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                statistics = if (qyAccConfig?.isSubmitAttempt == true || qyAccConfig?.isSubmitQuality == true || qyAccConfig?.isSubmitVpnLog == true) QyAccReportRecorder() else null,
                checkHttpErrorCodeHint = { errorId: Int?, msg: String? -> checkHttpErrorCode(errorId ?: -1, msg) },
                startGameAccForStartVpn = { mTransferBean: QyAccTransferBean, _: QyAcctNodeBean.Node? ->
                    // 设置实时上报地址 非完整http地址时拼接上报服务器地址
                    mTransferBean.reportRequestUrl = if (QyAccSdkHelper.getInstance().isHttpUrl(qyAccConfig?.soLibraryRealtimeReportUrl)) qyAccConfig?.soLibraryRealtimeReportUrl else "${qyAccConfig?.serverAddressReport}${qyAccConfig?.soLibraryRealtimeReportUrl}"
                    startGameAcc(mTransferBean)
                }
            )
            QyAccStrategy.Dolphin -> QyAccDolphinStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                qyAccStatistics = if (qyAccConfig?.isSubmitAttempt == true || qyAccConfig?.isSubmitQuality == true || qyAccConfig?.isSubmitVpnLog == true) VpnEventReporter() else null,
                initCallback = { msg: String? -> assistantListener?.onExecLifecycleInitResult(msg) },
                checkHttpErrorCodeHint = { errorId: Int?, msg: String? -> checkHttpErrorCode(errorId ?: -1, msg) },
                startGameAccForStartVpn = { mTransferBean: QyAccTransferBean, _: QyAcctNodeBean.Node? ->
                    // 设置实时上报地址 非完整http地址时拼接上报服务器地址
                    mTransferBean.reportRequestUrl = if (QyAccSdkHelper.getInstance().isHttpUrl(qyAccConfig?.soLibraryRealtimeReportUrl)) qyAccConfig?.soLibraryRealtimeReportUrl else "${qyAccConfig?.serverAddressReport}${qyAccConfig?.soLibraryRealtimeReportUrl}"
                    startGameAcc(mTransferBean)
                }
            )
            QyAccStrategy.SixFastTv -> QyAccSixFastTvStrategy(
                0L,
                constantVariables = QyAccProcessStrategy.ConstantVariableBean(),
                statistics = if (qyAccConfig?.isSubmitAttempt == true || qyAccConfig?.isSubmitQuality == true || qyAccConfig?.isSubmitVpnLog == true) ForeignAccReporter() else null,
                checkHttpErrorCodeHint = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                startGameAccForStartVpn = { mTransferBean: QyAccTransferBean -> startGameAcc(mTransferBean) }
            )
            QyAccStrategy.LagoConsole -> QyAccLagoConsoleStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                qyAccStatistics = if (qyAccConfig?.isSubmitAttempt == true || qyAccConfig?.isSubmitQuality == true || qyAccConfig?.isSubmitVpnLog == true) VpnReportStatistics() else null,
                checkHttpErrorCodeHint = { errorId: Int?, msg: String? -> checkHttpErrorCode(errorId ?: -1, msg) },
                startGameAccForStartVpn = { mTransferBean: QyAccTransferBean -> startGameAcc(mTransferBean) }
            )
            QyAccStrategy.LagoMobile -> QyAccLagoMobileStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                qyAccStatistics = if (qyAccConfig?.isSubmitAttempt == true || qyAccConfig?.isSubmitQuality == true || qyAccConfig?.isSubmitVpnLog == true) QyAccReportStatisticsImpl() else null,
                initCallback = { msg: String? -> assistantListener?.onExecLifecycleInitResult(msg) },
                checkHttpErrorCodeHint = { errorId: Int?, msg: String? -> checkHttpErrorCode(errorId ?: -1, msg) },
                startGameAccForStartVpn = completeCallBack@{ transferBean: QyAccTransferBean?, _: QyAcctNodeBean.Node? ->
                    val mTransferBean = transferBean ?: return@completeCallBack
                    // 设置实时上报地址 非完整http地址时拼接上报服务器地址
                    mTransferBean.reportRequestUrl = if (QyAccSdkHelper.getInstance().isHttpUrl(qyAccConfig?.soLibraryRealtimeReportUrl)) qyAccConfig?.soLibraryRealtimeReportUrl else "${qyAccConfig?.serverAddressReport}${qyAccConfig?.soLibraryRealtimeReportUrl}"
                    startGameAcc(mTransferBean)
                }
            )
            QyAccStrategy.LagoConsoleV5 -> UnifiedAccStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                qyAccStatistics = if (qyAccConfig?.isSubmitAttempt == true || qyAccConfig?.isSubmitQuality == true || qyAccConfig?.isSubmitVpnLog == true) AcctReportCollector() else null,
                initCallback = { msg: String? -> assistantListener?.onExecLifecycleInitResult(msg) },
                checkHttpErrorCodeHint = { errorId: Int?, msg: String? -> checkHttpErrorCode(errorId ?: -1, msg) },
                startGameAccForStartVpn = { mTransferBean: QyAccTransferBean, _: QyAcctNodeBean.Node? ->
                    startGameAcc(mTransferBean)
                }
            )
            QyAccStrategy.V5Strategy -> GameAccelerateStrategy(
                0L,
                strategyBean = QyAccProcessStrategy.ConstantVariableBean(),
                statistics = if (qyAccConfig?.isSubmitAttempt == true || qyAccConfig?.isSubmitQuality == true || qyAccConfig?.isSubmitVpnLog == true) AcctStatisticsReporter() else null,
                checkHttpErrorCodeHint = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                startGameAccForStartVpn = { mTransferBean: QyAccTransferBean, _: QyAcctNodeBean.Node? ->
                    startGameAcc(mTransferBean)
                }
            )
            QyAccStrategy.GStrategy -> UnifiedAccStrategy2(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                qyAccStatistics = if (qyAccConfig?.isSubmitAttempt == true || qyAccConfig?.isSubmitQuality == true || qyAccConfig?.isSubmitVpnLog == true) AcctReportRecorder() else null,
                checkHttpErrorCodeHint = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                startGameAccForStartVpn = { mTransferBean: QyAccTransferBean, _: QyAcctNodeBean.Node? ->
                    startGameAcc(mTransferBean)
                }
            )
            else -> {
                // Values without a branch, such as ApkPure or NoneStrategy, stop init with an
                // exception.
                throw RuntimeException(application.getString(R.string.msg_acc_strategy_mismatch))
            }
        }
        // processStrategy is set before the lifecycle callbacks and the process cleanup below,
        // which may call into it. The result of isAccelerating is not used.
        processStrategy = strategy
        strategy.isAccelerating()
        checkVpnListener = null

        // ======================================= 5 初始化流程：注册生命周期监听器 =======================================
        // 统计已启动的Activity数量 用于判断App前后台切换
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}  // Activity首次创建时调用 用于初始化Activity的操作
            // Only the change from 0 visible Activities counts as coming to the front, because the
            // check runs before the increment.
            override fun onActivityStarted(activity: Activity) {
                if (accErrorCode == 0) {
                    handleAppFrontBackSwitching(true)
                }
                accErrorCode++
            }  // Activity变得可见时调用 即从后台返回前台时调用
            override fun onActivityResumed(activity: Activity) { currentActivity = activity }  // Activity获得焦点或者恢复前台时调用
            override fun onActivityPaused(activity: Activity) {} // Activity失去焦点或者进入后台时调用
            // The decrement comes first, so the last Activity to stop brings the count to 0 and
            // reports the move to the background.
            override fun onActivityStopped(activity: Activity) {
                accErrorCode--
                if (accErrorCode == 0) {
                    handleAppFrontBackSwitching(false)
                }
            }  // Activity变得不可见时调用 即从前台切换到后台时调用
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}  // Activity在被销毁之前保存其状态时调用
            override fun onActivityDestroyed(activity: Activity) {}  // Activity被销毁时调用
        })

        // ======================================= 6 初始化流程：处理加速相关进程 =======================================
        // 初始化结束
        assistantListener?.onExecLifecycleInitFun(false)
        // 获取需要检查的加速进程
        val directlyKillPidMap = getAccModeMap(null)
        // The map comes from a VPN pid search over every QyAccModel with none skipped; a non-empty
        // map means a VPN process is still found.
        QyAccSdkHelper.getInstance().logMessage("=====加速进程检查====directlyKillPidMap:${directlyKillPidMap}")
        if (directlyKillPidMap.isNotEmpty()) {
            // 是否直接关闭加速进程
            if (true == isForceKillExistVpn) {
                // With a forced kill, acceleration state is reset, the processes are killed, and
                // init returns here, skipping the notification cleanup in step 7.
                QyAccSdkHelper.getInstance().logMessage("=====加速进程强制Kill====执行杀掉服务")
                // 直接杀掉VPN加速服务
                stopAccAndKillProcesses(directlyKillPidMap)
                return
            } else {
                // 判断加速进程是否已死
                val mergeVpnState= VpnEventStore.getBoolean(application, VpnEventStore.MERGE_VPN_STATE_KEY)
                // Without a forced kill, a true MERGE_VPN_STATE_KEY kills the processes and false
                // rebinds to the running service. The UDP_VPN_STATE_KEY check then runs on its own
                // and may kill the processes even after a rebind.
                val bApply = mergeVpnState
                if (bApply){
                    // 加速进程已死 杀掉服务
                    QyAccSdkHelper.getInstance().logMessage("=====加速进程已死====执行杀掉服务")
                    // 直接杀掉VPN加速服务
                    stopAccAndKillProcesses(directlyKillPidMap)
                } else {
                    // 发现加速进程仍存在 重新绑定VPN相关Service
                    QyAccSdkHelper.getInstance().logMessage("=====加速进程存在====执行重新绑定")
                    checkBindVpnService()
                }

                // 判断加速进程是否已死
                val udpVpnState= VpnEventStore.getBoolean(application, VpnEventStore.UDP_VPN_STATE_KEY)
                if (udpVpnState){
                    // 加速进程已死 杀掉服务
                    QyAccSdkHelper.getInstance().logMessage("=====加速进程已死====执行杀掉服务")
                    // 直接杀掉VPN加速服务
                    stopAccAndKillProcesses(directlyKillPidMap)
                } else {
                    // 发现加速进程仍存在 放弃重新绑定
                    QyAccSdkHelper.getInstance().logMessage("=====加速进程存在====放弃重新绑定")
                }
            }
        } else {
            // 直接杀掉加速进程
            if (true == isForceKillExistVpn) {
                // When no running process is found but a kill is forced, the map is rebuilt from
                // the pids stored per mode under isLastExist<mode>Pid (for example
                // "isLastExistQyPubPid"). Each key is removed, and those pids are passed to the
                // kill.
                directlyKillPidMap.clear()
                for (eachModel in QyAccModel.values()) {
                    val lastExistPidKey = arrayOf("isLastExist${eachModel.name}Pid")
                    // 获取上次保存在存储里的伴随加速进程pid
                    val existPid = VpnEventStore.getInt(application, lastExistPidKey[0])
                    directlyKillPidMap[eachModel] = existPid
                    QyAccSdkHelper.getInstance().logMessage("=====加速进程补充检查Kill====lastExist${eachModel.name}Pid:$existPid")
                    // 清除缓存的pid
                    VpnEventStore.removeKeys(application, *lastExistPidKey)
                }
                stopAccAndKillProcesses(directlyKillPidMap)
            }
        }

        // ======================================= 7 初始化流程：处理加速相关通知 =======================================
        // 获取并移除缓存的通知 避免未正常停止时残留通知
        try {
            // Notifications whose ids were stored by an earlier run are cancelled, so none stay
            // visible after an abnormal stop; any error is only logged.
            val lastDravoTiaNotifyId = VpnEventStore.getInt(application, "lastDravoTiaNotifyId")
            val lastTeldaRexNotifyId = VpnEventStore.getInt(application, "lastTeldaRexNotifyId")
            QyAccSdkHelper.getInstance().logMessage("=====加速通知检查====lastDravoTiaNotifyId:$lastDravoTiaNotifyId====lastTeldaRexNotifyId:$lastTeldaRexNotifyId")
            // 从系统服务中获取通知管理器实例
            val notificationManager: NotificationManager? = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (notificationManager != null) {
                // 移除通知
                notificationManager.cancel(lastDravoTiaNotifyId)
                notificationManager.cancel(lastTeldaRexNotifyId)
            }
        } catch (err: Exception) {
            QyAccSdkHelper.getInstance().logMessage("=====加速通知检查====err:${err.message}")
        }
    }

    /**
     * 注入接口调用事件监听
     * @param onRequestTrackEventListener OnRequestTrackEventListener?
     */
    fun injectDoApiEventAspectListener(onRequestTrackEventListener: OnRequestTrackEventListener?) {
        // Wraps the listener so the library's request records are turned into
        // QyReqTrackRequestBean. A null listener is still registered, and its calls do nothing.
        QyReqRequester.getInstance().bindQyReqRequesterTrackEventListener(QyRequestTrackEventAdapter(onRequestTrackEventListener))
    }

    /**
     * 注入日志输出事件监听
     * @param onQyLogEventListener OnQyLogEventListener?
     */
    fun injectDoLogAspectListener(onQyLogEventListener: OnQyLogEventListener?) {
        QyAccSdkHelper.getInstance().setLogEventListener(onQyLogEventListener)
    }

    /**
     * 注入线路多跳监听
     * @param onMultiHopTrackEventListener OnMultiHopTrackEventListener?
     */
    fun injectMultiLinkHopAspectListener(onMultiHopTrackEventListener: OnMultiHopTrackEventListener?) {
        // Stored on the shared QyMultiLinkHop object, replacing any listener set earlier.
        QyMultiLinkHop.trackEventListener = onMultiHopTrackEventListener
    }

    /**
     * 加速日志是否可以上传
     */
    fun isAccLogCanUpload(): Boolean {
        return qyAccConfig?.isLogCanUpload ?: false
    }

    /**
     *  是否在进行加速
     */
    fun isCurAccStartIng(): Boolean {
        return accStartIng
    }

    /**
     * 当前是否加速成功(确保了加速能成功且使用的正常的线路)
     */
    fun isCurAccSuccess(callTag: String? = null): Boolean {
        // QyPure is left out of the pid search. The result is true only when some other mode has a
        // VPN pid and the stored accCheckFlag is false; callTag is not used.
        if (!checkApplicationContextIsInit()) {
            return false
        }
        val accModeMap = getAccModeMap(arrayOf(QyAccModel.QyPure))
        val noProxyAccCheck = accModeMap.isEmpty() || VpnEventStore.getBoolean(application, VpnEventStore.accCheckFlag)
        return !noProxyAccCheck
    }

    /**
     * 检查token是否有效
     */
    fun isCheckQyUserTokenValid(checkCallback: (isValid: Boolean, message: String?) -> Unit) {
        // Fails at once with a message when the SDK is uninitialized or no token is stored.
        // Otherwise the strategy validates the stored token, and a null isOk counts as invalid.
        QyAccSdkHelper.getInstance().logMessage("======isCheckQyUserTokenValid(20260129_185228)===enter=>")
        if (!checkApplicationContextIsInit()) {
            checkCallback.invoke(false, "The SDK is not initialized, please call init in Application to initialize the SDK")
            return
        }
        val qyUserToken = qyUserToken
        if (qyUserToken.isNullOrBlank()) {
            checkCallback.invoke(false, application?.getString(R.string.log_game_set_token_null))
            return
        }
        QyAccSdkHelper.getInstance().logMessage("======isCheckQyUserTokenValid(20260129_185228)===start=>")
        processStrategy?.validateQyUserToken(qyUserToken) { isOk, msg -> checkCallback(true == isOk, msg) }
    }

    /**
     * 当前加速成功的游戏信息是否是给定的游戏(确保了加速能成功且使用的正常的线路)
     * 注:返回值有可能为null(如:SDK未初始化)
     */
    fun isCurAccOkForGameInfo(gameId: Int?, gamePkgName: String?, gameZoneFlag: String?): Boolean? {
        // Returns null only when uninitialized. It returns true only when all three arguments are
        // given, the strategy is not ApkPure, the stored game id is above 0, and the id, package
        // name and zone flag all equal the stored accelerated values.
        if (!checkApplicationContextIsInit()) {
            return null
        }
        if (!isCurAccSuccess()) {
            return false // 确保了加速能成功且使用的正常的线路
        }
        when (sdkAccProcessStrategy) {
            QyAccStrategy.ApkPure -> {
                return false
            }

            else -> {}
        }
        if (gameId == null || gamePkgName.isNullOrBlank() || gameZoneFlag.isNullOrBlank()) {
            return false
        }
        val curAccOkGameId = getCurAccOkGameId()?:-1
        if (curAccOkGameId <= 0 || gameId != curAccOkGameId || gamePkgName != getCurAccOkGamePkgName() || gameZoneFlag != getCurAccOkGameZoneFlag()) {
            return false
        }
        return true
    }

    /**
     *  检测当前vpn端口(tun,ppp)是否连接
     * @param itemNameLog 是否输出每个端口名称的日志
     */
    fun isVpnPortConnected(itemNameLog: Boolean? = null): Boolean {
        // Returns true at the first interface that is up, has an address, and whose name starts
        // with "tun" or "ppp" ignoring case: "tun0" matches, "wlan0" does not. No interfaces, or
        // any Throwable, gives false.
        QyAccSdkHelper.getInstance().logMessage("==isVpnPortConnected==>exec")
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            var ok = interfaces != null && interfaces.hasMoreElements()
            if (ok) {
                for (nif in Collections.list(interfaces)) {
                    ok = (nif != null && nif.isUp && nif.interfaceAddresses.isNotEmpty() && !nif.name.isNullOrBlank())
                    if (ok) {
                        if (itemNameLog == true) {
                            QyAccSdkHelper.getInstance().logMessage("==isVpnPortConnected==>check:${nif.name}")
                        }
                        ok = nif.name.startsWith("tun", true) || nif.name.startsWith("ppp", true)
                        if (ok) {
                            QyAccSdkHelper.getInstance().logMessage("==isVpnPortConnected==>true")
                            return true
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        QyAccSdkHelper.getInstance().logMessage("==isVpnPortConnected==>false")
        return false
    }

    /**
     * 额外线路Ping获取-loadMultiLinkMultiHopNodePing
     * @param callTag String    调用标记
     * @param loadIntervalMills Long?  ping间隔时间
     * @param gameId Int?            对应的游戏id
     * @param zoneId Int?            对应的区域id
     */
    fun loadMultiLinkMultiHopNodePing(callTag: String, loadIntervalMills: Long?, gameId: Int?, zoneId: Int?): Boolean {
        // Delegates; the result is whatever QyMultiLinkHop reports for starting the load.
        return QyMultiLinkHop.loadMultiLinkMultiHop(callTag, loadIntervalMills, gameId, zoneId)
    }

    /**
     * 游戏库数据加载
     */
    fun loadQyGameLibraryData(packageNameStr: String?, onLoadQyGameLibraryDataCallBack: QyUnifiedProcessStrategy.OnLoadQyGameLibraryDataCallBack? = null) {
        // These load methods work only with a QyUnifiedProcessStrategy; with any other strategy
        // nothing happens and the callback is never invoked. The category, list, ranking, report,
        // scan and search methods behave the same way.
        if (processStrategy is QyUnifiedProcessStrategy) {
            (processStrategy as QyUnifiedProcessStrategy).loadQyGameLibraryData(packageNameStr, onLoadQyGameLibraryDataCallBack)
        }
    }

    /**
     * 游戏区服数据加载
     */
    fun loadQyGameZoneData(packageNameStr: String?, onLoadQyGameZoneDataCallBack: QyUnifiedProcessStrategy.OnLoadQyGameZoneDataCallBack? = null) {
        if (processStrategy is QyUnifiedProcessStrategy) {
            (processStrategy as QyUnifiedProcessStrategy).loadQyGameZoneData(packageNameStr, onLoadQyGameZoneDataCallBack)
        }
    }

    /**
     * 游戏节点数据加载
     */
    fun loadQyNodeLibraryData(gameInfo: QyGameInfoBean.Game?, onLoadQyNodeLibraryDataCallBack: QyUnifiedProcessStrategy.OnLoadQyNodeLibraryDataCallBack? = null) {
        if (processStrategy is QyUnifiedProcessStrategy) {
            (processStrategy as QyUnifiedProcessStrategy).loadQyNodeLibraryData(gameInfo, onLoadQyNodeLibraryDataCallBack)
        }
    }

    /**
     * 游戏用户加速到期时间数据加载
     */
    fun loadQyUserAccExpiredDate(onLoadQyUserAccExpiredDateCallBack: QyUnifiedProcessStrategy.OnLoadQyUserAccExpiredDateCallBack? = null) {
        if (processStrategy is QyUnifiedProcessStrategy) {
            (processStrategy as QyUnifiedProcessStrategy).loadQyUserAccExpiredDate(onLoadQyUserAccExpiredDateCallBack)
        }
    }

    /**
     * 通知加速步骤额外事件
     */
    fun notifyOnAccExtraInfoEvent(tag: String, eventFlag: QyExtra, extraInfo: Any?, curGamePkgName: String? = null, curGameZoneFlag: String? = null, asyncCallback:((beanData: AccPreFrontFailureBean?)->Unit)? = null): AccPreFrontFailureBean? {
        // Only the tag "QyAccProcessStrategyCallExtraTag" is handled; any other tag returns null
        // without calling listeners.
        if (tag == "QyAccProcessStrategyCallExtraTag") {
            "==notifyOnAccExtraInfoEvent==>eventFlag:${eventFlag}====curGamePkgName:$curGamePkgName====curGameZoneFlag:$curGameZoneFlag====extraInfo:$extraInfo====onQyAccelerateListenerList:${accelerateListeners?.size}".apply {
                // Flags listed in extraFlagMap are logged only the first time after each reset on
                // code 400, while other flags are logged every time. Listeners are called in both
                // cases.
                if (extraFlagMap.contains(eventFlag)) { // 判断一次还是多次
                    val eventFlagEnterd = extraFlagMap[eventFlag]
                    if (eventFlagEnterd == false) { // 仅第一次需要进行,此Event只需要进入一次
                        extraFlagMap[eventFlag] = true
                        QyAccSdkHelper.getInstance().logMessage(this)
                    }
                } else {
                    QyAccSdkHelper.getInstance().logMessage(this)
                }
            }
            var finalRetStr = ""
            var finalRetBean: AccPreFrontFailureBean? = null
            // Every listener is asked. All non-null answers are logged as "code(msg)" joined by
            // commas, and the first one is returned. Example: answers 1 ("a") then 2 ("b") log
            // "1(a),2(b)" and return the bean with code 1.
            accelerateListeners?.forEach {
                val retBean = it?.onAccExtraInfoEvent(eventFlag, extraInfo, curGamePkgName, curGameZoneFlag, asyncCallback)
                if (retBean != null) {
                    finalRetStr += "${retBean.eventCode}(${retBean.eventMsg}),"
                    if (finalRetBean == null) {
                        finalRetBean = retBean
                    }
                }
            }
            if (finalRetStr.endsWith(",")) {
                finalRetStr = finalRetStr.substring(0, finalRetStr.length - 1)
            }
            if (finalRetStr.isNotBlank()) {
                QyAccSdkHelper.getInstance().logMessage("==notifyOnAccExtraInfoEvent==>finalRetStr:$finalRetStr")
            }
            val retBean = finalRetBean
            return retBean
        }
        return null
    }

    /**
     * 移除指定游戏某分区缓存的节点信息
     * @param gameId : 游戏ID；
     * @param zoneId : 游戏分区/区服 ID；
     */
    fun removeGameZoneCacheNodeData(gameId: Int?, zoneId: Int?,) {
        // A null gameId returns at once; a null zoneId still builds a key, so game 5 gives
        // "5-null". Only unified strategies hold these caches.
        gameId ?: return
        val processStrategy = this.processStrategy
        if (processStrategy is QyUnifiedProcessStrategy){
            val cacheKeyStr = "$gameId-$zoneId"
            QyAccSdkHelper.getInstance().logMessage("=======removeGameZoneCacheNodeData=======>cacheKeyStr:$cacheKeyStr")
            processStrategy.cacheSingleMultipleZoneNodeMap?.remove(cacheKeyStr)
            processStrategy.cacheMultiLinkHopAreaNodeMap?.remove(cacheKeyStr)
        }
    }

    /**
     * 上报游戏信息列表
     * @param gameInfoList : 待上报的游戏信息列表
     * @param onReportGameListCallBack : 上报结果的回调；
     */
    fun reportGameInfoList(gameInfoList : List<QyGameInfoBean.Game>?,onReportGameListCallBack : QyUnifiedProcessStrategy.OnReportGameListCallBack?){
        val processStrategy = this.processStrategy
        if (processStrategy is QyUnifiedProcessStrategy){
            processStrategy.reportGameInfoList(gameInfoList,onReportGameListCallBack)
        }
    }

    /**
     * 扫描游戏，并通过回调返回扫描结果
     * @param onScanQyGameCallBack : 获取扫描结果的回调；
     */
    fun scanQyGames(onScanQyGameCallBack : QyUnifiedProcessStrategy.OnScanQyGameCallBack?){
        val processStrategy = this.processStrategy
        if (processStrategy is QyUnifiedProcessStrategy){
            processStrategy.scanQyGames(onScanQyGameCallBack)
        }
    }

    /**
     * 搜索游戏，并获取搜索到的游戏
     * @param searchKey : 待搜索的游戏名称；
     * @param onSearchGameCallBack : 获取搜索结果的回调；
     */
    fun searchGame(searchKey : String,onSearchGameCallBack : QyUnifiedProcessStrategy.OnSearchGameCallBack?){
        val processStrategy = this.processStrategy
        if (processStrategy is QyUnifiedProcessStrategy){
            processStrategy.searchGame(searchKey,onSearchGameCallBack)
        }
    }

    /**
     * 设置自定义配置信息，仅在加速成功后生效
     * @param configJson ：配置信息的 json 字符串，须是以 {"operations":[{ 开头、带 operations 数组的 json 对象，
     * 每个操作的格式：{"type": "操作类型", "value": 操作值}
     */
    fun setConfigProcessing(configJson: String?) {
        // Applied only while accelerated and not starting. The text must begin exactly with
        // {"operations":[{, so leading spaces or a space after a brace are rejected. A null core
        // after these checks ends the call silently.
        if (this.isCurAccStartIng() || !this.isCurAccSuccess()) {
            QyAccSdkHelper.getInstance().logMessage("======setConfigProcessing==Err==>${application?.getString(R.string.log_game_not_acc_ok)}")
            return
        }
        if (configJson.isNullOrBlank()){
            QyAccSdkHelper.getInstance().logMessage("======setConfigProcessing==Err==>configJson is null or blank")
            return
        }
        if (!configJson.startsWith("{\"operations\":[{")){
            QyAccSdkHelper.getInstance().logMessage("======setConfigProcessing==Err==>configJson format error, need is a json object with an operations array")
            return
        }
        try{
            QyAccSdkHelper.getInstance().logMessage("==setConfigProcessing==>configJson: $configJson")
            if (configJson.isNotBlank()) {
                val accCore = accCoreIfReady ?: return
                accCore.setConfigProcessing(getCurAccOkMode()?.name ?: "", configJson)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // 便捷修改指定类型的配置信息
    fun setConfigProcessingByDirectly(typeKey: String,valueJsonObj: JSONObject?) {
        // org.json writes the object without spaces, so the built text starts with
        // {"operations":[{ and passes the prefix check in setConfigProcessing. Example: type "a"
        // with a null value gives an operation holding "type":"a" and an empty "value" object.
        val valueJson = valueJsonObj ?: JSONObject()
        val operation = JSONObject().apply {
            put("type", typeKey)
            put("value", valueJson)
        }

        val operations = JSONArray().apply {
            put(operation)
        }
        val configJsonObj = JSONObject().apply {
            put("operations", operations)
        }
        setConfigProcessing(configJsonObj.toString())
    }

    // 设置请求头通用数据
    fun setHttpCommonHeaderMap(comHeaderMap : Map<String,String>?) {
        QyReqRequester.getInstance().updateCommonHeaderMap(comHeaderMap)
    }

    //设置语言代码，方便请求头进行指定
    fun setLanguageCode(languageCode : String?,languageCodeKey: String?) {
        // Both values are stored even when blank, so the getters return them; the header is sent
        // only when both are non-blank.
        this.languageCode = languageCode
        this.languageCodeKey = languageCodeKey
        if (this.languageCodeKey.isNullOrBlank() || this.languageCode.isNullOrBlank()){
            return
        }
        setHttpCommonHeaderMap(mapOf(this.languageCodeKey!! to this.languageCode!!))
    }

    /**
     * 设置自定义通知栏监听器
     *
     */
    fun setOnCustomizedNotifyListener(onCustomizedNotifyBarListener: OnCustomizedNotifyBarListener?) {
        QyAccSdkHelper.getInstance().setCustomizedNotifyBarListener(onCustomizedNotifyBarListener)
    }

    // 设置Api上报代码
    fun setQyAcctStatisticsApiStepCode(apiCode: Int): Unit? {
        // Returns null when no strategy or statistics object exists.
        return qyStrategyInfo?.getAccTime()?.reportApiCode(apiCode)
    }

    /**
     * 设置 so 覆盖率刷新回调监听
     *
     */
    fun setQySoCoverageFlushListener(soCoverageFlushCallback: (String, String, String) -> Unit) {
        callback = soCoverageFlushCallback
    }

    /**
     * 设置用户Token。设置成功后将 Token 及绑定数据写入本地缓存，设置失败时清除本地缓存的 Token 及绑定数据
     * @param token : Token 数据
     * @param qyExtraGuid : Token 绑定的数据
     * @param qyExtraSalt : Token 绑定数据校验所需的 Salt
     * @param setResultCallback : 设置结果回调
     */
    fun setQyUserToken(
        token: String?,
        qyExtraGuid: String?,
        qyExtraSalt: String?,
        setResultCallback: (isSuccess: Boolean, errorMsg: String?) -> Unit
    ) {
        // Token 与 Salt 属于敏感数据，日志中只输出掩码
        QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====prepare===set=>${if (token.isNullOrEmpty()) token else "***"}=>${qyExtraGuid}=>${if (qyExtraSalt.isNullOrEmpty()) qyExtraSalt else "***"}")
        // Refused while uninitialized, accelerated or starting. Otherwise the strategy state is
        // reset and, for a non-blank token, the strategy updates it. On success the token it
        // returns (or the given token when that is blank) is stored with the guid and salt; on
        // failure all three keys are removed. A blank token fails without touching the store.
        if (!this.checkApplicationContextIsInit()){
            QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====check===init==fail=>")
            setResultCallback.invoke(
                false,
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
            return
        }
        if (this.isCurAccSuccess()) {
            QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====check===acc==success=>")
            setResultCallback.invoke(
                false,
                application?.getString(R.string.log_game_set_token_wait_stop)
            )
            return
        }
        if (this.isCurAccStartIng()) {
            QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====check===acc==starting=>")
            setResultCallback.invoke(
                false,
                application?.getString(R.string.log_game_set_token_wait_accok)
            )
            return
        }
        processStrategy?.resetState()
        if (!token.isNullOrBlank()) {
            QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====start=>")
            processStrategy?.updateQyUserToken(
                token,
                qyExtraGuid,
                qyExtraSalt
            ) { isSuccess, errorMsg, updateToken ->
                QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====set===${isSuccess}=>${errorMsg}=>${if (updateToken.isNullOrEmpty()) updateToken else "***"}")
                if (true == isSuccess) {
                    VpnEventStore.putString(
                        application,
                        "QyUserToken", if (updateToken.isNullOrBlank()) token else updateToken
                    )
                    VpnEventStore.putString(application, "QyExtraGuid", qyExtraGuid)
                    VpnEventStore.putString(application, "QyExtraSalt", qyExtraSalt)
                } else {
                    VpnEventStore.removeKeys(application, "QyUserToken", "QyExtraGuid", "QyExtraSalt")
                }
                setResultCallback.invoke(true == isSuccess, errorMsg)
            }
        } else {
            QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====check===token==null=>")
            setResultCallback.invoke(
                false,
                application?.getString(R.string.log_game_set_token_null)
            )
        }
    }

    //Sdk渠道名
    fun setSdkChannelName(sdkChannelName: String?) {
        // A null argument leaves the config unchanged; setSdkClientType below follows the same
        // rule.
        sdkChannelName?.let { qyAccConfig?.sdkChannelName = it }
    }

    //Sdk客户端类型
    fun setSdkClientType(clientType: Int?) {
        clientType?.let { qyAccConfig?.clientType = it }
    }

    /**
     * 开启指定类型的指定次数ping任务
     * @param speedPingType : 指定类型；
     * @param pingNum : ping 次数；
     * @param timerSecond : 每次 ping 任务之间的间隔秒数：5-10S；
     * @param ipAddresses : 可外部自定义 Ping 指定的 Ip 列表；
     */
    @SuppressLint("CheckResult")
    fun startAccNodePingTask(
        speedPingType: QyAccSpeedTest.SpeedPingType,
        pingNum: Int?,
        timerSecond: Int?,
        ipAddresses: List<String>?
    ): Boolean {
        try {
            // Any running task is stopped first, so listeners see stop and then start. On the two
            // refusal paths they get start, one failure result filled with -1 values, then stop,
            // and false is returned.
            stopAccNodePingTask()
            notifySpeedPingStartOrStop(true)
            if (!this.checkApplicationContextIsInit()){
                notifyOnSpeedPingTaskResult(
                    false,
                    "The SDK is not initialized, please call init in Application to initialize the SDK",
                    -1L, -1f, -1L, -1f, -1f, -1)
                QyAccSdkHelper.getInstance().logMessage("======startAccNodePingTask==Err==>The SDK is not initialized, please call init in Application to initialize the SDK")
                stopAccNodePingTask()
                return false
            }
            if (!this.isCurAccSuccess()) {
                notifyOnSpeedPingTaskResult(
                    false,
                    application?.getString(R.string.log_game_not_acc_ok),
                    -1L, -1f, -1L, -1f, -1f, -1)
                QyAccSdkHelper.getInstance().logMessage("======startAccNodePingTask==Err==>${application?.getString(R.string.log_game_not_acc_ok)}")
                stopAccNodePingTask()
                return false
            }
            // A missing interval becomes 5 s, and anything outside 5 to 10 s is reset to 5 s: 7
            // stays 7, 12 becomes 5. The first ping runs after 1 s, then once per period.
            var period = timerSecond?.toLong() ?: 5L
            if (period < 5L || period > 10L) {
                period = 5L
                QyAccSdkHelper.getInstance().logMessage(application?.getString(R.string.log_game_ping_second))
            }
            nodePingTimer = Timer()
            nodePingTimer?.schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer thread. The accelerated IP and ping port are read at each
                    // run, so they become null once acceleration is no longer successful. pingNum
                    // defaults to 4.
                    QyAccSpeedTest.getInstance()
                        .execNetworkDelayAndLost(
                            application,
                            "pingAccIp", speedPingType, getCurAccOkIpStr(), getCurPingPort(), pingNum ?: 4,
                            ipAddresses, true,
                            PingResultCallback(this@QyAccelerator)
                        )
                }
            }, 1000, period * 1000)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 开始定时任务，开始后每秒回调一次加速计时时长
     *
     */
    @SuppressLint("CheckResult")
    fun startAccTimingTask(): Boolean {
        // Uses the same start pattern as the ping task. Each second the Timer thread adds one to
        // backgroundDurationSec and posts message 888, and the main-looper handler reports the
        // count. The first tick comes at once, so listeners first see 1.
        try {
            stopAccTimingTask()
            notifyTimingTaskStartOrStop(true)
            if (!this.checkApplicationContextIsInit()){
                notifyOnTimingTaskResult(-1)
                QyAccSdkHelper.getInstance().logMessage("======startAccTimingTask==Err==>The SDK is not initialized, please call init in Application to initialize the SDK")
                stopAccTimingTask()
                return false
            }
            if (!this.isCurAccSuccess()) {
                notifyOnTimingTaskResult(-1)
                QyAccSdkHelper.getInstance().logMessage("======startAccTimingTask==Err==>${application?.getString(R.string.log_game_not_acc_ok)}")
                stopAccTimingTask()
                return false
            }

            // application!! cannot fail here because the init check above passed.
            handler = object: Handler(application!!.mainLooper) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)

                    //定时器结果的回调
                    notifyOnTimingTaskResult(backgroundDurationSec)
                }
            }

            timer = Timer()
            timer?.schedule(object: TimerTask() {
                override fun run() {
                    //秒数+1
                    backgroundDurationSec ++
                    handler?.sendEmptyMessage(888)
                }
            }, 0, 1000)
            return true
        }catch (e:Exception){
            e.printStackTrace()
            return false
        }
    }

	/**
	 * Order matters. The strategy reset comes first, then the request is stored and progress 5 is
	 * announced, and only then are the SDK, app id, token and game data checked, giving codes 100
	 * to 103 on failure. A pending switch gives 152; otherwise notification defaults are filled
	 * and the strategy's pre-step calls startGameAccelerate.
	 */
	fun startQyGameAccelerate(qyAccGameInfo: QyAcctGameInfo?) {
		startTime = System.currentTimeMillis()

		this.stopAccForCause = QyAccReportStatistics.StopAccForCause.Default

		QyAccSdkHelper.getInstance().logMessage("=====startQyGameAccelerate(20260129_185228)====>" + processStrategy?.javaClass?.simpleName
				+ "====" + qyAccGameInfo)

		// The run block fires only when processStrategy is null, and reports code 100 with the
		// strategy-empty message.
		processStrategy?.resetState() ?: run {
			notifyAccEvent(
				100,
				application?.getString(R.string.msg_acc_strategy_empty),
				qyAccGameInfo?.accGamePkgName,
				qyAccGameInfo?.accGameZoneFlag
			)
			return
		}

		// 存储上次及当前用于加速的游戏信息
		VpnEventStore.putString(
			application,
			"lastQyAccGameInfo",
			VpnEventStore.getString(application, "curNewQyAccGameInfo")
		)
		VpnEventStore.putString(
			application,
			"curNewQyAccGameInfo",
			QyAccSdkHelper.getInstance().serializeObject(qyAccGameInfo)
		)
		// Progress 5 is sent before validation, so listeners see AccStarting even for a request
		// that then fails the checks below.
		notifyOnAccCurrentProgress(
			5, qyAccGameInfo?.accGamePkgName, qyAccGameInfo?.accGameZoneFlag
		)

		// 校验调用入参是否有效
		val isSdkValid = checkApplicationContextIsInit()
		if (!isSdkValid) {
			notifyAccEvent(
				100 /*加速失败*/,
				"The SDK is not initialized, please call init in Application to initialize the SDK",
				qyAccGameInfo?.accGamePkgName,
				qyAccGameInfo?.accGameZoneFlag
			)
			return
		}

		val isAppValid = qyAccConfig?.appId.let {
			!it.isNullOrBlank()
		}
		if (!isAppValid) {
			notifyAccEvent(
				101 /*appId 为空*/,
				application?.getString(R.string.msg_game_acc_app_null),
				qyAccGameInfo?.accGamePkgName,
				qyAccGameInfo?.accGameZoneFlag
			)
			return
		}

		val isTokenValid = qyUserToken.let {
			!it.isNullOrBlank()
		}
		if (!isTokenValid) {
			notifyAccEvent(
				102 /*游戏账户 token 为空*/,
				application?.getString(R.string.msg_user_token_empty),
				qyAccGameInfo?.accGamePkgName,
				qyAccGameInfo?.accGameZoneFlag
			)
			return
		}

		// A null zone flag is rejected, but an empty one passes, since only the package name is
		// checked for blank.
		if (qyAccGameInfo == null || qyAccGameInfo.accGamePkgName.isNullOrBlank() || qyAccGameInfo.accGameZoneFlag == null) {
			notifyAccEvent(
				103 /*游戏数据为空*/,
				application?.getString(R.string.msg_game_data_empty),
				qyAccGameInfo?.accGamePkgName,
				qyAccGameInfo?.accGameZoneFlag
			)
			return
		}

		// 已有游戏处于加速中时,不再重复启动加速
		when {
			// curGameInfo is non-null only while a game switch waits for the previous connection
			// to end; the new request is then refused with 152.
			curGameInfo != null -> {
				notifyOnAccCurrentProgress(
					20,
					qyStrategyBean?.curFocusAccGamePkgName,
					qyStrategyBean?.curFocusAccGameZoneFlag
				)
				notifyAccEvent(
					152,
					application?.getString(R.string.msg_game_wait_switching),
					qyAccGameInfo.accGamePkgName,
					qyAccGameInfo.accGameZoneFlag
				)
				return
			}
		}

		// 为通知栏默认配置
		if (qyAccGameInfo.accNotifyConfig == null)
			// Per-game notification values fall back to the global ones in the config: an empty
			// title or click parameter, and a missing or negative small or large logo, are
			// replaced.
			qyAccGameInfo.accNotifyConfig = AccNotifyConfigBean()
		if (qyAccGameInfo.accNotifyConfig?.notifyGameTxtTitle.isNullOrEmpty())
			qyAccGameInfo.accNotifyConfig?.notifyGameTxtTitle = qyAccConfig?.notifyGlobalTxtTitle
		if (qyAccGameInfo.accNotifyConfig?.notifyClickParam.isNullOrEmpty())
			qyAccGameInfo.accNotifyConfig?.notifyClickParam = qyAccConfig?.notifyGlobalClickParam
		val smallLogo = qyAccGameInfo.accNotifyConfig?.notifyGameSmallLogo
		if (smallLogo == null || smallLogo < 0)
			qyAccGameInfo.accNotifyConfig?.notifyGameSmallLogo = qyAccConfig?.notifyGlobalSmallLogo
		val largeLogo = qyAccGameInfo.accNotifyConfig?.notifyGameLargeLogo
		if (largeLogo == null || largeLogo < 0)
			qyAccGameInfo.accNotifyConfig?.notifyGameLargeLogo = qyAccConfig?.notifyGlobalLargeLogo

		processStrategy?.startAccelerateWithPreStep(qyAccGameInfo) { game -> startGameAccelerate(qyAccGameInfo, game) }
	}

	/**
	 * Can be called when no task is running. Errors from cancel are ignored, and the ping-stop
	 * notice is sent every time.
	 */
	fun stopAccNodePingTask() {
		QyAccSdkHelper.getInstance().logMessage("======stopAccNodePingTask====>exec")

		try {
			nodePingTimer?.cancel()
			nodePingTimer?.purge()
			nodePingTimer = null
		} catch (e: Exception) {
		}

		QyAccSpeedTest.SpeedTestCompanion.getInstance().cleanupAccPing()
		notifySpeedPingStartOrStop(false)
	}

	/**
	 * Resets the count to 0 before posting message 888, so listeners get a final 0, shown as
	 * "00:00:00", followed by the stop notice.
	 */
	fun stopAccTimingTask() {
		QyAccSdkHelper.getInstance().logMessage("======stopAccTimingTask====>exec")

		try {
			timer?.cancel()
			timer?.purge()
			timer = null
			backgroundDurationSec = 0L

			handler?.sendEmptyMessage(888)
			handler = null
		} catch (e: Exception) {
		}

		notifyTimingTaskStartOrStop(false)
	}

	/**
	 * The strategy is reset even when the call is then refused. Returns false when uninitialized,
	 * starting or not accelerated. A blank message counts as a user stop with the built-in text;
	 * any other text counts as an app-layer stop and becomes the message.
	 */
	fun stopQyGameAccelerate(appLayerCallStopMsg: String?): Boolean {
		QyAccSdkHelper.getInstance().logMessage("=====stopQyGameAccelerate(20260129_185228)====>enter:$appLayerCallStopMsg")

		// 重置策略状态
		processStrategy?.resetState()

		// SDK是否已经正常初始化
		val isSdkValid = checkApplicationContextIsInit()
		if (!isSdkValid) {
			QyAccSdkHelper.getInstance().logMessage("======stopQyGameAccelerate==Err==>The SDK is not initialized, please call init in Application to initialize the SDK")
			return false
		}

		if (isCurAccStartIng() || !isCurAccSuccess()) {
			QyAccSdkHelper.getInstance().logMessage("======stopQyGameAccelerate==Err==>" + application?.getString(R.string.log_game_not_acc_ok))
			return false
		}

		// 停止加速的原因
		val stopCause = if (appLayerCallStopMsg.isNullOrBlank())
			QyAccReportStatistics.StopAccForCause.UserNormalStop
		else
			QyAccReportStatistics.StopAccForCause.AppLayerCallStop

		val stopMsg = if (appLayerCallStopMsg.isNullOrBlank())
			application?.getString(R.string.msg_acc_stop_user)
		else
			appLayerCallStopMsg

		stopGameAccelerate(stopCause, stopMsg)

		return true
	}

	/**
	 * The new value is what isAccLogCanUpload returns afterwards.
	 */
	fun switchAccLogCanUpload(isLogCanUpload: Boolean) {
		qyAccConfig?.isLogCanUpload = isLogCanUpload
	}

	/**
	 * A null value keeps the current setting; execStartVpnCore2 copies the setting into each new
	 * profile.
	 */
	fun switchEnableSpeedCounter(enableSpeedCounter: Boolean?) {
		if (enableSpeedCounter != null) {
			qyAccConfig?.enableSpeedCounter = enableSpeedCounter
		}
	}

	fun unbindQyAccRelatedListener(onQyAccRelatedListener: OnQyAccelerateListener?) {
		QyAccSdkHelper.getInstance().logMessage("==unbindQyAccRelatedListener===before==>onQyAccelerateListenerList:$accelerateListeners" +
				"====onQyAccRelatedListener:$onQyAccRelatedListener")
		if (onQyAccRelatedListener != null) {
			this.accelerateListeners?.remove(onQyAccRelatedListener)
		}
		QyAccSdkHelper.getInstance().logMessage("==unbindQyAccRelatedListener===after==>onQyAccelerateListenerList:$accelerateListeners" +
				"====onQyAccRelatedListener:$onQyAccRelatedListener")
	}

	fun unbindQyAccSpeedPingTaskListener(onQyAccSpeedPingTaskCallBack: OnQyAccSpeedPingTaskCallBack?) {
		QyAccSdkHelper.getInstance().logMessage("==unbindQyAccSpeedPingTaskListener===before==>onQyAccSpeedPingTaskList:$speedPingCallBacks" +
				"====onQyAccSpeedPingTaskCallBack:$onQyAccSpeedPingTaskCallBack")
		if (onQyAccSpeedPingTaskCallBack != null) {
			this.speedPingCallBacks?.remove(onQyAccSpeedPingTaskCallBack)
		}
		QyAccSdkHelper.getInstance().logMessage("==unbindQyAccSpeedPingTaskListener===after==>onQyAccSpeedPingTaskList:$speedPingCallBacks" +
				"====onQyAccSpeedPingTaskCallBack:$onQyAccSpeedPingTaskCallBack")
	}

	fun unbindQyAccTimingTaskListener(onQyAccTimingTaskCallBack: OnQyAccTimingTaskCallBack?) {
		QyAccSdkHelper.getInstance().logMessage("==unbindQyAccTimingTaskListener===before==>onQyAccTimingTaskList:$timingTaskCallBacks" +
				"====onQyAccTimingTaskCallBack:$onQyAccTimingTaskCallBack")
		if (onQyAccTimingTaskCallBack != null) {
			this.timingTaskCallBacks?.remove(onQyAccTimingTaskCallBack)
		}
		QyAccSdkHelper.getInstance().logMessage("==unbindQyAccTimingTaskListener===after==>onQyAccTimingTaskList:$timingTaskCallBacks" +
				"====onQyAccTimingTaskCallBack:$onQyAccTimingTaskCallBack")
	}

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        // Wraps the binder, registers AccServiceCallback under the last accelerated mode name, and
        // links BinderDeathCallback so a dying service process is noticed. Any failure is only
        // printed.
        override fun onServiceConnected(className: ComponentName?, service: IBinder) {
            try {
                QyAccSdkHelper.getInstance().logMessage("mQyConnection onServiceConnected")
                accService = GameAccController.ProxyStub.asInterface(service)
                accService?.let {
                    it.registerCallback(getLastAccMode()?.name ?: "", AccServiceCallback())
                    service.linkToDeath(BinderDeathCallback(), 0)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        // Only logged; cleanup for a dead service is left to BinderDeathCallback.
        override fun onServiceDisconnected(className: ComponentName?) {
            QyAccSdkHelper.getInstance().logMessage("mQyConnection onServiceDisconnected")
        }
    }

    fun notifySpeedPingStartOrStop(isStart: Boolean) {
        speedPingCallBacks?.forEach {
            it?.qyAccSpeedPingTaskOnceStartOrStop(isStart)
        }
    }

    fun updateApiUserAgent(apiUserAgent: String?) {
        // Called from init, so it needs application for getDeviceUuid. Without apiUserAgent, the
        // agent is model/appOsType/Android release/channel/product line/app version/device id,
        // with the product line defaulting to "QyAcceleratorSdk". The result is saved into the
        // config and set on the request library.
        val uaProRawLine = if (!accConfig?.apiUaProLine.isNullOrBlank()) {
            accConfig?.apiUaProLine.toString()
        } else {
            "${QyAccelerator::class.java.simpleName}Sdk"
        }
        var apiUa = apiUserAgent
        if (apiUa.isNullOrBlank()) {
            apiUa = "${Build.MODEL}/${accConfig?.appOsType}/${Build.VERSION.RELEASE}/${accConfig?.sdkChannelName}" +
                    "/$uaProRawLine/${accConfig?.appVersion}/${getDeviceUuid()}"
        }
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
        // Returns false when not accelerated or when no customized notification listener is set.
        // Past those checks it returns true even if the core is null or the refresh throws. A null
        // channelImportance is passed as -1.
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
            accCoreIfReady?.refreshNotificationBar(
                getLastAccMode()?.name ?: "",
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
        // A null size or config changes nothing. Values of 0 or less give 0, 1 to 999 become 1000,
        // and values above 2000 become 2000: 500 gives 1000, 2500 gives 2000, and 1500 stays 1500.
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

        // Maps each configured primary host to its role name, and each role to its backup list;
        // null arrays are left out. If two roles share one host, the role set later wins, so equal
        // base and report hosts map to "ReportUrl".
        val mapDomain = HashMap<String, String>()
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
        callBack: ((QyLogUploadStatus, String?) -> Unit)
    ) {
        QyAccSdkHelper.getInstance().uploadLogFiles(
            callerSelfInfo, isUploadLastAccLog, logFileList, callBack
        )
    }

    /**
     * Handles only 401 and 403 and returns true for them; any other code returns false with
     * nothing done. 401 becomes event 201 and 403 becomes event 200, sent through the pure
     * processor when isPureAccelerate is true and otherwise through notifyAccEvent after the
     * matching extra-info event. Only the non-pure 401 path clears the cached user info.
     */
    fun checkHttpErrorCode(
        httpCode: Int,
        errMsg: String?,
        isPureAccelerate: Boolean? = false
    ): Boolean {
        QyAccSdkHelper.getInstance()
            .logMessage("=====checkHttpErrorCodeHint=====" + isPureAccelerate + "=====>" + httpCode + "====>" + errMsg)
        when (httpCode) {
            401 -> {//未登录：UserToken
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
                    qyStrategyBean?.qyUserInfoBean = null
                    notifyOnAccExtraInfoEvent(
                        "QyAccProcessStrategyCallExtraTag",
                        QyExtra.Http401,
                        errMsg,
                        qyStrategyBean?.curFocusAccGamePkgName,
                        qyStrategyBean?.curFocusAccGameZoneFlag
                    )
                    notifyAccEvent(
                        201,
                        application?.getString(R.string.msg_user_session_401),
                        qyStrategyBean?.curFocusAccGamePkgName,
                        qyStrategyBean?.curFocusAccGameZoneFlag,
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
                        qyStrategyBean?.curFocusAccGamePkgName,
                        qyStrategyBean?.curFocusAccGameZoneFlag
                    )
                    notifyAccEvent(
                        200,
                        application?.getString(R.string.msg_user_token_expire),
                        qyStrategyBean?.curFocusAccGamePkgName,
                        qyStrategyBean?.curFocusAccGameZoneFlag,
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
        // Going to the background only logs. Coming to the front while accelerated and while the
        // timing task runs sets backgroundDurationSec to whole seconds since the stored success
        // time on the synced clock. Example: success at 10,000 ms and now 130,500 ms gives 120.
        QyAccSdkHelper.getInstance().logMessage("=========切到${if (isFront) "前" else "后"}台")
        // Switching to the background does nothing beyond logging.
        if (isFront) {
            //前台
            try {
                getLastAccSuccessTimestamp()?.let { lastAccTs ->
                    if (isCurAccSuccess()) {
                        timer?.run {
                            handler?.run {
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

    /**
     * 开启游戏加速 前置工作
     */
    fun startGameAccelerate(qyAccGameInfo: QyAcctGameInfo, acceGameInfo: QyGameInfoBean.Game?) {

        // A missing game or zone stops the request here with code 210.
        if (null == acceGameInfo || acceGameInfo.zone == null) {
            notifyAccEvent(210,
                application?.getString(R.string.msg_game_info_empty), qyAccGameInfo.accGamePkgName, qyAccGameInfo.accGameZoneFlag)
            return
        }

        qyAccGameInfo.apply {
            //最后使用GameInfo与accGameZone
            cancelRemoteGeoIpDownload()

            // The resolved game and zone are stored on the request first, and an empty package
            // name on the resolved game is filled from the requested one.
            setSdkUseGameAccInfoAndZone("QY_SDK_SET", acceGameInfo, acceGameInfo.zone)
            sdkUseGameAccInfo?.let {
                //游戏包名为空，则采用指定的值
                if (it.package_name.isNullOrBlank())
                    it.package_name = accGamePkgName
            }

            // These QyAccLast* keys are written before any start decision, so they reflect this
            // request even if it is refused below.
            VpnEventStore.putInt(application, "QyAccLastGameId", sdkUseGameAccInfo?.id ?: -1)
            VpnEventStore.putInt(application, "QyAccLastZoneId", sdkUseGameAccZone?.id ?: -1)
            VpnEventStore.putString(application, "QyAccLastGamePkgName", accGamePkgName)
            VpnEventStore.putString(application, "QyAccLastGameName", sdkUseGameAccInfo?.cn_name)
            VpnEventStore.putString(application, "QyAccLastZoneName", sdkUseGameAccZone?.cn_name)
        }

        // A start already in progress is not repeated. Progress is re-sent as 60 when
        // accBootStarted is set, else 30, and code 151 is sent when the request matches the
        // focused game and zone, 150 otherwise.
        if (isCurAccStartIng()) {
            //正在执行中：避免重复发送开启加速
            val vProcessProgress = if (accBootStarted) 60 else 30
            notifyOnAccCurrentProgress(vProcessProgress, qyAccGameInfo.accGamePkgName, qyAccGameInfo.accGameZoneFlag)

            val isEqual = qyStrategyBean?.curFocusAccGamePkgName == qyAccGameInfo.accGamePkgName &&
                    qyStrategyBean?.curFocusAccGameZoneFlag == qyAccGameInfo.accGameZoneFlag
            val eventCode = if (isEqual) 151 else 150
            val eventMsg = if (isEqual) application?.getString(R.string.msg_game_now_starting) else application?.getString(R.string.msg_game_wait_starting)
            notifyAccEvent(eventCode, eventMsg, qyAccGameInfo.accGamePkgName, qyAccGameInfo.accGameZoneFlag)
            return
        } else if (isCurAccSuccess()) {
            val curAccOkGameId = getCurAccOkGameId()
            if ((getCurAccOkGameId() ?: 0) > 0) {
                var isEqual = isCurAccOkForGameInfo(qyAccGameInfo.sdkUseGameAccInfo?.id, qyAccGameInfo.accGamePkgName, qyAccGameInfo.accGameZoneFlag) == true
                //已加速进度为100
                if (isEqual) {
                    notifyOnAccCurrentProgress(100, getCurAccOkGamePkgName(), getCurAccOkGameZoneFlag())
                    val eventCode = 160
                    val eventMsg = application?.getString(R.string.msg_game_now_acc_ok)
                    notifyAccEvent(eventCode, eventMsg, getCurAccOkGamePkgName(), getCurAccOkGameZoneFlag())
                } else {
                    //关闭已加速
                    stopAccForCause = QyAccReportStatistics.StopAccForCause.UserSwitchGame
                    curGameInfo = qyAccGameInfo
                    onAccStartingChanged(true, true, 15)
                    QyAccSdkHelper.getInstance().logMessage("==startQyGameAcceleratePreStep====waiting switch acc game==>${curGameInfo != null}")
                    val eventCode = 380
                    val eventMsg = application?.getString(R.string.msg_acc_stop_switch)
                    notifyAccEvent(eventCode, eventMsg, getCurAccOkGamePkgName(), getCurAccOkGameZoneFlag())
                }
                return
            }
        }
        //执行加速流程
        beginAccelerate(qyAccGameInfo)
    }

    /**
     * Clears retry and switch state, closes the previous statistics session, removes the last mode
     * and IP, stamps the start time and resets events to 104. The focused game is set before any
     * notification so later events carry it.
     */
    fun beginAccelerate(accGameInfo: QyAcctGameInfo, vProcessProgress: Int? = 10) {
        this.transferBean = null
        this.curGameInfo = null
        processStrategy?.getAccTime()?.reportAccEnd(application)
        VpnEventStore.removeKeys(application, "QyAccLastAccMode", "QyAccLastAccIpStr")
        VpnEventStore.putLong(application, "QyAccStartTimestamp", curSyncDateTimeMill())
        //预先设置
        lastEventCode = 104
        normalStatusFlag = QyToNormalStatusFlag.FlagForWaitAcc

        this.accNode = null
        accBootStarted = false

        qyStrategyBean?.curFocusAccGamePkgName = accGameInfo.accGamePkgName
        qyStrategyBean?.curFocusAccGameZoneFlag = accGameInfo.accGameZoneFlag

        this.accGameInfo = accGameInfo
        notifyOnAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyExtra.AccNode, this.accNode,
            qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)

        // resetAccState reports nothing here. onAccStartingChanged then sends the same progress
        // twice, once through onAccResult and once directly, so listeners see the start value (10
        // by default) two times.
        resetAccState(progressVal = vProcessProgress)
        onAccStartingChanged(true, true, vProcessProgress)
        deleteAccCacheFiles()
        //初始化基本值
        processStrategy?.getAccTime()?.reportAccelerateStart(true)

        //加速性能参数
        qyAccConfig?.let {
            // Statistics receive the game and zone only when the matching submit flag is on; the
            // zone name falls back to its English name.
            if (it.isSubmitAttempt) {
                processStrategy?.getAccTime()?.setGameInfo(application, accGameInfo.sdkUseGameAccInfo?.id, accGameInfo.sdkUseGameAccInfo?.cn_name,
                    accGameInfo.sdkUseGameAccZone?.id, accGameInfo.sdkUseGameAccZone?.cn_name ?: accGameInfo.sdkUseGameAccZone?.en_name)
            }
        }
        //加速质量参数
        qyAccConfig?.let {
            if (it.isSubmitQuality) {
                processStrategy?.getAccTime()?.setGameInfoEx(application, accGameInfo.sdkUseGameAccInfo?.id, accGameInfo.sdkUseGameAccInfo?.cn_name,
                    accGameInfo.sdkUseGameAccZone?.id, accGameInfo.sdkUseGameAccZone?.cn_name ?: accGameInfo.sdkUseGameAccZone?.en_name)
            }
        }
        (processStrategy as? QyUnifiedProcessStrategy)?.setAccCommonlyParam(paramVal = null, paramKey = QyAccReportStatistics.ParamKey.AccelerateProcessBefore)

        //开始前置准备工作
        processStrategy?.startAccelerate(accGameInfo)
        // A pre-step failure recorded by startAccelerate is reported with its own code and ends
        // the method. Otherwise stopAccelerate is called on the strategy with the same request.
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

        // Records the cause and message for reporting, points the focus at the accelerated game,
        // and sends 370, whose branch reports AccOkStopping and closes the VPN service. The cached
        // user info is cleared unless the strategy is marked isUseExternal.
        QyAccSdkHelper.getInstance().logMessage("=====stopQyGameAccelerate(20260129_185228)====>execute:${stopAccForCause.name}==stopCauseMsg:${stopAccForMsg ?: ""}")
        this.stopAccForCause = stopAccForCause
        this.stopAccForCause.causeMsg = stopAccForMsg
        qyStrategyBean?.curFocusAccGamePkgName = getCurAccOkGamePkgName()
        qyStrategyBean?.curFocusAccGameZoneFlag = getCurAccOkGameZoneFlag()

        notifyAccEvent(370, stopAccForMsg, qyStrategyBean?.curFocusAccGamePkgName,
            qyStrategyBean?.curFocusAccGameZoneFlag)
        if (sdkAccProcessStrategy?.isUseExternal != true) {
            qyStrategyBean?.qyUserInfoBean = null
        }
    }

    /**
     * 底层启动加速实际调用
     *
     * @param qyAccTransferBean 启动加速统一传输对象
     * @param isFromRetry 是否为重试调用，确定是否重复通知加速流程进度
     */
    fun startGameAcc(qyAccTransferBean: QyAccTransferBean, isFromRetry: Boolean? = null) {
        // Accepted modes need TeldaRexService on the classpath, otherwise code 281; any other
        // mode, including null, gets 280. The pure mode reports through pureAccProcessor and other
        // modes through notifyAccEvent. Each path checks the user in order: none gives 234, a
        // blank name 235, a blank password 236. A blank node IP gives 254.
        if (isFromRetry != true) {
            QyAccSdkHelper.getInstance().logMessage("==启动加速接口及Ping测耗时==>" + (System.currentTimeMillis() - startTime) / 1000f + "s")
        }
        QyAccSdkHelper.getInstance().logMessage("=====startGameAccForStartVpn(20260129_185228)==>qyAccTransferBean:$qyAccTransferBean")
        when (qyAccTransferBean.accMode) {
            QyAccModel.QyPub, QyAccModel.QyPriVpn, QyAccModel.QyPriProxy, QyAccModel.QyLocalVpn, QyAccModel.QyLocalProxy, QyAccModel.QyPure -> {
                //以是否集成com.renvatec.teldarex.core.TeldaRexService判断该模式是否可用
                if (NetworkUtils.getInstance().checkClassExists("com.renvatec.teldarex.core.TeldaRexService")) {
                    //匹配任务正常继续执行
                } else {
                    //此已经实现的模式暂时未集成其相关Jar包和实现类
                    notifyAccEvent(281, qyAccTransferBean.accMode?.name + application?.getString(R.string.msg_acc_mode_unrealized), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag)
                    return
                }
            }
            else -> {
                notifyAccEvent(280, qyAccTransferBean.accMode?.name + application?.getString(R.string.msg_acc_mode_unsupport), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag)
                return
            }
        }

        //纯APP Proxy模式使用外部透传的节点
        val curAccMode = qyAccTransferBean.accMode
        if (QyAccModel.QyPure == curAccMode) {
            pureAccProcessor?.setPureSelectAccNode("QY_SDK_SET", qyAccTransferBean.selectNode)
            VpnEventStore.putString(application, "PureAccLastAccIpStr", qyAccTransferBean.selectNode.public_ip)
            if (isFromRetry != true) {
                pureAccProcessor?.notifyOnVpnPureEventCallBack("QyAccProgressStrategyCallBackTag", 45, null)
            }
            pureAccProcessor?.notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyExtra.AccNode, qyAccTransferBean.selectNode, qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)
            if (qyAccTransferBean.accUserInfoBean == null) {
                pureAccProcessor?.notifyOnVpnPureEventCallBack("QyAccProcessStrategyCallExtraTag", 234, application?.getString(R.string.msg_game_empty_user), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag)
                return
            } else if (qyAccTransferBean.accUserInfoBean?.member_name.isNullOrBlank()) {
                pureAccProcessor?.notifyOnVpnPureEventCallBack("QyAccProcessStrategyCallExtraTag", 235, application?.getString(R.string.msg_game_empty_name), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag, extraInfo = qyAccTransferBean.accUserInfoBean)
                return
            } else if (qyAccTransferBean.accUserInfoBean?.member_pwd.isNullOrBlank()) {
                pureAccProcessor?.notifyOnVpnPureEventCallBack("QyAccProcessStrategyCallExtraTag", 236, application?.getString(R.string.msg_game_empty_pwd), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag, extraInfo = qyAccTransferBean.accUserInfoBean)
                return
            }
        } else {
            processStrategy?.getAccTime()?.setAccMode(qyAccTransferBean.selectNode.support_protocol)
            processStrategy?.getAccTime()?.reportNodePing(qyAccTransferBean.selectNode.public_ip, qyAccTransferBean.selectNode.udpIngPort, qyAccTransferBean.selectNode.node_name, 9999f)
            notifyOnAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyExtra.AccMode, qyAccTransferBean.accMode, qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)
            accNode = qyAccTransferBean.selectNode
            VpnEventStore.putString(application, "QyAccLastAccIpStr", qyAccTransferBean.selectNode.public_ip)
            VpnEventStore.putString(application, "QyAccLastAccMode", qyAccTransferBean.accMode?.name)
            if (isFromRetry != true) {
                notifyOnAccCurrentProgress(45, qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)
            }
            notifyOnAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyExtra.AccNode, qyAccTransferBean.selectNode, qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)
            if (qyAccTransferBean.accUserInfoBean == null) {
                notifyAccEvent(234, application?.getString(R.string.msg_game_empty_user), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag)
                return
            } else if (qyAccTransferBean.accUserInfoBean?.member_name.isNullOrBlank()) {
                notifyAccEvent(235, application?.getString(R.string.msg_game_empty_name), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag, extra = qyAccTransferBean.accUserInfoBean)
                return
            } else if (qyAccTransferBean.accUserInfoBean?.member_pwd.isNullOrBlank()) {
                notifyAccEvent(236, application?.getString(R.string.msg_game_empty_pwd), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag, extra = qyAccTransferBean.accUserInfoBean)
                return
            }
        }

        processStrategy?.getAccTime()?.setUserInfo(qyAccTransferBean.accUserInfoBean)

        //校验有效点
        val ip = qyAccTransferBean.selectNode.public_ip
        if (!ip.isNullOrBlank()) {
            //兜底赋初始值
            val curGameId = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.id ?: -1
            val curGameName = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.cn_name ?: ""
            val curZoneId = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccZone?.id ?: -1
            val curZoneName = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccZone?.cn_name ?: ""
            val curZoneFlag = qyAccTransferBean.qyAccGameInfo.accGameZoneFlag ?: ""
            val curNodeIp = qyAccTransferBean.selectNode.public_ip ?: ""
            val remotePort = qyAccConfig?.accDefaultPort ?: -1
            val accName = qyAccTransferBean.accUserInfoBean?.member_name ?: ""
            val accPwd = qyAccTransferBean.accUserInfoBean?.member_pwd ?: ""
            // Cannot throw here: a null mode fell into the 280 branch above and returned.
            val accMode = qyAccTransferBean.accMode!!
            val extraLjbPkgName = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.package_name
            val mPkgNameList = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.getLoginAndOtherPackageNameList() ?: ArrayList<String>()
            val addRouteList = ArrayList<Route>()
            val exRouteList = ArrayList<Route>()
            val nodeAppPort = qyAccTransferBean.selectNode.udpIngPort ?: -1
            val isAutoDualChannel = qyAccTransferBean.qyAccGameInfo.dualChannel?.isAutoDualChannel ?: false
            val dualChannelConfigJson = qyAccTransferBean.qyAccGameInfo.dualChannel?.dualChannelConfigJson

            //按加速流程策略传入的附加参数
            var strategyExtra: Int? = null

            //特定加速流程策略所需特有参数初始化
            //纯PROXY模式跳过以下过程
            if (QyAccModel.QyPure != qyAccTransferBean.accMode) {
                // Only three strategies set strategyExtra. It reaches execStartVpnCore2 as
                // realAccGameId, where a non-null value selects the second client type and channel
                // and replaces the game id in the profile.
                when (sdkAccProcessStrategy) {
                    QyAccStrategy.ChiJiBao -> {
                        strategyExtra = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.flag as? Int
                    }

                    QyAccStrategy.LocalJian -> {
                        strategyExtra = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.extension as? Int
                    }

                    QyAccStrategy.GuBiGui -> {
                        val curTag = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.tag
                        if (curTag is String && curTag == QyAccOnlineTreasureStrategy.LjbAccType.HotSpotAccelerate.name) {
                            //热点加速不传附加参数
                        } else {
                            strategyExtra = qyAccTransferBean.qyAccGameInfo.sdkUseGameAccInfo?.id ?: -1
                        }
                    }

                    else -> {}
                }
            }
            execStartVpnCore2(isFromRetry, qyAccTransferBean, curGameId, curGameName, curZoneId, curZoneName, curZoneFlag
                    , curNodeIp, remotePort, accName, accPwd, accMode, extraLjbPkgName, mPkgNameList, addRouteList, exRouteList
                    , nodeAppPort, isAutoDualChannel, dualChannelConfigJson, strategyExtra)
        } else {
            notifyAccEvent(254, application?.getString(R.string.msg_game_node_err), qyAccTransferBean.qyAccGameInfo.accGamePkgName, qyAccTransferBean.qyAccGameInfo.accGameZoneFlag)
        }
    }

    /**
     * Asks findAndSaveVpnPid for each mode not skipped and keeps those with a result of 0 or more;
     * a null skip array means no mode is skipped.
     */
    fun getAccModeMap(skipAccModeAry: Array<QyAccModel>?) = HashMap<QyAccModel, Int>().apply {
        for (qyAccModel in QyAccModel.values()) {
            if (skipAccModeAry == null || true != skipAccModeAry.contains(qyAccModel)) {
                val groupMaxNum: Int = QyAccSdkHelper.getInstance().findAndSaveVpnPid(application, qyAccModel, 2)
                if (groupMaxNum >= 0) {
                    this[qyAccModel] = groupMaxNum
                }
            }
        }
    }

    /**
     * Setting false only changes the flag. Setting true also resets success through onAccResult,
     * without clearing stored keys, and sends the progress value, 30 when null.
     */
    fun onAccStartingChanged(curAccStartIng: Boolean, isCallBack: Boolean? = false, progressVal: Int? = 0) {
        accStartIng = curAccStartIng
        if (accStartIng) {
            onAccResult(false, isCallBack, true, progressVal)
            val curProgressVal = progressVal ?: 30
            notifyOnAccCurrentProgress(curProgressVal, qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)
        }
    }

    /**
     * Success clears the starting flag. A failure that did not come from onAccStartingChanged runs
     * resetAccState, clearing the QyAccOk* keys. With isCallBack true, progress 100 is sent on
     * success and progressVal otherwise. The mutual calls stop after one step, because each inner
     * call passes arguments that skip the outer branch.
     */
    fun onAccResult(curAccSuccess: Boolean, isCallBack: Boolean? = true, isAccStartIngCall: Boolean? = false, progressVal: Int? = 0) {
        accSuccess = curAccSuccess
        if (accSuccess) {
            onAccStartingChanged(false, false, 0)
        }
        if (false == accSuccess && false == isAccStartIngCall) {
            resetAccState(false, 10)
        }
        if (true == isCallBack) {
            val curProcessVal = if (accSuccess) 100 else progressVal!!
            notifyOnAccCurrentProgress(curProcessVal, qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)
        }
    }

    /**
     * Removes every QyAccOk* key and the stored game info, then clears the starting flag. With
     * isHandCall true it also clears success through onAccResult, without a progress callback.
     */
    fun resetAccState(isHandCall: Boolean? = true, progressVal: Int? = 10) {
        // clear the stored info of the last accelerated game
        VpnEventStore.removeKeys(application
                , "curQyAccOkGameInfo"
                , "QyAccOkIpStr"
                , "QyAccOkPort"
                , "QyPingPort"
                , "QyAccOkGameId"
                , "QyAccOkGamePkgName"
                , "QyAccOkZoneFlag"
                , "QyAccOkGameName"
                , "QyAccOkZoneId"
                , "QyAccOkZoneName"
                , "QyAccOkModeName"
        )
        onAccStartingChanged(false)
        if (true == isHandCall) {
            onAccResult(false, false, false, progressVal)
        }
    }

    /**
     * A blank token stops the matching acceleration with StartVpnBeforeClose instead of starting.
     * Otherwise the profile is built from config and transfer data. The pure mode hands it to
     * pureAccProcessor; other modes record the values that code 400 persists and go on to
     * startVpn.
     */
    fun execStartVpnCore2(isFromRetry: Boolean?, qyAccTransferBean: QyAccTransferBean, gameId: Int, gameName: String?, zoneId: Int, zoneName: String?, zoneFlag: String?, addrIP: String?, addrPort: Int, userName: String?, userPw: String?, accMode: QyAccModel, gamePackageName: String?, allowedPackageName: List<String>?, blackList: ArrayList<Route>, whiteList: ArrayList<Route>, networkReachablePort: Int, autoDualChannel: Boolean, dualChannelConfigJson: String?, realAccGameId: Int?) {
        if (qyUserToken.isNullOrBlank()) {
            if (QyAccModel.QyPure == accMode) {
                if (null != pureAccProcessor) {
                    pureAccProcessor?.stopQyPureAccelerateCore(QyAccReportStatistics.StopAccForCause.StartVpnBeforeClose, application?.getString(R.string.msg_start_before_close))
                }
            } else {
                stopGameAccelerate(QyAccReportStatistics.StopAccForCause.StartVpnBeforeClose, application?.getString(R.string.msg_start_before_close))
            }
            return
        }
        QyAccSdkHelper.getInstance().logMessage("====execStartVpnCore(20260129_185228)=====>"
                + "AccMode:" + accMode
                + ",Ip:" + addrIP
                + ",Port:" + addrPort
                + ",User:" + userName
                + ",GameId:" + gameId
                + ",realAccGameId:" + realAccGameId
                + ",GameName:" + gameName
                + ",GamePkgName:" + gamePackageName
                + ",ZoneFlag:" + zoneFlag
                + ",ZoneId:" + zoneId
                + ",ZoneName:" + zoneName
                + ",localVpnFlag:" + qyAccTransferBean.isForceLocalFlag
                + ",isGlobalProxy:" + qyAccTransferBean.isGlobalProxy
                + ",isDisableSetAccPkg:" + qyAccTransferBean.isDisableSetAccPkg
                + ",allowedPackageName:" + allowedPackageName
        )
        val mProfile = DravoTiaProfile().apply {
            //调试模式
            isDebug = qyAccConfig?.isDebug ?: false
            //调试日志路径
            logFolder = qyAccConfig?.logFolder
            //调试日志文件名
            logFileName = qyAccConfig?.logFileName
            //加密日志
            isLogEncrypt = qyAccConfig?.isLogEncrypt ?: false
            //clientType
            clientType = when (QyAccModel.QyPure == accMode) {
                // Pure mode uses clientType3 and sdkChannel3Name. Otherwise a null realAccGameId
                // uses clientType and sdkChannelName, and a non-null one uses clientType2 and
                // sdkChannel2Name. A missing client type becomes -1.
                true -> qyAccConfig?.clientType3
                else -> if (null == realAccGameId) qyAccConfig?.clientType else qyAccConfig?.clientType2
            } ?: -1
            //ProductLineType
            productLineType = when (QyAccModel.QyPure == accMode) {
                true -> qyAccConfig?.sdkChannel3Name
                else -> if (null == realAccGameId) qyAccConfig?.sdkChannelName else qyAccConfig?.sdkChannel2Name
            }
            //双通道
            this.autoDualChannel = !dualChannelConfigJson.isNullOrBlank() && autoDualChannel
            mutiTunnelConfig = dualChannelConfigJson
            //proxy检测端口 `networkReachablePort`
            this.networkReachablePort = networkReachablePort
            tcp_server_ip = qyAccTransferBean.hotSpotFlowRoute?.tcp_server_ip
            server_ip = qyAccTransferBean.hotSpotFlowRoute?.server_ip
            virtual_ip = qyAccTransferBean.hotSpotFlowRoute?.virtual_ip
            relay_server_ip = qyAccTransferBean.hotSpotFlowRoute?.relay_server_ip
            http_server_ip = qyAccTransferBean.hotSpotFlowRoute?.http_server_ip
            allowedAppsVpn = HashSet()
            isGlobalProxy = qyAccTransferBean.isGlobalProxy ?: false
            // Under ApkPure, an empty allowed package list forces global proxy.
            when (sdkAccProcessStrategy) {
                QyAccStrategy.ApkPure -> {
                    if (allowedPackageName.isNullOrEmpty()) {
                        isGlobalProxy = true
                    }
                }
                else -> {}
            }
            // With global proxy, the app's own package is removed unless lwip is enabled (null
            // counts as enabled), then either the allowed list or the placeholder package is
            // added. Without global proxy, the game package (except for ApkPure), the allowed list
            // and three system UI packages are added, plus the app's own package only when lwip is
            // explicitly disabled.
            allowedAppsVpn.apply {
                if (isGlobalProxy) {
                    if (false != qyAccTransferBean.isEnableLwip) //lwip代理的流程
                    {
                        //不能加 Self_pkg_Name,否则，lwip的udp代理会有问题。
                    } else {
                        remove(application?.packageName)
                    }
                    if (qyAccTransferBean.isDisableSetAccPkg) {
                        allowedPackageName?.apply { allowedAppsVpn.addAll(this) }
                    } else {
                        add("com.qy.accelerator.placeholder.pkg")
                    }
                } else {
                    if (!gamePackageName.isNullOrBlank() && QyAccStrategy.ApkPure != sdkAccProcessStrategy) {
                        add(gamePackageName)
                    }
                    allowedPackageName?.apply {
                        allowedAppsVpn.addAll(this)
                    }
                    add("com.android.systemui")
                    add("com.huawei.desktop.systemui")
                    add("com.huawei.profile")
                    if (false != qyAccTransferBean.isEnableLwip) //lwip代理的流程
                    {
                        //不能加 Self_pkg_Name,否则，lwip的udp代理会有问题。
                    } else {
                        add(application?.packageName)
                    }
                }
            }
            tls_sni_list = qyAccTransferBean.tlsSniList
            // A strategy-specific game id and the transfer bean's zone id replace the plain ones
            // when present.
            this@apply.gameId = realAccGameId ?: gameId
            this@apply.zoneId = qyAccTransferBean.realAccZoneId ?: zoneId
            ipNetGateway = ArrayList()
            // The node's own address is then added to blackList as a single-host route and copied
            // into ipNetGateway. With isForceLocalFlag, neither list is copied, and ipVpnGateway
            // holds one fixed route.
            ipVpnGateway = ArrayList()
            //梯子的地址加入走非vpn网关
            blackList.add(Route(addrIP, "255.255.255.255"))
            if (true == qyAccTransferBean.isForceLocalFlag) {
                ipVpnGateway.add(Route("192.168.1.1", "255.255.255.255"))
            } else {
                if (whiteList.isNotEmpty()) {
                    ipVpnGateway.addAll(whiteList)
                }
                if (blackList.isNotEmpty()) {/////走非VPN网关
                    ipNetGateway.addAll(blackList)
                }
            }
            groupId = getAcctOnceGroupId()
            loginToken = qyUserToken
            username = userName
            password = userPw
            nodeIp = addrIP
            port = addrPort
            this@apply.gameName = gameName
            accFlag = accMode.name
            uuid = getDeviceUuid()
            qyGameAreaChannel = qyAccTransferBean.qyGameAreaChannel
            teldaRexGameConfigJson = qyAccTransferBean.teldaRexGameConfigJson
            startDelayDetectionJson = qyAccTransferBean.startDelayDetectionJson
            clientGlobalConfigJson = qyAccTransferBean.clientGlobalConfigJson
            productLineVersion = qyAccConfig?.sdkChannelVersion
            // Comes from the config: sessionUploadSize as clamped by updateSessionUploadSize (0
            // when unset), and enableSpeedCounter as set by switchEnableSpeedCounter.
            sessionUploadSize = qyAccConfig?.sessionUploadSize ?: 0
            enableSpeedCounter = qyAccConfig?.enableSpeedCounter ?: false
            this.selectZoneFlag = qyAccTransferBean.selectZoneFlag
            isPingFullLink = qyAccTransferBean.isPingFullLink ?: false
            reportRequestUrl = qyAccTransferBean.reportRequestUrl
            // Node rate limits default to -1 when absent, and lwip defaults to enabled.
            rateLimitForUp = qyAccTransferBean.selectNode.total_up_rate_limit ?: -1
            rateLimitForDown = qyAccTransferBean.selectNode.total_down_rate_limit ?: -1
            enableLwip = qyAccTransferBean.isEnableLwip ?: true
        }
        // hide the credentials while the profile is logged
        val profilePassword = mProfile.password
        val profileToken = mProfile.loginToken
        mProfile.password = null
        mProfile.loginToken = null
        QyAccSdkHelper.getInstance().logMessage("====execStartVpnCore(20260129_185228=====>mProfile:" + JsonUtils.toJson(mProfile))
        // The credentials are restored right after the log line, so the profile passed on still
        // carries them.
        mProfile.password = profilePassword
        mProfile.loginToken = profileToken
        if (QyAccModel.QyPure == accMode) {
            pureAccProcessor?.setPureVpnAccData("QY_SDK_SET", addrIP, addrPort, networkReachablePort, gameName, gamePackageName, gameId, zoneName, zoneId, zoneFlag)
            pureAccProcessor?.checkStartVpnPureService(mProfile)
        } else {
            // These fields are what the 400 branch of notifyAccEvent writes into the QyAccOk*
            // keys. Clearing checkVpnListener makes startVpn treat this call as a real start.
            accOkIpStr = addrIP
            accOkPort = addrPort
            accOkGameId = gameId
            this.gameName = gameName
            this.gamePackageName = gamePackageName
            this.zoneFlag = zoneFlag
            this.zoneId = zoneId
            this.zoneName = zoneName
            this.networkReachablePort = networkReachablePort
            checkVpnListener = null
            startVpn(mProfile, isFromRetry)
        }
    }

    /**
     * 打开VPN
     */
    fun startVpn(profile: DravoTiaProfile?, isFromRetry: Boolean?) {
        // VpnService.prepare returns an Intent while the user has not yet given consent, and null
        // once consent exists. Without consent the auth activity is started; for a real start it
        // carries the profile and the service class name.
        val app = application
        if (app == null) {
            checkVpnListener?.run {
                onCheckAccVpnPermissionEnd(
                    false, extraMsg = "${app?.getString(R.string.msg_vpn_auth_check_fail)}, context is null"
                )
            }
            return
        }
        if (VpnService.prepare(app) != null) {
            DravoTiaAuthActivity.isAuthRefused = false
            DravoTiaAuthActivity.isAuthDone = false
            val intent = Intent(app, DravoTiaAuthActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (checkVpnListener == null && null != profile) {
                QyAccSdkHelper.getInstance().logMessage(
                    "startVpnAuthActivity context：${app}, vpnServiceFlag: ${profile.accFlag}"
                )
                intent.putExtra("profile", profile)
                intent.putExtra("vpnServiceName", TeldaRexService::class.java.name)
            }
            app.startActivity(intent)
            //1500ms后检查VPN授权是否已完成
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    // After 1500 ms, if the activity has not set isAuthDone, the attempt is marked
                    // refused. A real start reports code 290 through notifyOnVpnEventCallBack, and
                    // a permission check gets a failed result. Both run on the main thread, and
                    // the task cancels itself afterwards.
                    if (!DravoTiaAuthActivity.isAuthDone) {
                        DravoTiaAuthActivity.isAuthRefused = true
                        // With no checkVpnListener and a profile, this is a real start request, so
                        // the refusal goes out as event 290; otherwise it was only a permission
                        // check. Either way the refusal is told on the main thread, as the SDK's
                        // other events are.
                        if (null == checkVpnListener && null != profile) Handler(app.mainLooper).post {
                            notifyOnVpnEventCallBack(
                                "com.qy.acc.event.broadcast", 290,
                                app.getString(R.string.msg_vpn_auth_refused)
                            )
                        } else Handler(app.mainLooper).post {
                            checkVpnListener?.run {
                                onCheckAccVpnPermissionEnd(
                                    false, true, application?.getString(R.string.msg_vpn_auth_check_fail)
                                )
                            }
                        }
                    }
                    try {
                        this.cancel()
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }, 1500)
        } else {
            // With consent, a real start sends progress 50 unless retrying and starts
            // TeldaRexService with the profile, as a foreground service from API 26 (Android O)
            // up. A permission check is answered as passed.
            if (null == checkVpnListener && null != profile) {
                if (java.lang.Boolean.TRUE != isFromRetry) {
                    notifyOnAccCurrentProgress(50, qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag)
                }
                QyAccSdkHelper.getInstance().logMessage(
                    "startVpnService context：${app}, vpnServiceFlag: ${profile.accFlag}"
                )
                val service = Intent(app, TeldaRexService::class.java)
                service.putExtra("profile", profile)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    app.startForegroundService(service)
                } else {
                    app.startService(service)
                }
            } else {
                checkVpnListener?.run {
                    onCheckAccVpnPermissionEnd(true, extraMsg = application?.getString(R.string.msg_vpn_auth_check_pass))
                }
            }
        }
        // A real start always binds with flag 0, even while consent is still pending.
        if (null == checkVpnListener && null != profile) {
            bindVpnService(app, 0)
        }
    }

    /**
     * 关闭VPN
     **/
    fun closeVpnService(isWaitIdleStop: Boolean) {
        // Clears VpnEventStore's prefsName store, unbinds, and asks the core to stop with the
        // cause name plus the message in parentheses, for example "UserNormalStop(stopped)".
        // accService is kept only when isWaitIdleStop is true. The ping and timing tasks stop
        // whenever application is set.
        QyAccSdkHelper.getInstance().logMessage("=======>closeVpnService mQyService：${accService}")
        application?.let {
            VpnEventStore.clear(it, VpnEventStore.prefsName)
            if (null != accService) {
                try {
                    try {
                        unBindVpnService(it)
                        accService?.run {
                            try {
                                val causeMsg = stopAccForCause.causeMsg
                                stopVpn(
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
            stopAccNodePingTask()
            stopAccTimingTask()
        }
    }

    /**
     * Binds with flag 0 when a non-pure VPN process is found, otherwise with -1, which only logs
     * and may report code 295.
     */
    fun checkBindVpnService() {
        application?.let {
            val accModeMap = getAccModeMap(arrayOf(QyAccModel.QyPure))
            QyAccSdkHelper.getInstance().logMessage("checkBindVpnService directlyKillPidMap:${accModeMap}")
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
        // Flag 0 binds and sets isAccAllowed to false; progress 0 sets it back to true. Any other
        // flag only logs, and reports 295 when a bind was attempted since the last progress 0.
        QyAccSdkHelper.getInstance().logMessage("bindVpnService context：$context, vpnServiceFlag: $vpnServiceFlag")
        if (context == null) {
            return
        }
        if (vpnServiceFlag == 0) {
            isAccAllowed = false
            val accIntent = Intent(context, TeldaRexService::class.java)
            accIntent.action = "com.renvatec.libsdk.teldarex.START_SERVICE"
            isBindVpnService = context.bindService(accIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        } else {
            QyAccSdkHelper.getInstance().logMessage("bindVpnService failure：the vpnServiceFlag does not match")
            if(!isAccAllowed){//已尝试过绑定服务时，通知VPN服务崩溃
                notifyAccEvent(
                    295,
                    application?.getString(R.string.msg_vpn_service_crash),
                    qyStrategyBean?.curFocusAccGamePkgName,
                    qyStrategyBean?.curFocusAccGameZoneFlag
                )
            }
        }
    }

    /**
     * 解绑VPN Service
     */
    fun unBindVpnService(context: Context?) {
        // Guarded by isBindVpnService, so a second call does not unbind again; errors are printed.
        try {
            QyAccSdkHelper.getInstance().logMessage("unBindVpnService isBindVpnService：$isBindVpnService")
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
        // Splits the seconds into days, hours, minutes and seconds, folds days into hours, and
        // pads each part to two digits. Example: 90061 is 1 day, 1 h, 1 min, 1 s, giving
        // "25:01:01". Zero or less gives "00:00:00".
        val formattedTimeString = if (curSecond > 0) {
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
        // Sets status first. AccSuccess stores the success time; AccFailure stores the failure
        // time and, 1500 ms later, has the strategy report the game event. Then every accelerate
        // listener receives the status.
        status.also { this.status = it }
        QyAccSdkHelper.getInstance().run {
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

    fun notifyOnAccCurrentProgress(
        progress: Int,
        gamePkgName: String?,
        gameZoneFlag: String?
    ) {
        // While a switch is pending, progress 0 is dropped, so the old connection's reset is not
        // reported as AccNormal.
        if (curGameInfo != null && progress == 0) {
            QyAccSdkHelper.getInstance()
                .logMessage("==notifyOnAccCurrentProgress==The current switch is accelerating. Ignore!")
            return
        }
        QyAccSdkHelper.getInstance()
            .logMessage("==notifyOnAccCurrentProgress==progress:$progress====curGamePkgName:$gamePkgName====curGameZoneFlag:$gameZoneFlag====onQyAccelerateListenerList:${accelerateListeners?.size}")
        accelerateListeners?.forEach { listener ->
            listener?.onAccCurrentProgress(progress, gamePkgName, gameZoneFlag)
        }
        // Progress 0 reopens isAccAllowed and reports AccNormal with lastEventCode, using the
        // flag's name as the message. Progress 100 waits accOkEventDelayCallTime and reports
        // AccSuccess with code 400 only if still accelerated and status is AccStarting. Any other
        // value reports AccStarting with code 104.
        when (progress) {
            0 -> {
                isAccAllowed = true
                notifyOnAccCurrentStatus(
                    status = QyStatus.AccNormal,
                    curGamePkgName = gamePkgName,
                    curGameZoneFlag = gameZoneFlag,
                    code = lastEventCode,
                    msg = normalStatusFlag.name
                )
            }

            100 -> {
                // Report success only after the configured delay, if the connection is still up
                QyAccSdkHelper.getInstance().delayExecute(accConfig?.accOkEventDelayCallTime) {
                    val isCurAccSuccess = isCurAccSuccess("progress100")
                    if (isCurAccSuccess && status == QyStatus.AccStarting) {
                        notifyOnAccCurrentStatus(
                            status = QyStatus.AccSuccess,
                            curGamePkgName = gamePkgName,
                            curGameZoneFlag = gameZoneFlag,
                            code = 400,
                            msg = application?.getString(R.string.msg_acc_success),
                            extraParam = accNode
                        )
                    } else {
                        QyAccSdkHelper.getInstance()
                            .logMessage("==notifyOnAccEventCallBack==skip change to AccSuccess status, isCurAccSuccess:${this@QyAccelerator.isCurAccSuccess()}==>lastQyAccStatus:$status==>OnSysVpnCloseFlag:${
                                VpnEventStore.getBoolean(
                                    application,
                                    VpnEventStore.KEY_SYS_VPN_CLOSE
                                )
                            }==>OnSysPureCloseFlag:${
                                VpnEventStore.getBoolean(
                                    application,
                                    VpnEventStore.KEY_SYS_PURE_CLOSE
                                )
                            }")
                    }
                }
            }

            else -> {
                notifyOnAccCurrentStatus(
                    status = QyStatus.AccStarting,
                    curGamePkgName = gamePkgName,
                    curGameZoneFlag = gameZoneFlag,
                    code = 104,
                    msg = application?.getString(R.string.msg_boot_acc_waiting),
                    extraParam = accNode
                )
            }
        }
    }

    /**
     * Codes 290, 295 and 302 are not auto-finalizing: their handling closes the service at once
     * and sends the final 500 itself. Other codes on those paths close the service with
     * isWaitIdleStop true and send no 500 here.
     */
    fun notifyAccEvent(eventCode: Int, eventMsg: String?, curGamePkgName: String?, curGameZoneFlag: String?, extra: Any? = null) {
        val isAutoCallFinal = !(290 == eventCode || 295 == eventCode || 302 == eventCode)
        QyAccSdkHelper.getInstance().logMessage("==notifyOnAccEventCallBack==eventCode:${eventCode}====eventMsg:${eventMsg}====curGamePkgName:${curGamePkgName}===" +
                "=curGameZoneFlag:${curGameZoneFlag}====isAutoCallFinal:${isAutoCallFinal}====retryQyAccTransferBean:${transferBean != null}==" +
                "==onQyAccelerateListenerList:${accelerateListeners?.size}")
        // With a pending transferBean, a failure code 300–304, or 340 while the last mode was
        // DravoTia and the status is connect timeout, is treated as retryable: the running service is
        // closed and the failure reported instead of dispatched to listeners.
        if (transferBean != null && (300 <= eventCode && eventCode < 305 || (QyAccModel.DravoTia == getLastAccMode()) && eventCode == 340 && connectionStatus.let { it == QyConnectionStatus.LEVEL_VPN_CONNECTED_TIMEOUT })) {//加速失败自动切换节点重连
            // Example: code 301 with a pending transferBean closes the service, waiting for idle,
            // and reports the failure; listeners are not told, and the next 500 replays
            // startGameAcc with isFromRetry true. For 302 the service is closed at once and 500 is
            // sent immediately, which triggers the replay.
            QyAccSdkHelper.getInstance().logMessage("======底层加速失败需要重试====>停止前面的${getLastAccMode()}加速服务(${getLastAccIpStr()})")
            closeVpnService(isAutoCallFinal)
            processStrategy?.getAccTime()?.reportFailure(application, eventCode, eventMsg, false, true, processStrategy?.queryFlag(-2))
            if (!isAutoCallFinal) {
                application?.let { QyAccSdkHelper.getInstance().flushLogsToStorage() }
                notifyAccEvent(500, application?.getString(R.string.msg_api_fail_exit), curGamePkgName, curGameZoneFlag, extra)
            }
            return
        } else if (transferBean != null && 500 == eventCode) {
            QyAccSdkHelper.getInstance().logMessage("======底层加速失败需要重试====>尝试新的${transferBean?.accMode}加速服务(${transferBean?.selectNode?.public_ip})")
            startGameAcc(transferBean!!, true)
            transferBean = null
            return
        }
        // codes in codeList count as special scene events even when the listener gives no message
        val specialEventMsg: String? = this.assistantListener?.checkSpecialSceneEventCode(eventCode).let { specialEventMsg ->
            if (specialEventMsg.isNullOrEmpty() && this.codeList.contains(eventCode)) " " else specialEventMsg
        }
        // A non-empty result sends the event to handleAccEvent; the single space added for
        // codeList codes makes it use the original eventMsg.
        if (!specialEventMsg.isNullOrEmpty()) {
            handleAccEvent(isAutoCallFinal, eventCode, if (specialEventMsg.isNotBlank()) specialEventMsg else eventMsg, curGamePkgName, curGameZoneFlag)
        } else {
            when (eventCode) {
                // Validation failures report AccFailure and then AccErrStopping, and send the
                // final 500 after accFinalEventDelayCallTime.
                100, 101, 102, 103 -> {
                    this.lastEventCode = eventCode
                    this.normalStatusFlag = QyToNormalStatusFlag.FlagForErrStopped
                    notifyOnAccCurrentStatus(QyStatus.AccFailure, curGamePkgName, curGameZoneFlag, eventCode, eventMsg)
                    notifyOnAccCurrentStatus(QyStatus.AccErrStopping, curGamePkgName, curGameZoneFlag, eventCode, eventMsg)
                    QyAccSdkHelper.getInstance().delayExecute(accConfig?.accFinalEventDelayCallTime) {
                        notifyAccEvent(500, application?.getString(R.string.msg_api_fail_exit), curGamePkgName, curGameZoneFlag, extra)
                    }
                }
                // Progress-type codes need no handling here; listeners still receive them below.
                104, 150, 151, 152, 160 -> {
                }
                // Successful connect: status flags are reset to false and the accelerated game, its
                // node, ping port, zone and mode are persisted (the QyAccOk* keys the getters read) so they
                // survive a restart.
                400 -> {
                    val qyAccStrategy = processStrategy
                    if (qyAccStrategy is QyUnifiedProcessStrategy) {
                        qyAccStrategy.setAccCommonlyParam(null, QyAccReportStatistics.ParamKey.VpnConnectOk)
                    }
                    lastEventCode = eventCode
                    this.normalStatusFlag = QyToNormalStatusFlag.FlagForOkStopped
                    // Resetting both maps lets each once-only extra event log again in the new
                    // session.
                    connectionStatusMap.entries.forEach {
                        it.setValue(false)
                    }
                    extraFlagMap.entries.forEach {
                        it.setValue(false)
                    }
                    VpnEventStore.putString(application, "curQyAccOkGameInfo", QyAccSdkHelper.getInstance().serializeObject(this.accGameInfo))
                    VpnEventStore.putString(application, "QyAccOkIpStr", accOkIpStr)
                    VpnEventStore.putInt(application, "QyAccOkPort", accOkPort ?: -1)
                    VpnEventStore.putInt(application, "QyPingPort", networkReachablePort ?: -1)
                    VpnEventStore.putInt(application, "QyAccOkGameId", accOkGameId ?: -1)
                    VpnEventStore.putString(application, "QyAccOkGamePkgName", gamePackageName)
                    VpnEventStore.putString(application, "QyAccOkZoneFlag", zoneFlag)
                    VpnEventStore.putString(application, "QyAccOkGameName", gameName)
                    VpnEventStore.putInt(application, "QyAccOkZoneId", zoneId ?: -1)
                    VpnEventStore.putString(application, "QyAccOkZoneName", zoneName)
                    VpnEventStore.putString(application, "QyAccOkModeName", VpnEventStore.getString(application, "QyAccLastAccMode"))
                    QyAccSpeedTest.getInstance().registerMobileNetwork()
                    onAccResult(true)
                    QyAccSdkHelper.getInstance().logMessage("==启动加速总耗时==>${(System.currentTimeMillis() - startTime) / 1000f}s")
                    if (sdkAccProcessStrategy == QyAccStrategy.ApkPure) {
                        QyAccSdkHelper.getInstance().delayExecute(500L) {
                            execBusinessOperation("tagForDelayDetectParamAssembleSet", null, null)
                        }
                    } else {
                        if (this.processStrategy is QyUnifiedProcessStrategy && processStrategy != null) {
                            (processStrategy as QyAccProcessStrategy).execBusinessOperation(QyUnifiedProcessStrategy.IntegratedParamTag.DelayDetectParamAssembleSet.name)
                        }
                    }
                }
                // A user or app stop reports AccOkStopping and closes the service, waiting for
                // idle; 380 (switch) closes it the same way without a status change.
                370 -> {
                    notifyOnAccCurrentStatus(QyStatus.AccOkStopping, curGamePkgName, curGameZoneFlag, eventCode, eventMsg)
                    closeVpnService(true)
                }
                380 -> {
                    closeVpnService(true)
                }
                // On final exit, network watching stops, cache files are deleted, and
                // onAccResult(false) clears success and the QyAccOk* keys before logs are flushed.
                500 -> {
                    QyAccSpeedTest.getInstance().unregisterMobileNetwork()
                    deleteAccCacheFiles()
                    onAccResult(false)
                    QyAccSdkHelper.getInstance().flushLogsToStorage()
                }
                else -> handleAccEvent(isAutoCallFinal, eventCode, eventMsg, curGamePkgName, curGameZoneFlag)
            }
        }

        // Every event that did not return early above reaches all listeners here, after its
        // handling.
        accelerateListeners?.forEach {
            it?.onAccEventCallBack(eventCode, eventMsg, extra, curGamePkgName, curGameZoneFlag)
        }

        // Special events report at once. Codes 200 to 299 and 400 report after a delay (1 s for
        // 400). Codes 300 to 304 report the failure plus user login. Codes 310, 340, 350, 370 and
        // 380 report both after 1 s with the flag set. Code 500 reports the stop when the last
        // connect succeeded and resumes a pending switch after 3 s. Anything else is only logged.
        if (specialEventMsg.isNullOrEmpty().not()) {
            processStrategy?.getAccTime()?.reportFailure(application, eventCode, if (specialEventMsg.isNullOrBlank()) eventMsg else specialEventMsg, false, false, processStrategy?.queryFlag(-2))
        } else if ((200 <= eventCode && eventCode < 300) || eventCode == 400) {
            QyAccSdkHelper.getInstance().delayExecute(if (eventCode == 400) 1000L else null) {
                processStrategy?.getAccTime()?.reportFailure(application, eventCode, eventMsg, false, false, processStrategy?.queryFlag(-2))
            }
        } else if (300 <= eventCode && eventCode < 305) {
            processStrategy?.getAccTime()?.reportFailure(application, eventCode, eventMsg, false, false, processStrategy?.queryFlag(-2))
            processStrategy?.getAccTime()?.reportUserLogin(application, qyAccConfig?.isSubmitVpnLog == true, this.accConfig?.clientType ?: 0, qyUserToken, qyStrategyBean?.qyUserInfoBean?.uid, processStrategy?.queryFlag(-1))
        } else if (310 != eventCode && 350 != eventCode && 370 != eventCode && 380 != eventCode && 340 != eventCode) {
            if (500 == eventCode) {
                QyAccSdkHelper.getInstance().logMessage("====>QyCode_AccFinalExited==>qyAccStatistics:${processStrategy?.getAccTime() != null}===toNormalFlag:${this.normalStatusFlag}")
                if (normalStatusFlag == QyToNormalStatusFlag.FlagForOkStopped) {
                    QyAccSdkHelper.getInstance().delayExecute(1000L) {
                        processStrategy?.getAccTime()?.reportStopAcc(application, stopAccForCause, processStrategy?.queryFlag(null), mapOf(Pair(QyAccReportStatistics.ParamKey.WaitSwitchAccGame, null != this.curGameInfo)))
                    }
                }
                QyAccSdkHelper.getInstance().logMessage("==QyCode_AccFinalExited====>check waiting switch acc==>${null != this.curGameInfo}")
                if (curGameInfo != null) {
                    QyAccSdkHelper.getInstance().delayExecute(3000L) {
                        QyAccSdkHelper.getInstance().logMessage("==notifyOnVpnEventCallBack====>continue switch acc game==>${null != this.curGameInfo}")
                        curGameInfo?.let { beginAccelerate(it, 25) }
                    }
                }
            } else {
                QyAccSdkHelper.getInstance().logMessage("注意注意：事件Code：${eventCode} 未匹配上，未做加速尝试或质量的上报！")
            }
        } else {
            QyAccSdkHelper.getInstance().delayExecute(1000L) {
                processStrategy?.getAccTime()?.reportFailure(application, eventCode, eventMsg, true, false, processStrategy?.queryFlag(-2))
                processStrategy?.getAccTime()?.reportUserLogin(application, qyAccConfig?.isSubmitVpnLog == true, this.accConfig?.clientType ?: 0, qyUserToken, qyStrategyBean?.qyUserInfoBean?.uid, processStrategy?.queryFlag(-1))
            }
        }
    }

    /**
     * Codes 310 to 350 keep the current normalStatusFlag; all others mark an error stop. Listeners
     * get AccFailure and then AccErrStopping. Codes 290 to 350 close the service and send 500 at
     * once only when not auto-finalizing; other codes send 500 after accFinalEventDelayCallTime.
     * Example: 254 gives a delayed 500, while 295 closes the service and then sends 500.
     */
    fun handleAccEvent(isAutoCallFinal: Boolean, eventCode: Int, eventMsg: String?, statusTag: String?, statusExtra: String?) {
        lastEventCode = eventCode
        if (eventCode !in 310..350) {
            //310~350以外的事件设置错误停止标记
            normalStatusFlag = QyToNormalStatusFlag.FlagForErrStopped
        }
        //处理UI状态,通知给外部
        notifyOnAccCurrentStatus(
            status = QyStatus.AccFailure,
            curGamePkgName = statusTag,
            curGameZoneFlag = statusExtra,
            code = eventCode,
            msg = eventMsg
        )
        //通知事件给外部
        notifyOnAccCurrentStatus(
            status = QyStatus.AccErrStopping,
            curGamePkgName = statusTag,
            curGameZoneFlag = statusExtra,
            code = eventCode,
            msg = eventMsg
        )
        if (eventCode in 290..350) {
            //设置加速连接失败时的公用参数
            (processStrategy as? QyUnifiedProcessStrategy)?.setAccCommonlyParam(
                null,
                QyAccReportStatistics.ParamKey.VpnConnectFail
            )
            //加速失败后的处理
            closeVpnService(isAutoCallFinal)
            if (!isAutoCallFinal) {
                //提示用户加速已结束
                application?.let { QyAccSdkHelper.getInstance().flushLogsToStorage() }
                //通知外部最终停止事件
                notifyAccEvent(500, application?.getString(R.string.msg_api_fail_exit), statusTag, statusExtra)
            }
        } else {
            //其他事件延迟回调最终停止事件给外部
            QyAccSdkHelper.getInstance()
                .delayExecute(accConfig?.accFinalEventDelayCallTime) {
                notifyAccEvent(
                    500,
                    application?.getString(R.string.msg_api_fail_exit),
                    statusTag,
                    statusExtra
                )
            }
        }
    }

    /**
     * Statuses passed to the callback of uploadAccLogFileToServer; curMsg holds each status's
     * default text.
     */
    enum class QyLogUploadStatus(var curMsg: String) {
        UploadContextNull("上下文异常,无法上传"),
        UploadSwitchOff("日志上传开关未打开,无需上传"),
        UploadOnGoing("正在上传日志中,请等待完成再上传"),
        UploadLogDataEmpty("暂无日志,无需上传"),
        UploadExcLoading("上传日志中..."),
        UploadLogNotExist("单次日志不存在,无法上传"),
        UploadLogSuccess("上传单次日志成功"),
        UploadLogFailure("上传单次日志失败"),
        UploadLogException("上传单次日志异常"),
        UploadAllCompleted("上传全部日志完成")
    }

    /**
     * Kinds of extra event passed to onAccExtraInfoEvent; the five held in extraFlagMap are logged
     * once per session.
     */
    enum class QyExtra(var flag: String? = null) {
        Http401,
        Http403,
        AccNode,
        DualChannel,
        AdditionalNodeUpload,
        SessionInfoUpload,
        NsUpload,
        ChangeToAutoMode,
        AccDetailInfo,
        NetOperator,
        UsedExclusiveNode,
        UserInfoBean,
        AccMode,
        BusinessMode,
        AccBusyLine,
        GameStartEvent,
        AccSpeedInfo,
        HotSpotListenInfo,
        GameFeatureInfo,
        TrackPointInfo,
        AccMultiLinkHopAreaInfos,
        HotSpotP2pDelayInfo,
        AionDpsInfo
    }

    /**
     * sdkAccProcessStrategy matches on value. isUseExternal true keeps the cached user info when
     * stopGameAccelerate runs.
     */
    enum class QyAccStrategy(val value: String, val isUseExternal: Boolean) {
        Mobile("QyAccMobileStrategy", false),
        OnlineTreasure("QyAccOnlineTreasureStrategy", false),
        Dolphin("QyAccDolphinStrategy", false),
        SixFast("QyAccSixFastStrategy", false),
        SixFastTv("QyAccSixFastTvStrategy", false),
        LagoConsole("QyAccLagoConsoleStrategy", false),
        LagoMobile("QyAccLagoMobileStrategy", false),
        GiApp("QyAccGiAppStrategy", false),
        IpDodo("QyAccIpDodoStrategy", false),
        ApkPure("QyAccApkPureStrategy", true),
        HangYan("QyAccHangYanStrategy", true),
        HaloRing("QyAccHaloRingStrategy", true),
        NoneStrategy("QyAccNoneStrategy", false),
        SdkSetVpn("QyAccSdkSetVpnStrategy", true),
        ChiJiBao("QyAccChiJiBaoStrategy", false),
        LocalJian("QyAccLocalJianStrategy", false),
        GuBiGui("QyAccGuBiGuiStrategy", false),
        LagoConsoleV5("UnifiedAccStrategy", false),
        AllSceneTv("AccelerateManager", false),
        QtaVpn("UnifiedProcessStrategyImpl", false),
        V5Strategy("GameAccelerateStrategy", false),
        GStrategy("UnifiedAccStrategy2", false),
    }

    /**
     * Each notification state carries an icon resource; curMsg starts as null.
     */
    enum class QyAccNotifyStatus(var sysIconResId: Int, var curMsg: String? = null) {
        AccStartBoot(R.drawable.ic_stat_vpn_empty_halo),//启动加速时使用
        AccAuthIng(R.drawable.ic_stat_vpn_empty_halo),//授权加速
        AccConfigIng(R.drawable.ic_stat_vpn_empty_halo),//配置加速
        AccConnected(R.drawable.ic_stat_vpn),//加速连接后使用
        AccNotConnected(R.drawable.ic_stat_vpn_offline),//加速断开后使用
        AccConnectTimeOut(R.drawable.ic_stat_vpn_offline),//加速超时后使用
        AccAuthError(R.drawable.ic_stat_vpn_outline),//加速授权失败后使用
        AccForceOffline(R.drawable.ic_stat_vpn_offline),//账号在其他设备已连接时使用
        AccDisConnected(R.drawable.ic_stat_vpn_offline),//断开连接启动时使用
        AccExitIng(R.drawable.ic_stat_vpn_offline),//退出加速时使用
        AccSpeedEvent(R.drawable.ic_stat_vpn)//加速速度回调
    }

    /**
     * 加速事件总入口: VPN服务的状态广播(com.qy.vpn.event.broadcast)、加速错误广播(com.qy.acc.event.broadcast)、
     * 策略的进度(QyAccProgressStrategyCallBackTag)与错误事件(QyAccProcessStrategyCallBackTag)
     */
    fun notifyOnVpnEventCallBack(
        tag: String, code: Int, msg: String?, accPkgName: String? = null, curFocusAccGameZoneFlag: String? = null,
        vpnEnumCode: Long? = null, vpnEnumExtra: String? = null, isPureAccelerate: Boolean? = null, errData: String? = null,
        selectNode: QyAcctNodeBean.Node? = null, curAccResponseBody: String? = null
    ) {
        // A blank package name or zone flag falls back to the focused game. Pure events go to
        // pureAccProcessor and stop here.
        val gamePkgName = if (accPkgName.isNullOrBlank()) qyStrategyBean?.curFocusAccGamePkgName else accPkgName
        val gameZoneFlag = if (curFocusAccGameZoneFlag.isNullOrBlank()) qyStrategyBean?.curFocusAccGameZoneFlag else curFocusAccGameZoneFlag
        if (isPureAccelerate == true) {
            pureAccProcessor?.notifyOnVpnPureEventCallBack(tag, code, msg, gamePkgName, gameZoneFlag, vpnEnumCode, vpnEnumExtra)
            return
        }
        QyAccSdkHelper.getInstance().logMessage("==notifyOnVpnEventCallBack==tag:$tag==code:$code==msg:$msg==pkg:$gamePkgName==zone:$gameZoneFlag==vpnEnumCode:$vpnEnumCode==extra:$vpnEnumExtra==errData:$errData")
        // VPN status broadcasts map to progress or event codes. The strategy progress tag passes
        // code as the progress value. The acc broadcast answers checkVpnListener when one is set
        // (pass = 1000, refused = 290). Anything else becomes an event whose extra is the first
        // non-null of errData, response body, node and vpnEnumExtra.
        when (tag) {
            "com.qy.vpn.event.broadcast" -> {
                // A code that is not a known QyConnectionStatus is ignored. LEVEL_VPN_CONNECTED
                // also sends 400 after accOkEventDelayCallTime, and LEVEL_VPN_FINAL_IDLE sends 500
                // after accFinalEventDelayCallTime.
                val curStatus = QyConnectionStatus.valueOf(code) ?: return
                connectionStatus = curStatus
                when (curStatus) {
                    QyConnectionStatus.LEVEL_VPN_START -> notifyOnAccCurrentProgress(60, gamePkgName, gameZoneFlag)
                    QyConnectionStatus.LEVEL_VPN_AUTH -> notifyOnAccCurrentProgress(70, gamePkgName, gameZoneFlag)
                    QyConnectionStatus.LEVEL_VPN_TUN -> notifyOnAccCurrentProgress(80, gamePkgName, gameZoneFlag)
                    QyConnectionStatus.LEVEL_VPN_CONNECTED -> {
                        notifyOnAccCurrentProgress(100, gamePkgName, gameZoneFlag)
                        QyAccSdkHelper.getInstance().delayExecute(accConfig?.accOkEventDelayCallTime) {
                            notifyAccEvent(QyCode_AccFinalSuccess, msg, gamePkgName, gameZoneFlag, vpnEnumExtra)
                        }
                    }
                    QyConnectionStatus.LEVEL_VPN_NOT_CONNECTED -> notifyAccEvent(QyCode_VpnNotConnNode, msg, gamePkgName, gameZoneFlag, vpnEnumExtra)
                    QyConnectionStatus.LEVEL_VPN_AUTH_FAILED -> notifyAccEvent(QyCode_VpnAuthError, msg, gamePkgName, gameZoneFlag, vpnEnumExtra)
                    QyConnectionStatus.LEVEL_VPN_CONFIG_VPN_FAILED, QyConnectionStatus.LEVEL_VPN_CONFIG_FAIL -> notifyAccEvent(QyCode_VpnInitConfigFail, msg, gamePkgName, gameZoneFlag, vpnEnumExtra)
                    QyConnectionStatus.LEVEL_VPN_CONFIG_VPN_TIMEOUT -> notifyAccEvent(QyCode_VpnLinkConfigFail, msg, gamePkgName, gameZoneFlag, vpnEnumExtra)
                    QyConnectionStatus.LEVEL_VPN_CONNECTING_TIMEOUT -> notifyAccEvent(QyCode_VpnConnectTimeout, msg, gamePkgName, gameZoneFlag, vpnEnumExtra)
                    QyConnectionStatus.LEVEL_VPN_SYS_REVOKE -> notifyAccEvent(QyCode_VpnSysRevoke, msg, gamePkgName, gameZoneFlag, vpnEnumExtra)
                    QyConnectionStatus.LEVEL_VPN_FORCE_OFFLINE -> notifyAccEvent(QyCode_VpnForceOffline, msg, gamePkgName, gameZoneFlag, vpnEnumExtra)
                    QyConnectionStatus.LEVEL_VPN_CONNECTED_TIMEOUT, QyConnectionStatus.LEVEL_VPN_DISCONNECTED -> notifyAccEvent(QyCode_VpnAutoStopped, msg, gamePkgName, gameZoneFlag, vpnEnumExtra)
                    QyConnectionStatus.LEVEL_VPN_FINAL_IDLE -> QyAccSdkHelper.getInstance().delayExecute(accConfig?.accFinalEventDelayCallTime) {
                        notifyAccEvent(QyCode_AccFinalExited, msg, gamePkgName, gameZoneFlag, vpnEnumExtra)
                    }
                    QyConnectionStatus.LEVEL_VPN_ADDITIONAL_NODE_UPLOAD -> notifyOnAccExtraInfoEvent(tag, QyExtra.AdditionalNodeUpload, vpnEnumExtra, gamePkgName, gameZoneFlag)
                    QyConnectionStatus.LEVEL_VPN_SESSION_INFO_UPLOAD -> notifyOnAccExtraInfoEvent(tag, QyExtra.SessionInfoUpload, vpnEnumExtra, gamePkgName, gameZoneFlag)
                    QyConnectionStatus.LEVEL_VPN_SESSION_SPEED_UPLOAD -> notifyOnAccExtraInfoEvent(tag, QyExtra.AccSpeedInfo, vpnEnumExtra, gamePkgName, gameZoneFlag)
                    QyConnectionStatus.LEVEL_VPN_HOTSPOT_P2P_DELAY_INFO -> notifyOnAccExtraInfoEvent(tag, QyExtra.HotSpotP2pDelayInfo, vpnEnumExtra, gamePkgName, gameZoneFlag)
                    QyConnectionStatus.LEVEL_VPN_AION_DPS_INFO -> notifyOnAccExtraInfoEvent(tag, QyExtra.AionDpsInfo, vpnEnumExtra, gamePkgName, gameZoneFlag)
                    else -> QyAccSdkHelper.getInstance().logMessage("==notifyOnVpnEventCallBack==vpn status:$curStatus==>$vpnEnumExtra")
                }
            }
            "QyAccProgressStrategyCallBackTag" -> notifyOnAccCurrentProgress(code, gamePkgName, gameZoneFlag)
            // the consent page's answer to a permission check (1000 pass, 1100 failed, 290 refused) goes to its listener
            "com.qy.acc.event.broadcast" -> checkVpnListener?.run { onCheckAccVpnPermissionEnd(code == QyCode_VpnAuthCheckPass, code == QyCode_VpnAuthRefused, msg) }
                ?: notifyAccEvent(code, msg, gamePkgName, gameZoneFlag, errData ?: curAccResponseBody ?: selectNode ?: vpnEnumExtra)
            else -> notifyAccEvent(code, msg, gamePkgName, gameZoneFlag, errData ?: curAccResponseBody ?: selectNode ?: vpnEnumExtra)
        }
    }

    /** VPN服务经 binder 回调的事件, 转到主线程交给 notifyOnVpnEventCallBack */
    inner class AccServiceCallback : ProxyCallback.EventCallback() {
        /**
         * Binder callbacks arrive off the main thread, so each event is posted to the main looper;
         * it is dropped when application is null.
         */
        override fun onVpnEvent(accFlag: String?, isPureAccelerate: Boolean, vpnEnumIndexKey: Int, vpnEnumNameKey: String?, vpnEnumCodeKey: Long, vpnEnumExtraKey: String?) {
            application?.mainLooper?.let { Handler(it).post {
                notifyOnVpnEventCallBack("com.qy.vpn.event.broadcast", vpnEnumIndexKey, vpnEnumNameKey, vpnEnumCode = vpnEnumCodeKey, vpnEnumExtra = vpnEnumExtraKey, isPureAccelerate = isPureAccelerate)
            } }
        }

        /**
         * Service log lines go straight to the SDK log.
         */
        override fun onPureLogEvent(accFlag: String?, vpnLogNameKey: String?) {
            QyAccSdkHelper.getInstance().logMessage(vpnLogNameKey)
        }

        /**
         * Errors use the acc-broadcast tag, so during a permission check they answer
         * checkVpnListener instead of becoming events.
         */
        override fun onAccError(accFlag: String?, isPureAccelerate: Boolean, accErrCodeKey: Int, accErrMsgKey: String?) {
            application?.mainLooper?.let { Handler(it).post {
                notifyOnVpnEventCallBack("com.qy.acc.event.broadcast", accErrCodeKey, accErrMsgKey, isPureAccelerate = isPureAccelerate)
            } }
        }
    }

    /** VPN服务进程死亡: 解除绑定并按服务崩溃结束加速 */
    inner class BinderDeathCallback : IBinder.DeathRecipient {
        /**
         * Unlinks, then drops the service reference and the bound flag. On the main thread, code
         * 295 is sent only if acceleration was running or had succeeded; that code closes the
         * service and sends 500 at once.
         */
        override fun binderDied() {
            QyAccSdkHelper.getInstance().logMessage("mQyConnection linkToDeath binderDied")
            try {
                accService?.asBinder()?.unlinkToDeath(this, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            accService = null
            isBindVpnService = false
            application?.mainLooper?.let { Handler(it).post {
                if (isCurAccSuccess() || isCurAccStartIng()) notifyAccEvent(QyCode_VpnServiceCrash, application?.getString(R.string.msg_vpn_service_crash), qyStrategyBean?.curFocusAccGamePkgName, qyStrategyBean?.curFocusAccGameZoneFlag, null)
            } }
        }
    }

    /** 加速中节点 ping 任务的结果回调 */
    class PingResultCallback(private val accelerator: QyAccelerator) : QyAccSpeedTest.PingCallBack {
        override fun onPingResult(isSuccess: Boolean, pingCount: Long, delayCount: Float, lostCount: Long, delayAvg: Float, lostRate: Float, complexPromotion: Int, delayMin: Float?, delayMax: Float?, delayMdev: Float?, tag: String?) {
            // Failures carry the message "ping <tag> failed", and successes carry null.
            accelerator.notifyOnSpeedPingTaskResult(isSuccess, if (isSuccess) null else "ping $tag failed", pingCount, delayCount, lostCount, delayAvg, lostRate, complexPromotion)
        }

        override fun onPingFinish() {}
    }

    /** 单次节点延迟丢包测试的结果回调 */
    class ExecOnceNodeDelayAndLostCallback(private val callBack: QyAccProcessStrategy.OnExecOnceNodeDelayAndLostCallBack?, private val node: QyAcctNodeBean.Node?) : QyAccSpeedTest.PingCallBack {
        /**
         * execStart fires when the wrapper is built, which execNodeDelayAndLostTask does just
         * before the test starts.
         */
        init {
            callBack?.execStart()
        }

        override fun onPingResult(isSuccess: Boolean, pingCount: Long, delayCount: Float, lostCount: Long, delayAvg: Float, lostRate: Float, complexPromotion: Int, delayMin: Float?, delayMax: Float?, delayMdev: Float?, tag: String?) {
            // Falls back to the node's IP when the test gives no tag.
            callBack?.execOnceNodeDelayAndLost(isSuccess, tag ?: node?.public_ip, pingCount, lostCount, delayAvg, lostRate, delayMin, delayMax, delayMdev)
        }

        override fun onPingFinish() {}
    }

    /** 联网库单次请求埋点转给接入方的监听 */
    class QyRequestTrackEventAdapter(private val listener: OnRequestTrackEventListener?) : QyReqRequesterTrackEventListener {
        override fun onQyOnceRequestEvent(requestUrl: String?, qyReqOnceRequestBean: QyReqOnceRequestBean?, responseHeaderMap: Map<String, List<String>>?) {
            // A null request bean reaches the listener as null; otherwise its fields are copied in
            // order into a QyReqTrackRequestBean.
            listener?.onQyOnceRequestEvent(requestUrl, qyReqOnceRequestBean?.run {
                QyReqTrackRequestBean(api_name, request_param, request_url, server_host, server_ip, error_code, http_code, error_msg,
                    response_origin, req_trace_id, request_start_time, response_consum_time)
            })
        }
    }

}
