package com.qy.req.requester

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Process
import com.alibaba.cloudapi.qy.signature.SignerFactoryManager
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.OnQyReqDynamicHeaderListener
import com.qy.req.requester.listener.OnQyReqDynamicParamsListener
import com.qy.req.requester.listener.OnQyReqLogCheckConverter
import com.qy.req.requester.listener.OnQyReqLogEventListener
import com.qy.req.requester.listener.QyReqRequesterStateListener
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * QY Req 网络请求框架（qyReqRequester）
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class QyReqRequester private constructor() {

    //application应用实例
    internal var application: Application? = null

    //当前显示的Activity
    internal var curActivity: Activity? = null

    //初始化常用参数
    var isUseInSdk: Boolean? = null
        private set
    private var apiKeyForCode: String? = null
    private var apiKeyForMsg: String? = null
    private var commonBaseUrl: String? = null
    private var commonUserAgent: String? = null
    private var commonHeaderMap: Map<String, String>? = null
    private var commonParamMap: Map<String, Any>? = null
    private var commonSaasConfig: QyReqSaasConfigBean? = null
    private var apiGateWayKey: String? = null
    private var apiGateWaySecret: String? = null
    private var apiGateWaySignMethod: String? = null
    /**
     * Stored from init. Defaults to false there.
     */
    private var isThrowNotInit: Boolean? = null                                         //错误回出抛异常
    private var readTimeoutSecond = 30                                                  //自定义读流超时时间（单位/s，默认30s）
    private var connectTimeoutSecond = 60                                               //自定义连接超时时间（单位/s，默认60s）
    private var isDefaultToastErrMsg: Boolean? = null                                   //是否默认Toast错误信息（默认true）
    private var isLocalFlowControlCheck: Boolean? = null                                //是否本地流量控制检测
    internal var traceIdKey: String? = null                                             //跟踪码的Key

    //接口默认加载等待提示语句
    private var commonLoadingMsgStr: String? = null

    //共用（通用）的网络请求状态监听器
    private var commonReqRequesterStateListener: QyReqRequesterStateListener? = null

    //接口请求日志展示
    var isDebug = false
        private set

    //下载任务的取消标记
    private val downloadCancelledMap = ConcurrentHashMap<String, AtomicBoolean>()

    //token检测
    var qyUserTokenKey: String? = null
    var qyUserTokenVal: String? = null
    //token检测

    //动态参数和头读取监听
    private var onQyReqDynamicHeaderListener: OnQyReqDynamicHeaderListener? = null
    private var onQyReqDynamicParamsListener: OnQyReqDynamicParamsListener? = null
    //动态参数和头读取监听

    //域名重试规则
    var backUpKeyCorrespondBackUpUrlMap = HashMap<String, ArrayList<String>>()              //备用域名映射集合
    var requestErrorUrlMap = ConcurrentHashMap<String, Int>()                               //请求错误url类型
        private set
    var reqErrOriginHostMap = ConcurrentHashMap<String, String>()                           //请求错误原域名地址Map
        private set

    //维护关系
    private var domainCorrespondBackUpKeyMap: HashMap<String, String>? = null                //域名获取对应备用域名链接的Key
    //域名重试规则

    //流量控制的规则
    private val flowControlTimerMap = HashMap<String, Long>()                               //流量控制-计时器key
    private val flowControlTokenMap = HashMap<String, String>()                             //流量控制-次数更新tokenKey
    //流量控制的规则

    fun getErrUrlBackUpHost(errHostName: String?, errUrlPath: String?): String? {
        try {
            // The value stored per failing path is an index into the backup URL list chosen via
            // the host's backup key.
            val checkUrlBackUpHost = requestErrorUrlMap[errUrlPath]
            if (checkUrlBackUpHost != null) {
                val getBackUpKeyVal =
                    domainCorrespondBackUpKeyMap?.get(errHostName)?.let { backUpKey ->
                        backUpKeyCorrespondBackUpUrlMap[backUpKey]
                    }
                // A null or empty backup list yields null, and so does an index past its end,
                // which throws and is caught below.
                return if (!getBackUpKeyVal.isNullOrEmpty()) {
                    getBackUpKeyVal[checkUrlBackUpHost]
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            QyReqUtilsTool.instance.logPrintln("==========获取备用域名异常=====>${e.message}")
        }
        return null
    }

    /**
     * If the host has no backup key, the lookup falls through to the "" key. The result is false
     * when no list exists or when replaceIndex is not below its size.
     */
    fun canGetErrUrlBackUpHost(errHostName: String?, replaceIndex: Int): Boolean {
        return backUpKeyCorrespondBackUpUrlMap[domainCorrespondBackUpKeyMap?.get(
            errHostName
        ) ?: ""]?.let {
            it.size > replaceIndex
        } ?: false
    }

    //网页加载出错时尝试替换为备用域名重新加载（图片、脚本、样式等资源出错时不处理）
    fun handleWebLoadUrlError(
        errorCode: Int,
        description: String?,
        failingUrl: String?,
        retryErrCodeAry: ArrayList<Int>?,
        onExecRetryLoad: (String) -> Unit,
        finallyWebLoadError: () -> Unit,
    ) {
        if (!failingUrl.isNullOrBlank()) {
            QyReqUtilsTool.instance.logPrintln("=============>加载网页页面出错了($failingUrl)==$errorCode==>$description")
        }
        // Failures of "/" and of image, script and style URLs are ignored, so only page loads
        // trigger a backup-domain retry.
        if (!failingUrl.isNullOrBlank() && (failingUrl == "/"
                    || failingUrl.endsWith(".png", true) || failingUrl.endsWith(".jpg", true)
                    || failingUrl.endsWith(".jpeg", true) || failingUrl.endsWith(".gif", true)
                    || failingUrl.endsWith(".bmp", true) || failingUrl.endsWith(".js", true)
                    || failingUrl.endsWith(".css", true))
        ) {
            return
        }
        // An empty or null retryErrCodeAry means every error code is eligible for retry.
        if (QyReqUtilsTool.instance.isUrlLink(failingUrl)
            && (retryErrCodeAry.isNullOrEmpty() || retryErrCodeAry.contains(errorCode))
        ) {
            QyReqUtilsTool.instance.logPrintln("=============>检测是否执行替换网页域名重试:($failingUrl)")
            val failingUrlUri = QyReqUtilsTool.instance.safeConvertToUri(failingUrl)
            val encodedPath = failingUrlUri?.encodedPath
            if (failingUrlUri != null && !encodedPath.isNullOrBlank()) {
                // The per-path counter advances once per failure: first failure uses backup index
                // 0, the next 1, and so on. The counter is keyed only by path, so the same path on
                // different hosts shares one counter.
                val replaceIndex = if (requestErrorUrlMap.containsKey(encodedPath)) {
                    requestErrorUrlMap[encodedPath]!! + 1
                } else {
                    0
                }
                // The first failing host is recorded once and never overwritten, so a later
                // failure on a backup host still resolves against the first host's backup list
                // rather than the backup's own.
                if (!reqErrOriginHostMap.containsKey(encodedPath)) {
                    reqErrOriginHostMap[encodedPath] = failingUrlUri.scheme + "://" + failingUrlUri.host
                }
                // Give up once the index runs past the backup list. With two backups, the third
                // failure (index 2) ends in finallyWebLoadError and the counter is not advanced.
                if (!canGetErrUrlBackUpHost(reqErrOriginHostMap[encodedPath]!!, replaceIndex)) {
                    finallyWebLoadError()
                } else {
                    requestErrorUrlMap[encodedPath] = replaceIndex
                    if (requestErrorUrlMap.containsKey(encodedPath)) {
                        var errUrlBackUpHost = getErrUrlBackUpHost(reqErrOriginHostMap[encodedPath]!!, encodedPath)
                        if (!errUrlBackUpHost.isNullOrBlank()) {
                            val query = failingUrlUri.query ?: ""
                            if (errUrlBackUpHost.endsWith("/")) {
                                errUrlBackUpHost = errUrlBackUpHost.substring(0, errUrlBackUpHost.length - 1)
                            }
                            val retryUrl = "$errUrlBackUpHost$encodedPath".replace("///", "//")
                            // The original query is carried over, joined with "&" if the rebuilt
                            // URL already has "?", otherwise with "?".
                            val retryLoadUrl = retryUrl + if (query.isNotBlank()) {
                                (if (retryUrl.contains("?")) "&" else "?") + query
                            } else {
                                ""
                            }
                            QyReqUtilsTool.instance.logPrintln("=============>可以重试加载的网页域名重试链接:$retryLoadUrl")
                            onExecRetryLoad(retryLoadUrl)
                        } else {
                            finallyWebLoadError()
                        }
                    } else {
                        finallyWebLoadError()
                    }
                }
            } else {
                finallyWebLoadError()
            }
        } else {
            QyReqUtilsTool.instance.logPrintln("=============>Skip 检查替换网页域名重试:($failingUrl)")
        }
    }

    //请求压缩算法
    enum class CompressAlgorithm(val value: String) {
        GZIP("gzip"),
        DEFLATE("deflate"),
        BROTLI("br"),
    }

    /**
     * SDK初始化并最好是在SDK初始化完成后就开启监听任务比较好
     * @param application               上下文（内部使用）
     * @param isDebug                   是否调试模式
     * @param apiKeyForCode             接口返回唯一返回码字段
     * @param apiKeyForMsg              接口返回提示信息字段
     * @param commonLoadingMsgStr       加载提示语句
     * @param commonBaseUrl             全局项目基础域名
     * @param commonUserAgent           客户端客户端平台的UA
     * @param commonHeaderMap           系统全局请求头参数
     * @param commonParamMap            系统全局请求参数
     * @param commonSaasConfig          SaaS平台的token映射Key
     * @param apiGateWayKey             网关的Key
     * @param apiGateWaySecret          网关的Secret
     * @param apiGateWaySignMethod      网关的签名方式
     * @param traceIdKey                请求头和UserAgent的状态跟踪Key
     * @param isUseInSdk                是否在SDK中使用（true内部SDK，false外部APP）
     * @param readTimeoutSecond         自定义读流超时时间（单位/s，默认30s）
     * @param connectTimeoutSecond      自定义连接超时时间（单位/s，默认60s）
     * @param isDefaultToastErrMsg      是否默认Toast错误信息（默认true）
     * @param isLocalFlowControlCheck   是否本地流量控制检测
     * @param compressAlgorithms        当前请求的gzip压缩算法
     * @param isThrowNotInit            错误回出抛异常
     * @param subProcessName            自定义子进程名（初始化的内容只会在这个进程中操作）
     * @param onQyReqDynamicHeaderListener 动态头的处理
     * @param onQyReqDynamicParamsListener 动态参数的处理
     * @param commonReqRequesterStateListener   获取实时状态回调函数
     */
    fun init(
        application: Application,
        isDebug: Boolean = false,
        apiKeyForCode: String? = null,
        apiKeyForMsg: String? = null,
        commonLoadingMsgStr: String? = null,
        commonBaseUrl: String? = null,
        commonUserAgent: String? = null,
        commonHeaderMap: Map<String, String>? = null,
        commonParamMap: Map<String, Any>? = null,
        commonSaasConfig: QyReqSaasConfigBean? = null,
        apiGateWayKey: String? = null,
        apiGateWaySecret: String? = null,
        apiGateWaySignMethod: String? = null,
        traceIdKey: String? = null,
        isUseInSdk: Boolean? = false,
        readTimeoutSecond: Int? = null,
        connectTimeoutSecond: Int? = null,
        isDefaultToastErrMsg: Boolean? = true,
        isLocalFlowControlCheck: Boolean? = true,
        compressAlgorithms: Array<CompressAlgorithm>? = null,
        isThrowNotInit: Boolean? = false,
        subProcessName: String? = null,
        onQyReqDynamicHeaderListener: OnQyReqDynamicHeaderListener? = null,
        onQyReqDynamicParamsListener: OnQyReqDynamicParamsListener? = null,
        commonReqRequesterStateListener: QyReqRequesterStateListener? = null,
    ) {

        //过滤非主应用程序上下文Context
        val runningProcessTask = QyReqUtilsTool.instance.isRunningProcessTask(
            application, Process.myPid(), application.packageName
        )

        // The target process name is the package name plus the sub-process suffix, with ":" added
        // when missing. For example, package "com.a" with "push" or ":push" both give
        // "com.a:push".
        val processInfo = if (subProcessName.isNullOrBlank()) {
            null
        } else {
            "" + application.packageName + if (subProcessName.contains(":")) subProcessName else ":$subProcessName"
        }
        if (isDebug) {
            QyReqUtilsTool.instance.logPrintln(
                "=======QyReqRequester====(sdkVerCode:20260107_134434)ApplicationInit====>ProcessInfo:" + Process.myPid() + "/" + application.packageName + "/" + runningProcessTask + ", subProcessName:" + processInfo
            )
        }
        // Initialization continues only if runningProcessTask is blank, or if it equals the
        // composed sub-process name. Any other value returns before any field is assigned.
        if (!runningProcessTask.isNullOrBlank()) {
            if (processInfo.isNullOrBlank() || processInfo != runningProcessTask) {
                if (isDebug) {
                    QyReqUtilsTool.instance.logPrintln("=======QyReqRequester====(sdkVerCode:20260107_134434)ApplicationContext is Null Or Not App main process execution to initialize the QyReqSdk:${QyReqRequester::class.java.simpleName}, interrupt initialization process!(processInfo:${Process.myPid()}/$processInfo/$runningProcessTask)")
                }
                return
            } else if (isDebug) {
                QyReqUtilsTool.instance.logPrintln("=======QyReqRequester====(sdkVerCode:20260107_134434)ApplicationContext is Null Or Not App main process execution to initialize the QyReqSdk:${QyReqRequester::class.java.simpleName}, continue initialization process!(processInfo:${Process.myPid()}/$processInfo/$runningProcessTask)")
            }
        }

        this.application = application
        this.isDebug = isDebug
        this.apiKeyForCode = apiKeyForCode
        this.apiKeyForMsg = apiKeyForMsg
        this.commonLoadingMsgStr = commonLoadingMsgStr
        this.isDefaultToastErrMsg = isDefaultToastErrMsg
        this.commonBaseUrl = commonBaseUrl
        this.commonUserAgent = commonUserAgent
        this.commonHeaderMap = commonHeaderMap
        this.commonParamMap = commonParamMap
        this.commonSaasConfig = commonSaasConfig
        this.apiGateWayKey = apiGateWayKey
        this.apiGateWaySecret = apiGateWaySecret
        this.apiGateWaySignMethod = apiGateWaySignMethod
        this.isLocalFlowControlCheck = isLocalFlowControlCheck
        this.traceIdKey = traceIdKey
        this.isUseInSdk = isUseInSdk
        this.isThrowNotInit = isThrowNotInit

        // A null timeout keeps the defaults of 30s read and 60s connect.
        readTimeoutSecond?.let {
            this.readTimeoutSecond = readTimeoutSecond
        }
        connectTimeoutSecond?.let {
            this.connectTimeoutSecond = connectTimeoutSecond
        }

        //动态参数及头
        this.onQyReqDynamicHeaderListener = onQyReqDynamicHeaderListener
        this.onQyReqDynamicParamsListener = onQyReqDynamicParamsListener

        this.commonReqRequesterStateListener = commonReqRequesterStateListener

        QyReqUtilsTool.instance.logPrintln(
            "====init====>初始化Qy网络请求Tool,sdkVerCode:20260107_134434,application:${application}"
        )

        // The header value joins the chosen tokens with ", ". For example, [GZIP, BROTLI] gives
        // "gzip, br". This call comes after commonHeaderMap has been assigned above.
        if (!compressAlgorithms.isNullOrEmpty()) {
            updateCommonHeaderMap(mapOf("Accept-Encoding" to compressAlgorithms.joinToString(", ") {
                it.value
            }))
        }

        //获取顶层Activity（在Activity生命周期中获取）
        application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            // curActivity only ever holds the most recently resumed Activity. None of the other
            // lifecycle events change it.
            override fun onActivityResumed(activity: Activity) {
                curActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })

        // The signer factory is set up only after the process check passes and all config is
        // stored.
        SignerFactoryManager.init()
    }

    fun injectDoLogAspectListener(onQyReqLogEventListener: OnQyReqLogEventListener?) {
        QyReqUtilsTool.instance.setOnQyReqLogEventListener(onQyReqLogEventListener)
    }

    fun injectDoLogCheckConverter(onQyReqLogCheckConverter: OnQyReqLogCheckConverter?) {
        QyReqUtilsTool.instance.setOnQyReqLogCheckConverter(onQyReqLogCheckConverter)
    }

    //单例获取
    companion object {
        /**
         * This lazy singleton is guarded by the class monitor, so concurrent first calls still
         * create one instance.
         */
        @Synchronized
        fun getInstance(): QyReqRequester {
            if (mInstance == null) {
                mInstance = QyReqRequester()
            }
            return mInstance!!
        }

        @Volatile
        private var mInstance: QyReqRequester? = null
    }

    //判断是否启用备用域名功能（需要外部注入判断）
    fun isEnabledBackupDomainAbility(): Boolean {
        // Backup-domain retry counts as enabled only when both the host-to-key map and the
        // key-to-URL-list map are non-empty.
        return !(domainCorrespondBackUpKeyMap.isNullOrEmpty() || backUpKeyCorrespondBackUpUrlMap.isEmpty())
    }

    fun isReqDownloadRunning(checkUrlStr: String?): Boolean {
        QyReqUtilsTool.instance.logPrintln("====isReqDownloadRunning====>开始检查是否下载中==>checkUrlStr:$checkUrlStr")
        // A URL counts as downloading whenever it is a key in the map, whatever its cancel flag
        // holds.
        return if (!checkUrlStr.isNullOrBlank() && downloadCancelledMap.isNotEmpty()) {
            val isEnableDownloadKey = downloadCancelledMap.containsKey(checkUrlStr)
            QyReqUtilsTool.instance.logPrintln("====isReqDownloadRunning====>执行检查是否下载中==>($isEnableDownloadKey)checkUrlStr:$checkUrlStr")
            isEnableDownloadKey
        } else {
            false
        }
    }

    //缓存应用程序token
    fun putCacheSaasToken(
        saasAppIdVal: String?, saasProductLineVal: String?, saasTokenVal: String?
    ): Boolean {
        // All three values must be non-blank. The token is stored under "appId-productLine", for
        // example "a1-p2".
        return if (!saasTokenVal.isNullOrBlank() && !saasAppIdVal.isNullOrBlank() && !saasProductLineVal.isNullOrBlank()) {
            QyReqUtilsTool.instance.putSharePreferenceStr(
                application, "$saasAppIdVal-$saasProductLineVal", saasTokenVal
            )
            true
        } else {
            false
        }
    }

    //移除流控计时器规则内容
    fun removeQyReqFlowControlTimerData(removePath: String?) {
        // A null or blank path clears every flow-control timer instead of removing one entry.
        if (removePath.isNullOrBlank()) {
            flowControlTimerMap.clear()
        } else {
            flowControlTimerMap.remove(removePath)
        }
    }

    //移除流控内容数据
    fun removeQyReqFlowControlTokenData(removePath: String?) {
        // A null or blank path clears every flow-control token entry.
        if (removePath.isNullOrBlank()) {
            flowControlTokenMap.clear()
        } else {
            flowControlTokenMap.remove(removePath)
        }
    }

}
