package com.renvatec.dravotia

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Process
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.strategy.QyAccDolphinStrategy
import com.renvatec.dravotia.strategy.QyAccLagoConsoleStrategy
import com.renvatec.dravotia.strategy.QyAccLagoMobileStrategy
import com.renvatec.dravotia.strategy.QyAccMobileStrategy
import com.renvatec.dravotia.strategy.QyAccOnlineTreasureStrategy
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.QyAccSixFastStrategy
import com.renvatec.dravotia.strategy.QyAccSixFastTvStrategy
import com.renvatec.dravotia.utils.OnQyAccAssistantListener
import com.renvatec.dravotia.utils.OnQyCheckVpnListener
import com.renvatec.dravotia.utils.QyAccConfig
import com.qy.library.common.QyAccModel
import com.qy.req.requester.QyReqRequester
import unnamed.AcctReportCollector
import unnamed.AcctReportRecorder
import unnamed.AcctStatisticsReporter
import unnamed.AccelerateManager
import unnamed.ForeignAccReporter
import unnamed.GameAccelerateStrategy
import unnamed.QyAccReportRecorder
import unnamed.QyAccReportStatisticsImpl
import unnamed.QyAccSdkHelper
import unnamed.ReportStatisticsReporter
import unnamed.UnifiedAccStrategy
import unnamed.UnifiedAccStrategy2
import unnamed.UnifiedProcessStrategyImpl
import unnamed.VpnEventReporter
import unnamed.VpnEventStore
import unnamed.VpnReportStatistics
import unnamed.VpnReportStatistics2
import unnamed.VpnStatisticsReporter
import unnamed.VpnStatisticsReporter2

/**
 * Process-wide singleton. The constructor is private, so getInstance is the only way to create it.
 */
class QyAccelerator private constructor() {
    companion object {
        /**
         * 获取 QyAccelerator 的实例。
         * 如果实例已存在，则返回该实例；否则返回 null。
         * @return QyAccelerator 的实例。如果实例不存在，则返回 null。
         */
        @Synchronized
        fun getInstanceOrNull(): QyAccelerator? {
            // 返回 QyAccelerator 的实例
            return instance
        }

        /**
         * Creation is synchronized, so concurrent callers share one instance. Fields are not
         * guarded by this lock.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): QyAccelerator {
            if (instance == null) {
                // Lazily created on first call. getInstanceOrNull never creates an instance.
                instance = QyAccelerator()
            }
            return instance!!
        }
    }

    // 全局共用application
    @JvmField var application: Application? = null
    // 全局共用QyAccConfig配置
    @JvmField var accConfig: QyAccConfig? = null
    // 进行加速的处理对象
    @JvmField var processStrategy: QyAccProcessStrategy? = null
    // 当前处于前台的Activity对象
    @JvmField var currentActivity: Activity? = null
    // 已启动的Activity数量 为0代表App处于后台
    @JvmField var accErrorCode: Int = 0
    // 开启VPN authorize状态回调
    @JvmField var checkVpnListener: OnQyCheckVpnListener? = null
    // 加速初始化接口回调
    @JvmField var assistantListener: OnQyAccAssistantListener? = null
    // 缓存加速完成后的传输参数
    @JvmField var transferBean: QyAccTransferBean? = null

    /**
     * Must run on the main process. Calling it again re-registers lifecycle callbacks and creates
     * a new strategy each time.
     */
    fun init(application: Application,qyAccConfig: QyAccConfig, needAccStrategy: QyAccStrategy,
             onQyAccAssistantListener: OnQyAccAssistantListener?, isForceKillExistVpn: Boolean?
    ) {
        // 检查当前进程是否为应用程序的主进程 只在主进程初始化sdk
        val processInfo = QyAccSdkHelper.getInstance().getProcessNameByPid(application, Process.myPid(), application.packageName)
        // Initialization continues only when the helper returns a null or blank name for this pid.
        // Any non-blank result stops init here, leaving application, accConfig and processStrategy
        // unset.
        if (!processInfo.isNullOrBlank()) {
            if (qyAccConfig.isDebug) println("=======QyAccelerator==ApplicationContext is Null Or Not App main process execution to initialize the QySdk:${QyAccelerator::class.java.simpleName}, interrupt initialization process!(processInfo:${Process.myPid()}/${processInfo })")
            return
        }

        this.application = application
        this.accConfig = qyAccConfig
        // 执行加速工具初始化回调
        this.assistantListener = onQyAccAssistantListener
        // 检查 sdkHelper 联网工具类的 applicationContext 是否已初始化
        if (!checkApplicationContextIsInit(true)) {
            // This runs after application and accConfig are assigned, because the check reads the
            // fields just set, not the parameters.
            throw RuntimeException("The Init Application or QyAccConfig is Null, Please Check!")
        }
        // The requested strategy must equal the one this SDK build reports. Otherwise init fails
        // here, before any request setup or listener registration.
        if (needAccStrategy != getSdkAccProcessStrategy()) throw RuntimeException("The acceleration strategy of the accelerated sdk used does not match the required strategy, The current strategy is '${getSdkAccProcessStrategy()}'. Please Check!")
        if ("debug" == getSdkAccApiEnvironment() && accConfig?.isSetCustomUrlAddress != true) QyAccSdkHelper.getInstance().logMessage("You may have forgotten to modify the interface environment that accelerates sdk. The current interface environment is 'debug'. Please check 'gradle.properties' config value 'Sdk_Api_Environment'!")

        // ======================================= 初始化流程：启动 =======================================
        QyAccSdkHelper.getInstance().logMessage("=====init====SDK=Version:${getSdkVerCode()}======>Pkg:${application.packageName}===>Pid:${Process.myPid()}===>qyAccConfig:${accConfig}===>isForceKillExistVpn:${isForceKillExistVpn}===>needAccStrategy:${needAccStrategy.value}===>curAccStrategy:${getSdkAccProcessStrategy()}")
        // ======================================= 1 初始化流程：启动加速功能 =======================================
        // 1.1 初始化开始
        assistantListener?.onExecLifecycleInitFun(true)

        // ======================================= 2 初始化流程：初始化QyReqSdk =======================================
        // 1.2 进行QyReqSdk联网工具类初始化操作
        if (accConfig?.isInitReqSdk == true) {
            // The start and end callbacks bracket only the request-SDK init. They are skipped
            // entirely when isInitReqSdk is not true.
            assistantListener?.onExecLifecycleInitReqSdk(true)
            // Every positional argument is order-sensitive. The timeouts are 30 and 30, and
            // compression accepts GZIP, DEFLATE and BROTLI in that order. debug defaults to false
            // when accConfig is null.
            QyReqRequester.getInstance().init(
                this@QyAccelerator.application!!,
                accConfig?.isDebug ?: false, "error_code", "error_msg", null, null, null, null, null, getCurSaasConfig(),
                accConfig?.apiGateWayKey, accConfig?.apiGateWaySecret, null, null,
                true, 30, 30, false, null,
                arrayOf(QyReqRequester.CompressAlgorithm.GZIP, QyReqRequester.CompressAlgorithm.DEFLATE, QyReqRequester.CompressAlgorithm.BROTLI), null, null, null, null, null
            )
            // 注入日志切面监听
            QyReqRequester.getInstance().injectDoLogAspectListener(object : QyReqRequester.DoLogAspectListener {
                // The listener is empty, so request SDK logs and JSON or binary processing results
                // are discarded.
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
            // Custom headers are applied after SdkVerCode and X-Ca-Stage. If a custom header uses
            // the same name, whether it replaces the earlier value depends on
            // setHttpCommonHeaderMap.
            setHttpCommonHeaderMap(it)
        }

        // ======================================= 4 初始化流程：创建加速处理策略 =======================================
        val strategy: QyAccProcessStrategy = when (getSdkAccProcessStrategy()) {
            // Each branch builds a reporter only when at least one of attempt, quality or VPN-log
            // submission is on. Otherwise the strategy gets a null reporter.
            QyAccStrategy.MOBILE -> QyAccMobileStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                reporter = if (getQyAccConfig()?.isSubmitAttempt == true || getQyAccConfig()?.isSubmitQuality == true || getQyAccConfig()?.isSubmitVpnLog == true) ReportStatisticsReporter() else null,
                onAssistantLifecycleCallBack = { msg: String? -> assistantListener?.onExecLifecycleInitResult(msg) },
                onAssistantLifecycleHttpErrorCallBack = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                onAssistantLifecycleCompleteCallBack = { mTransferBean: QyAccTransferBean, mNode: QyAcctNodeBean.Node? ->
                    // 设置实时上报地址 非完整http地址时拼接上报服务器地址
                    mTransferBean.reportRequestUrl = if (QyAccSdkHelper.getInstance().isHttpUrl(getQyAccConfig()?.soLibraryRealtimeReportUrl)) getQyAccConfig()?.soLibraryRealtimeReportUrl else "${getQyAccConfig()?.serverAddressReport}${getQyAccConfig()?.soLibraryRealtimeReportUrl}"
                    startGameAcc(mTransferBean)
                    // 缓存本次加速所用线路的参数副本
                    mNode?.let {
                        // A copy is cached only when the strategy passes a node. With a null node,
                        // transferBean keeps its previous value.
                        transferBean = mTransferBean.deepObjCopy(node = it, mode = it.accMode)
                    }
                }
            )
            // This branch gets no onAssistantLifecycleCallBack, so onExecLifecycleInitResult is
            // never called for it.
            QyAccStrategy.ONLINE_TREASURE -> QyAccOnlineTreasureStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                reporter = if (getQyAccConfig()?.isSubmitAttempt == true || getQyAccConfig()?.isSubmitQuality == true || getQyAccConfig()?.isSubmitVpnLog == true) QyAccReportRecorder() else null,
                onAssistantLifecycleHttpErrorCallBack = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                onAssistantLifecycleCompleteCallBack = { mTransferBean: QyAccTransferBean, _: QyAcctNodeBean.Node? ->
                    // 设置实时上报地址 非完整http地址时拼接上报服务器地址
                    mTransferBean.reportRequestUrl = if (QyAccSdkHelper.getInstance().isHttpUrl(getQyAccConfig()?.soLibraryRealtimeReportUrl)) getQyAccConfig()?.soLibraryRealtimeReportUrl else "${getQyAccConfig()?.serverAddressReport}${getQyAccConfig()?.soLibraryRealtimeReportUrl}"
                    startGameAcc(mTransferBean)
                }
            )
            QyAccStrategy.DOLPHIN -> QyAccDolphinStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                reporter = if (getQyAccConfig()?.isSubmitAttempt == true || getQyAccConfig()?.isSubmitQuality == true || getQyAccConfig()?.isSubmitVpnLog == true) VpnEventReporter() else null,
                onAssistantLifecycleCallBack = { msg: String? -> assistantListener?.onExecLifecycleInitResult(msg) },
                onAssistantLifecycleHttpErrorCallBack = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                onAssistantLifecycleCompleteCallBack = { mTransferBean: QyAccTransferBean, _: QyAcctNodeBean.Node? ->
                    // 设置实时上报地址 非完整http地址时拼接上报服务器地址
                    mTransferBean.reportRequestUrl = if (QyAccSdkHelper.getInstance().isHttpUrl(getQyAccConfig()?.soLibraryRealtimeReportUrl)) getQyAccConfig()?.soLibraryRealtimeReportUrl else "${getQyAccConfig()?.serverAddressReport}${getQyAccConfig()?.soLibraryRealtimeReportUrl}"
                    startGameAcc(mTransferBean)
                }
            )
            QyAccStrategy.SIX_FAST -> QyAccSixFastStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                reporter = if (getQyAccConfig()?.isSubmitAttempt == true || getQyAccConfig()?.isSubmitQuality == true || getQyAccConfig()?.isSubmitVpnLog == true) VpnStatisticsReporter() else null,
                onAssistantLifecycleCallBack = { msg: String? -> assistantListener?.onExecLifecycleInitResult(msg) },
                onAssistantLifecycleHttpErrorCallBack = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                onAssistantLifecycleCompleteCallBack = { mTransferBean: QyAccTransferBean, mNode: QyAcctNodeBean.Node? ->
                    // 设置实时上报地址 非完整http地址时拼接上报服务器地址
                    mTransferBean.reportRequestUrl = if (QyAccSdkHelper.getInstance().isHttpUrl(getQyAccConfig()?.soLibraryRealtimeReportUrl)) getQyAccConfig()?.soLibraryRealtimeReportUrl else "${getQyAccConfig()?.serverAddressReport}${getQyAccConfig()?.soLibraryRealtimeReportUrl}"
                    startGameAcc(mTransferBean)
                    // 测速选出的线路才缓存本次加速参数副本
                    if (mTransferBean.selectNode.isFromSpeedTestSelect && mNode != null) {
                        // Unlike MOBILE, the copy is cached only for a node chosen by speed test.
                        // Nodes chosen any other way leave transferBean unchanged.
                        transferBean = mTransferBean.deepObjCopy(node = mNode, mode = mNode.accMode)
                    }
                }
            )
            // Bean-callback strategies start acceleration directly. They never set
            // reportRequestUrl or cache transferBean.
            QyAccStrategy.SIX_FAST_TV -> QyAccSixFastTvStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                reporter = if (getQyAccConfig()?.isSubmitAttempt == true || getQyAccConfig()?.isSubmitQuality == true || getQyAccConfig()?.isSubmitVpnLog == true) ForeignAccReporter() else null,
                onAssistantLifecycleHttpErrorCallBack = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                onAssistantLifecycleBeanCallBack = { mTransferBean: QyAccTransferBean -> startGameAcc(mTransferBean) }
            )
            QyAccStrategy.LAGO_CONSOLE -> QyAccLagoConsoleStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                reporter = if (getQyAccConfig()?.isSubmitAttempt == true || getQyAccConfig()?.isSubmitQuality == true || getQyAccConfig()?.isSubmitVpnLog == true) VpnReportStatistics() else null,
                onAssistantLifecycleHttpErrorCallBack = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                onAssistantLifecycleBeanCallBack = { mTransferBean: QyAccTransferBean -> startGameAcc(mTransferBean) }
            )
            QyAccStrategy.LAGO_MOBILE -> QyAccLagoMobileStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                reporter = if (getQyAccConfig()?.isSubmitAttempt == true || getQyAccConfig()?.isSubmitQuality == true || getQyAccConfig()?.isSubmitVpnLog == true) QyAccReportStatisticsImpl() else null,
                onAssistantLifecycleCallBack = { msg: String? -> assistantListener?.onExecLifecycleInitResult(msg) },
                onAssistantLifecycleHttpErrorCallBack = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                onAssistantLifecycleCompleteCallBack = { mTransferBean: QyAccTransferBean, _: QyAcctNodeBean.Node? ->
                    // 设置实时上报地址 非完整http地址时拼接上报服务器地址
                    mTransferBean.reportRequestUrl = if (QyAccSdkHelper.getInstance().isHttpUrl(getQyAccConfig()?.soLibraryRealtimeReportUrl)) getQyAccConfig()?.soLibraryRealtimeReportUrl else "${getQyAccConfig()?.serverAddressReport}${getQyAccConfig()?.soLibraryRealtimeReportUrl}"
                    startGameAcc(mTransferBean)
                }
            )
            // Complete-callback strategies without URL handling pass the bean through unchanged,
            // so reportRequestUrl stays as the strategy set it.
            QyAccStrategy.LAGO_CONSOLE_V5 -> UnifiedAccStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                reporter = if (getQyAccConfig()?.isSubmitAttempt == true || getQyAccConfig()?.isSubmitQuality == true || getQyAccConfig()?.isSubmitVpnLog == true) AcctReportCollector() else null,
                onAssistantLifecycleCallBack = { msg: String? -> assistantListener?.onExecLifecycleInitResult(msg) },
                onAssistantLifecycleHttpErrorCallBack = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                onAssistantLifecycleCompleteCallBack = { mTransferBean: QyAccTransferBean, _: QyAcctNodeBean.Node? ->
                    startGameAcc(mTransferBean)
                }
            )
            QyAccStrategy.ALL_SCENE_TV -> AccelerateManager(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                reporter = if (getQyAccConfig()?.isSubmitAttempt == true || getQyAccConfig()?.isSubmitQuality == true || getQyAccConfig()?.isSubmitVpnLog == true) VpnReportStatistics2() else null,
                onAssistantLifecycleHttpErrorCallBack = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                onAssistantLifecycleBeanCallBack = { mTransferBean: QyAccTransferBean -> startGameAcc(mTransferBean) }
            )
            QyAccStrategy.QTA_VPN -> UnifiedProcessStrategyImpl(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                reporter = if (getQyAccConfig()?.isSubmitAttempt == true || getQyAccConfig()?.isSubmitQuality == true || getQyAccConfig()?.isSubmitVpnLog == true) VpnStatisticsReporter2() else null,
                onAssistantLifecycleHttpErrorCallBack = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                onAssistantLifecycleBeanCallBack = { mTransferBean: QyAccTransferBean -> startGameAcc(mTransferBean) }
            )
            QyAccStrategy.V5_STRATEGY -> GameAccelerateStrategy(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                reporter = if (getQyAccConfig()?.isSubmitAttempt == true || getQyAccConfig()?.isSubmitQuality == true || getQyAccConfig()?.isSubmitVpnLog == true) AcctStatisticsReporter() else null,
                onAssistantLifecycleHttpErrorCallBack = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                onAssistantLifecycleCompleteCallBack = { mTransferBean: QyAccTransferBean, _: QyAcctNodeBean.Node? ->
                    startGameAcc(mTransferBean)
                }
            )
            QyAccStrategy.G_STRATEGY -> UnifiedAccStrategy2(
                0L,
                constantVariableBean = QyAccProcessStrategy.ConstantVariableBean(),
                reporter = if (getQyAccConfig()?.isSubmitAttempt == true || getQyAccConfig()?.isSubmitQuality == true || getQyAccConfig()?.isSubmitVpnLog == true) AcctReportRecorder() else null,
                onAssistantLifecycleHttpErrorCallBack = { errorId: Int, msg: String? -> checkHttpErrorCode(errorId, msg) },
                onAssistantLifecycleCompleteCallBack = { mTransferBean: QyAccTransferBean, _: QyAcctNodeBean.Node? ->
                    startGameAcc(mTransferBean)
                }
            )
            else -> {
                // This is reached only for enum values without a branch. The earlier strategy
                // check passes for any value this build reports, so a newly added value must get a
                // branch here.
                throw RuntimeException(application.getString(R.string.msg_acc_strategy_mismatch))
            }
        }
        // processStrategy is published only after the strategy is fully constructed. Until then,
        // any earlier instance stays in place.
        processStrategy = strategy
        strategy.isAccelerating()
        // A check listener left over from an earlier init is dropped, so stale callbacks are not
        // delivered.
        checkVpnListener = null

        // ======================================= 5 初始化流程：注册生命周期监听器 =======================================
        // 统计已启动的Activity数量 用于判断App前后台切换
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}  // Activity首次创建时调用 用于初始化Activity的操作
            override fun onActivityStarted(activity: Activity) {
                // accErrorCode counts started Activities, so the foreground switch fires only on
                // the 0 to 1 transition, before the increment; checking after the increment would
                // never see 0.
                if (accErrorCode == 0) {
                    handleAppFrontBackSwitching(true)
                }
                accErrorCode++
            }  // Activity变得可见时调用 即从后台返回前台时调用
            // The field holds the last resumed Activity and is never cleared on pause or destroy,
            // so it can reference an Activity that has already finished.
            override fun onActivityResumed(activity: Activity) { currentActivity = activity }  // Activity获得焦点或者恢复前台时调用
            override fun onActivityPaused(activity: Activity) {} // Activity失去焦点或者进入后台时调用
            override fun onActivityStopped(activity: Activity) {
                // Decrement first, so the background switch fires when the last started Activity
                // stops, taking the count from 1 to 0.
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
        // The map holds the accelerator processes found at startup, keyed by model. An empty map
        // takes the stored-pid path below.
        QyAccSdkHelper.getInstance().logMessage("=====加速进程检查====directlyKillPidMap:${directlyKillPidMap}")
        if (directlyKillPidMap.isNotEmpty()) {
            // 是否直接关闭加速进程
            if (true == isForceKillExistVpn) {
                QyAccSdkHelper.getInstance().logMessage("=====加速进程强制Kill====执行杀掉服务")
                // 直接杀掉VPN加速服务
                stopAccAndKillProcesses(directlyKillPidMap)
                // This return skips step 7, so cached notification ids are not cancelled on the
                // forced-kill path when live accelerator processes were found.
                return
            } else {
                // 判断加速进程是否已死
                val mergeVpnState= VpnEventStore.getBoolean(application, VpnEventStore.MERGE_VPN_STATE_KEY)
                // A true stored merge flag is taken as the process being dead, so the services are
                // killed; otherwise the VPN service is rebound.
                val bApply = mergeVpnState
                if (bApply){
                    // 加速进程已死 杀掉服务
                    QyAccSdkHelper.getInstance().logMessage("=====加速进程已死====执行杀掉服务")
                    // 直接杀掉VPN加速服务
                    stopAccAndKillProcesses(directlyKillPidMap)
                } else {
                    // 发现加速进程仍存在 重新绑定VPN相关Service
                    QyAccSdkHelper.getInstance().logMessage("=====加速进程存在====执行重新绑定")
                    // Rebinding happens only on this branch. The UDP branch below never rebinds,
                    // even when its flag is false.
                    checkBindVpnService()
                }

                // 判断加速进程是否已死
                val udpVpnState= VpnEventStore.getBoolean(application, VpnEventStore.UDP_VPN_STATE_KEY)
                // The UDP flag is checked independently of the merge flag. Both may be true, so
                // stopAccAndKillProcesses can run twice on the same map.
                val bApply2 = udpVpnState
                if (bApply2){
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
                // On this branch the map is empty. It is refilled with one entry per QyAccModel,
                // taken from the pids stored on the last run.
                directlyKillPidMap.clear()
                for (eachModel in QyAccModel.values()) {
                    // The key is built from the enum name, so renaming a QyAccModel constant
                    // orphans any pid stored under its old name. For a model named M, the key is
                    // "isLastExistMPid".
                    val lastExistPidKey = arrayOf("isLastExist${eachModel.name}Pid")
                    // 获取上次保存在存储里的伴随加速进程pid
                    val existPid = VpnEventStore.getInt(application, lastExistPidKey[0])
                    // Whatever getInt returns for a missing key is also put in the map and passed
                    // to the kill step.
                    directlyKillPidMap[eachModel] = existPid
                    QyAccSdkHelper.getInstance().logMessage("=====加速进程补充检查Kill====lastExist${eachModel.name}Pid:$existPid")
                    // 清除缓存的pid
                    VpnEventStore.remove(application, *lastExistPidKey)
                }
                // Kill runs once, after the whole map is collected.
                stopAccAndKillProcesses(directlyKillPidMap)
            }
        }

        // ======================================= 7 初始化流程：处理加速相关通知 =======================================
        // 获取并移除缓存的通知 避免未正常停止时残留通知
        try {
            // Both ids are read before the manager is fetched. They are logged even when the
            // manager is null.
            val lastDravoTiaNotifyId = VpnEventStore.getInt(application, "lastDravoTiaNotifyId")
            val lastTeldaRexNotifyId = VpnEventStore.getInt(application, "lastTeldaRexNotifyId")
            QyAccSdkHelper.getInstance().logMessage("=====加速通知检查====lastDravoTiaNotifyId:$lastDravoTiaNotifyId====lastTeldaRexNotifyId:$lastTeldaRexNotifyId")
            // 从系统服务中获取通知管理器实例
            val notificationManager: NotificationManager? = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (notificationManager != null) {
                // 移除通知
                notificationManager.cancel(lastDravoTiaNotifyId)
                // Both ids are cancelled unconditionally. A failure in either one is caught below
                // and only logged, so init still completes.
                notificationManager.cancel(lastTeldaRexNotifyId)
            }
        } catch (err: Exception) {
            // Exceptions are swallowed because this cleanup is best effort and must not abort an
            // init that has already registered callbacks.
            QyAccSdkHelper.getInstance().logMessage("=====加速通知检查====err:${err.message}")
        }
    }


}
