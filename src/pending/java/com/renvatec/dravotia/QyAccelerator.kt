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
import callbacks.ComposableFunction
import unnamed.GameAccController
import java.util.ArrayList
import java.util.Timer

/**
 * The singleton holds an Application, the current Activity and a Handler in instance fields that
 * live as long as the process, which is why the static-field-leak lint is silenced here.
 */
@SuppressLint("StaticFieldLeak")
class QyAccelerator private constructor() {

    companion object {
        /**
         * Placeholder package name and zone flag, held as fixed constants so they can be compared
         * against real values.
         */
        const val DefaultPkgName : String = "com.qy.accelerator.placeholder.pkg"
        const val DefaultZoneFlag : String = "qyAcceleratorPlaceholderZoneFlag"
        /**
         * Equals Int.MAX_VALUE, the largest request code an Int can hold.
         */
        const val NotifyReqCode : Int = 0x7FFFFFFF
        const val NotifyParam : String = "NotifyParam"
        /**
         * Delay ceiling, kept apart from delayWaitVal, which is an order of magnitude larger, so
         * the two values never collide.
         */
        const val delayMaxVal : Float = 9999f
        const val delayWaitVal : Float = 99999f

        private var instance : QyAccelerator? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): QyAccelerator {
            // Lazily creates the single instance on first call; @Synchronized on the companion
            // makes concurrent first calls see one object, and the constructor is private so this
            // is the only way in.
            if ( instance == null ) instance = QyAccelerator()
            return instance!!
        }

        /**
         * Unlike getInstance, this never creates an instance and returns null until getInstance
         * has run once, so callers can check for an existing accelerator without forcing one into
         * being.
         */
        @JvmStatic
        @Synchronized
        fun curInstance() : QyAccelerator? = instance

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
         * Message text for use when the SDK is used before init.
         */
        const val sdkNotInitMsg : String = "The SDK is not initialized, please call init in Application to initialize the SDK"
        /**
         * Message text for use when init gets a null Application or null QyAccConfig.
         */
        const val sdkInitNullMsg : String = "The Init Application or QyAccConfig is Null, Please Check!"
        /**
         * Build stamp string; it is only a label and is never parsed.
         */
        const val sdkVerCode : String = "20260129_185228"

    }


    /**
     * Null until an Application is stored; other members rely on it after init.
     */
    var application : Application? = null

    /**
     * Held strongly by a process-wide object, so it must be cleared or replaced when the activity
     * goes away, or that activity is kept alive.
     */
    var currentActivity : Activity? = null

    /**
     * Zero until an error code is stored.
     */
    var accErrorCode : Int = 0

    /**
     * Reading before the first assignment throws UninitializedPropertyAccessException; nothing in
     * this class assigns it, so it must be set before any state check.
     */
    lateinit var status: QyStatus

    var accConfig : QyAccConfig? = null

    // 语言代码
    var languageCode : String? = null

    /**
     * Paired with languageCode; both stay null until set.
     */
    var languageCodeKey : String? = null

    // 加速游戏信息
    var accGameInfo: QyAcctGameInfo? = null

    // 执行处理接口
    var processStrategy : QyAccProcessStrategy? = null
    // 纯加速处理类
    var pureAccProcessor : QyPureAccelerateProcess? = null

    // 当前加速的节点信息
    var accNode: QyAcctNodeBean.Node? = null

    // 当前游戏信息
    var curGameInfo: QyAcctGameInfo? = null

    // 是否已发起加速
    var accBootStarted = false

    /**
     * Optional listener; null means no one is notified.
     */
    var checkVpnListener : OnQyCheckVpnListener? = null

    /**
     * Optional listener; null means no one is notified.
     */
    var assistantListener : OnQyAccAssistantListener? = null

    /**
     * Zero means no start time has been recorded yet.
     */
    var accStartTime = 0L

    /**
     * Defaults to 0, meaning unset.
     */
    var startTime: Long = 0

    /**
     * Three nullable String inputs and Unit output; null when no callback is registered.
     */
    var callback: ComposableFunction<in String?, in String?, in String?, Unit>? = null

    /**
     * Null until a connection status has been reported.
     */
    var connectionStatus: QyConnectionStatus? = null

    /**
     * Null until set.
     */
    var transferBean: QyAccTransferBean? = null

    /**
     * Same rule as status: lateinit, so it must be assigned before first read.
     */
    lateinit var codeList : ArrayList<Int>
    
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

    /**
     * lateinit as well; reading it before it is set throws.
     */
    lateinit var serviceConnection: ServiceConnection

    // 后台时长(秒)
    var backgroundDurationSec = 0L

    /**
     * Null when no timing task is running.
     */
    var timer: Timer? = null

    /** 定时任务回调列表 */
    var timingTaskCallBacks: MutableList<OnQyAccTimingTaskCallBack>? = null

    /**
     * Nullable and set elsewhere, so callers must check for null before posting work.
     */
    var handler: Handler? = null

    /** 节点测速定时器 */
    var nodePingTimer: Timer? = null

    /** 节点测速回调列表 */
    var speedPingCallBacks: MutableList<OnQyAccSpeedPingTaskCallBack>? = null
    
    /** 加速监听列表 */
    var accelerateListeners: MutableList<OnQyAccelerateListener>? = null

    // 记录事件点返回code
    var lastEventCode: Int = QyCode_BootAccWaiting

    // 回到加速正常状态的类型
    var normalStatusFlag = QyToNormalStatusFlag.FlagForWaitAcc

    // 停止加速的原因,统计用
    var stopAccForCause = QyAccReportStatistics.StopAccForCause.Default

    // 是否允许加速
    var isAccAllowed: Boolean = true

    /** 网络连接状态值的内存 */
    val connectionStatusMap: MutableMap<QyConnectionStatus, Boolean> = mutableMapOf()

    /** 附加信息标记 */
    val extraFlagMap: MutableMap<QyExtra, Boolean> = mutableMapOf()

    /**
     * AccOkStopping and AccErrStopping keep a stop after success apart from a stop after an error,
     * the same split that QyToNormalStatusFlag makes once the state is back to normal.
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

}
