/*
 * A singleton HTTP client for Android built on HttpURLConnection. execReqApiRequest merges
 * parameters and hands off to a per-method exec helper, which adds the base URL and shows loading.
 * That helper's do* method validates the URL and parameters, builds the body, checks local flow
 * control and submits a task to a bounded pool. Worker methods set headers and optional gateway
 * signatures, send the request, then decompress and read the reply. Every outcome goes through
 * requestSuccessCallback or requestFailureCallback. Shared maps keep per-path backup-domain
 * indexes, flow-control deadlines and tokens, start times and download cancel flags, and init must
 * run before any request.
 */
package com.qy.req.requester

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.text.TextUtils
import com.alibaba.cloudapi.sdk.enums.HttpMethod
import com.alibaba.cloudapi.sdk.enums.ParamPosition
import com.alibaba.cloudapi.sdk.enums.Scheme
import com.alibaba.cloudapi.sdk.model.ApiRequest
import com.alibaba.cloudapi.qy.signature.SignerFactoryManager
import com.alibaba.cloudapi.qy.util.HttpCommonUtil
import com.alibaba.cloudapi.sdk.util.SignUtil
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.qy.req.requester.bean.QyReqOnceRequestBean
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.OnQyReqBackupDomainDataToListParser
import com.qy.req.requester.listener.OnQyReqDynamicHeaderListener
import com.qy.req.requester.listener.OnQyReqDynamicParamsListener
import com.qy.req.requester.listener.OnQyReqFlowControlListener
import com.qy.req.requester.listener.OnQyReqLogCheckConverter
import com.qy.req.requester.listener.OnQyReqLogEventListener
import com.qy.req.requester.listener.OnQyReqSelfHostNameVerifier
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterDownloadCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import com.qy.req.requester.listener.QyReqRequesterTrackEventListener
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.net.URL
import java.net.URLConnection
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.SecureRandom
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import org.json.JSONObject
import org.brotli.dec.BrotliInputStream as BrotliDecodeInputStream

/**
 * QY Req 网络请求框架（qyReqRequester）
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class QyReqRequester private constructor() {


    companion object {
        /**
         * Holds the single instance. It is created on the first getInstance call and returned by
         * every later one, so all configuration, pools and shared maps belong to this one object
         * for the whole process.
         */
        private var mInstance: QyReqRequester? = null

        /**
         * 获取实例
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester {
            // The null check and the creation both run under the companion's lock from
            // @Synchronized. Two threads calling at the same moment therefore cannot both see null
            // and build separate instances with separate thread pools.
            if (mInstance == null) {
                mInstance = QyReqRequester()
            }
            return mInstance!!
        }

        /**
         * SDK版本号
         */
        const val sdkVerCode  = "20260107_134434"

        /**
         * 默认trace id
         */
        const val KeyForDefTraceId = "Trace-Id"

        /**
         * 压缩格式Header的key
         */
        const val KeyForContentEncoding = "Content-Encoding"

        /**
         * 返回消息-请求异常
         */
        const val ReqErrorStr   = "Data acquisition failed, please try again!"

        /**
         * 返回消息-请求成功
         */
        const val ReqSuccessStr = "Data acquisition OK!"

        /**
         * 返回消息-无网络
         */
        const val ReqNotNetStr  = "Network connection failed, please try again!"


        /**
         * 客户端单独的updateCode
         */
        const val CodeUnknown = -1024

        /**
         * 客户端单独的updateCode
         */
        const val CodeNetWork = -2048

        /**
         * 客户端单独的updateCode, 限流
         */
        const val CodeFlowCtrl = -3072

        /**
         * Exposes the same singleton as a property. The JvmName makes Java callers see it as
         * instanceOf(), so it does not clash with the getInstance() method generated for the
         * function above.
         */
        @get:JvmName("instanceOf")
        val instance: QyReqRequester
            get() = getInstance()

        /**
         * Performs one DELETE on the calling thread. It opens an optionally proxied, instrumented
         * connection, sets headers through checkSetAllRequestProperty and writes paramSb as the
         * body. It then reads the decompressed reply and reports through requestSuccessCallback or
         * requestFailureCallback. Both failure paths pass a retry lambda that re-enters doDelete
         * with a replacement URL, so a backup-domain retry repeats validation and the flow-control
         * check from the start.
         */
        internal fun executeDeleteRequest(
            urlString: String,
            httpProxyHost: String?,
            httpProxyPort: Int?,
            requester: QyReqRequester,
            aliApiSignRequest: ApiRequest,
            reqPostType: ReqNetType,
            properties: Map<String, String>?,
            reqSaasConfig: QyReqSaasConfigBean?,
            paramSb: StringBuffer,
            context: Context?,
            paramUrl: Any?,
            postCallback: QyReqRequesterCallback?,
            isUpdateCookieFromResponse: Boolean?,
            stateListener: QyReqRequesterStateListener?,
            failureFlag: Boolean?,
            paramsMap: Map<String, Any>?,
            reqPosition: String?,
        ) {
            var httpURLConnection: HttpURLConnection? = null
            // Stays -1 if an exception is thrown before the server answers, and the exception
            // branch reports that -1. Because -1 lies outside 201..600, checkLoadRetryUrl still
            // treats such a failure as eligible for a backup-domain retry.
            var httpResponseCode = -1
            try {
                val url = URL(urlString)

                // A proxy is used only when the host is non-blank and the port is a positive
                // number. A proxy host with a null or zero port falls back to a direct connection
                // rather than failing.
                httpURLConnection = (if (!httpProxyHost.isNullOrBlank() && httpProxyPort != null && httpProxyPort > 0) {
                    val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress(httpProxyHost, httpProxyPort))
                    url.openConnection(proxy)
                } else {
                    url.openConnection()
                }).let(FirebasePerfUrlConnection::instrument) as HttpURLConnection
                httpURLConnection.requestMethod = "DELETE"
                // Timeouts are kept in seconds on the requester and converted to milliseconds
                // here. With the defaults, connecting may take up to 60000 ms and each read may
                // wait up to 30000 ms.
                httpURLConnection.connectTimeout = requester.connectTimeoutSecond * 1000
                httpURLConnection.readTimeout = requester.readTimeoutSecond * 1000
                httpURLConnection.doInput = true
                // doOutput has to be enabled before outputStream is requested below. It is what
                // lets this DELETE carry a body at all.
                httpURLConnection.doOutput = true
                httpURLConnection.useCaches = false
                // Must run before any stream or response access. A replacement SSL socket factory
                // only takes effect when it is installed before the connection is opened.
                requester.checkSetHttpsCertificate(aliApiSignRequest.scheme, httpURLConnection)

                // The parsed Uri may be null. Its path selects the stored flow-control token and
                // its encoded path labels the decompression log; when it is null, both steps are
                // simply skipped.
                val apiPathInfo = QyReqUtilsTool.getInstance().safeConvertToUri(urlString)

                // These preset headers are applied last by checkSetAllRequestProperty, and only
                // for keys not already claimed. A caller header, or the signed content-type and
                // accept of a gateway request, therefore overrides them.
                val requestPropertyMap = hashMapOf<String, String>(
                    "accept" to "*/*",
                    "connection" to "Keep-Alive",
                    "content-type" to "application/json",
                    "Charset" to "UTF-8"
                )
                // A token is sent back only when a flow-control configurator with a request token
                // key is set and httpOnceEventOperation has stored a token for this exact path
                // from an earlier throttled reply.
                apiPathInfo?.path?.let { url ->
                    requester.onQyReqFlowControlListener?.flowControlReqTokenKey?.let { tokenKey ->
                        requester.flowControlTokenMap[url]?.let { requestPropertyMap[tokenKey] = it }
                    }
                }
                // Returns header name to first value for what was set on the connection. The
                // callbacks receive it as the request header map, and the trace id is read from
                // it.
                val cookieData = requester.checkSetAllRequestProperty(
                    urlString, reqPostType, aliApiSignRequest, httpURLConnection,
                    requestPropertyMap, properties, reqSaasConfig
                )
                // Normal DELETE bodies go out as text through a PrintWriter that is flushed and
                // closed. Gateway bodies are written as explicit UTF-8 bytes so that what is sent
                // matches the body the gateway signature was computed over.
                if (ReqNetType.DeleteByGateWay != reqPostType) {
                    val outputStream = httpURLConnection.outputStream
                    PrintWriter(outputStream).apply {
                        write(paramSb.toString())
                        flush()
                        close()
                    }
                } else {//网关DELETE请求时，传输格式为二进制，请求体需要经过utf-8编码后写入
                    DataOutputStream(httpURLConnection.outputStream).apply {
                        write(paramSb.toString().run {
                            toByteArray(StandardCharsets.UTF_8)
                        })
                    }
                }
                //获取响应码
                httpResponseCode = httpURLConnection.responseCode
                //请求成功，读取数据
                var resultInputStream = if (httpResponseCode == 200) {
                    httpURLConnection.inputStream
                } else {//获取响应的错误流
                    // Only exactly 200 counts as success. Any other status, including 201 or 204,
                    // is read from the error stream and later reported as a failure.
                    httpURLConnection.errorStream
                }.run {
                    // resultStream may be replaced by a decompressing wrapper. Keeping this
                    // reference to the raw stream lets the code close both the wrapper and the
                    // original afterwards.
                    var resultStream = this
                    val compressAlgorithm = httpURLConnection.getHeaderField("Content-Encoding")
                    // A reply with Content-Encoding "gzip" is wrapped in a GZIPInputStream,
                    // "deflate" in an InflaterInputStream and "br" in a Brotli decoder. An absent
                    // or unknown encoding leaves the raw stream as it is.
                    resultStream = requester.handleResDataByCompressAlgorithm(compressAlgorithm, resultStream, apiPathInfo?.encodedPath)
                    val reader = BufferedReader(InputStreamReader(resultStream, StandardCharsets.UTF_8))
                    var line: String?
                    val buffer = StringBuffer()
                    // Lines are appended without separators, so a body sent as several lines
                    // reaches the callback as one line with the line breaks removed.
                    while (reader.readLine().also { line = it } != null) {
                        buffer.append(line)
                    }
                    reader.close()
                    // The wrapper is closed only when it differs from the raw stream, which avoids
                    // closing the same object twice. The raw stream is closed on the next line
                    // either way.
                    if (resultStream != this) {
                        resultStream.close()
                    }
                    this.close()
                    buffer
                }.toString()
                val paramString = paramSb.toString()
                if (httpResponseCode == 200) {
                    //请求成功, 获取服务及返回内容
                    val responseHeaders = try {
                        // Reading the headers is guarded so that a failure there still lets the
                        // success callback run, with null response headers.
                        httpURLConnection.headerFields.toMap()
                    } catch (e: Exception) {
                        null
                    }
                    requester.requestSuccessCallback(
                        context, url, paramUrl, postCallback, paramString, resultInputStream,
                        isUpdateCookieFromResponse, cookieData, reqSaasConfig, responseHeaders, stateListener
                    )
                } else {
                    // Collects the gateway's X-Ca-Error-Code, which is appended to the message in
                    // parentheses. For non-gateway deletes it stays empty and nothing is appended.
                    var errorCode = ""
                    //网关请求时，获取错误码详细信息
                    if (ReqNetType.DeleteByGateWay == reqPostType) {
                        var resAliErrMsg: String? = ""
                        try {
                            resAliErrMsg = httpURLConnection.getHeaderField("x-ca-error-message")
                        } catch (e: Exception) {
                        }
                        if (!resAliErrMsg.isNullOrBlank()) {
                            // An empty body with error message "Invalid sign" becomes "Invalid
                            // sign", while a body "{}" becomes "{}(Invalid sign)". With error code
                            // "E1", the reported text then ends with "(E1)".
                            resultInputStream = if (resultInputStream.isBlank()) {
                                resAliErrMsg
                            } else {
                                "$resultInputStream($resAliErrMsg)"
                            }
                        }
                        errorCode = try {
                            httpURLConnection.getHeaderField("X-Ca-Error-Code") ?: ""
                        } catch (e: Exception) {
                            ""
                        }
                    }
                    //请求异常
                    requester.requestFailureCallback(
                        context, url, paramUrl, failureFlag, postCallback, paramString, httpResponseCode,
                        resultInputStream + if (errorCode.isNotBlank()) "($errorCode)" else "", false, isUpdateCookieFromResponse, cookieData,
                        reqSaasConfig, httpURLConnection.headerFields.toMap(), stateListener
                    ) {
                        // The trailing lambda is the OnExecRetryLoadListener, and it is the
                        // replacement URL. paramUrl is passed as reqFlagParam, failureFlag as
                        // isToastErrMsg, reqPosition as loadingMsgStr and
                        // isUpdateCookieFromResponse as isSelfLoadingShow, matching the order in
                        // which doDelete's values arrived here.
                        requester.doDelete(
                            context, it, reqPostType, paramsMap, properties, reqSaasConfig, httpProxyHost, httpProxyPort, paramUrl, failureFlag,
                            reqPosition, isUpdateCookieFromResponse, stateListener, postCallback
                        )
                    }
                }
            } catch (e: Exception) {
                // The URL is rebuilt here because the one in the try block is out of scope.
                // isException is true on this path, which marks the failure as thrown rather than
                // as an HTTP error status.
                val url = QyReqUtilsTool.getInstance().safeConvertToURL(urlString)
                val paramString = paramSb.toString()
                val errorMessage = e.toString()
                // Headers may not exist if no response was ever received, so the lookup is guarded
                // and null is passed when it fails.
                val responseHeaders = try {
                    httpURLConnection?.headerFields?.toMap()
                } catch (ex: Exception) {
                    null
                }
                //请求异常
                requester.requestFailureCallback(
                    context, url, paramUrl, failureFlag, postCallback, paramString, httpResponseCode, errorMessage, true,
                    isUpdateCookieFromResponse, properties,
                    reqSaasConfig, responseHeaders, stateListener
                ) {
                    requester.doDelete(
                        context, it, reqPostType, paramsMap, properties, reqSaasConfig, httpProxyHost, httpProxyPort, paramUrl, failureFlag,
                        reqPosition, isUpdateCookieFromResponse, stateListener, postCallback
                    )
                }
            } finally {
                // Runs on every path, including after the callbacks have been dispatched, so this
                // single-use connection is always released.
                httpURLConnection?.disconnect()
            }
        }

    }

    /**
     * 网络请求的类型枚举标识
     */
    enum class ReqNetType {
        /**
         * get请求（普通）
         */
        GetByNormal,

        /**
         * get请求（api网关）
         */
        GetByGateWay,

        /**
         * post请求（普通）
         */
        PostByNormal,

        /**
         * post请求（raw）
         * */
        PostByRaw,

        /**
         * post请求（form）
         */
        PostByForm,

        /**
         * post请求（api网关）
         */
        PostByGateWay,

        /**
         * patch请求（普通）
         */
        PatchByNormal,

        /**
         * patch请求（form）
         * */
        PatchByForm,

        /**
         * patch请求（api网关）
         */
        PatchByGateWay,

        /**
         * put请求（普通）
         */
        PutByNormal,

        /**
         * put请求（form）
         */
        PutByForm,

        /**
         * put请求（api网关）
         */
        PutByGateWay,

        /**
         * delete请求（普通）
         */
        DeleteByNormal,

        /**
         * delete请求（api网关）
         */
        DeleteByGateWay,

        /**
         * 下载文件请求
         */
        Download,

        /**
         * Post上传文件请求
         */
        UploadByPost,

        /**
         * Put上传文件请求
         */
        UploadByPut
    }

    /**
     * SSL协议类型
     */
    enum class SslProtocolType(val protocol: String) {
        /**
         * The protocol string is what ends up in SSLSocket.enabledProtocols. In
         * selfUseSslProtocols, the order of the array sets priority: listing TLS_1_3 before
         * TLS_1_2 puts TLSv1.3 first in the enabled list.
         */
        TLS_1_3("TLSv1.3"),
        TLS_1_2("TLSv1.2"),
        TLS_1_1("TLSv1.1"),
        TLS_1_0("TLSv1"),
        /**
         * An entry is only enabled if the socket reports it as supported. The intersection step in
         * checkSetHttpsCertificate drops any requested protocol the device lacks.
         */
        SSL_3_0("SSLv3"),
    }

    /**
     * 表单分隔符
     */
    private val boundaryVal: String = UUID.randomUUID().toString()
    /**
     * 正在下载的数据长度
     */
    private var latestDownloadLength: Long = 0L
    /**
     * 记录最后一次下载进度
     */
    private var lastDownloadProgress = 0.0
    /**
     * 标记是否正在处理下载进度回调
     */
    private var isDownloadProgressPosting = false

    /**
     * 通用本地服务器时间误差值
     */
    var serverLocalTimeDiffVal: Long? = null
    /**
     * Sent as "user-agent" on every request unless the caller's own headers already use exactly
     * that key. The comparison is case-sensitive.
     */
    private var commonUserAgent: String? = null


    //application应用实例
    internal var application: Application? = null

    //当前显示的Activity
    internal var curActivity: Activity? = null
    /**
     * Gateway credentials and the sign method are set by init. A gateway request type with a blank
     * key or secret is refused with code 777 in execReqApiRequest before any connection is opened.
     */
    private var apiGateWayKey: String? = null
    private var apiGateWaySignMethod: String? = null
    private var apiGateWaySecret: String? = null
    /**
     * Merged into every request's parameters by execReqApiRequest after the caller's and the
     * dynamic parameters, so on a key clash these common values win. Entries with null values are
     * skipped.
     */
    private var commonParamMap: MutableMap<String, Any?>? = null
    /**
     * Added to every request by checkSetAllRequestProperty for keys the caller did not set.
     * updateCommonHeaderMap merges into this map rather than replacing it.
     */
    private var commonHeaderMap: MutableMap<String, String>? = null

    //共用（通用）的网络请求状态监听器
    private var commonReqRequesterStateListener: QyReqRequesterStateListener? = null
    /**
     * Fallback SaaS config used when a request supplies none. Its appId and productLine values
     * also name the cached token key, in the form "appId-productLine".
     */
    private var commonSaasConfig: QyReqSaasConfigBean? = null

    /**
     * 自定义SaaS配置列表
     */
    private val customSaasConfigList = CopyOnWriteArrayList<QyReqSaasConfigBean>()

    //接口默认加载等待提示语句
    private var commonLoadingMsgStr: String? = null
    /**
     * Prefix for relative URLs in the exec helpers. One slash is inserted only when the base does
     * not end with "/" and the path does not start with "/".
     */
    private var commonBaseUrl: String? = null

    //接口请求日志展示
    var isDebug = false
        private set
    /**
     * Name of the JSON field that requestSuccessCallback reads as the business code. With "code"
     * and a reply {"code":0}, the tracked error code is 0; a missing field or a non-JSON reply
     * gives -1.
     */
    internal var apiKeyForCode: String? = null
    internal var apiKeyForMsg: String? = null
    /**
     * Lowercased and looked up in the request header map returned by checkSetAllRequestProperty,
     * to report a trace id per request to the tracking listeners.
     */
    internal var traceIdKey: String? = null                                             //跟踪码的Key

    //==begin==接口对应的后台备用域名修复功能的专用属性==
    //指定的备用域名地址list
    private var requestBackUpServerAddressAry: ArrayList<String>? = null
    //动态参数和头读取监听

    //域名重试规则
    var backUpKeyCorrespondBackUpUrlMap = HashMap<String, ArrayList<String>>()              //备用域名映射集合
    /**
     * Maps an encoded URL path to the index of the backup domain currently used for it. The first
     * eligible failure stores 0, the next 1, and so on. The entry is removed when no further
     * backup exists, or when a request on that path succeeds while reuse is disabled.
     */
    var requestErrorUrlMap = ConcurrentHashMap<String, Int>()                               //请求错误url类型
        private set
    var reqErrOriginHostMap = ConcurrentHashMap<String, String>()                           //请求错误原域名地址Map
        private set

    //维护关系
    private var domainCorrespondBackUpKeyMap: HashMap<String, String>? = null                //域名获取对应备用域名链接的Key

    //下载任务的取消标记
    private val downloadCancelledMap = ConcurrentHashMap<String, AtomicBoolean>()
    /**
     * Asked once per execReqApiRequest call for extra parameters. Its values override the caller's
     * for the same key but are in turn overridden by commonParamMap.
     */
    private var onQyReqDynamicParamsListener: OnQyReqDynamicParamsListener? = null
    //token检测

    //动态参数和头读取监听
    private var onQyReqDynamicHeaderListener: OnQyReqDynamicHeaderListener? = null

    /**
     * 备用域名-替换原域名-返回数据转List静态方法
     */
    private var onQyReqBackupDomainDataToListParser: OnQyReqBackupDomainDataToListParser? = null

    /**
     * 自定义的域名验证器
     */
    private var onReqSelfHostNameVerifier: OnQyReqSelfHostNameVerifier? = null

    /**
     * 请求时间记录
     */
    private val requestMillMap = ConcurrentHashMap<String, Long>()

    /**
     * 请求线程池
     */
    private val threadPool: ExecutorService =
        ThreadPoolExecutor(10, 10, 60L, TimeUnit.SECONDS, ArrayBlockingQueue<Runnable>(10))

    /**
     * 限流控制
     */
    private var onQyReqFlowControlListener: OnQyReqFlowControlListener? = null
    /**
     * Read by every worker when it sets timeouts. init changes each value only when a non-null one
     * is passed.
     */
    private var readTimeoutSecond = 30                                                  //自定义读流超时时间（单位/s，默认30s）
    private var connectTimeoutSecond = 60                                               //自定义连接超时时间（单位/s，默认60s）
    /**
     * Default for the isToastErrMsg parameters. A Kotlin default applies only when an argument is
     * omitted, so an explicit null passed down from execReqApiRequest reaches the callbacks as
     * null rather than as this value.
     */
    private var isDefaultToastErrMsg: Boolean? = null                                   //是否默认Toast错误信息（默认true）

    /**
     * 是否打印请求参数
     */
    private var isPrintRequestParam: Boolean = true
    /**
     * isUrlPathFlowControlled consults the stored deadlines only when this is exactly true. When
     * it is null or false, every request is sent even while a deadline is still pending.
     */
    private var isLocalFlowControlCheck: Boolean? = null                                //是否本地流量控制检测
    //域名重试规则

    //流量控制的规则
    private val flowControlTimerMap = HashMap<String, Long>()                               //流量控制-计时器key
    /**
     * Maps a path to the token taken from a throttled response. Every worker sends it back under
     * flowControlReqTokenKey until a later non-throttled reply on that path removes it.
     */
    private val flowControlTokenMap = HashMap<String, String>()                             //流量控制-次数更新tokenKey

    //初始化常用参数
    var isUseInSdk: Boolean? = null
        private set
    /**
     * When exactly true, a call made before init throws IllegalArgumentException from
     * checkApplicationContextIsInit. Otherwise the call is logged and ignored without any
     * callback.
     */
    private var isThrowNotInit: Boolean? = null                                         //错误回出抛异常

    /**
     * 检查请求参数值类型Ary
     */
    var checkRequestParamTypeAry: Array<KClass<out Any>> = arrayOf(
        String::class,
        Int::class,
        Long::class,
        Float::class,
        Double::class
    )

    //token检测
    var qyUserTokenKey: String? = null
    /**
     * Sent under qyUserTokenKey on every request whose own headers do not already use that key.
     * updateQyUserToken sets both values.
     */
    var qyUserTokenVal: String? = null

    /**
     * 是否停止自定义TLS协议
     */
    private var isStopSelfSslProtocolNotSupport: Boolean? = false

    /**
     * 自定义的SSL协议Ary
     */
    var selfUseSslProtocols: Array<SslProtocolType>? = null

    /**
     * 请求监听者List
     */
    private var qyReqRequesterTrackEventListenerList: MutableList<QyReqRequesterTrackEventListener> =
        ArrayList()

    /**
     * 可重用最后一次-成功的备用域名
     */
    private var isReuseLastOkBackupDomain: Boolean? = true

    /**
     * 是否统一切换备用域名
     */
    private var isUnifiedSwitchApiBackupDomain: Boolean? = true

    /**
     * 检查是否是合法的application
     */
    private fun checkApplicationContextIsInit(): Boolean {
        // Returns true once init or initApplication has stored an Application. On false,
        // execReqApiRequest and the backup-domain loader return without sending anything.
        if(application == null){
            if (isThrowNotInit != true) {
                QyReqUtilsTool.getInstance().logPrintln("=======QyReqRequester====getRequestRetrofit: Necessary Context is not initialized! Please call init function ahead of time")
                return false
            }
            throw IllegalArgumentException("=======QyReqRequester====getRequestRetrofit: Necessary Context is not initialized! Please call init function ahead of time")
        }
        return true
    }

    /**
     * 检查转换请求params参数map
     */
    private fun checkConvertRequestParamMap(curParamMap: Map<String, Any?>?, issueParamTypeCallback: (String) -> Unit): Map<String, String>?{
        // Accepted values are converted with toString and null values are dropped. A null or empty
        // input, or one whose values are all null, yields null. Example: {"a":1,"b":null,"c":"x"}
        // gives {"a":"1","c":"x"}.
        if(curParamMap.isNullOrEmpty()){
            return null
        }
        var issueParamKey: String? = null
        var result: MutableMap<String, String>? = null
        for(key in curParamMap.keys){
            val value = curParamMap[key]
            if (value == null) {
                continue
            }
            // Acceptance is decided by class equality, not subtyping. String, Int, Long, Float and
            // Double pass, while a Boolean, a Short or a nested Map is rejected. The first
            // rejected key in iteration order stops the loop, so {"a":1,"flag":true} reports
            // "flag".
            if (!checkRequestParamTypeAry.contains(value::class)) {
                issueParamKey = key
                break
            }
            if (result == null) {
                result = mutableMapOf()
            }
            result[key] = value.toString()
        }
        if(issueParamKey.isNullOrBlank()){
            return result
        }
        // On rejection the callback receives the key and null is returned, even if earlier keys
        // were already converted. Callers therefore test the captured name rather than the
        // returned map.
        issueParamTypeCallback(issueParamKey)
        return null
    }

    /**
     * 检查被出错的重试的uri
     */
    private fun checkLoadRequestUri(reqUrlStr: String?): Uri? {
        // checkApiHostOverride may rewrite the URL first. Shadowing the parameter makes every
        // later line work on the rewritten string.
        @Suppress("NAME_SHADOWING")
        val reqUrlStr = QyReqUtilsTool.getInstance().checkApiHostOverride(application, reqUrlStr)
        if(reqUrlStr.isNullOrBlank()){
            return null
        }
        val loadUri = QyReqUtilsTool.getInstance().safeConvertToUri(reqUrlStr)
        val loadUrlPath = loadUri?.encodedPath
        // A URL without a path cannot have a backup record, because all records are keyed by path,
        // so it is returned as parsed.
        if (loadUri == null || loadUrlPath.isNullOrBlank()) {
            return loadUri
        }
        val port = loadUri.port
        val loadUrlHost = buildString {
            append(loadUri.scheme)
            append("://")
            append(loadUri.host)
            if (port <= 0 || port == 80 || port == 443) {
                return@buildString
            }
            append(":")
            append(port)
        }
        // 该遍历只在开启统一切换api备用域名时，且有记录备用域名，且当前API出现错误前找到同域名的API，则用其相同的备用域名
        if (isUnifiedSwitchApiBackupDomain == true
            && reqErrOriginHostMap.isNotEmpty()
            && !requestErrorUrlMap.containsKey(loadUrlPath)
        ) {
            arrayLoop@for (key in reqErrOriginHostMap.keys) {
                if (reqErrOriginHostMap[key] != loadUrlHost) {
                    continue@arrayLoop
                }
                val errUpperUrlIndex = requestErrorUrlMap[key] ?: continue@arrayLoop
                requestErrorUrlMap[loadUrlPath] = errUpperUrlIndex
                reqErrOriginHostMap[loadUrlPath] = loadUrlHost
                break@arrayLoop
            }
        }
        // When the path has no backup record, the parsed original is returned unchanged.
        val replaceHost = checkGetReplaceHost(loadUrlPath) ?: return loadUri
        val startUrl = reqUrlStr.substring(0, reqUrlStr.indexOf(loadUrlPath) + loadUrlPath.length)
        val newUrl = reqUrlStr.replace(startUrl, replaceHost)
        return if (newUrl.isBlank()) {
            null
        } else {
            QyReqUtilsTool.getInstance().safeConvertToUri(newUrl)
        }
    }

    /**
     * 检查被出错的重试的url
     */
    private fun checkLoadRetryUrl(httpCode: Int, failingUrl: String?, callback: (String?) -> Unit){
        // Decides whether a failure may move to the next backup domain, and passes either the
        // replacement URL or null to the callback. Every path through this method, including the
        // catch, invokes the callback exactly once.
        try {
            // Only codes up to 200 or above 600 qualify. -1 from a thrown exception, 777 and 888
            // from local checks are eligible, while server statuses 201..600 and the local
            // flow-control code -3072 never switch domains.
            if(failingUrl.isNullOrBlank()
                || (httpCode in 201..600)
                || httpCode == CodeFlowCtrl
            ){
                callback(null)
                return
            }
            val loadUri = QyReqUtilsTool.getInstance().safeConvertToUri(failingUrl)
            val loadUrlPath = loadUri?.encodedPath
            if(loadUri == null || loadUrlPath.isNullOrBlank()){
                callback(null)
                return
            }
            var loadErrorCount = requestErrorUrlMap[loadUrlPath]
            // The first eligible failure on a path yields index 0, the first backup, and each
            // later one adds 1. The third eligible failure on the same path therefore selects
            // index 2.
            loadErrorCount = if(requestErrorUrlMap.containsKey(loadUrlPath) && loadErrorCount != null){
                loadErrorCount + 1
            }else{
                0
            }
            // The origin is recorded only once. After switching to a backup, the path still maps
            // to the domain that originally failed, which keeps it pointing at the same backup
            // list.
            if(!reqErrOriginHostMap.containsKey(loadUrlPath)){
                val port = loadUri.port
                reqErrOriginHostMap[loadUrlPath] = buildString {
                    append(loadUri.scheme)
                    append("://")
                    append(loadUri.host)
                    if (port <= 0 || port == 80 || port == 443) {
                        return@buildString
                    }
                    append(":")
                    append(port)
                }
            }
            // With two backups configured for the origin, indexes 0 and 1 are allowed. At index 2
            // the record is cleared and null is returned, so the next failure on that path starts
            // over at index 0.
            val canGet = canGetErrUrlBackUpHost(reqErrOriginHostMap[loadUrlPath], loadErrorCount)
            if(!canGet){
                clearErrBackUpRecord(loadUrlPath, false)
                callback(null)
                return
            }
            // The new index is stored only after the check passed, so checkGetReplaceHost on the
            // next line builds the URL from it.
            requestErrorUrlMap[loadUrlPath] = loadErrorCount
            val backUpValue = checkGetReplaceHost(loadUrlPath)
            callback(backUpValue)
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("==========检查重试url($failingUrl)异常=====>${e.message}")
            callback(null)
        }
    }

    /**
     * 检查设置所有的headers
     */
    private fun checkSetAllRequestProperty(
        urlStr: String,
        reqNetType: ReqNetType,
        aliApiSignRequest: ApiRequest,
        httpURLConnection: HttpURLConnection,
        presetHeaderMap: Map<String, String>?,
        selfHeaderMap: Map<String, String>?,
        selfSaasConfig: QyReqSaasConfigBean?
    ): Map<String, String>{
        // All headers are collected on the ApiRequest first and copied to the connection only at
        // the end, because gateway signing needs the complete header set before it runs. This SDK
        // version header is added to every request.
        aliApiSignRequest.addHeader("reqSdkVerCode", sdkVerCode)
        //Saas配置的Key&Val
        val curSaasConfig = selfSaasConfig ?: commonSaasConfig
        if (curSaasConfig != null) {
            if(!curSaasConfig.appIdKey.isNullOrBlank() && !curSaasConfig.appIdVal.isNullOrBlank()){
                aliApiSignRequest.addHeader(curSaasConfig.appIdKey, curSaasConfig.appIdVal)
            }
            if(!curSaasConfig.productLineKey.isNullOrBlank() && !curSaasConfig.productLineVal.isNullOrBlank()){
                aliApiSignRequest.addHeader(curSaasConfig.productLineKey, curSaasConfig.productLineVal)
            }
            // Reads the token cached under "appId-productLine". handleResponseHeaderData fills
            // that cache from response headers.
            val curSaasToken = getCacheSaasToken(curSaasConfig.appIdVal, curSaasConfig.productLineVal)
            if(!curSaasToken.isNullOrBlank() && !curSaasConfig.tokenReqKey.isNullOrBlank()){
                aliApiSignRequest.addHeader(curSaasConfig.tokenReqKey, curSaasToken)
            }
        }
        //记录自定义配置
        if(selfSaasConfig != null){
            // Every request that carries its own config appends it here, so clearAllCacheSaasToken
            // can later find and remove that config's token. The same config may appear many
            // times.
            customSaasConfigList.add(selfSaasConfig)
        }
        //设置自定义的Header
        val uniqueKeyAry = arrayListOf<String>()
        if(!selfHeaderMap.isNullOrEmpty()){
            for(k in selfHeaderMap.keys){
                // Entries with a blank key or a blank value are skipped, so they neither send a
                // header nor block one.
                if(k.isNullOrBlank() || selfHeaderMap[k].isNullOrBlank()){
                    continue
                }
                aliApiSignRequest.addHeader(k, selfHeaderMap[k])
                uniqueKeyAry.add(k)
            }
        }
        //未自定义时设置登录token的header
        val loginKey = qyUserTokenKey
        // The login token header is added even when qyUserTokenVal is null. Only a caller header
        // with the same key prevents it.
        if(!loginKey.isNullOrBlank() && !uniqueKeyAry.contains(loginKey)){
            aliApiSignRequest.addHeader(loginKey, qyUserTokenVal)
        }
        //未自定义user-agent时使用通用user-agent
        if(!commonUserAgent.isNullOrBlank() && !uniqueKeyAry.contains("user-agent")){
            aliApiSignRequest.addHeader("user-agent", commonUserAgent)
        }
        //动态Header设置
        val curDynamicRequestPropertyMap = onQyReqDynamicHeaderListener?.onLoadDynamicHeader(urlStr, reqNetType)
        if(!curDynamicRequestPropertyMap.isNullOrEmpty()){
            for(k in curDynamicRequestPropertyMap.keys){
                if(!k.isNullOrBlank() && !uniqueKeyAry.contains(k)){
                    aliApiSignRequest.addHeader(k, curDynamicRequestPropertyMap[k])
                }
            }
        }
        //通用固定Header设置
        if(!commonHeaderMap.isNullOrEmpty()){
            for(key in commonHeaderMap!!.keys){
                if(!key.isNullOrBlank() && !uniqueKeyAry.contains(key)){
                    aliApiSignRequest.addHeader(key, commonHeaderMap!![key])
                }
            }
        }
        //api网关类型设置
        if(isGateWayApiReqType(reqNetType)){
            val toggleMethod = Date()
            // 获取当前时间的http日期格式
            val httpDate = QyReqUtilsTool.getInstance().getHttpDateHeaderValue(toggleMethod)
            aliApiSignRequest.addHeader("date", httpDate)
            // 本地当前时间戳加上服务器与本地的时间差值
            val nowTimestamp = toggleMethod.time + (serverLocalTimeDiffVal ?: 0L)
            aliApiSignRequest.addHeader("x-ca-timestamp", nowTimestamp.toString())
            // 获取一个UUID
            val uuid = UUID.randomUUID().toString()
            // A fresh random nonce per request means two otherwise identical requests never
            // produce the same signed header set.
            aliApiSignRequest.addHeader("x-ca-nonce", uuid)
            // 设置HOST头域
            aliApiSignRequest.addHeader("host", aliApiSignRequest.host)
            //设置网关key
            aliApiSignRequest.addHeader("x-ca-key", apiGateWayKey)
            //设置版本号
            aliApiSignRequest.addHeader("CA_VERSION", "1")
            //设置请求数据类型   防止重复添加
            if(!uniqueKeyAry.contains("content-type")){
                uniqueKeyAry.add("content-type")
                aliApiSignRequest.addHeader("content-type", aliApiSignRequest.method.requestContentType)
            }
            //设置返回数据类型  防止重复添加
            if(!uniqueKeyAry.contains("accept")){
                uniqueKeyAry.add("accept")
                aliApiSignRequest.addHeader("accept", aliApiSignRequest.method.acceptContentType)
            }
            //设置签名方式
            if(!apiGateWaySignMethod.isNullOrBlank()){
                aliApiSignRequest.addHeader("X-Ca-Signature-Method", apiGateWaySignMethod)
            }
            //设置body的MD5
            if((aliApiSignRequest.body != null) && aliApiSignRequest.body.isNotEmpty()){
                aliApiSignRequest.addHeader("content-md5", QyReqUtilsTool.getInstance().httpBodyBase64AndMD5(aliApiSignRequest.body))
            }
            //设置签名
            aliApiSignRequest.addHeader("x-ca-signature", SignUtil.sign(aliApiSignRequest, apiGateWaySecret))
        }
        //预设Header最后设置
        if(!presetHeaderMap.isNullOrEmpty()){
            // Presets come last and skip only keys in uniqueKeyAry. In gateway mode the presets'
            // content-type and accept are dropped in favour of the signed values, while
            // "connection", "Charset" and any flow-control token are still added.
            for(key in presetHeaderMap.keys){
                if(!key.isNullOrBlank() && !uniqueKeyAry.contains(key)){
                    aliApiSignRequest.addHeader(key, presetHeaderMap[key])
                }
            }
        }
        /**
         * 实际设置到连接上
         */
        // 日志中隐藏token类Header的值
        val secretHeaderKeys = listOf(loginKey, curSaasConfig?.tokenReqKey)
        val headerStrBuilder = StringBuffer()
        val headerPrintMap = HashMap<String, String>()
        // Each value of a header is set in turn, but setRequestProperty replaces earlier values
        // for the same key. The connection therefore keeps the last value, while the returned map
        // records the first one.
        for ((key, value) in aliApiSignRequest.headers) {
            for (item in value){
                httpURLConnection.setRequestProperty(key, item)
                headerStrBuilder.append(key).append(":").append(if (secretHeaderKeys.contains(key)) "***" else item).append("  ")
            }
            headerPrintMap[key] = aliApiSignRequest.getFirstHeaderValue(key) ?: ""
        }
        QyReqUtilsTool.getInstance().logPrintln("=====${reqNetType}====SetHeader(${aliApiSignRequest.path})===>$headerStrBuilder")
        return headerPrintMap
    }

    /**
     * 检查设置Https证书
     */
    private fun checkSetHttpsCertificate(urlScheme: Scheme, httpURLConnection: HttpURLConnection) {
        try {
            // Plain HTTP connections get no setup at all. The later cast to HttpsURLConnection
            // relies on this early return.
            if (urlScheme != Scheme.HTTPS) return
            // With a custom verifier set, the connection goes to it through
            // CheckSetHttpsCertificateCallback. None of the default trust or protocol setup below
            // is applied in that case.
            if (onReqSelfHostNameVerifier != null) { //自定义证书校验回调
                val verifierUrlStr = httpURLConnection.url.toString()
                onReqSelfHostNameVerifier?.onSelfHostNameVerifier(
                    verifierUrlStr,
                    CheckSetHttpsCertificateCallback(httpURLConnection)
                )
            } else {
                //系统默认的证书校验（Debug模式同样校验）
                val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // A null KeyStore initialises the factory with the platform's default trusted
                // certificates, so server certificates are still checked against the system store.
                tmf.init(null as KeyStore?);
                val xTrustManager = tmf.trustManagers.get(0) as X509TrustManager
                //创建SSLContext
                val httpHttps = httpURLConnection as HttpsURLConnection
                with(SSLContext.getInstance("TLS")) {
                    //初始化ssl
                    this.init(null, arrayOf<TrustManager>(xTrustManager), SecureRandom());
                    // The replacement factory only wraps sockets from the default context in order
                    // to adjust their enabled protocols. Cipher suites and socket creation are
                    // delegated unchanged.
                    httpHttps.setSSLSocketFactory(
                        object : SSLSocketFactory() {
                            private val delegate = this@with.socketFactory
                            private val hostName = httpHttps.url.host
                            // Captured only so log messages can name the request path.
                            private val urlPath = httpHttps.url.path

                            private fun wrapSocket(socket: SSLSocket): SSLSocket {
                                // Logs both the protocols the socket supports and the one the
                                // handshake actually negotiated, which shows which enabled
                                // protocol the server chose.
                                socket.addHandshakeCompletedListener { event ->
                                    QyReqUtilsTool.getInstance()
                                        .logPrintln("====checkSetHttpsCertificate($urlPath)==>系统支持协议:${socket.supportedProtocols.joinToString(",")}==>协商使用协议:${event.session.protocol}")
                                }

                                // Without a custom protocol list the socket keeps the platform's
                                // default enabled protocols and only gains the handshake logger.
                                if (null != selfUseSslProtocols && selfUseSslProtocols?.isNotEmpty()!!) {
                                    //用户设置的协议列表
                                    val supportProtocols =
                                        selfUseSslProtocols!!.map { item -> item.protocol }
                                            .toSet()
                                    //本地系统实际支持的协议列表
                                    val enableProtocols = socket.supportedProtocols.toSet()
                                    //两者协议取交集, 且按照用户设置的优先级排序
                                    val resultProtocols =
                                        supportProtocols.intersect(enableProtocols)
                                            .sortedBy { protocol ->
                                                selfUseSslProtocols!!.indexOfFirst { type -> type.protocol == protocol }
                                            }
                                            .toTypedArray()
                                    when {
                                        resultProtocols.isEmpty() -> {
                                            //无交集, 用户设置的自定义协议版本均不支持
                                            //不阻断时使用系统默认协议
                                            if (true == isStopSelfSslProtocolNotSupport) {
                                                // This throw happens when a socket is created during
                                                // connect, outside the try of
                                                // checkSetHttpsCertificate. It therefore surfaces in
                                                // the request method's catch and is reported as a
                                                // failed request with isException true.
                                                throw UnsupportedOperationException("自定义Ssl协议与系统支持无交集！用户协议: ${supportProtocols.joinToString(",")} 系统支持协议: ${enableProtocols.joinToString(",")}")
                                            }
                                            // When not told to stop, the socket keeps the
                                            // platform's default protocols and the request
                                            // continues.
                                            QyReqUtilsTool.getInstance()
                                                .logPrintln("====checkSetHttpsCertificate($urlPath)==>自定义Ssl协议与系统支持无交集，使用系统默认协议")
                                        }

                                        // The result is always a subset of supportProtocols, so a
                                        // smaller size means some requested protocols are
                                        // unsupported on this device.
                                        resultProtocols.size < supportProtocols.size -> {
                                            //若客户设置的协议版本存在部分系统不支持情况,则无效,实际使用的协议版本为交集
                                            socket.enabledProtocols = resultProtocols
                                            QyReqUtilsTool.getInstance()
                                                .logPrintln("====checkSetHttpsCertificate($urlPath)==>部分自定义Ssl协议未生效，最终启用: ${resultProtocols.joinToString(",")}")
                                        }

                                        else -> {
                                            socket.enabledProtocols = resultProtocols
                                        }
                                    }
                                }
                                return socket
                            }

                            // Only socket creation is customised. Cipher suite queries go straight
                            // to the default factory.
                            override fun getDefaultCipherSuites(): Array<String> {
                                return delegate.defaultCipherSuites
                            }

                            override fun getSupportedCipherSuites(): Array<String> {
                                return delegate.supportedCipherSuites
                            }

                            // The layered form is used when an existing socket, such as a tunnel
                            // through an HTTP proxy, is upgraded to TLS. It gets the same protocol
                            // restriction as a direct socket.
                            override fun createSocket(
                                s: Socket,
                                host: String,
                                port: Int,
                                autoClose: Boolean
                            ): SSLSocket {
                                return wrapSocket(
                                    delegate.createSocket(
                                        s,
                                        host,
                                        port,
                                        autoClose
                                    ) as SSLSocket
                                )
                            }

                            // This and the remaining overloads mirror SSLSocketFactory's
                            // direct-connect forms. Each delegates creation and then applies
                            // wrapSocket, so every socket from this factory carries the same
                            // listener and protocol list.
                            override fun createSocket(host: String, port: Int): SSLSocket {
                                return wrapSocket(
                                    delegate.createSocket(
                                        host,
                                        port
                                    ) as SSLSocket
                                )
                            }

                            override fun createSocket(
                                host: String,
                                port: Int,
                                localHost: InetAddress,
                                localPort: Int
                            ): SSLSocket {
                                return wrapSocket(
                                    delegate.createSocket(
                                        host,
                                        port,
                                        localHost,
                                        localPort
                                    ) as SSLSocket
                                )
                            }

                            override fun createSocket(address: InetAddress, port: Int): SSLSocket {
                                return wrapSocket(
                                    delegate.createSocket(
                                        address,
                                        port
                                    ) as SSLSocket
                                )
                            }

                            override fun createSocket(
                                address: InetAddress,
                                port: Int,
                                localAddress: InetAddress,
                                localPort: Int
                            ): SSLSocket {
                                return wrapSocket(
                                    delegate.createSocket(
                                        address,
                                        port,
                                        localAddress,
                                        localPort
                                    ) as SSLSocket
                                )
                            }
                        }
                    );
                }
            }
        } catch (e: Exception) {
            // Setup errors, such as a failed SSLContext lookup or a failed cast, are logged. The
            // connection then proceeds with the socket factory it already had.
            QyReqUtilsTool.getInstance().logPrintln("=====checkSetHttpsCertificate===>Err:${e.message}")
        }
    }

    /**
     * 单次请求结束后的处理：流控数据更新，以及请求事件记录回调
     * */
    internal fun httpOnceEventOperation(
        url: URL?,
        requestParam: String?,
        httpCode: Int,
        errorCode: Int,
        errMsgStr: String?,
        resStr: String?,
        traceIdStr: String?,
        responseHeaderMap: Map<String, List<String>>?
    ) {
        // Runs after a request finishes. It first updates the path's flow-control deadline and
        // token, then, if tracking listeners exist, builds one QyReqOnceRequestBean per listener
        // on the main thread. Errors are logged and never reach the caller.
        try {
            // A missing configurator makes this comparison false. The else branch then runs and
            // clears any stored flow-control data for the path.
            if (true == onQyReqFlowControlListener?.checkFlowControlByUrlOrHttpCode(url, httpCode)) {
                // Header names are looked up in lowercase. The success callbacks lowercase every
                // response header key before calling here, so configured names of any case match.
                val resRetryPolicy = responseHeaderMap
                    ?.get(onQyReqFlowControlListener!!.flowControlResRetryPolicyKey.lowercase())
                    ?.firstOrNull()?.lowercase()
                val retryPolicyMatchVal = onQyReqFlowControlListener!!.flowControlRetryPolicyMatchVal?.lowercase()
                val retryAfterSec = responseHeaderMap
                    ?.get(onQyReqFlowControlListener!!.flowControlResRetryAfterKey.lowercase())
                    ?.firstOrNull()?.toIntOrNull()
                val flowControlToken = responseHeaderMap
                    ?.get(onQyReqFlowControlListener!!.flowControlResTokenKey.lowercase())
                    ?.firstOrNull()
                QyReqUtilsTool.getInstance().logPrintln(
                    "====checkFlowControlByUrlOrHttpCode===>Url:${url?.path},流控策略:$resRetryPolicy" +
                            ",匹配策略:$retryPolicyMatchVal,流控秒数:$retryAfterSec,流控Token:$flowControlToken"
                )
                // All four conditions must hold: the policy is unset or equal in lowercase,
                // retry-after is numeric, the token is non-blank and a URL is known. Retry-after
                // "30" at time T sets the deadline to T+30000 ms and stores the token for the
                // path.
                if ((retryPolicyMatchVal.isNullOrEmpty() || resRetryPolicy == retryPolicyMatchVal)
                    && retryAfterSec != null && !flowControlToken.isNullOrBlank() && url != null
                ) {
                    val path: String? = url.path
                    if (path != null) {
                        flowControlTimerMap[path] = System.currentTimeMillis() + retryAfterSec * 1000L
                        flowControlTokenMap[path] = flowControlToken
                        // Notification needs a recorded Activity. Without curActivity the deadline
                        // and token are still stored, but onRequestFlowControlIng is not called.
                        curActivity?.runOnUiThread {
                            onQyReqFlowControlListener?.onRequestFlowControlIng(url, retryAfterSec)
                        }
                    }
                }
            } else if (-3072 != httpCode && url != null) {
                val path: String? = url.path
                if (path != null) {
                    removeQyReqFlowControlTimerData(path)
                    removeQyReqFlowControlTokenData(path)
                }
            }
            // The start time is removed on every call so the map does not keep growing. The key
            // must equal the URL string stored when the request started; otherwise costMill is -1.
            val startMill = requestMillMap.remove(url?.toString() ?: "")
            if (qyReqRequesterTrackEventListenerList.isNotEmpty()) {
                val urlString = url?.toString() ?: ""
                val costMill = if (startMill != null) {
                    System.currentTimeMillis() - startMill
                } else {
                    -1L
                }
                val uri: Uri? = if (urlString.isBlank()) null else QyReqUtilsTool.getInstance().safeConvertToUri(urlString)
                // The DNS lookup runs on the calling thread, which for network replies is a worker
                // thread. Any failure leaves realIp null.
                val realIp: String? = try {
                    InetAddress.getAllByName(url?.host).firstOrNull()?.hostAddress
                } catch (e: Exception) {
                    QyReqUtilsTool.getInstance().logPrintln("====httpOnceEventOperation===>realIpErr:${e.message}")
                    null
                }
                // Listeners are always called on the main looper, using values fixed before the
                // post.
                Handler(Looper.getMainLooper()).post {
                    for (listener in qyReqRequesterTrackEventListenerList) {
                        val hostStr = if (uri != null) {
                            "${uri.scheme}://${uri.host}"
                        } else {
                            "${url?.protocol}://${url?.host}"
                        }
                        listener.onQyOnceRequestEvent(
                            urlString,
                            QyReqOnceRequestBean(
                                uri?.lastPathSegment, requestParam, urlString, hostStr, realIp, errorCode, httpCode,
                                errMsgStr, resStr, traceIdStr, startMill, costMill
                            ),
                            responseHeaderMap
                        )
                    }
                }
            }
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("====httpOnceEventOperation===>Err:${e.message}")
        }
    }

    class RequestMethod {
        companion object {
            var GET: String = "GET"
            var POST: String = "POST"
        }
    }

    /**
     * http请求方式
     */
    enum class HttpType {
        GET,
        POST
    }

    /**
     * Validates and prepares a DELETE, then submits it to threadPool. Early failures are reported
     * through requestFailureCallback, each with a listener that re-runs doDelete for a backup URL:
     * an unusable URL (777), an unsupported parameter type (888), active flow control (-3072) or a
     * rejected task (-1).
     */
    internal fun doDelete(
        context: Context?,
        reqUrlStr: String,
        reqPostType: ReqNetType,
        curParamMap: Map<String, Any?>? = null,
        selfHeaderMap: Map<String, String>? = null,
        selfSaasConfig: QyReqSaasConfigBean? = null,
        httpProxyIp: String? = null, //一般传null就可以了
        httpProxyPort: Int? = null, //一般传null就可以了
        reqFlagParam: Any? = null, //请求标记(可以不传)
        isToastErrMsg: Boolean? = isDefaultToastErrMsg,/*是否用Toast提示错误消息*/
        loadingMsgStr: String? = commonLoadingMsgStr, //Loading提示语
        isSelfLoadingShow: Boolean? = true, //是否是自己在控制Loading的显示和关闭
        curReqRequesterStateListener: QyReqRequesterStateListener? = null,
        listener: QyReqRequesterCallback?,
    ) {
        //检查Url是否合法
        val httpUri: Uri? = checkLoadRequestUri(reqUrlStr)
        // A null Uri means the override hook or the parser produced no usable URL, so nothing is
        // sent.
        if (httpUri == null) {
            requestFailureCallback(
                context,
                QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr),
                reqFlagParam,
                isToastErrMsg,
                listener,
                "No Parameters",
                777,
                "url为空",
                false,
                isSelfLoadingShow,
                selfHeaderMap,
                selfSaasConfig,
                responseHeaderMap = null,
                curReqRequesterStateListener = curReqRequesterStateListener,
                onExecRetryLoadListener = object : OnExecRetryLoadListener {
                    override fun onExecRetryLoad(retryUrlStr: String) {
                        doDelete(
                            context,
                            retryUrlStr,
                            reqPostType,
                            curParamMap,
                            selfHeaderMap,
                            selfSaasConfig,
                            httpProxyIp,
                            httpProxyPort,
                            reqFlagParam,
                            isToastErrMsg,
                            loadingMsgStr,
                            isSelfLoadingShow,
                            curReqRequesterStateListener,
                            listener,
                        )
                    }
                },
            )
            return
        }
        //检查参数是否合法,并得到全部合法的参数
        var issueParamName: String? = null
        // The lambda captures the first unsupported key. A non-blank name, not the returned map,
        // signals rejection.
        val paramMap: Map<String, String>? = checkConvertRequestParamMap(curParamMap) { tempIssueParamName: String ->
            issueParamName = tempIssueParamName
        }
        if (!issueParamName.isNullOrBlank()) {
            requestFailureCallback(
                context,
                QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr),
                reqFlagParam,
                isToastErrMsg,
                listener,
                "Issue Parameters",
                888,
                "Some parameter types are not supported, parameter name: " + issueParamName,
                false,
                isSelfLoadingShow,
                selfHeaderMap,
                selfSaasConfig,
                responseHeaderMap = null,
                curReqRequesterStateListener = curReqRequesterStateListener,
                onExecRetryLoadListener = object : OnExecRetryLoadListener {
                    override fun onExecRetryLoad(retryUrlStr: String) {
                        doDelete(
                            context,
                            retryUrlStr,
                            reqPostType,
                            curParamMap,
                            selfHeaderMap,
                            selfSaasConfig,
                            httpProxyIp,
                            httpProxyPort,
                            reqFlagParam,
                            isToastErrMsg,
                            loadingMsgStr,
                            isSelfLoadingShow,
                            curReqRequesterStateListener,
                            listener,
                        )
                    }
                },
            )
            return
        }
        // The URL from checkLoadRequestUri may already point at a backup domain. This rewritten
        // string is used for the connection, the start-time key and the flow-control check.
        val tempRealRequestUrlStr: String = httpUri.toString()
        val apiRequest: ApiRequest = ApiRequest(HttpMethod.DELETE, httpUri.path)
        //判断URL链接是https还是http
        val tempUriSchemeStr: String? = httpUri.scheme?.lowercase(Locale.ROOT)
        // Any scheme other than "http", including null, is treated as HTTPS, so certificate setup
        // runs for it.
        apiRequest.scheme = when (Scheme.HTTP.name.lowercase(Locale.ROOT) != tempUriSchemeStr) {
            true -> Scheme.HTTPS
            false -> Scheme.HTTP
        }
        apiRequest.host = httpUri.host
        apiRequest.url = tempRealRequestUrlStr.replace("\\+", "%20")

        //保存请求时间
        requestMillMap[tempRealRequestUrlStr] = System.currentTimeMillis()

        //设置请求参数
        val paramSb: StringBuffer = StringBuffer()
        try {
            when (reqPostType) {
                ReqNetType.DeleteByGateWay -> {
                    // Gateway bodies are built from the string-converted map. Each parameter is
                    // also registered as a BODY param on the ApiRequest so that the signature
                    // covers it.
                    paramSb.append(HttpCommonUtil.buildParamString(paramMap as MutableMap<String, String>?)) //键值对的转换
                    //如果是网关,则需要往body中都保存下
                    if (!paramMap.isNullOrEmpty()) {
                        for (tempKey: String in paramMap.keys) {
                            if (tempKey.isNotBlank()) {
                                apiRequest.addParam(
                                    tempKey,
                                    if (paramMap[tempKey] != null && paramMap[tempKey] != null) paramMap[tempKey].toString() else "",
                                    ParamPosition.BODY, false
                                )
                            }
                        }
                    }
                }
                else -> {
                    // Non-gateway bodies use the original curParamMap, so numbers stay JSON
                    // numbers: {"id":5} is sent as {"id":5}, not {"id":"5"}. Null values are left
                    // out.
                    val postParamObj: JSONObject = JSONObject()
                    curParamMap?.keys?.forEach { key: String ->
                        curParamMap[key].also { value: Any? ->
                            if (value != null) {
                                postParamObj.put(key, value)
                            }
                        }
                    }
                    paramSb.append(postParamObj.toString())
                }
            }
        } catch (e: Exception) {
            // A serialisation error is logged, and the request continues with whatever paramSb
            // holds, which may be empty.
            QyReqUtilsTool.getInstance().logPrintln("doDelete1 Err:" + e.message)
        }

        if (isPrintRequestParam) {
            QyReqUtilsTool.getInstance().logPrintln(
                "=====doDelete===>请求Url:" + tempRealRequestUrlStr + "====" +
                        "请求数据:" + (if (httpProxyIp.isNullOrBlank().not()) ",httpProxyIp:" + httpProxyIp else "") + (if (httpProxyPort != null && httpProxyPort > 0) ",httpProxyPort:" + httpProxyPort else "") + ",Param:" + paramSb.toString().replace(
                    "\n",
                    ""
                )
            )
        }

        //发送请求
        try {
            //先判断当接口是流程控制的
            if (isUrlPathFlowControlled(tempRealRequestUrlStr)) {
                // A request refused locally is reported with -3072. That code is outside the retry
                // range of checkLoadRetryUrl, so no backup domain is tried for it.
                requestFailureCallback(
                    context,
                    QyReqUtilsTool.getInstance().safeConvertToURL(tempRealRequestUrlStr),
                    reqFlagParam,
                    isToastErrMsg,
                    listener,
                    paramSb.toString(),
                    -3072,
                    "请求流控中,请稍后再试",
                    false,
                    isSelfLoadingShow,
                    selfHeaderMap,
                    selfSaasConfig,
                    responseHeaderMap = null,
                    curReqRequesterStateListener,
                    onExecRetryLoadListener = object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            // This retry passes the converted string map, which passes the type
                            // check again. In a normal JSON body its numbers are then sent as
                            // strings.
                            doDelete(
                                context,
                                retryUrlStr,
                                reqPostType,
                                paramMap,
                                selfHeaderMap,
                                selfSaasConfig,
                                httpProxyIp,
                                httpProxyPort,
                                reqFlagParam,
                                isToastErrMsg,
                                loadingMsgStr,
                                isSelfLoadingShow,
                                curReqRequesterStateListener,
                                listener,
                            )
                        }
                    },
                )
            } else {
                // The pool runs at most 10 tasks with 10 more queued. The 21st task outstanding at
                // the same time throws RejectedExecutionException, which is handled below.
                threadPool.execute(
                    RequestTask4(
                        tempRealRequestUrlStr,
                        httpProxyIp,
                        httpProxyPort,
                        this,
                        apiRequest,
                        reqPostType,
                        selfHeaderMap,
                        selfSaasConfig,
                        paramSb,
                        context,
                        reqFlagParam,
                        listener,
                        isSelfLoadingShow,
                        curReqRequesterStateListener,
                        isToastErrMsg,
                        paramMap,
                        loadingMsgStr,
                    ),
                );
            }
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("=====doDelete===>Err:" + e.message)
            // Only a rejection is reported to the listener, with code -1. Any other exception in
            // this block is only logged, and the caller gets no result callback for it.
            if (e is RejectedExecutionException) {
                requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(tempRealRequestUrlStr),
                    reqFlagParam, isToastErrMsg, listener, paramSb.toString(), -1, e.toString(), true,
                    isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener,
                    object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            doDelete(context, retryUrlStr, reqPostType, paramMap, selfHeaderMap, selfSaasConfig, httpProxyIp,
                                httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow,
                                curReqRequesterStateListener, listener)
                        }
                    })
            }
        }
    }

    /**
     * Being a fun interface lets Kotlin callers pass a trailing lambda, as the worker methods do,
     * instead of an object expression.
     */
    fun interface OnExecRetryLoadListener {
        /**
         * 回调执行重试
         * @param retryUrlStr String 需要重试访问的url字符串
         */
        fun onExecRetryLoad(retryUrlStr: String)
    }

    /**
     * 普通下载资源
     * @param curParamMap 请求参数
     * @param selfHeaderMap 自定义Header
     * @param selfSaasConfig 自定义阿里云AppInfo配置信息
     * @param downloadResumePath 下载为文件时传入断点续传文件保存路径
     * @param httpProxyIp 代理IP,代理存在时需同步配置代理Port
     * @param httpProxyPort 代理端口,代理存在时需同步配置代理IP
     * @param reqFlagParam 请求标识参数
     */
    internal fun doDownload(context: Context?, reqUrlStr: String ,
                           curParamMap: Map<String,Any?>?=null ,
                           selfHeaderMap:Map<String,String>?=null ,
                           selfSaasConfig:QyReqSaasConfigBean?=null ,
                           downloadResumePath:String?=null ,
                           httpProxyIp:String?=null ,
                           httpProxyPort:Int?=null ,
                           reqFlagParam:Any?=null ,
                           isToastErrMsg:Boolean?=isDefaultToastErrMsg ,
                           loadingMsgStr:String?=commonLoadingMsgStr ,
                           isSelfLoadingShow:Boolean?=true ,
                           curReqRequesterStateListener: QyReqRequesterStateListener?=null ,
                           listener: QyReqRequesterCallback? ) {

        // Builds a GET download URL, skips it if the same URL is already downloading, and submits
        // RequestTask2 to the pool. Early failures use the same 777, 888, -3072 and -1 reporting
        // as the other request builders.
        val requestUri = checkLoadRequestUri(reqUrlStr)

        if (requestUri==null){
            requestFailureCallback(context,QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr),reqFlagParam,isToastErrMsg,listener,"No Parameters",777,
                "url为空",false,isSelfLoadingShow,selfHeaderMap ,selfSaasConfig ,null, curReqRequesterStateListener, object : OnExecRetryLoadListener{
                    override fun onExecRetryLoad(retryUrlStr: String) {
                        doDownload(context,retryUrlStr,curParamMap,selfHeaderMap,selfSaasConfig , downloadResumePath , httpProxyIp,httpProxyPort,reqFlagParam,isToastErrMsg,
                            loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                    }
                })
            return
        }

        // Starts empty and receives the rejected key from the type check, so any non-blank value
        // means a parameter was refused.
        var paramTypeIssueFlag ="" //参数Class类型错误标志,出现参数类型异常：将编译器不支持的参数Class类型标志放到本属性上,然后直接回调最终请求失败

        val convertRequestParamMap = checkConvertRequestParamMap(curParamMap, issueParamTypeCallback = { paramName -> paramTypeIssueFlag = paramName })

        if (paramTypeIssueFlag.isBlank().not()){   //出现参数类型异常,直接回调失败
            requestFailureCallback(context,QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr),reqFlagParam,isToastErrMsg,listener,"Issue Parameters",888,
                "Some parameter types are not supported, parameter name: $paramTypeIssueFlag",false,isSelfLoadingShow,selfHeaderMap ,selfSaasConfig ,null, curReqRequesterStateListener, object : OnExecRetryLoadListener{
                override fun onExecRetryLoad(retryUrlStr: String) {
                    doDownload(context,retryUrlStr,curParamMap,selfHeaderMap,selfSaasConfig , downloadResumePath , httpProxyIp,httpProxyPort,reqFlagParam,isToastErrMsg,
                        loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                }
            })
            return
        }


        val requestUrl = requestUri.toString()
        val apiRequest = ApiRequest(HttpMethod.GET ,requestUri.path)
        apiRequest.scheme = if (Scheme.HTTP.name.lowercase() != requestUri.scheme?.lowercase()) Scheme.HTTPS else Scheme.HTTP
        apiRequest.host = requestUri.host

        val queryStringBuilder = StringBuffer()
        convertRequestParamMap?.also {
            for (mapKey in it.keys) {
                // Request URL ".../file?v=2" with parameters {"id":7} gives ".../file?v=2&id=7".
                // Without an existing "?" the separator is "?" instead. Values are appended
                // without URL-encoding.
                if (mapKey.isBlank().not() && it[mapKey]!=null && convertRequestParamMap[mapKey] != null) {
                    queryStringBuilder.append((if (queryStringBuilder.isEmpty()) "" else "&") + "$mapKey=${convertRequestParamMap[mapKey]}")
                }
            }
        }
        val querySb = queryStringBuilder.toString()
        val urlString = requestUrl+(if (querySb.isBlank()) "" else "${if (requestUrl.contains("?").not()) "?" else "&"}$querySb")

        // A URL counts as downloading only while a worker holds a cancel flag for it. The flag is
        // stored after the server answered 200 or 206 and removed in the worker's finally block,
        // so duplicates started before that point are not caught here.
        if(isReqDownloadRunning(urlString)){
            QyReqUtilsTool.getInstance().logPrintln("=====doDownload===>当前下载正在执行中,忽略执行本次下载===>urlString:$urlString")
            return
        }

        apiRequest.url = urlString.replace("\\+","%20")

        if (isPrintRequestParam) QyReqUtilsTool.getInstance().logPrintln("=====doDownload===>请求Url:$urlString${if (httpProxyIp.isNullOrBlank().not()) ",httpProxyIp:$httpProxyIp" else ""}${if (httpProxyPort!=null && httpProxyPort>0) ",httpProxyPort:$httpProxyPort" else ""}")

        // The start time is keyed by the full URL including the query, the same string that
        // isReqDownloadRunning checked above.
        requestMillMap[urlString] = System.currentTimeMillis()

        try {
            if (isUrlPathFlowControlled(urlString)) {
                requestFailureCallback(
                    context,
                    QyReqUtilsTool.getInstance().safeConvertToURL(urlString),
                    reqFlagParam,
                    isToastErrMsg,
                    listener,
                    querySb,
                    -3072,
                    "请求流控中,请稍后再试",
                    false,
                    isSelfLoadingShow, selfHeaderMap, selfSaasConfig,
                    null,
                    curReqRequesterStateListener,
                    object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            doDownload(
                                context,
                                retryUrlStr,
                                curParamMap,
                                selfHeaderMap,
                                selfSaasConfig,
                                downloadResumePath,
                                httpProxyIp,
                                httpProxyPort,
                                reqFlagParam,
                                isToastErrMsg,
                                loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener
                            )
                        }
                    })
                return
            }


            // reqUrlId is the full URL with the query. execReqDownloadCancel must be given this
            // same string to find the running download.
            threadPool.execute(RequestTask2(
                reqUrlId = urlString,
                proxyIp = httpProxyIp,
                proxyPort = httpProxyPort,
                qyReqRequester = this,
                apiRequest ,selfHeaderMap, selfSaasConfig,downloadResumePath,context,reqFlagParam,isToastErrMsg,listener,
                isSelfLoadingShow , curReqRequesterStateListener, convertRequestParamMap ,
                loadingMsgStr))
            
        }catch (e:Exception){
            // A failure in the flow-control check or in submitting the task is logged; a rejected
            // task is also reported to the listener.
            QyReqUtilsTool.getInstance().logPrintln("=====doDownload===>Err:${e.message}")
            if (e is RejectedExecutionException) {
                requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(urlString),
                    reqFlagParam, isToastErrMsg, listener, querySb, -1, e.toString(), true,
                    isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener,
                    object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            doDownload(context, retryUrlStr, curParamMap, selfHeaderMap, selfSaasConfig, downloadResumePath,
                                httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow,
                                curReqRequesterStateListener, listener)
                        }
                    })
            }
        }

    }

    //下载：按Range从已有文件长度处续传，回调进度以及成功或失败，最后断开连接并清除取消标记
    internal fun doDownload(
        urlString: String,
        proxyHost: String?,
        proxyPort: Int?,
        thisObj: QyReqRequester,
        requestApiSignHttpRequest: ApiRequest,
        requestHeaders: Map<String, String>?,
        reqBean: QyReqSaasConfigBean?,
        dirPath: String?,
        reqContext: Context?,
        reqTag: Any?,
        isGetGateWay: Boolean?,
        callback: QyReqRequesterCallback?,
        isPrintLog: Boolean?,
        reqStateListener: QyReqRequesterStateListener?,
        maskedRequestParamMap: Map<String, String>?,
        uniqueRequestId: String?,
    ) {
        // Declared outside the try so the finally block can disconnect it and the catch can still
        // read whatever headers arrived.
        var obpConnection: HttpURLConnection? = null
        var responseCode: Int = -1
        try {
            val url = URL(urlString)
            val downloadFile: File?
            val urlConnection: URLConnection
            val proxy: Proxy? = if (!proxyHost.isNullOrBlank() && proxyPort != null && proxyPort > 0) {
                Proxy(Proxy.Type.HTTP, InetSocketAddress(proxyHost, proxyPort))
            } else {
                null
            }
            urlConnection = if (proxy != null) {
                FirebasePerfUrlConnection.instrument(url.openConnection(proxy)) as URLConnection
            } else {
                FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
            }
            obpConnection = urlConnection as HttpURLConnection
            obpConnection.requestMethod = "GET"
            obpConnection.connectTimeout = thisObj.connectTimeoutSecond * 1000
            obpConnection.readTimeout = thisObj.readTimeoutSecond * 1000
            val urlScheme: Scheme = requestApiSignHttpRequest.scheme
            thisObj.checkSetHttpsCertificate(urlScheme,obpConnection)
            val urlObj: Uri? = QyReqUtilsTool.getInstance().safeConvertToUri(urlString)
            // Downloads preset only "connection". No accept or content-type is sent unless another
            // header source adds one.
            val defaultRequestHeaders = hashMapOf<String,String>(
                "connection" to "Keep-Alive",
            )
            urlObj?.path?.also { urlPath->
                //flowControlTokenMap => urlPath -> flowControlReqTokenValue(流控Token)
                thisObj.onQyReqFlowControlListener?.flowControlReqTokenKey?.also { flowControlReqTokenKey->
                    thisObj.flowControlTokenMap[urlPath]?.also { flowControlReqTokenValue ->
                        defaultRequestHeaders[flowControlReqTokenKey] = flowControlReqTokenValue
                    }
                }
            }
            val formatRequestHeaderMap: Map<String, String> = thisObj.checkSetAllRequestProperty(
                urlString,ReqNetType.Download,
                requestApiSignHttpRequest,obpConnection,defaultRequestHeaders,
                requestHeaders,reqBean,
            )
            // Without a path nothing is written to disk, and the bytes are only returned in
            // memory.
            if (dirPath.isNullOrBlank()) {
                downloadFile = null
            } else {
                downloadFile = File(dirPath)
            }
            // The resume point is the current file length. An existing file of 1000 bytes makes
            // startSize 1000, and the request asks for "bytes=1000-".
            val startSize: Long = if (downloadFile?.exists() == true) {
                downloadFile.length()
            } else {
                0L
            }
            //bytes表示按照字节来下载，第一个数字表示从哪里开始，第二个数字表示到哪里结束，
            //注意了，如果要接着上次下载的末尾位置重新下载，最后的结束位置不能写，留空即可。
            //另外如果没有传第一、第二个数字，也就是说没有指定下载的范围，那么电脑就会认为只要把文件下载下来就行了。
            obpConnection.setRequestProperty("Range","bytes=$startSize-")
            // Range is set after checkSetAllRequestProperty, so it is neither in the returned
            // header map nor in any signature. It must still come before responseCode, which sends
            // the request.
            responseCode = obpConnection.responseCode
            // Below API 24 only the int form exists, which limits lengths to the int range. From
            // API 24 the long form is used. Either way the value counts only the bytes sent in
            // this response, not the part already on disk.
            val downloadFileTotalLength: Long = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                obpConnection.contentLength.toLong()
            } else {
                obpConnection.contentLengthLong
            }
            // 1000 bytes on disk plus a reply of 4000 bytes give totalFileLength 5000, the
            // denominator for every progress value.
            val totalFileLength:Long = startSize+downloadFileTotalLength
            QyReqUtilsTool.getInstance().logPrintln("=====doDownload===>(${url.path})" +
                "resCode:$responseCode===>startDownloadLength:$startSize===>fileTotalLength:$totalFileLength")
            // A zero or unknown (-1) length is reported as a failure before any body is read,
            // which also rules out a division by zero in the progress formulas.
            if (downloadFileTotalLength <= 0) {
                this.requestFailureCallback(reqContext,url,reqTag,isGetGateWay,callback,"No Parameters", responseCode,
                    "文件Size小于等于0",false,isPrintLog, formatRequestHeaderMap, reqBean, try {
                        obpConnection.headerFields?.toMap()
                    } catch (e:Exception) {
                        null
                    }, reqStateListener) {
                    this.doDownload(reqContext, it, maskedRequestParamMap, requestHeaders, reqBean, dirPath,
                        proxyHost, proxyPort, reqTag, isGetGateWay, uniqueRequestId, isPrintLog,
                        reqStateListener, callback,)
                }
                return
            }
            // Both 200 and 206 are read as file data. Any other status is read as an error body
            // and reported as a failure.
            if (responseCode == 200 || responseCode == 206) {
                //1、获取下载地址的inputStream
                val inputStream:InputStream = obpConnection.inputStream
                //2、重置取消标记
                if (thisObj.downloadCancelledMap[urlString] != null) {
                    thisObj.downloadCancelledMap[urlString]!!.set(false)
                } else {
                    thisObj.downloadCancelledMap[urlString] = AtomicBoolean(false)
                }
                //3、下载处理
                //3.1、如果saveFilePath有传递 则 需要进行文件的写入和写入完成的操作
                val randomAccessFile: FileOutputStream? = if (downloadFile != null) {
                    // Opened in append mode, so new bytes continue after the startSize bytes
                    // already in the file.
                    FileOutputStream(downloadFile,true)
                } else {
                    null
                }
                //3.2、需要和返回值进行交换
                val downloadFileByteArrayOutputStream = ByteArrayOutputStream()
                val buffer = ByteArray(2048)
                var len = 0
                var curDownloadLength = startSize
                // Cancellation is checked before each read of at most 2048 bytes, so a cancel
                // takes effect within one chunk.
                while (
                    !thisObj.downloadCancelledMap[urlString]!!.get()
                    && inputStream.read(buffer).also { len = it } != -1
                ) {
                    downloadFileByteArrayOutputStream.write(buffer, 0, len)
                    randomAccessFile?.write(buffer, 0, len)
                    curDownloadLength += len
                    // After the first 2048-byte chunk, with start 1000 and total 5000, progress is
                    // 3048 / 5000 * 100 = 60.96.
                    if (callback is QyReqRequesterDownloadCallback) {
                        thisObj.doPostDownloadProgress(callback,curDownloadLength/totalFileLength.toDouble()*100,
                            curDownloadLength,totalFileLength,startSize,urlString,reqTag)
                    }
                }
                randomAccessFile?.close()
                // A cancelled download produces two callbacks. onDownloadCancelled reports the
                // progress reached, and the success callback follows with isCancelled true and the
                // partial bytes.
                if (thisObj.downloadCancelledMap[urlString]!!.get()) {
                    if (callback is QyReqRequesterDownloadCallback) {
                        //在主线程回调
                        android.os.Handler(android.os.Looper.getMainLooper()).post {
                            doDownloadMainThreadCallback(callback,curDownloadLength,totalFileLength,startSize,urlString,reqTag)
                        }
                    }
                }
                val bArray = downloadFileByteArrayOutputStream.toByteArray()
                downloadFileByteArrayOutputStream.close()
                val isCancelled = thisObj.downloadCancelledMap[urlString]!!.get()
                this.requestDownloadSuccessCallback(reqContext,url,reqTag,callback,"No Parameters",totalFileLength,bArray,isCancelled,
                    isPrintLog,formatRequestHeaderMap,reqBean,try {
                        obpConnection.headerFields?.toMap()
                    } catch (e:Exception) {
                        null
                    },reqStateListener)
                inputStream.close()
            } else {
                //返回值不正确
                val inputStream:InputStream = obpConnection.errorStream
                val encoded: String? = urlObj?.encodedPath
                val contentEncoding: String? = obpConnection.getHeaderField("Content-Encoding")
                val realInputStream = this.handleResDataByCompressAlgorithm(
                    contentEncoding, inputStream, encoded
                )
                val reader = BufferedReader(
                    InputStreamReader(realInputStream, StandardCharsets.UTF_8)
                )

                val responseTxt = StringBuffer()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    responseTxt.append(line)
                }
                if (realInputStream != inputStream) {
                    realInputStream.close()
                }
                val errMsgTxt:String = "response err code:$responseCode;ErrMsg:$responseTxt"
                this.requestFailureCallback(reqContext,url,reqTag,isGetGateWay,callback,"No Parameters", responseCode,
                    errMsgTxt,false,isPrintLog,formatRequestHeaderMap,reqBean,try {
                        obpConnection.headerFields?.toMap()
                    } catch (e:Exception) {
                        null
                    },reqStateListener) {
                    this.doDownload(reqContext, it, maskedRequestParamMap, requestHeaders, reqBean, dirPath,
                        proxyHost, proxyPort, reqTag, isGetGateWay, uniqueRequestId, isPrintLog,
                        reqStateListener, callback,)
                }
                inputStream.close()
            }
        } catch (e: Exception) {
            val isNetworkErr:Boolean = true
            // Every exception is reported with isException true. The response code stays -1 when
            // the failure happened before a reply arrived.
            QyReqUtilsTool.getInstance().logPrintln("=====doDownload===>${e} Exception:${e.message}")
            val url:URL? = QyReqUtilsTool.getInstance().safeConvertToURL(urlString)
            this.requestFailureCallback(reqContext,url,reqTag,isGetGateWay,callback,"No Parameters", responseCode,
                e.message,isNetworkErr,isPrintLog,requestHeaders,reqBean,try {
                    obpConnection?.headerFields?.toMap()
                } catch (e:Exception) {
                    null
                },reqStateListener) {
                this.doDownload(reqContext, it, maskedRequestParamMap, requestHeaders, reqBean, dirPath,
                    proxyHost, proxyPort, reqTag, isGetGateWay, uniqueRequestId, isPrintLog,
                    reqStateListener, callback,)
            }
        } finally {
            QyReqUtilsTool.getInstance().logPrintln("=====doDownload===>finally===>urlString:$urlString")
            obpConnection?.disconnect()
            // The flag is removed in finally whatever the outcome. Afterwards isReqDownloadRunning
            // is false for this URL and a new download of it may start.
            thisObj.downloadCancelledMap[urlString]?.set(false)
            thisObj.downloadCancelledMap.remove(urlString)
        }
    }



    /**移除多余的空格 "抬头" "结尾"
     *
     * @param requestUrl 需要处理的url 例如: " re qest/Url" */
    private fun removeExtraSpaces(requestUrl: String): String {
        // Only leading and trailing whitespace is removed; inner spaces stay. " re qest/Url"
        // becomes "re qest/Url".
        return requestUrl.trim() //去除头尾空格,包含: 空格,\n,\r
    }

    /**
     * 请求地址的path是否处于本地流控中(流控中则通知流控监听器)
     */
    private fun isUrlPathFlowControlled(urlString: String?): Boolean {
        // Deadlines are keyed by path only, so a throttle on "/v1/list" blocks that path whatever
        // the host or query.
        if (true != isLocalFlowControlCheck) {
            return false
        }
        QyReqUtilsTool.getInstance().safeConvertToURL(urlString)?.let { url ->
            url.path?.let { path ->
                flowControlTimerMap[path]?.run {
                    val currentTimeMillis = System.currentTimeMillis()
                    // With a deadline of T+30000, a check at T+12500 gives remainSeconds 17 after
                    // integer division, notifies the listener and returns true. A check at T+31000
                    // removes the timer entry and lets the request go; the token stays until a
                    // reply clears it.
                    if (currentTimeMillis < this) {
                        val remainSeconds = (this - currentTimeMillis) / 1000
                        QyReqUtilsTool.getInstance()
                            .logPrintln("==isUrlPathFlowControlled===>请求流控中,请等待${remainSeconds}秒后再试,url:$urlString,解封时间戳:$this,当前时间戳:$currentTimeMillis")
                        curActivity?.runOnUiThread {
                            onQyReqFlowControlListener?.onRequestFlowControlIng(url, remainSeconds.toInt())
                        }
                        return true
                    }
                    //已过解封时间,移除流控记录
                    removeQyReqFlowControlTimerData(path)
                }
            }
        }
        return false
    }

    /**发起GET请求*/
    internal fun doGet(
        context: Context?,
        reqUrlStr: String,
        reqGetType: ReqNetType,
        curParamMap: Map<String, Any?>? = null,
        selfHeaderMap: Map<String, String>? = null,
        selfSaasConfig: QyReqSaasConfigBean? = null,
        httpProxyIp: String? = null,
        httpProxyPort: Int? = null,
        reqFlagParam: Any? = null,
        isToastErrMsg: Boolean? = isDefaultToastErrMsg,
        loadingMsgStr: String? = commonLoadingMsgStr,
        isSelfLoadingShow: Boolean? = true,
        curReqRequesterStateListener: QyReqRequesterStateListener? = null,
        listener: QyReqRequesterCallback?
    ) {
        // Builds a GET. The parameters become the query string and are also registered as QUERY
        // params for signing, and the URL with its query is the key for timing and flow control.
        val httpUri = checkLoadRequestUri(reqUrlStr)
        if (httpUri == null) {
            requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr),
                reqFlagParam, isToastErrMsg, listener, "No Parameters", 777, "url为空", false,
                isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener,
                object : OnExecRetryLoadListener {
                    override fun onExecRetryLoad(retryUrlStr: String) {
                        doGet(context, retryUrlStr, reqGetType, curParamMap, selfHeaderMap,
                            selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg,
                            loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                    }
                })
            return
        }
        //不支持的参数名
        var issueParamName: String? = null
        val paramMap = checkConvertRequestParamMap(curParamMap) { issueParamName = it }
        if (!issueParamName.isNullOrBlank()) {
            requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr),
                reqFlagParam, isToastErrMsg, listener, "Issue Parameters", 888,
                "Some parameter types are not supported, parameter name: $issueParamName", false,
                isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener,
                object : OnExecRetryLoadListener {
                    override fun onExecRetryLoad(retryUrlStr: String) {
                        doGet(context, retryUrlStr, reqGetType, curParamMap, selfHeaderMap,
                            selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg,
                            loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                    }
                })
            return
        }
        val httpUriStr = httpUri.toString()
        val apiRequest = ApiRequest(HttpMethod.GET, httpUri.path)
        apiRequest.setScheme(if (Scheme.HTTP.name.lowercase() != httpUri.scheme?.lowercase()) Scheme.HTTPS else Scheme.HTTP)
        apiRequest.setHost(httpUri.host)
        val paramBuffer = StringBuffer()
        if (!paramMap.isNullOrEmpty()) {
            for (key in paramMap.keys) {
                if (!key.isBlank()) {
                    // Values are already strings from checkConvertRequestParamMap. They are
                    // appended without URL-encoding.
                    val value = if (paramMap[key] != null) paramMap[key].toString() else ""
                    paramBuffer.append("${if (paramBuffer.isEmpty()) "" else "&"}$key=$value")
                    apiRequest.addParam(key, value, ParamPosition.QUERY, false)
                }
            }
        }
        // Gateway GETs build the query with HttpCommonUtil.buildParamString, the same helper the
        // gateway body paths use. Normal GETs use the "k=v&k2=v2" string built above.
        val paramStr: String = if (ReqNetType.GetByGateWay == reqGetType) HttpCommonUtil.buildParamString(paramMap) else paramBuffer.toString()
        val reqUrl = httpUriStr + if (paramStr.isBlank()) "" else ((if (!httpUriStr.contains("?")) "?" else "&") + paramStr)
        apiRequest.setUrl(reqUrl.replace("\\+", "%20"))
        requestMillMap[reqUrl] = System.currentTimeMillis()
        if (isPrintRequestParam) {
            QyReqUtilsTool.getInstance().logPrintln("=====doGet===>请求Url:" + reqUrl
                    + (if (!httpProxyIp.isNullOrBlank()) ",httpProxyIp:$httpProxyIp" else "")
                    + (if (httpProxyPort != null && httpProxyPort > 0) ",httpProxyPort:$httpProxyPort" else ""))
        }
        try {
            if (isUrlPathFlowControlled(reqUrl)) {
                requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(reqUrl),
                    reqFlagParam, isToastErrMsg, listener, paramStr, -3072,
                    "请求流控中,请稍后再试", false, isSelfLoadingShow,
                    selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener,
                    object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            doGet(context, retryUrlStr, reqGetType, curParamMap, selfHeaderMap,
                                selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg,
                                loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                        }
                    })
                return
            }
            // paramStr is passed on as the request parameter text reported in callbacks and
            // tracking events.
            threadPool.execute(DoGetRequestRunnable(reqUrl, httpProxyIp, httpProxyPort, this, apiRequest, reqGetType,
                selfHeaderMap, selfSaasConfig, context, reqFlagParam, listener, paramStr, isSelfLoadingShow,
                curReqRequesterStateListener, isToastErrMsg, paramMap, loadingMsgStr))
        } catch (e: Exception) {
            // Exceptions here are logged; a rejected task is also reported to the listener.
            QyReqUtilsTool.getInstance().logPrintln("=====doGet===>Err:${e.message}")
            if (e is RejectedExecutionException) {
                requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(reqUrl),
                    reqFlagParam, isToastErrMsg, listener, paramStr, -1, e.toString(), true,
                    isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener,
                    object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            doGet(context, retryUrlStr, reqGetType, curParamMap, selfHeaderMap,
                                selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg,
                                loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                        }
                    })
            }
        }
    }

    private var applicationRootPath: String? = null


    internal fun getRequest(
        urlString: String, proxyHost: String?, proxyPort: Int?, qyReqRequester: QyReqRequester, aliApiSignRequest: ApiRequest,
        reqGetType: ReqNetType, headers: Map<String, String>?,
        apiSaas: QyReqSaasConfigBean?, activity: Context?, interceptorTag: Any?, cb: QyReqRequesterCallback?, paramStr: String, enforceReturnOnMainThread: Boolean?,
        downloadProgressListener: QyReqRequesterStateListener?, requestFiled: Boolean?,
        requestBodyArgsMap: Map<String, String>?, requestBodyForm: String?
    ) {
        // Performs one GET on the calling thread and reports the outcome through the success or
        // failure callback. Both failure paths pass a DoGetRetryListener2 built from the original
        // arguments.
        var httpURLConnection: HttpURLConnection? = null
        var code = -1


        try {
            val realUrl: URL = URL(urlString)
            val proxy = if (proxyHost != null && proxyHost.isNotBlank() && proxyPort != null && proxyPort > 0) Proxy(
                Proxy.Type.HTTP, InetSocketAddress(proxyHost, proxyPort)
            ) else null

            httpURLConnection =
                if (proxy != null) FirebasePerfUrlConnection.instrument(realUrl.openConnection(proxy)) as HttpURLConnection else FirebasePerfUrlConnection.instrument(
                    realUrl.openConnection()
                ) as HttpURLConnection

            val requestMethod = "GET"
            httpURLConnection.requestMethod = requestMethod
            httpURLConnection.connectTimeout = qyReqRequester.connectTimeoutSecond * 1000 // 连接超时设置
            httpURLConnection.readTimeout = qyReqRequester.readTimeoutSecond * 1000 // 读取超时设置

            //设置 https 证书设置
            val schemeEm: Scheme = aliApiSignRequest.scheme
            qyReqRequester.checkSetHttpsCertificate(schemeEm, httpURLConnection)

            val uri = QyReqUtilsTool.getInstance().safeConvertToUri(urlString)

            //标准的 http 请求头属性
            val requestProperty: HashMap<String, String> = hashMapOf()
            requestProperty += mutableMapOf( // 设置一些 http 请求头
                "accept" to "application/json",
                "connection" to "Keep-Alive",
                "content-type" to "application/json"
            )

            //=== 设置流控的 key
            if (uri != null) {
                uri.path?.let {
                    val flowControlReqTokenKey = qyReqRequester.onQyReqFlowControlListener?.flowControlReqTokenKey
                    if (flowControlReqTokenKey != null) {
                        val path: String = it
                        val token = qyReqRequester.flowControlTokenMap[path]
                        if (token != null) {
                            //存在 token 值
                            requestProperty[flowControlReqTokenKey] =
                                token
                        }
                    }
                }
            }

            //=== 设置 http 请求 header 的属性, 其中一部分来自平台配置
            val headerMap =
                qyReqRequester.checkSetAllRequestProperty(
                    urlString,
                    reqGetType,
                    aliApiSignRequest,
                    httpURLConnection,
                    requestProperty,
                    headers,
                    apiSaas
                )
            // Reading responseCode sends the request, so headers and any replacement socket
            // factory must already be in place.
            code = httpURLConnection.responseCode
            /**
             *400 客户端请求的语法错误，服务器无法理解
            401 请求要求用户的身份认证
            402 保留，将来使用
            403 服务器理解请求客户端的请求，但是拒绝执行此请求
            404 服务器无法根据客户端的请求找到资源（网页）
            405 用户在Request-Line字段定义的方法不允许
            406 根据用户发送的Accept拖，请求资源不可访问
            407 类似401，用户必须首先在代理服务器上得到授权
            408 客户端没有在用户指定的饿时间内完成请求
            409 对当前资源状态，请求不能完成
            410 服务器上不再有此资源且无进一步的参考地址
            411 服务器拒绝用户定义的Content-Length属性请求
            412 一个或多个请求头字段在当前请求中错误
            413 请求的资源大于服务器允许的大小
            414 请求的资源URL长于服务器允许的长度
            415 请求资源不支持请求项目格式
            416 请求中包含Range请求头字段，在当前请求资源范围内没有range指示值，请求也不包含If-Range请求头字段
            417 服务器不满足请求Expect头字段指定的期望值，如果是代理服务器，可能是下一级服务器不能满足请求
             */
            val inputStream: InputStream =
                if (code == HttpURLConnection.HTTP_OK) { // 读取流，获得返回的数据
                    httpURLConnection.inputStream
                } else {
                    // Any status other than 200 is read from the error stream and handled as a
                    // failure.
                    httpURLConnection.errorStream
                }
            val contentEncodingHeader = httpURLConnection.getHeaderField("Content-Encoding")
            //尝试解析返回结果
            val encodedPath = uri?.encodedPath
            val newInputStream = qyReqRequester.handleResDataByCompressAlgorithm(
                contentEncodingHeader,
                inputStream,
                encodedPath
            )
            val buffRead = BufferedReader(
                InputStreamReader(
                    newInputStream,
                    StandardCharsets.UTF_8
                )
            )
            val buffer = StringBuffer()
            var line: String?
            while (buffRead.readLine().also { line = it } != null) {
                buffer.append(line)
            }
            // Streams are closed in order: the reader, then the decompressing wrapper if it is
            // distinct, then the raw stream.
            buffRead.close()

            // 关闭输入流
            if (newInputStream != inputStream) {
                newInputStream.close()
            }
            inputStream.close()

            //文本数据
            var strResponse: String = buffer.toString()
            if (code == HttpURLConnection.HTTP_OK) {
                val responseHeaderMap: Map<String, List<String>> = httpURLConnection.headerFields
                qyReqRequester.requestSuccessCallback(
                    activity,
                    realUrl,
                    interceptorTag,
                    cb,
                    paramStr,
                    strResponse,
                    enforceReturnOnMainThread,
                    headerMap,
                    apiSaas,
                    responseHeaderMap.toMap(),
                    downloadProgressListener
                )
            } else {
                //网关请求时，拼接网关返回的错误信息和错误码
                val errCode: String
                // Gateway failures carry their detail in headers. x-ca-error-message is appended
                // to the body in parentheses, and X-Ca-Error-Code is appended after that.
                if (reqGetType == ReqNetType.GetByGateWay) {
                    var resAliErrMsg: String? = ""
                    try {
                        resAliErrMsg = httpURLConnection.getHeaderField("x-ca-error-message")
                    } catch (e: Exception) {
                    }
                    if (resAliErrMsg != null && resAliErrMsg.isNotBlank()) {
                        strResponse = if (strResponse.isBlank()) {
                            resAliErrMsg
                        } else {
                            "$strResponse($resAliErrMsg)"
                        }
                    }
                    errCode = try {
                        httpURLConnection.getHeaderField("X-Ca-Error-Code") ?: ""
                    } catch (e: Exception) {
                        ""
                    }
                } else {
                    errCode = ""
                }
                val errMsg = strResponse + if (errCode.isNotBlank()) "($errCode)" else ""

                // The header lookup is guarded so that a failure there still reports the request
                // failure, with null headers.
                var realResponseHeaderMap: Map<String, List<String>>? = null
                try {
                    val responseHeaderMap: Map<String, List<String>> = httpURLConnection.headerFields
                    realResponseHeaderMap = responseHeaderMap.toMap()
                } catch (e: Exception) {
                }

                qyReqRequester.requestFailureCallback(
                    activity,
                    realUrl,
                    interceptorTag,
                    requestFiled,
                    cb,
                    paramStr,
                    code,
                    errMsg,
                    false,
                    enforceReturnOnMainThread,
                    headerMap,
                    apiSaas,
                    realResponseHeaderMap,
                    downloadProgressListener,
                    DoGetRetryListener2(
                        qyReqRequester,
                        activity,
                        reqGetType,
                        requestBodyArgsMap,
                        headers,
                        apiSaas,
                        proxyHost,
                        proxyPort,
                        interceptorTag,
                        requestFiled,
                        requestBodyForm,
                        enforceReturnOnMainThread,
                        downloadProgressListener, cb
                    )
                )
            }
        } catch (e: Exception) {
            val url: URL? = QyReqUtilsTool.getInstance().safeConvertToURL(urlString)
            val errMsg = e.toString()

            var realResponseHeaderMap: Map<String, List<String>>? = null
            try {
                httpURLConnection?.let {

                    it.headerFields?.let {
                        realResponseHeaderMap = it.toMap()
                    }

                }
            } catch (e: Exception) {
            }

            // The exception path passes the caller's headers, because the signed header map from
            // the try block is out of scope here.
            qyReqRequester.requestFailureCallback(
                activity,
                url,
                interceptorTag,
                requestFiled,
                cb,
                paramStr,
                code,
                errMsg,
                true,
                enforceReturnOnMainThread,
                headers,
                apiSaas,
                realResponseHeaderMap,
                downloadProgressListener,
                DoGetRetryListener2(
                    qyReqRequester,
                    activity,
                    reqGetType,
                    requestBodyArgsMap,
                    headers,
                    apiSaas,
                    proxyHost,
                    proxyPort,
                    interceptorTag,
                    requestFiled,
                    requestBodyForm,
                    enforceReturnOnMainThread,
                    downloadProgressListener, cb
                )
            )
        } finally {
            httpURLConnection?.disconnect()
        }
    }

    fun doPatch(
        context: Context?,
        reqUrlStr: String,
        reqPostType: ReqNetType,
        curParamMap: Map<String, *>? = null,/*请求参数*/
        selfHeaderMap: Map<String, String>? = null,/*请求头*/
        selfSaasConfig: QyReqSaasConfigBean? = null,/*请求时候自定义重置的Saas设置对象*/
        httpProxyIp: String? = null,/*代理IP*/
        httpProxyPort: Int? = null,/*代理Port*/
        reqFlagParam: Any? = null,/*请求标识(用于关联该请求参数)*/
        isToastErrMsg: Boolean? = isDefaultToastErrMsg,/*是否显示错误提示语*/
        loadingMsgStr: String? = commonLoadingMsgStr,/*加载提示语*/
        isSelfLoadingShow: Boolean? = true,/*是否自定义加载*/
        curReqRequesterStateListener: QyReqRequesterStateListener? = null,//请求状态监听
        listener: QyReqRequesterCallback?,
    ) {
        // Validates and prepares a PATCH, serialises the body by type and submits RequestTask to
        // the pool. It uses the same early-failure codes and retry listeners as the other
        // builders.
        val curUrl: Uri? = checkLoadRequestUri(reqUrlStr)
        if (null == curUrl) {
            requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr), reqFlagParam, isToastErrMsg, listener, "No Parameters", 777, "url为空", false, isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener, object : OnExecRetryLoadListener {
                override fun onExecRetryLoad(retryUrlStr: String) {
                    doPatch(context, retryUrlStr, reqPostType, curParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                }
            })
            return
        }
        val curIssueParamName: Ref.ObjectRef<String?> = Ref.ObjectRef()
        val curParamMapStrMap: Map<String, String>? = checkConvertRequestParamMap(curParamMap) { curIssueParamName.element = it }
        if (null != curIssueParamName.element && curIssueParamName.element!!.isNotBlank()) {
            requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr), reqFlagParam, isToastErrMsg, listener, "Issue Parameters", 888, "Some parameter types are not supported, parameter name: ${curIssueParamName.element}", false, isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener, object : OnExecRetryLoadListener {
                override fun onExecRetryLoad(retryUrlStr: String) {
                    doPatch(context, retryUrlStr, reqPostType, curParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                }
            })
            return
        }
        // Gateway PATCH signs as PATCH_FORM and every other PATCH type as PATCH_BODY. The
        // HttpMethod decides the content types that checkSetAllRequestProperty adds for gateway
        // requests.
        val httpMethod: HttpMethod? = if (ReqNetType.PatchByGateWay != reqPostType) {
            HttpMethod.PATCH_BODY
        } else {
            HttpMethod.PATCH_FORM
        }
        val reqUrlStrNoParamStr: String = curUrl.toString()
        val request = ApiRequest(httpMethod, curUrl.path)
        // Tests for "http" directly, but the result matches the other builders: only "http" gives
        // HTTP, and anything else, including null, gives HTTPS.
        request.scheme = if (Scheme.HTTP.name.lowercase(Locale.ROOT) == curUrl.scheme?.lowercase(Locale.ROOT)) {
            Scheme.HTTP
        } else {
            Scheme.HTTPS
        }
        request.host = curUrl.host
        request.setUrl(reqUrlStrNoParamStr.replace("\\+", "%20"))
        // PATCH appends no query, so the timing key is the bare URL.
        requestMillMap[reqUrlStrNoParamStr] = System.currentTimeMillis()
        val curParamStr = StringBuffer()
        try {
            when (reqPostType) {
                // For {"a":"1"} the part is "------" plus boundaryVal, a line break, then
                // Content-Disposition with name "a", an empty line, "1" and a line break.
                // postRequestLambda and doPutRequest declare the boundary as "----" plus
                // boundaryVal, so each delimiter here is that boundary preceded by "--".
                ReqNetType.PatchByForm -> {//表单提交
                    if (!curParamMapStrMap.isNullOrEmpty()) {
                        curParamMapStrMap.keys.forEach {
                            curParamStr.append("------" + boundaryVal + "\r\n")
                            curParamStr.append("Content-Disposition: form-data; name=\"")
                            curParamStr.append(it)
                            curParamStr.append("\"\r\n\r\n")
                            curParamStr.append(curParamMapStrMap[it])
                            curParamStr.append("\r\n")
                        }
                    }
                    // The closing delimiter is written even when there are no parameters, giving a
                    // body that holds only the terminator.
                    curParamStr.append("------" + boundaryVal + "--\r\n")
                }

                ReqNetType.PatchByGateWay -> {//网关包体提交类型
                    curParamStr.append(HttpCommonUtil.buildParamString(curParamMapStrMap as MutableMap<String, String>?))
                    //增加请求参数
                    if (!curParamMapStrMap.isNullOrEmpty()) {
                        curParamMapStrMap.keys.forEach {
                            if (it.isNotBlank()) {
                                request.addParam(it, if (null != curParamMapStrMap[it] && null != curParamMapStrMap[it]) {
                                    curParamMapStrMap[it].toString()
                                } else {
                                    ""
                                }, ParamPosition.BODY, false)
                            }
                        }
                    }
                }

                else -> {//原始参数设置
                    val curParamValObj = JSONObject() //请求参数
                    curParamMap?.keys?.forEach {
                        curParamMap[it]?.let { valObj ->
                            curParamValObj.put(it, valObj)
                        }
                    }
                    curParamStr.append(curParamValObj.toString())
                }
            }
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("doPatch1 Err:${e.message}")
        }
        if (isPrintRequestParam) {
            QyReqUtilsTool.getInstance().logPrintln("=====doPatch===>请求Url:${reqUrlStrNoParamStr}" + "====请求数据:${if (httpProxyIp.isNullOrBlank()) {
                ""
            } else {
                ",httpProxyIp:${httpProxyIp}"
            }}${if (null == httpProxyPort || httpProxyPort <= 0) {
                ""
            } else {
                ",httpProxyPort:${httpProxyPort}"
            }}" + ",Param:${curParamStr.toString().replace("\n", "")}")
        }
        try {
            //拦截请求判断，检查是否可以进行下一次请求
            val isCheckUrlInterference = isUrlPathFlowControlled(reqUrlStrNoParamStr)
            if (isCheckUrlInterference) {
                //true 过度频繁
                requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStrNoParamStr), reqFlagParam, isToastErrMsg, listener, curParamStr.toString(), -3072, "请求流控中,请稍后再试", false, isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener, object : OnExecRetryLoadListener {
                    override fun onExecRetryLoad(retryUrlStr: String) {
                        doPatch(context, retryUrlStr, reqPostType, curParamMapStrMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                    }
                })
                return
            }
            // RequestTask receives both the converted map and the serialised body built above.
            threadPool.execute(RequestTask(reqUrlStrNoParamStr, httpProxyIp, httpProxyPort, this@QyReqRequester, request, reqPostType, selfHeaderMap, selfSaasConfig, curParamStr, context, reqFlagParam, listener, isSelfLoadingShow, curReqRequesterStateListener, isToastErrMsg, curParamMapStrMap, loadingMsgStr))
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("=====doPatch===>Err:${e.message}")
            if (e is RejectedExecutionException) {
                requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStrNoParamStr),
                    reqFlagParam, isToastErrMsg, listener, curParamStr.toString(), -1, e.toString(), true,
                    isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener,
                    object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            doPatch(context, retryUrlStr, reqPostType, curParamMapStrMap, selfHeaderMap, selfSaasConfig, httpProxyIp,
                                httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow,
                                curReqRequesterStateListener, listener)
                        }
                    })
            }
        }
    }

    /**
     * 以PATCH的方式请求
     *
     * [context] 上下文
     * [reqPostType] 网络请求类型
     * [paramMap] 请求参数
     * [headerMap] 请求头
     * [proxyHost] 代理地址
     * [proxyPort] 代理端口
     * [tag] 标签此处可以添加一些信息
     * [requestUrl] 服务器请求地址
     * [qyReqRequesterCallback] 网络响应回调事件
     */
    fun doPatch(context: Context?, reqPostType: ReqNetType, paramMap: Map<String, Any?>?, headerMap: Map<String, String>?,
                saasConfigBean: QyReqSaasConfigBean?, proxyHost: String?, proxyPort: Int?, tag: Any?,
                isECPAliApiSignRequest: Boolean?, requestUrl: String?, isBusinessFlag: Boolean?,
                stateListener: QyReqRequesterStateListener?, qyReqRequesterCallback: QyReqRequesterCallback?
    ) {
        // This overload performs the whole PATCH itself on a new thread instead of the pool. It is
        // therefore not bound by the 10-task limit, and it skips URL validation, the parameter
        // type check and the local flow-control check.
        val urlString = requestUrl.orEmpty()
        // Signing data comes from buildAliApiSignParam over the raw URL, the parameters and the
        // config.
        val aliApiSignRequest = QyReqUtilsTool.getInstance().buildAliApiSignParam(urlString, paramMap, saasConfigBean)
        // Non-gateway bodies are the JSON of paramMap, and a null map gives "{}". Gateway bodies
        // come from getAliBodyBytes on the signing request.
        val paramSb = if (ReqNetType.PatchByGateWay != reqPostType) {
            StringBuffer(JSONObject(paramMap ?: emptyMap<String, Any?>()).toString())
        } else {
            QyReqUtilsTool.getInstance().getAliBodyBytes(aliApiSignRequest)
        }

        Thread {
            var responseCode = -1
            var reqResult = ""
            var conn: HttpURLConnection? = null
            try {
                val url = URL(urlString)
                val proxy: Proxy? = if (null != proxyHost && proxyHost.isNotBlank() && null != proxyPort && proxyPort > 0) {
                    Proxy(Proxy.Type.HTTP, InetSocketAddress(proxyHost, proxyPort))
                } else {
                    null
                }
                val connection: URLConnection? = if (null != proxy) {
                    FirebasePerfUrlConnection.instrument(url.openConnection(proxy)) as URLConnection
                } else {
                    FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                }
                conn = (connection!! as HttpURLConnection)
                conn.requestMethod = "PATCH"
                conn.connectTimeout = connectTimeoutSecond * 1000
                conn.readTimeout = readTimeoutSecond * 1000
                conn.doInput = true
                conn.doOutput = true
                conn.useCaches = false
                val scheme = aliApiSignRequest.scheme
                checkSetHttpsCertificate(scheme, conn)

                val headers = hashMapOf(
                    Pair( "accept",  "*/*"),
                    Pair( "connection",  "Keep-Alive"),
                    Pair( "content-type",  "application/json"),
                    Pair( "Charset",  "UTF-8")
                )
                val uri = QyReqUtilsTool.getInstance().safeConvertToUri(urlString)
                uri?.path?.let { requestPath ->
                    onQyReqFlowControlListener?.flowControlReqTokenKey?.let { flowControlTokenKey ->
                        flowControlTokenMap[requestPath]?.let { flowControlTokenValue ->
                            headers[flowControlTokenKey] = flowControlTokenValue
                        }
                    }
                }
                val reqHeaderMap = checkSetAllRequestProperty(urlString, reqPostType, aliApiSignRequest, conn, headers, headerMap, saasConfigBean)

                // Normal bodies go through a PrintWriter. Gateway bodies are written as UTF-8
                // bytes, matching what was signed.
                if (ReqNetType.PatchByGateWay != reqPostType) {
                    PrintWriter(conn.outputStream).apply {
                        write(paramSb.toString())
                        flush()
                        close()
                    }
                } else {
                    DataOutputStream(conn.outputStream).apply {
                        write(paramSb.toString().toByteArray(StandardCharsets.UTF_8))
                    }
                }

                // Only 200 is success. Every other status takes the error stream and the failure
                // branch.
                responseCode = conn.responseCode
                val inputStream = if (responseCode == HttpURLConnection.HTTP_OK) {
                    conn.inputStream
                } else {
                    conn.errorStream
                }
                val responseStream = handleResDataByCompressAlgorithm(conn.getHeaderField("Content-Encoding"), inputStream, uri?.encodedPath)
                val reader = BufferedReader(InputStreamReader(responseStream, StandardCharsets.UTF_8))

                val resultSb = StringBuffer()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    resultSb.append(line)
                }
                reader.close()
                // 解压后的流与原始流不同时需要单独关闭
                if (responseStream != inputStream) {
                    responseStream.close()
                }
                inputStream.close()
                reqResult = resultSb.toString()
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    //请求成功
                    requestSuccessCallback(context, url, tag, qyReqRequesterCallback, paramSb.toString(), reqResult, isBusinessFlag, reqHeaderMap, saasConfigBean,
                            try { conn.headerFields.toMap() } catch (e: Exception) { null }, stateListener)
                } else {
                    //请求失败
                    var resAliErrCode = ""
                    if (ReqNetType.PatchByGateWay == reqPostType) {
                        val resAliErrMsg = try { conn.getHeaderField("x-ca-error-message") } catch (e: Exception) { "" }
                        if (null != resAliErrMsg && resAliErrMsg.isNotBlank()) {
                            reqResult = if (reqResult.isBlank()) resAliErrMsg else "$reqResult($resAliErrMsg)"
                        }
                        resAliErrCode = try { conn.getHeaderField("X-Ca-Error-Code") } catch (e: Exception) { "" }
                    }
                    requestFailureCallback(context, url, tag, isECPAliApiSignRequest, qyReqRequesterCallback, paramSb.toString(), responseCode,
                            "$reqResult${if (resAliErrCode.isNotBlank()) "($resAliErrCode)" else ""}", false, isBusinessFlag,
                            reqHeaderMap, saasConfigBean, conn.headerFields.toMap(), stateListener) {
                        doPatch(context, reqPostType, paramMap, headerMap, saasConfigBean, proxyHost, proxyPort, tag, isECPAliApiSignRequest, requestUrl, isBusinessFlag, stateListener, qyReqRequesterCallback)
                    }
                }
            } catch (e: Exception) {
                var resHeaderMap: Map<String, List<String>>? = null
                try {
                    resHeaderMap = conn?.headerFields?.toMap()
                } catch (e1: Exception) {
                }
                //请求出错
                requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(urlString), tag, isECPAliApiSignRequest, qyReqRequesterCallback, paramSb.toString(), responseCode, e.toString(), true, isBusinessFlag,
                        headerMap, saasConfigBean, resHeaderMap, stateListener) {
                    doPatch(context, reqPostType, paramMap, headerMap, saasConfigBean, proxyHost, proxyPort, tag, isECPAliApiSignRequest, requestUrl, isBusinessFlag, stateListener, qyReqRequesterCallback)
                }
            } finally {
                conn?.disconnect()
            }
        }.start()
    }

    internal
    /** 执行post请求 */
    fun doPost(
        context: Context?,
        reqUrlStr: String,
        //网络请求方式
        reqPostType: ReqNetType,
        curParamMap: Map<String, Any?>? = null,
        selfHeaderMap:Map<String, String>? = null,
        selfSaasConfig: QyReqSaasConfigBean? = null,
        httpProxyIp: String? = null,
        httpProxyPort: Int? = null,
        reqFlagParam: Any? = null,
        isToastErrMsg: Boolean? = isDefaultToastErrMsg,
        loadingMsgStr: String? = commonLoadingMsgStr,
        isSelfLoadingShow: Boolean? = true,
        curReqRequesterStateListener: QyReqRequesterStateListener? = null,
        listener: QyReqRequesterCallback?
    ) {
        //构建请求Uri,进行地址校验,地址为空则直接返回
        val httpUri = this@QyReqRequester.checkLoadRequestUri(reqUrlStr)
        // An unusable URL is reported with 777 and a retry listener that re-enters doPost.
        if(httpUri == null){
            //地址无效时以错误码777回调
            this@QyReqRequester.requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr),
                reqFlagParam,
                isToastErrMsg,
                listener,
                "No Parameters",
                777,
                "url为空",
                false,
                isSelfLoadingShow = isSelfLoadingShow,
                requestHeaderMap = selfHeaderMap,
                selfSaasConfig = selfSaasConfig,
                null,
                curReqRequesterStateListener = curReqRequesterStateListener,
                onExecRetryLoadListener = object : OnExecRetryLoadListener{
                    override fun onExecRetryLoad(retryUrlStr: String) {
                        this@QyReqRequester.doPost(context, retryUrlStr, reqPostType,
                            curParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort,
                            reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                    }
                })
            return
        }
        //查看参数列表中有没有不支持的类型进行检测
        var mapNameArray: String? = null
        val paramMap:Map<String, String?>? = this@QyReqRequester.checkConvertRequestParamMap(curParamMap) { mapNameArray = it }
        if(!mapNameArray.isNullOrBlank()){
            this@QyReqRequester.requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr),
                reqFlagParam,
                isToastErrMsg,
                listener,
                "Issue Parameters",
                888,
                "Some parameter types are not supported, parameter name: $mapNameArray",
                false,
                isSelfLoadingShow = isSelfLoadingShow,
                requestHeaderMap = selfHeaderMap,
                selfSaasConfig = selfSaasConfig,
                null,
                curReqRequesterStateListener = curReqRequesterStateListener,
                onExecRetryLoadListener = object : OnExecRetryLoadListener{
                    override fun onExecRetryLoad(retryUrlStr: String) {
                        this@QyReqRequester.doPost(context, retryUrlStr, reqPostType,
                            curParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort,
                            reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                    }
                })
            return
        }

        //根据不同的请求方式,获得请求方式对象
        val install = if (reqPostType == ReqNetType.PostByGateWay){
            ApiRequest(
                HttpMethod.POST_FORM,
                httpUri.path
            )
        }else{
            ApiRequest(
                HttpMethod.POST_BODY,
                httpUri.path
            )
        }
        install.scheme = if(Scheme.HTTP.name.lowercase() != httpUri.scheme?.lowercase()) Scheme.HTTPS else Scheme.HTTP
        install.host = httpUri.host
        //将地址中的"\+"替换为"%20"
        install.url = httpUri.toString().replace("\\+","%20")

        //先把本地URL存起来
        requestMillMap[httpUri.toString()] = System.currentTimeMillis()
        val paramSb = StringBuffer()
        try {
            when(reqPostType) {
                //只是单纯的字符串,表单内中无文件形式,Body只有单纯的字符串
                ReqNetType.PostByRaw -> {
                    // Raw mode sends one value as the whole body: the first entry with a non-empty
                    // key and a non-null value. {"xml":"<a/>"} sends "<a/>", and further entries
                    // are ignored.
                    if (!paramMap.isNullOrEmpty()) {
                        for (key in paramMap.keys) {
                            if (TextUtils.isEmpty(key)) continue
                            if (paramMap[key] == null) continue
                            if (paramMap[key] != null) {
                                paramSb.append(paramMap[key].toString())
                                break
                            }
                        }
                    }
                }
                //post请求,表单格式,即from-data方式
                ReqNetType.PostByForm -> {
                    // Multipart parts follow the same layout as in doPatch. The matching
                    // Content-Type, with "----" plus boundaryVal, is set in postRequestLambda.
                    if (!paramMap.isNullOrEmpty()) {
                        for (key in paramMap.keys) {
                            paramSb.append("------" + boundaryVal + "\r\n")
                            paramSb.append("Content-Disposition: form-data; name=\"")
                                .append(key)
                                .append("\"\r\n")
                                .append("\r\n")
                                .append(paramMap[key])
                                .append("\r\n")
                        }
                    }
                    paramSb.append("------" + boundaryVal + "--\r\n")
                }
                //基于网关表单提交方式
                ReqNetType.PostByGateWay -> {
                    paramSb.append( HttpCommonUtil.buildParamString(paramMap as MutableMap<String, String?>?))
                    if (!paramMap.isNullOrEmpty()) {
                        for (key in paramMap.keys) {
                            if(key.isBlank()) continue
                            install.addParam(key, if (paramMap[key] != null && paramMap[key] != null) paramMap[key].toString() else "", ParamPosition.BODY, false)
                        }
                    }
                }
                //默认为普通json串格式
                else -> {
                    //普通json串格式
                    val jo = JSONObject()
                    // The JSON body uses the original values, so their JSON types survive. The
                    // converted string map is used only by the other modes.
                    if (!curParamMap.isNullOrEmpty())
                        for (key in curParamMap.keys) {
                            val value = curParamMap[key]
                            if (value != null) {
                                jo.put(key, value)
                            }
                        }
                    paramSb.append(jo.toString())
                }
            }
        }catch (e:Exception){
            QyReqUtilsTool.getInstance().logPrintln("doPost1 Err:${e.message}")
        }

        if(isPrintRequestParam){
            QyReqUtilsTool.getInstance().logPrintln("=====doPost===>请求Url:${httpUri.toString()}" +
                    "====请求数据:" +
                    "${if (httpProxyIp.isNullOrBlank()) "" else ",httpProxyIp:$httpProxyIp"}" +
                    "${if ((httpProxyPort ?: 0) > 0) ",httpProxyPort:$httpProxyPort" else ""}" +
                    ",Param:" + paramSb.toString().replace("\n",""))
        }

        try {
            //判断该请求地址是否有流控,有的话直接返回错误提示
            if(isUrlPathFlowControlled(httpUri.toString())){
                this@QyReqRequester.requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(httpUri.toString()),
                    reqFlagParam,
                    isToastErrMsg,
                    listener,
                    paramSb.toString(),
                    -3072,
                    "请求流控中,请稍后再试",
                    false,
                    isSelfLoadingShow = isSelfLoadingShow,
                    requestHeaderMap = selfHeaderMap,
                    selfSaasConfig = selfSaasConfig,
                    null,
                    curReqRequesterStateListener = curReqRequesterStateListener,
                    onExecRetryLoadListener = object : OnExecRetryLoadListener{
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            this@QyReqRequester.doPost(context, retryUrlStr, reqPostType,
                                paramMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort,
                                reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                        }
                    })
                return
            }
            //请求完后进行回调
            threadPool.execute(QyReqRequestTask(httpUri.toString(), httpProxyIp, httpProxyPort,
                this@QyReqRequester, install, reqPostType, selfHeaderMap, selfSaasConfig, paramSb, context,
                reqFlagParam, listener, isSelfLoadingShow, curReqRequesterStateListener,
                isToastErrMsg, paramMap, loadingMsgStr))
        }catch (e:Exception){
            // Errors here are logged; a rejected task is also reported to the listener.
            QyReqUtilsTool.getInstance().logPrintln("=====doPost===>Err:${e.message}")
            if (e is RejectedExecutionException) {
                requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(httpUri.toString()),
                    reqFlagParam, isToastErrMsg, listener, paramSb.toString(), -1, e.toString(), true,
                    isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener,
                    object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            doPost(context, retryUrlStr, reqPostType, paramMap, selfHeaderMap, selfSaasConfig, httpProxyIp,
                                httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow,
                                curReqRequesterStateListener, listener)
                        }
                    })
            }
        }
    }


    /**使用系统默认HttpURLConnection发起POST请求*/
    internal fun postRequestLambda(
        urlStr: String,
        ssr: String?,
        ssrPort: Int?,
        aliApiSignRequest: ApiRequest,
        reqPostType: ReqNetType,
        additionHeaderMap: Map<String, String>?,
        bean: QyReqSaasConfigBean?,
        paramSb: StringBuffer,
        activityRef: Context?,
        obj: Any?,
        callBack: QyReqRequesterCallback?,
        isUseISaasRes: Boolean?,
        onQyReqRequesterStateListener: QyReqRequesterStateListener?,
        isMobileParams: Boolean?,
        jsonAddMap: Map<String, Any?>?,
        thirdPartyCookie: String?
    ) {
        // Declared outside the try so finally can disconnect it and the catch can read any
        // headers. resCode stays -1 when the exception comes before a reply.
        var resC: HttpURLConnection? = null
        var resCode = -1
        try {
            val url = URL(urlStr)
            val proxy = if(ssr == null||ssr.isBlank()||ssrPort == null||ssrPort <= 0){//无代理
                null
            }else{//有代理
                Proxy(Proxy.Type.HTTP, InetSocketAddress(ssr, ssrPort))
            }

            val connection = (if (proxy != null) {
                FirebasePerfUrlConnection.instrument(url.openConnection(proxy))
            } else {
                FirebasePerfUrlConnection.instrument(url.openConnection())
            }) as URLConnection
            resC = connection as HttpURLConnection
            resC.apply {
                requestMethod = "POST"
                connectTimeout = this@QyReqRequester.connectTimeoutSecond * 1000
                readTimeout = this@QyReqRequester.readTimeoutSecond * 1000
                doInput = true
                doOutput = true
                useCaches = false
                //检查设置https证书
                checkSetHttpsCertificate(aliApiSignRequest.scheme, this)

                val safeConvertToUri = QyReqUtilsTool.getInstance().safeConvertToUri(urlStr)
                // For PostByForm the content type declares "----" plus boundaryVal, and every part
                // in paramSb starts with "--" before that string, which makes the delimiters
                // match.
                val headerMap = checkSetAllRequestProperty(urlStr, reqPostType, aliApiSignRequest, this, hashMapOf(
                    "accept" to "*/*",
                    "connection" to "Keep-Alive",
                    "content-type" to if (ReqNetType.PostByForm != reqPostType) "application/json" else "multipart/form-data; boundary=----$boundaryVal",
                    "Charset" to "UTF-8"
                ).also { map->
                    safeConvertToUri?.path?.let{ path->
                        this@QyReqRequester.onQyReqFlowControlListener?.flowControlReqTokenKey?.let{ key->
                            //key是流控key

                            //从map中获取path对应的流控token值,不为null时设置到请求头
                            this@QyReqRequester.flowControlTokenMap[path]?.let{ flowToken->
                                map[key] = flowToken
                            }
                        }
                    }
                }, additionHeaderMap, bean)

                // Raw and gateway bodies go out as UTF-8 bytes. Normal JSON and form bodies go
                // through a PrintWriter that is flushed and closed.
                if (ReqNetType.PostByRaw == reqPostType || ReqNetType.PostByGateWay == reqPostType) {
                    DataOutputStream(this.outputStream).write(paramSb.toString().toByteArray(StandardCharsets.UTF_8))
                } else {
                    PrintWriter(this.outputStream).run {
                        write(paramSb.toString())
                        flush()
                        close()
                    }
                }
                resCode = responseCode
                val istStream = if (resCode == 200) this.inputStream else this.errorStream
                val resStream = handleResDataByCompressAlgorithm(
                    contentEncoding = this.getHeaderField("Content-Encoding"),
                    inputStream = istStream,
                    requestUrl = safeConvertToUri?.encodedPath
                )

                val json = BufferedReader(InputStreamReader(resStream, StandardCharsets.UTF_8)).let { reader ->
                    val buffer = StringBuffer()
                    var s = reader.readLine()
                    while (s != null) {
                        buffer.append(s)
                        s = reader.readLine()
                    }
                    reader.close()
                    if (resStream != istStream) {
                        resStream.close()
                    }
                    istStream.close()
                    buffer.toString()
                }

                // Only 200 is success. Other statuses go to the failure branch with any gateway
                // error details appended.
                if (200 == resCode) {
                    val resParams = paramSb.toString()
                    var resHeadMap: Map<String, List<String>>? = null
                    try {
                        resHeadMap = this.headerFields.toMap()
                    } catch (e: Exception) {
                        //响应头获取失败时不传
                    }
                    requestSuccessCallback(activityRef, url, obj, callBack, resParams, json, isUseISaasRes, headerMap, bean, resHeadMap, onQyReqRequesterStateListener)
                } else {
                    var jsonMessage = json
                    var eCode = ""
                    //aliPost-网关,错误信息在响应头中
                    if (ReqNetType.PostByGateWay == reqPostType) {
                        var errMessage: String? = ""
                        try {
                            errMessage = this.getHeaderField("x-ca-error-message")
                        } catch (e: Exception) {
                            //没有网关错误信息时保持原内容
                        }
                        if (errMessage != null && !errMessage.isBlank()) {
                            jsonMessage = if (jsonMessage.isBlank()) {
                                errMessage
                            } else {
                                "$jsonMessage($errMessage)"
                            }
                        }
                        eCode = try {
                            this.getHeaderField("X-Ca-Error-Code") ?: ""
                        } catch (e: Exception) {
                            ""
                        }
                    }
                    val resParams = paramSb.toString()
                    val error = jsonMessage + (if (!eCode.isBlank()) "($eCode)" else "")
                    // DoPostFailureCallback keeps these arguments, and its retry calls doPost with
                    // them in the order shown there.
                    requestFailureCallback(activityRef, url, obj, isMobileParams, callBack, resParams, resCode, error, false, isUseISaasRes, headerMap, bean, this.headerFields.toMap(), onQyReqRequesterStateListener, DoPostFailureCallback((this@QyReqRequester),(activityRef),(reqPostType),(jsonAddMap),(additionHeaderMap),(bean),(ssr),(ssrPort),(obj),(isMobileParams),(thirdPartyCookie),(isUseISaasRes),(onQyReqRequesterStateListener),(callBack)))
                }
            }
        } catch (ex: Exception) {
            val url = QyReqUtilsTool.getInstance().safeConvertToURL(urlStr)
            val resParams = paramSb.toString()
            val error = ex.toString()
            var resHeadMap: Map<String, List<String>>? = null
            if (resC != null) {
                try {
                    val headerFields = resC.headerFields
                    if (headerFields != null) {
                        resHeadMap = headerFields.toMap()
                    }
                } catch (e: Exception) {
                    //响应头获取失败时不传
                }
            }
            requestFailureCallback(activityRef, url, obj, isMobileParams, callBack, resParams, resCode, error, true, isUseISaasRes, additionHeaderMap, bean, resHeadMap, onQyReqRequesterStateListener, DoPostExceptionCallback((this),(activityRef),(reqPostType),(jsonAddMap),(additionHeaderMap),(bean),(ssr),(ssrPort),(obj),(isMobileParams),(thirdPartyCookie),(isUseISaasRes),(onQyReqRequesterStateListener),(callBack)))
        } finally {
            resC?.disconnect()
        }
    }
    /**
     * 下载被取消时在主线程回调当前进度
     */
    private fun doDownloadMainThreadCallback(
        listener: QyReqRequesterDownloadCallback,
        curDownloadLength: Long,
        sumFileTotalLength: Long,
        startDownloadLength: Long,
        urlString: String,
        reqFlagParam: Any? = null
    ) {
        // Uses the same progress formula as during the download. The worker has already rejected a
        // non-positive length, so the total here is at least 1.
        listener.onDownloadCancelled(
            curDownloadLength / sumFileTotalLength.toDouble() * 100,
            curDownloadLength, sumFileTotalLength, startDownloadLength, urlString, reqFlagParam
        )
    }

    private fun doPostDownloadProgress(
        listener: QyReqRequesterDownloadCallback,
        progress: Double,
        curDownloadLength: Long,
        sumFileTotalLength: Long,
        startDownloadLength: Long,
        urlString: String,
        reqFlagParam: Any? = null
    ) {
        // Coalesces progress updates. Values are stored first, and at most one main-thread post is
        // pending at a time. If 40 chunks arrive before the main thread runs, the listener gets
        // one call carrying the latest of the 40 values.
        lastDownloadProgress = progress
        latestDownloadLength = curDownloadLength
        if (isDownloadProgressPosting) return
        isDownloadProgressPosting = true
        Handler(Looper.getMainLooper()).post {
            listener.onDownloadProgress(
                lastDownloadProgress,
                latestDownloadLength,
                sumFileTotalLength,
                startDownloadLength,
                urlString,
                reqFlagParam
            )
            // The flag is cleared inside the posted block, so the next chunk after this callback
            // can schedule a new post.
            isDownloadProgressPosting = false
        }
    }
    /**
     * 原生put请求=====================================================================
     * @param reqUrlStr: String 请求的Url地址
     * @param curParamMap: Map<String, Any?>? 请求的Url入参
     * @param selfHeaderMap: Map<String, String>? header的额外参数
     * @param httpProxyIp: String? ip代理
     * @param httpProxyPort: Int? 端口号代理
     * @param reqFlagParam: Any? 标记参数，可以用来区分同url不同入参来标记状态下的请求，传给listener.onSuccess(reqFlagParam)使用
     * @param isToastErrMsg: Boolean? 公共错误提示时是否需要toast
     * @param loadingMsgStr: String? 公共loading文字
     * @param isSelfLoadingShow: Boolean? 是否需要显示loading
     * @param listener 请求结果回调
     */
    internal fun doPut(
        context: Context?,
        reqUrlStr: String,
        reqPostType: ReqNetType,
        curParamMap: Map<String, Any?>? = null,
        selfHeaderMap: Map<String, String>? = null,
        selfSaasConfig: QyReqSaasConfigBean? = null,
        httpProxyIp: String? = null,
        httpProxyPort: Int? = null,
        reqFlagParam: Any? = null,
        isToastErrMsg: Boolean? = isDefaultToastErrMsg,
        loadingMsgStr: String? = commonLoadingMsgStr,
        isSelfLoadingShow: Boolean? = true,
        curReqRequesterStateListener: QyReqRequesterStateListener? = null,
        listener: QyReqRequesterCallback?
    ) {
        // Validates and prepares a PUT, serialises the body by type and submits RequestTask3. It
        // uses the same early-failure codes and retry listeners as the other builders.
        val httpUri = checkLoadRequestUri(reqUrlStr)
        if (httpUri == null) {
            requestFailureCallback(
                context,
                QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr),
                reqFlagParam,
                isToastErrMsg,
                listener,
                "No Parameters",
                777,
                "url为空",
                false,
                isSelfLoadingShow,
                selfHeaderMap,
                selfSaasConfig,
                null,
                curReqRequesterStateListener,
                object : OnExecRetryLoadListener {
                    override fun onExecRetryLoad(retryUrlStr: String) {
                        doPut(
                            context, retryUrlStr, reqPostType, curParamMap, selfHeaderMap,
                            selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg,
                            loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener
                        )
                    }
                }
            )
            return
        }
        var issueParamName: String? = null
        val paramMap = checkConvertRequestParamMap(curParamMap) { issueParamName = it }
        if (!issueParamName.isNullOrBlank()) {
            requestFailureCallback(
                context,
                QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr),
                reqFlagParam,
                isToastErrMsg,
                listener,
                "Issue Parameters",
                888,
                "Some parameter types are not supported, parameter name: " + issueParamName,
                false,
                isSelfLoadingShow,
                selfHeaderMap,
                selfSaasConfig,
                null,
                curReqRequesterStateListener,
                object : OnExecRetryLoadListener {
                    override fun onExecRetryLoad(retryUrlStr: String) {
                        doPut(
                            context, retryUrlStr, reqPostType, curParamMap, selfHeaderMap,
                            selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg,
                            loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener
                        )
                    }
                }
            )
            return
        }
        val urlStr = httpUri.toString()
        // Gateway PUT signs as PUT_FORM and the other PUT types as PUT_BODY.
        val apiReq = ApiRequest(
            if (ReqNetType.PutByGateWay != reqPostType) HttpMethod.PUT_BODY else HttpMethod.PUT_FORM,
            httpUri.path
        )
        apiReq.setScheme(if (Scheme.HTTP.name.lowercase() != httpUri.scheme?.lowercase()) Scheme.HTTPS else Scheme.HTTP)
        apiReq.setHost(httpUri.host)
        apiReq.setUrl(urlStr.replace("\\+", "%20"))
        requestMillMap[urlStr] = System.currentTimeMillis()
        val paramSb = StringBuffer()
        try {
            when (reqPostType) {
                // Multipart parts use the same "------" plus boundaryVal delimiters that
                // doPutRequest declares as "----" plus boundaryVal in its content type.
                ReqNetType.PutByForm -> {
                    if (!paramMap.isNullOrEmpty()) {
                        for (key in paramMap.keys) {
                            paramSb.append("------$boundaryVal\r\n")
                            paramSb.append("Content-Disposition: form-data; name=\"")
                            paramSb.append(key)
                            paramSb.append("\"\r\n\r\n")
                            paramSb.append(paramMap[key])
                            paramSb.append("\r\n")
                        }
                    }
                    paramSb.append("------$boundaryVal--\r\n")
                }
                ReqNetType.PutByGateWay -> {
                    paramSb.append(HttpCommonUtil.buildParamString(paramMap as MutableMap<String, String>?))
                    if (!paramMap.isNullOrEmpty()) {
                        for (key in paramMap!!.keys) {
                            if (!key.isBlank()) {
                                apiReq.addParam(
                                    key,
                                    if (paramMap[key] != null && paramMap[key] != null) paramMap[key].toString() else "",
                                    ParamPosition.BODY,
                                    false
                                )
                            }
                        }
                    }
                }
                else -> {
                    val jsonObj = JSONObject()
                    // The JSON body uses the original values, so their JSON types survive and
                    // nulls are left out.
                    if (curParamMap != null) {
                        for (key in curParamMap.keys) {
                            val value = curParamMap[key]
                            if (value != null) {
                                jsonObj.put(key, value)
                            }
                        }
                    }
                    paramSb.append(jsonObj.toString())
                }
            }
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("=====doPut===>1Err:" + e.message)
        }
        if (isPrintRequestParam) {
            QyReqUtilsTool.getInstance().logPrintln(
                "=====doPut===>请求Url:" + urlStr + "====请求数据:" +
                        (if (!httpProxyIp.isNullOrBlank()) ",httpProxyIp:$httpProxyIp" else "") +
                        (if (httpProxyPort != null && httpProxyPort > 0) ",httpProxyPort:$httpProxyPort" else "") +
                        ",Param:" + paramSb.toString().replace("\n", "")
            )
        }
        try {
            if (isUrlPathFlowControlled(urlStr)) {
                requestFailureCallback(
                    context,
                    QyReqUtilsTool.getInstance().safeConvertToURL(urlStr),
                    reqFlagParam,
                    isToastErrMsg,
                    listener,
                    paramSb.toString(),
                    -3072,
                    "请求流控中,请稍后再试",
                    false,
                    isSelfLoadingShow,
                    selfHeaderMap,
                    selfSaasConfig,
                    null,
                    curReqRequesterStateListener,
                    object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            doPut(
                                context, retryUrlStr, reqPostType, paramMap, selfHeaderMap,
                                selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg,
                                loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener
                            )
                        }
                    }
                )
                return
            }
            // If more than 10 tasks are already queued behind 10 running ones, execute throws
            // RejectedExecutionException, which is reported below with code -1.
            threadPool.execute(
                RequestTask3(
                    urlStr, httpProxyIp, httpProxyPort, this, apiReq, reqPostType, selfHeaderMap,
                    selfSaasConfig, paramSb, context, reqFlagParam, listener, isSelfLoadingShow,
                    curReqRequesterStateListener, isToastErrMsg, paramMap, loadingMsgStr
                )
            )
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("=====doPut===>2Err:" + e.message)
            if (e is RejectedExecutionException) {
                requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(urlStr),
                    reqFlagParam, isToastErrMsg, listener, paramSb.toString(), -1, e.toString(), true,
                    isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener,
                    object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            doPut(context, retryUrlStr, reqPostType, paramMap, selfHeaderMap, selfSaasConfig, httpProxyIp,
                                httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow,
                                curReqRequesterStateListener, listener)
                        }
                    })
            }
        }
    }
    /**
     * Runnable that carries a prepared PUT to the pool. run() calls doPutRequest with the fields
     * in order and substitutes an empty body for a null buffer.
     */
    private class RequestTask3(
        val reqUrlStr: String,
        val httpProxyIp: String?,
        val httpProxyPort: Int?,
        val qyReqRequester: QyReqRequester,
        val apiReq: ApiRequest,
        val reqPostType: ReqNetType,
        val selfHeaderMap: Map<String, String>?,
        val selfSaasConfig: QyReqSaasConfigBean?,
        val buffer: StringBuffer?,
        val context: Context?,
        val reqFlagParam: Any?,
        val listener: QyReqRequesterCallback?,
        val isSelfLoadingShow: Boolean?,
        val curReqRequesterStateListener: QyReqRequesterStateListener?,
        val isToastErrMsg: Boolean?,
        val paramMap: Map<String, String>?,
        val loadingMsgStr: String?,
    ) : Runnable {
        override fun run() {
            // By position, isSelfLoadingShow arrives as needEncrypt, curReqRequesterStateListener
            // as listener, isToastErrMsg as isGateWayByRetry, paramMap as iv and loadingMsgStr as
            // digest.
            qyReqRequester.doPutRequest(
                reqUrlStr, httpProxyIp, httpProxyPort, apiReq, reqPostType, selfHeaderMap, selfSaasConfig,
                buffer ?: StringBuffer(), context, reqFlagParam, listener, isSelfLoadingShow,
                curReqRequesterStateListener, isToastErrMsg, paramMap, loadingMsgStr
            )
        }
    }

  // 发送PUT请求，读取响应后通过回调返回成功或失败结果
  internal fun doPutRequest(
    urlString: String,
    proxyHost: String?, proxyPort: Int?,
    aliApiSignRequest: ApiRequest,
    reqPostType: ReqNetType,
    headerMap: Map<String, String>?,
    saasConfig: QyReqSaasConfigBean?,
    paramSb: StringBuffer,
    context: Context?, tag: Any?,
    callback: QyReqRequesterCallback?,
    needEncrypt: Boolean?,
    listener: QyReqRequesterStateListener?,
    isGateWayByRetry: Boolean?,
    iv: Map<String, String>?,
    digest: String?){
    // Performs one PUT on the calling thread. needEncrypt is used as the loading-show flag and
    // isGateWayByRetry as the toast flag in both callbacks.
    var httpCode = -1
    var mConn: HttpURLConnection? = null
    try{
      val fullUrl = URL(urlString)
      val proxy: Proxy?
      if(proxyHost != null && proxyHost.isNotBlank() &&
        proxyPort != null && proxyPort > 0){
        proxy = Proxy(Proxy.Type.HTTP,InetSocketAddress(proxyHost,proxyPort))
      }
      else{
        proxy = null
      }
      if(proxy != null){
        mConn = FirebasePerfUrlConnection.instrument(fullUrl.openConnection(proxy)) as HttpURLConnection
      }
      else{
        mConn = FirebasePerfUrlConnection.instrument(fullUrl.openConnection()) as HttpURLConnection
      }
      mConn.requestMethod = "PUT"

      /**
       * setConnectTimeout：设置连接主机超时（单位：毫秒）
       * setReadTimeout：设置从主机读取数据超时（单位：毫秒）
       */
      // 设置连接超时
      mConn.connectTimeout = connectTimeoutSecond * 1000
      // 设置读取超时
      mConn.readTimeout = readTimeoutSecond * 1000
      // 设置是否从HttpURLConnection输入，默认值为true
      mConn.doInput = true
      // 设置是否向HttpURLConnection输出，默认值为false
      mConn.doOutput = true

      // 不使用缓存
      mConn.useCaches = false

      val scheme = aliApiSignRequest.scheme

      // Must run before any stream or response access so a replacement socket factory takes
      // effect.
      checkSetHttpsCertificate(scheme, mConn)

      val uri = QyReqUtilsTool.getInstance().safeConvertToUri(urlString)
      //设置请求头
      val requestHeaders = hashMapOf<String, String>(
        "accept" to "*/*",
        "connection" to "Keep-Alive",
        "content-type" to if (ReqNetType.PutByForm != reqPostType) "application/json" else "multipart/form-data; boundary=----$boundaryVal",
        "Charset" to "UTF-8")

      // Sends back the flow-control token stored for this path, when a configurator with a request
      // token key exists.
      if(uri != null){
        //针对需要流控处理的接口，尝试把保存的label放到请求头里去
        val path = uri.path
        val onQyReqFlowControlListener = onQyReqFlowControlListener
        if(null != path && onQyReqFlowControlListener != null){
          val labelKey = onQyReqFlowControlListener.flowControlReqTokenKey
          if(null != labelKey){
            val labelValue = flowControlTokenMap[path]
            if(labelValue != null){
              requestHeaders[labelKey] = labelValue
            }
          }
        }
      }

      // Returns the header map that the callbacks report as the request headers.
      val requestProperty = checkSetAllRequestProperty(
        urlString,
        reqPostType,
        aliApiSignRequest,
        mConn,
        requestHeaders,
        headerMap,
        saasConfig)
      // Normal bodies are written as text through a PrintWriter. Gateway bodies are written as
      // UTF-8 bytes to match the signed body.
      if(ReqNetType.PutByGateWay != reqPostType){
        val outputStream = mConn.outputStream
        val dos = PrintWriter(outputStream)
        dos.write(paramSb.toString())
        dos.flush()
        dos.close()
      }
      else {
        val outputStream = mConn.outputStream
        val dos = DataOutputStream(outputStream)

        dos.write(paramSb.toString().toByteArray(StandardCharsets.UTF_8))
      }

      // 从连接中读取响应信息
      httpCode = mConn.responseCode
      // Mirrors httpCode == 200, so the branches below do not recheck the code.
      var isSuccess = false
      val inputStream: InputStream
      if (httpCode == HttpURLConnection.HTTP_OK) {
        isSuccess = true
        inputStream = mConn.inputStream
      } else {
        inputStream = mConn.errorStream
      }

      //获取响应头“Content-Encoding”
      val contentEncodingKey = "Content-Encoding"
      val contentEncoding = mConn.getHeaderField(contentEncodingKey)

      val requestUrlPath = uri?.encodedPath

      val dataInputStream =
        handleResDataByCompressAlgorithm(
          contentEncoding,
          inputStream,
          requestUrlPath
        )
      val br = BufferedReader(
        InputStreamReader(dataInputStream, StandardCharsets.UTF_8)
      )
      val sb = StringBuffer()
      var line: String?
      while (br.readLine().also { line = it } != null) {
        sb.append(line)
      }

      br.close()
      if (dataInputStream != inputStream) {
        dataInputStream.close()
      }
      inputStream.close()

      val rspContent = sb.toString()
      // On failure, gateway replies append the x-ca-error-message header text and then the
      // X-Ca-Error-Code in parentheses.
      if (!isSuccess) {
        var errMsg = rspContent
        var aliErrCode = ""
        if(ReqNetType.PutByGateWay == reqPostType){
          var aliErrMsg: String? = ""
          try{
            aliErrMsg = mConn.getHeaderField("x-ca-error-message")
          }catch (e:Exception){
          }
          if(!aliErrMsg.isNullOrBlank()){
            errMsg = if(errMsg.isBlank()){aliErrMsg} else{"${errMsg}(${aliErrMsg})"}
          }

          aliErrCode = try{
            mConn.getHeaderField("X-Ca-Error-Code")
          }catch (e:Exception){
            ""
          }
        }
        val paramStr = paramSb.toString()
        requestFailureCallback(
          context,
          fullUrl,
          tag,
          isGateWayByRetry,
          callback,
          paramStr,
          httpCode,
          errMsg + (if(aliErrCode.isNotBlank()){"(${aliErrCode})"} else{""}),
          false,
          needEncrypt,
          requestProperty,
          saasConfig,
          mConn.headerFields.toMap(),
          listener
        ){
          // The retry calls doPut with iv as the parameter map, isGateWayByRetry as the toast
          // flag, digest as the loading text and needEncrypt as the loading-show flag, the same
          // values RequestTask3 passed in.
          doPut(context, it, reqPostType, iv, headerMap, saasConfig, proxyHost, proxyPort, tag, isGateWayByRetry, digest, needEncrypt, listener, callback)
        }
      } else {
        val paramStr = paramSb.toString()
        var responseHeaders: Map<String, List<String>>? = null
        try{
          responseHeaders = mConn.headerFields.toMap()
        }catch (e:Exception){
        }
        requestSuccessCallback(
          context,
          fullUrl,
          tag,
          callback,
          paramStr,
          rspContent,
          needEncrypt,
          requestProperty,
          saasConfig,
          responseHeaders,
          listener
        )
      }
    } catch (e: Exception) {
      val toUrl = QyReqUtilsTool.getInstance().safeConvertToURL(urlString)
      var responseHeaders: Map<String, List<String>>? = null
      if(mConn != null){
        try{
          val headerFields = mConn.headerFields
          if(headerFields != null){
            responseHeaders = headerFields.toMap()
          }
        }catch (ex:Exception){
        }
      }
      requestFailureCallback(
        context,
        toUrl,
        tag,
        isGateWayByRetry,
        callback,
        paramSb.toString(),
        httpCode,
        e.toString(),
        true,
        needEncrypt,
        headerMap,
        saasConfig,
        responseHeaders,
        listener
      ){
        doPut(context, it, reqPostType, iv, headerMap, saasConfig, proxyHost, proxyPort, tag, isGateWayByRetry, digest, needEncrypt, listener, callback)
      }
    } finally {
      mConn?.disconnect()
    }
  }

    internal fun doUpload(
        context: Context?, reqUrlStr: String, reqUploadType: ReqNetType,
        curParamMap: Map<String, Any>? = null,
        selfHeaderMap: Map<String, String>? = null, selfSaasConfig: QyReqSaasConfigBean? = null,
        httpProxyIp: String? = null, httpProxyPort: Int? = null,
        reqFlagParam: Any? = null,
        isToastErrMsg: Boolean? = isDefaultToastErrMsg, loadingMsgStr: String? = commonLoadingMsgStr,
        isSelfLoadingShow: Boolean? = true,
        curUploadFileName: String?, uploadFileByteAry: ByteArray?, curUploadFileKey: String?,
        uploadFileContentType: String?,
        curReqRequesterStateListener: QyReqRequesterStateListener? = null,
        listener: QyReqRequesterCallback?
    ) {
        // Prepares a multipart upload, checks flow control and submits UploadRequestTask. An
        // unusable URL or an unsupported parameter type is reported with 777 or 888.
        val checkedUriObj: Uri = checkLoadRequestUri(reqUrlStr) ?: run {
            requestFailureCallback(
                context,
                QyReqUtilsTool.instance.safeConvertToURL(reqUrlStr),
                reqFlagParam,
                isToastErrMsg,
                listener,
                "No Parameters",
                777,
                "url为空",
                false,
                isSelfLoadingShow,
                selfHeaderMap,
                selfSaasConfig,
                null,
                curReqRequesterStateListener,
                object : OnExecRetryLoadListener {
                    override fun onExecRetryLoad(retryUrlStr: String) {
                        doUpload(
                            context, retryUrlStr, reqUploadType, curParamMap, selfHeaderMap, selfSaasConfig,
                            httpProxyIp,
                            httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow,
                            curUploadFileName,
                            uploadFileByteAry, curUploadFileKey, uploadFileContentType, curReqRequesterStateListener,
                            listener
                        )
                    }
                })
            return
        }
        var issueParamStr: String? = null
        val paramMap: Map<String, String>? = checkConvertRequestParamMap(curParamMap) { issueParamStr = it }
        if (!issueParamStr.isNullOrBlank()) {
            requestFailureCallback(
                context,
                QyReqUtilsTool.instance.safeConvertToURL(reqUrlStr),
                reqFlagParam,
                isToastErrMsg,
                listener,
                "Issue Parameters",
                888,
                "Some parameter types are not supported, parameter name: ${issueParamStr}",
                false,
                isSelfLoadingShow,
                selfHeaderMap,
                selfSaasConfig,
                null,
                curReqRequesterStateListener,
                object : OnExecRetryLoadListener {
                    override fun onExecRetryLoad(retryUrlStr: String) {
                        doUpload(
                            context, retryUrlStr, reqUploadType, curParamMap, selfHeaderMap, selfSaasConfig,
                            httpProxyIp,
                            httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow,
                            curUploadFileName,
                            uploadFileByteAry, curUploadFileKey, uploadFileContentType, curReqRequesterStateListener,
                            listener
                        )
                    }
                })
            return
        }
        val uriStr: String = checkedUriObj.toString()
        val request: ApiRequest = ApiRequest(
            HttpMethod.POST_BODY, checkedUriObj.path
        )
        request.scheme =
            if (Scheme.HTTP.name.lowercase(Locale.ROOT) == checkedUriObj.scheme?.lowercase(Locale.ROOT)) {
                Scheme.HTTP
            } else {
                Scheme.HTTPS
            }
        request.host = checkedUriObj.host
        // Here "+" is replaced literally with "%20" in the ApiRequest URL. The connection itself
        // is opened on uriStr.
        request.url = uriStr.replace("+", "%20") //先将+替换为%20
        requestMillMap[uriStr] = System.currentTimeMillis()
        val paramBuffer = StringBuffer()
        if (null != paramMap && paramMap.isNotEmpty()) {
            for (curParamKey in paramMap.keys) {
                // Entries with blank keys or null values are left out of the logged parameter
                // text.
                if (curParamKey.isNullOrBlank() || paramMap[curParamKey] == null || paramMap[curParamKey] == null) {
                    continue
                }
                paramBuffer.append("${if (paramBuffer.isEmpty()) "" else "&"}${curParamKey}=${paramMap[curParamKey]}")
            }
        }
        // A blank file name falls back to "uploadFileName", and a blank field key falls back to
        // "file".
        val uploadFileName: String =
            if (curUploadFileName.isNullOrBlank()) "uploadFileName" else curUploadFileName
        val uploadFileKey: String =
            if (curUploadFileKey.isNullOrBlank()) "file" else curUploadFileKey
        if (isPrintRequestParam) {
            QyReqUtilsTool.instance.logPrintln(
                "=====doUpload===>请求Url:${uriStr}===请求数据:uploadFileName:${uploadFileName},uploadFileKey:${uploadFileKey},fileByteAryLength:${uploadFileByteAry?.size}${if (httpProxyIp.isNullOrBlank()) "" else ",httpProxyIp:$httpProxyIp"}${if (httpProxyPort != null && httpProxyPort > 0) ",httpProxyPort:$httpProxyPort" else ""},param:${paramBuffer}"
            )
        }
        try {
            if (isUrlPathFlowControlled(uriStr)) { //url在流控列表中的,返回-3072错误码
                requestFailureCallback(
                    context,
                    QyReqUtilsTool.instance.safeConvertToURL(uriStr),
                    reqFlagParam,
                    isToastErrMsg,
                    listener,
                    paramBuffer.toString(),
                    -3072, "请求流控中,请稍后再试", false, isSelfLoadingShow, selfHeaderMap,
                    selfSaasConfig,
                    null,
                    curReqRequesterStateListener,
                    object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            doUpload(
                                context, retryUrlStr, reqUploadType, paramMap, selfHeaderMap, selfSaasConfig,
                                httpProxyIp,
                                httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow,
                                uploadFileName,
                                uploadFileByteAry, uploadFileKey, uploadFileContentType, curReqRequesterStateListener,
                                listener
                            )
                        }
                    })
                return
            }
            // The task receives the converted form parameters, the file metadata and the bytes,
            // together with the logged parameter text.
            val requestTask: UploadRequestTask = UploadRequestTask(
                uriStr, httpProxyIp, httpProxyPort, reqUploadType, this, request, selfHeaderMap,
                selfSaasConfig, paramMap, uploadFileKey, uploadFileName, uploadFileContentType, uploadFileByteAry,
                context, reqFlagParam, listener, paramBuffer, isSelfLoadingShow, curReqRequesterStateListener,
                isToastErrMsg,
                loadingMsgStr
            )
            threadPool.execute(requestTask)
        } catch (e: Exception) {
            // An exception in this block is logged; a rejected task is also reported to the
            // listener.
            QyReqUtilsTool.instance.logPrintln("=====doUpload===>Err:${e.message}")
            if (e is RejectedExecutionException) {
                requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(uriStr),
                    reqFlagParam, isToastErrMsg, listener, paramBuffer.toString(), -1, e.toString(), true,
                    isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener,
                    object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            doUpload(context, retryUrlStr, reqUploadType, paramMap, selfHeaderMap, selfSaasConfig, httpProxyIp,
                                httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow, uploadFileName,
                                uploadFileByteAry, uploadFileKey, uploadFileContentType, curReqRequesterStateListener, listener)
                        }
                    })
            }
        }
    }

    /**
     * Sends a multipart/form-data upload and reports the result through the callbacks.
     */
    internal fun executeUpload(
        urlString: String,
        proxyHost: String?,
        proxyPort: Int?,
        reqUploadType: ReqNetType,
        aliApiSignRequest: ApiRequest,
        headerMap: Map<String, String>?,
        saasConfigBean: QyReqSaasConfigBean?,
        formParams: Map<String, String>?,
        uploadFileKey: String,
        uploadFileName: String,
        uploadFileContentType: String?,
        uploadFileBytes: ByteArray,
        context: Context?,
        tag: Any?,
        callback: QyReqRequesterCallback?,
        paramSb: StringBuffer,
        printLog: Boolean?,
        listener: QyReqRequesterStateListener?,
        canRetry: Boolean?,
        extraInfo: String?
    ) {
        // Declared outside the try so finally can disconnect it. responseCode stays -1 when the
        // failure comes before a reply.
        var httpURLConnection: HttpURLConnection? = null
        var responseCode = -1
        try {
            // The boundary is "----WebKitFormBoundary" followed by the current time in
            // milliseconds. It is declared in the Content-Type header and repeated with a leading
            // "--" before each part.
            val boundary = String.format("----WebKitFormBoundary%s", System.currentTimeMillis())
            val url = URL(urlString)
            val proxy = if (!proxyHost.isNullOrBlank() && proxyPort != null && proxyPort > 0) {
                Proxy(Proxy.Type.HTTP, InetSocketAddress(proxyHost, proxyPort))
            } else {
                null
            }
            httpURLConnection = if (proxy != null) {
                FirebasePerfUrlConnection.instrument(url.openConnection(proxy)) as URLConnection
            } else {
                FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
            } as HttpURLConnection?
            val connection = httpURLConnection!!
            // UploadByPut uses PUT. UploadByPost, and any other type passed in, uses POST.
            connection.requestMethod = when (reqUploadType) {
                ReqNetType.UploadByPut -> "PUT"
                else -> "POST"
            }
            connection.doOutput = true
            connection.doInput = true
            connection.useCaches = false
            checkSetHttpsCertificate(aliApiSignRequest.scheme, connection)
            val uri = QyReqUtilsTool.getInstance().safeConvertToUri(urlString)
            val requestHeaders = hashMapOf(
                "connection" to "Keep-Alive",
                "Charset" to "UTF-8",
                "Content-Type" to "multipart/form-data; boundary=$boundary"
            )
            // Attach the flow control token stored for this path, if any
            uri?.path?.let { path ->
                onQyReqFlowControlListener?.flowControlReqTokenKey?.let { tokenKey ->
                    flowControlTokenMap[path]?.let { token ->
                        requestHeaders[tokenKey] = token
                    }
                }
            }
            val requestProperty = checkSetAllRequestProperty(
                urlString, reqUploadType, aliApiSignRequest, connection,
                requestHeaders, headerMap, saasConfigBean
            )
            // The body is written in a fixed order: text fields, then one file part, then the
            // closing delimiter "--" plus boundary plus "--".
            val stream = DataOutputStream(connection.outputStream)
            if (formParams != null && formParams.isNotEmpty()) {
                for ((key, value) in formParams) {
                    // Keys, values and file names are written as UTF-8 bytes, so text outside the
                    // Latin-1 range arrives intact.
                    stream.writeBytes("--$boundary\r\n")
                    stream.write("Content-Disposition: form-data; name=\"$key\"\r\n".toByteArray(StandardCharsets.UTF_8))
                    stream.writeBytes("\r\n")
                    stream.write(value.toByteArray(StandardCharsets.UTF_8))
                    stream.writeBytes("\r\n")
                }
            }
            // writeBytes keeps only the low byte of each char, which is exact for the ASCII
            // boundary and the fixed text. Field names, values and the file name are written as
            // UTF-8 instead.
            stream.writeBytes("--")
            stream.writeBytes(boundary)
            stream.writeBytes("\r\n")
            stream.write("Content-Disposition: form-data;name=\"$uploadFileKey\";filename=\"$uploadFileName\"\r\n".toByteArray(StandardCharsets.UTF_8))
            // Without a content type the file part is labelled application/octet-stream.
            stream.writeBytes("Content-Type: " + (uploadFileContentType ?: "application/octet-stream"))
            stream.writeBytes("\r\n")
            stream.writeBytes("\r\n")
            stream.write(uploadFileBytes)
            stream.writeBytes("\r\n")
            stream.writeBytes("--")
            stream.writeBytes(boundary)
            stream.writeBytes("--")
            stream.writeBytes("\r\n")
            stream.flush()
            // Closing the data stream finishes the body before responseCode sends the request and
            // reads the reply.
            stream.close()
            responseCode = connection.responseCode
            val inputStream: InputStream = if (responseCode == 200) {
                connection.inputStream
            } else {
                connection.errorStream
            }
            val contentEncoding = connection.getHeaderField("Content-Encoding")
            val resStream = handleResDataByCompressAlgorithm(contentEncoding, inputStream, uri?.encodedPath)
            val reader = BufferedReader(InputStreamReader(resStream, StandardCharsets.UTF_8))
            val buffer = StringBuffer()
            while (true) {
                val line = reader.readLine() ?: break
                buffer.append(line)
            }
            reader.close()
            if (resStream != inputStream) {
                resStream.close()
            }
            inputStream.close()
            val result = buffer.toString()
            if (responseCode != 200) {
                val responseHeaders = try {
                    connection.headerFields.toMutableMap()
                } catch (e: Exception) {
                    null
                }
                // The retry maps tag to reqFlagParam, canRetry to isToastErrMsg, extraInfo to
                // loadingMsgStr and printLog to isSelfLoadingShow, the same flags this method used
                // for its own callbacks.
                requestFailureCallback(
                    context, url, tag, canRetry, callback, paramSb.toString(), responseCode, result,
                    false, printLog, requestProperty, saasConfigBean, responseHeaders, listener
                ) { backupUrl ->
                    doUpload(
                        context, backupUrl, reqUploadType, formParams, headerMap, saasConfigBean,
                        proxyHost, proxyPort, tag, canRetry, extraInfo, printLog, uploadFileName,
                        uploadFileBytes, uploadFileKey, uploadFileContentType, listener, callback
                    )
                }
            } else {
                val responseHeaders = try {
                    connection.headerFields.toMutableMap()
                } catch (e: Exception) {
                    null
                }
                requestSuccessCallback(
                    context, url, tag, callback, paramSb.toString(), result, printLog,
                    requestProperty, saasConfigBean, responseHeaders, listener
                )
            }
        } catch (e: Exception) {
            val url = QyReqUtilsTool.getInstance().safeConvertToURL(urlString)
            var responseHeaders: Map<String, List<String>>? = null
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.headerFields?.let {
                        responseHeaders = it.toMutableMap()
                    }
                } catch (ignored: Exception) {
                }
            }
            requestFailureCallback(
                context, url, tag, canRetry, callback, paramSb.toString(), responseCode, e.message,
                true, printLog, headerMap, saasConfigBean, responseHeaders, listener
            ) { backupUrl ->
                doUpload(
                    context, backupUrl, reqUploadType, formParams, headerMap, saasConfigBean,
                    proxyHost, proxyPort, tag, canRetry, extraInfo, printLog, uploadFileName,
                    uploadFileBytes, uploadFileKey, uploadFileContentType, listener, callback
                )
            }
        } finally {
            httpURLConnection?.disconnect()
        }
    }


    /** 在所有init方法之前 务必调用该初始化方法, 加载必需之物(上下文) **/
    fun initApplication(
        application: Application?
    ): QyReqRequester {
        // Stores only the Application, which is enough for checkApplicationContextIsInit to pass.
        // Settings, the lifecycle callbacks and the signer setup are left to init.
        onInternalMustBeInit(application)
        return this
    }

    //从内部传递来的Application 进行初始化 必须进行初始化
    private fun onInternalMustBeInit(applicationP: Application?) {
        application = applicationP
    }

    /**
     * 请求开始(回调开始监听,未自定义加载框时显示默认加载框)
     */
    private fun onRequestStartFunction(
        loadingMsgStr: String? = commonLoadingMsgStr,
        isSelfLoadingShow: Boolean? = true,
        urlString: String?,
        reqFlagParam: Any? = null,
        curReqRequesterStateListener: QyReqRequesterStateListener?
    ) {
        // The start event always fires first. The default dialog appears only when
        // isSelfLoadingShow is exactly true and the listener does not return true from
        // onQyReqRequesterCustomLoading, so the null passed by execReqApiRequest's default shows
        // no dialog.
        curReqRequesterStateListener?.onQyReqRequesterRequestStart(urlString, reqFlagParam)
        if (true == isSelfLoadingShow && true != curReqRequesterStateListener?.onQyReqRequesterCustomLoading(loadingMsgStr, urlString, reqFlagParam)) {
            // Uses curActivity, the last Activity resumed since init registered its lifecycle
            // callbacks.
            QyReqUtilsTool.getInstance().showLoadingDialog(curActivity, loadingMsgStr)
        }
    }


    /** get请求 **/
    private fun execGetApiRequest(urlOnlyStr: String,//get手动拼接好的url
                          reqGetType: ReqNetType,//枚举
                          curParamMap: Map<String, Any?>? = null,//post请求方式为raw json请求用到:若传过来有值则使用jsonObject方式请求
                          selfHeaderMap: Map<String, String>? = null,//自己的header
                          selfSaasConfig: QyReqSaasConfigBean? = null,//customerId && jsonPath
                          httpProxyIp: String? = null,//代理ip
                          httpProxyPort: Int? = null,//代理端口
                          reqFlagParam: Any? = null,
                          loadingMsgStr: String? = commonLoadingMsgStr,
                          isSelfLoadingShow: Boolean? = true,
                          isToastErrMsg: Boolean? = isDefaultToastErrMsg,
                          selfReqRequesterStateListener: QyReqRequesterStateListener? = null,//如果没传则用公共的 commonReqRequesterStateListener
                          curReqRequesterResultCallback: QyReqRequesterCallback?) {//回调

        //防止loadingMsgStr未传 直接为空的时候 使用局部公共有loading的话 这里就没有了
        val curReqRequesterStateListener = if (selfReqRequesterStateListener == null) { commonReqRequesterStateListener } else{ selfReqRequesterStateListener }

        // The start event and loading dialog come before URL validation. Every later outcome,
        // including an early 777, goes through the failure or success callbacks for the matching
        // finish.
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlOnlyStr, reqFlagParam, curReqRequesterStateListener)

        val endUrl = StringBuilder().also { _it ->
            _it.append(
                if(QyReqUtilsTool.getInstance().isUrlLink(urlOnlyStr)) { "" } else { "${commonBaseUrl}${if(true == commonBaseUrl?.endsWith("/") || urlOnlyStr.startsWith("/")) { "" }else { "/" }}" }//baseUrl + urlOnly
            )
            _it.append(urlOnlyStr)
        }.toString()

        // The context is the Application, so HttpResponseCall posts results on its main looper
        // rather than on an Activity.
        doGet(context = application,
            reqUrlStr = endUrl,//为了格式统一 区别post已拼接的签名url 此处加了NoSign
            reqGetType = reqGetType,
            curParamMap = curParamMap,
            selfHeaderMap = selfHeaderMap,
            selfSaasConfig = selfSaasConfig,
            httpProxyIp = httpProxyIp,
            httpProxyPort = httpProxyPort,
            reqFlagParam = reqFlagParam,
            isToastErrMsg = isToastErrMsg,
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            curReqRequesterStateListener = curReqRequesterStateListener,
            listener = curReqRequesterResultCallback)
    }


    /** post请求 **/
    private fun execPostApiRequest(urlStr: String,//post为url+url后面的参数(get或post参数存在都不行)
                           reqPostType: ReqNetType,//枚举
                           curParamMap: Map<String, Any?>? = null,//post请求方式为raw json请求用到:若传过来有值则使用jsonObject方式请求
                           selfHeaderMap: Map<String, String>? = null,//自己的header
                           selfSaasConfig: QyReqSaasConfigBean? = null,//customerId && jsonPath
                           httpProxyIp: String? = null,//代理ip
                           httpProxyPort: Int? = null,//代理端口
                           reqFlagParam: Any? = null,
                           loadingMsgStr: String? = commonLoadingMsgStr,
                           isSelfLoadingShow: Boolean? = true,
                           isToastErrMsg: Boolean? = isDefaultToastErrMsg,
                           selfReqRequesterStateListener: QyReqRequesterStateListener? = null,//如果没传则用公共的 commonReqRequesterStateListener
                           curReqRequesterResultCallback: QyReqRequesterCallback?) {//回调

        //防止loadingMsgStr未传 直接为空的时候 使用局部公共有loading的话 这里就没有了
        val curReqRequesterStateListener = if (selfReqRequesterStateListener == null) { commonReqRequesterStateListener } else{ selfReqRequesterStateListener }

        // Same flow as the GET helper: state listener fallback, start event and base-URL join,
        // then doPost with the Application as context.
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlStr, reqFlagParam, curReqRequesterStateListener)

        val endUrl = StringBuilder().also { _it ->
            _it.append(
                if(QyReqUtilsTool.getInstance().isUrlLink(urlStr)) { "" } else { "${commonBaseUrl}${if(true == commonBaseUrl?.endsWith("/") || urlStr.startsWith("/")) { "" }else { "/" }}" }//baseUrl + urlOnly
            )
            _it.append(urlStr)
        }.toString()

        doPost(context = application,
            reqUrlStr = endUrl,
            reqPostType = reqPostType,
            curParamMap = curParamMap,
            selfHeaderMap = selfHeaderMap,
            selfSaasConfig = selfSaasConfig,
            httpProxyIp = httpProxyIp,
            httpProxyPort = httpProxyPort,
            reqFlagParam = reqFlagParam,
            isToastErrMsg = isToastErrMsg,
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            curReqRequesterStateListener = curReqRequesterStateListener,
            listener = curReqRequesterResultCallback)
    }


    /** put请求 **/
    private fun execPutApiRequest(urlStr: String,//post为url+url后面的参数(get或post参数存在都不行)
                          reqPostType: ReqNetType,//枚举
                          curParamMap: Map<String, Any?>? = null,//post请求方式为raw json请求用到:若传过来有值则使用jsonObject方式请求
                          selfHeaderMap: Map<String, String>? = null,//自己的header
                          selfSaasConfig: QyReqSaasConfigBean? = null,//customerId && jsonPath
                          httpProxyIp: String? = null,//代理ip
                          httpProxyPort: Int? = null,//代理端口
                          reqFlagParam: Any? = null,
                          loadingMsgStr: String? = commonLoadingMsgStr,
                          isSelfLoadingShow: Boolean? = true,
                          isToastErrMsg: Boolean? = isDefaultToastErrMsg,
                          selfReqRequesterStateListener: QyReqRequesterStateListener? = null,//如果没传则用公共的 commonReqRequesterStateListener
                          curReqRequesterResultCallback: QyReqRequesterCallback?) {//回调

        //防止loadingMsgStr未传 直接为空的时候 使用局部公共有loading的话 这里就没有了
        val curReqRequesterStateListener = if (selfReqRequesterStateListener == null) { commonReqRequesterStateListener } else{ selfReqRequesterStateListener }

        // Same flow as the POST helper, ending in doPut.
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlStr, reqFlagParam, curReqRequesterStateListener)

        val endUrl = StringBuilder().also { _it ->
            _it.append(
                if(QyReqUtilsTool.getInstance().isUrlLink(urlStr)) { "" } else { "${commonBaseUrl}${if(true == commonBaseUrl?.endsWith("/") || urlStr.startsWith("/")) { "" }else { "/" }}" }//baseUrl + urlOnly
            )
            _it.append(urlStr)
        }.toString()

        doPut(context = application,
            reqUrlStr = endUrl,
            reqPostType = reqPostType,
            curParamMap = curParamMap,
            selfHeaderMap = selfHeaderMap,
            selfSaasConfig = selfSaasConfig,
            httpProxyIp = httpProxyIp,
            httpProxyPort = httpProxyPort,
            reqFlagParam = reqFlagParam,
            isToastErrMsg = isToastErrMsg,
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            curReqRequesterStateListener = curReqRequesterStateListener,
            listener = curReqRequesterResultCallback)
    }


    /** patch请求 **/
    private fun execPatchApiRequest(urlStr: String,//post为url+url后面的参数(get或post参数存在都不行)
                            reqPostType: ReqNetType,//枚举
                            curParamMap: Map<String, Any?>? = null,//post请求方式为raw json请求用到:若传过来有值则使用jsonObject方式请求
                            selfHeaderMap: Map<String, String>? = null,//自己的header
                            selfSaasConfig: QyReqSaasConfigBean? = null,//customerId && jsonPath
                            httpProxyIp: String? = null,//代理ip
                            httpProxyPort: Int? = null,//代理端口
                            reqFlagParam: Any? = null,
                            loadingMsgStr: String? = commonLoadingMsgStr,
                            isSelfLoadingShow: Boolean? = true,
                            isToastErrMsg: Boolean? = isDefaultToastErrMsg,
                            selfReqRequesterStateListener: QyReqRequesterStateListener? = null,//如果没传则用公共的 commonReqRequesterStateListener
                            curReqRequesterResultCallback: QyReqRequesterCallback?) {//回调

        //防止loadingMsgStr未传 直接为空的时候 使用局部公共有loading的话 这里就没有了
        val curReqRequesterStateListener = if (selfReqRequesterStateListener == null) { commonReqRequesterStateListener } else{ selfReqRequesterStateListener }

        // Same flow as the POST helper, ending in the pooled doPatch overload.
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlStr, reqFlagParam, curReqRequesterStateListener)

        val endUrl = StringBuilder().also { _it ->
            _it.append(
                if(QyReqUtilsTool.getInstance().isUrlLink(urlStr)) { "" } else { "${commonBaseUrl}${if(true == commonBaseUrl?.endsWith("/") || urlStr.startsWith("/")) { "" }else { "/" }}" }//baseUrl + urlOnly
            )
            _it.append(urlStr)
        }.toString()

        doPatch(context = application,
            reqUrlStr = endUrl,
            reqPostType = reqPostType,
            curParamMap = curParamMap,
            selfHeaderMap = selfHeaderMap,
            selfSaasConfig = selfSaasConfig,
            httpProxyIp = httpProxyIp,
            httpProxyPort = httpProxyPort,
            reqFlagParam = reqFlagParam,
            isToastErrMsg = isToastErrMsg,
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            curReqRequesterStateListener = curReqRequesterStateListener,
            listener = curReqRequesterResultCallback)
    }


    /** delete请求 **/
    private fun execDeleteApiRequest(urlStr: String,//post为url+url后面的参数(get或post参数存在都不行)
                             reqPostType: ReqNetType,//枚举
                             curParamMap: Map<String, Any?>? = null,//post请求方式为raw json请求用到:若传过来有值则使用jsonObject方式请求
                             selfHeaderMap: Map<String, String>? = null,//自己的header
                             selfSaasConfig: QyReqSaasConfigBean? = null,//customerId && jsonPath
                             httpProxyIp: String? = null,//代理ip
                             httpProxyPort: Int? = null,//代理端口
                             reqFlagParam: Any? = null,
                             loadingMsgStr: String? = commonLoadingMsgStr,
                             isSelfLoadingShow: Boolean? = true,
                             isToastErrMsg: Boolean? = isDefaultToastErrMsg,
                             selfReqRequesterStateListener: QyReqRequesterStateListener? = null,//如果没传则用公共的 commonReqRequesterStateListener
                             curReqRequesterResultCallback: QyReqRequesterCallback?) {//回调

        //防止loadingMsgStr未传 直接为空的时候 使用局部公共有loading的话 这里就没有了
        val curReqRequesterStateListener = if (selfReqRequesterStateListener == null) { commonReqRequesterStateListener } else{ selfReqRequesterStateListener }

        // Same flow as the POST helper, ending in doDelete.
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlStr, reqFlagParam, curReqRequesterStateListener)

        val endUrl = StringBuilder().also { _it ->
            _it.append(
                if(QyReqUtilsTool.getInstance().isUrlLink(urlStr)) { "" } else { "${commonBaseUrl}${if(true == commonBaseUrl?.endsWith("/") || urlStr.startsWith("/")) { "" }else { "/" }}" }//baseUrl + urlOnly
            )
            _it.append(urlStr)
        }.toString()

        doDelete(context = application,
            reqUrlStr = endUrl,
            reqPostType = reqPostType,
            curParamMap = curParamMap,
            selfHeaderMap = selfHeaderMap,
            selfSaasConfig = selfSaasConfig,
            httpProxyIp = httpProxyIp,
            httpProxyPort = httpProxyPort,
            reqFlagParam = reqFlagParam,
            isToastErrMsg = isToastErrMsg,
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            curReqRequesterStateListener = curReqRequesterStateListener,
            listener = curReqRequesterResultCallback)
    }


    /** 文件下载专属请求 **/
    private fun execDownloadApiRequest(urlOnlyStr: String,//get手动拼接好的url
                               curParamMap: Map<String, Any?>? = null,//post请求方式为raw json请求用到:若传过来有值则使用jsonObject方式请求
                               selfHeaderMap: Map<String, String>? = null,//自己的header
                               selfSaasConfig: QyReqSaasConfigBean? = null,//customerId && jsonPath
                               downloadResumePath: String? = null,//下载断点续传地址
                               httpProxyIp: String? = null,//代理ip
                               httpProxyPort: Int? = null,//代理端口
                               reqFlagParam: Any? = null,
                               loadingMsgStr: String? = commonLoadingMsgStr,
                               isSelfLoadingShow: Boolean? = true,
                               isToastErrMsg: Boolean? = isDefaultToastErrMsg,
                               selfReqRequesterStateListener: QyReqRequesterStateListener? = null,//如果没传则用公共的 commonReqRequesterStateListener
                               curReqRequesterResultCallback: QyReqRequesterCallback?) {//回调

        //防止loadingMsgStr未传 直接为空的时候 使用局部公共有loading的话 这里就没有了
        val curReqRequesterStateListener = if (selfReqRequesterStateListener == null) { commonReqRequesterStateListener } else{ selfReqRequesterStateListener }

        // Same flow as the GET helper. downloadResumePath is passed on so the worker can append to
        // an existing file.
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlOnlyStr, reqFlagParam, curReqRequesterStateListener)

        val endUrl = StringBuilder().also { _it ->
            _it.append(
                if(QyReqUtilsTool.getInstance().isUrlLink(urlOnlyStr)) { "" } else { "${commonBaseUrl}${if(true == commonBaseUrl?.endsWith("/") || urlOnlyStr.startsWith("/")) { "" }else { "/" }}" }//baseUrl + urlOnly
            )
            _it.append(urlOnlyStr)
        }.toString()

        doDownload(context = application,
            reqUrlStr = endUrl,//为了格式统一 区别post已拼接的签名url 此处加了NoSign
            curParamMap = curParamMap,
            selfHeaderMap = selfHeaderMap,
            selfSaasConfig = selfSaasConfig,
            downloadResumePath = downloadResumePath,//下载断点续传地址
            httpProxyIp = httpProxyIp,
            httpProxyPort = httpProxyPort,
            reqFlagParam = reqFlagParam,
            isToastErrMsg = isToastErrMsg,
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            curReqRequesterStateListener = curReqRequesterStateListener,
            listener = curReqRequesterResultCallback)
    }

    //请求压缩算法
    enum class CompressAlgorithm(val value: String) {
        /**
         * The value serves two purposes. It builds Accept-Encoding in init, where [GZIP, BROTLI]
         * gives "gzip, br", and it matches Content-Encoding in handleResDataByCompressAlgorithm.
         */
        GZIP("gzip"),
        DEFLATE("deflate"),
        BROTLI("br"),
    }

    private fun execUploadApiRequest(
        urlStr: String,
        reqUploadType: ReqNetType,
        curParamMap: Map<String, Any>? = null,
        selfHeaderMap: Map<String, String>? = null,
        selfSaasConfig: QyReqSaasConfigBean? = null,
        httpProxyIp: String? = null,
        httpProxyPort: Int? = null,
        reqFlagParam: Any? = null,
        loadingMsgStr: String? = commonLoadingMsgStr,
        isSelfLoadingShow: Boolean? = true,
        isToastErrMsg: Boolean? = isDefaultToastErrMsg,
        curUploadFileName: String?,
        uploadFileByteAry: ByteArray?,
        curUploadFileKey: String?,
        uploadFileContentType: String?,
        selfReqRequesterStateListener: QyReqRequesterStateListener? = null,
        curReqRequesterResultCallback: QyReqRequesterCallback?
    ) {
        // The request's own state listener wins, and the common one is the fallback, as in the
        // other exec helpers.
        val curReqRequesterStateListener = selfReqRequesterStateListener ?: commonReqRequesterStateListener
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlStr, reqFlagParam, curReqRequesterStateListener)
        //非完整url时，拼接上默认的baseUrl
        val baseUrlStr = if (QyReqUtilsTool.getInstance().isUrlLink(urlStr)) {
            ""
        } else {
            // Adds one slash only when the base does not end with "/" and the path does not start
            // with "/", the same rule as the other exec helpers.
            commonBaseUrl + (if (true != commonBaseUrl?.endsWith("/") && !urlStr.startsWith("/")) "/" else "")
        }
        val curUrlStr = baseUrlStr + urlStr
        doUpload(
            application, curUrlStr, reqUploadType, curParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort,
            reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow, curUploadFileName, uploadFileByteAry,
            curUploadFileKey, uploadFileContentType, curReqRequesterStateListener, curReqRequesterResultCallback
        )
    }

    /**
     * 根据Content-Encoding对响应数据流做解压处理
     * */
    private fun handleResDataByCompressAlgorithm(
        contentEncoding: String?,
        inputStream: InputStream,
        requestUrl: String?
    ): InputStream {
        // Returns either the input stream or a decompressing wrapper around it. Callers compare
        // the result with their raw stream to decide what to close.
        var resInputStream = inputStream
        if (!contentEncoding.isNullOrBlank()) {
            QyReqUtilsTool.getInstance().logPrintln("========处理压缩算法($requestUrl)==$contentEncoding")
            try {
                // The whole header value is compared case-insensitively to a single name. "GZIP"
                // matches gzip, but a combined value such as "gzip, br" matches none and the raw
                // stream is returned.
                if (CompressAlgorithm.GZIP.value.equals(contentEncoding, true)) {
                    resInputStream = GZIPInputStream(resInputStream)
                } else if (CompressAlgorithm.DEFLATE.value.equals(contentEncoding, true)) {
                    resInputStream = InflaterInputStream(resInputStream)
                } else if (CompressAlgorithm.BROTLI.value.equals(contentEncoding, true)) {
                    resInputStream = BrotliDecodeInputStream(resInputStream)
                }
            } catch (e: Exception) {
                // If building the wrapper fails, the raw stream is returned. GZIPInputStream reads
                // the gzip header in its constructor, so a malformed header fails at this point.
                QyReqUtilsTool.getInstance()
                    .logPrintln("========解压${contentEncoding}异常==($requestUrl)==Exception:${e.message}")
            }
        }
        return resInputStream
    }

    /**
     * 从响应头中取出Saas的token并缓存
     * */
    private fun handleResponseHeaderData(
        responseHeaderMap: Map<String, List<String>>?,
        selfSaasConfig: QyReqSaasConfigBean?
    ) {
        // Callers lowercase the header keys first, which is why the value is read back with the
        // lowercased key. The first value of the configured tokenResKey header is cached under
        // "appId-productLine", replacing any earlier token.
        try {
            if (!responseHeaderMap.isNullOrEmpty()) {
                val curSaasConfig = selfSaasConfig ?: commonSaasConfig
                for (headerKey in responseHeaderMap.keys) {
                    if (!headerKey.isNullOrBlank() && curSaasConfig != null) {
                        if (headerKey.lowercase() == curSaasConfig.tokenResKey?.lowercase()) {
                            if (!responseHeaderMap[headerKey.lowercase()].isNullOrEmpty()) {
                                putCacheSaasToken(
                                    curSaasConfig.appIdVal,
                                    curSaasConfig.productLineVal,
                                    responseHeaderMap[headerKey.lowercase()]!![0]
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("====handleResponseHeaderData===>Err:${e.message}")
        }
    }

    /**
     * 请求Get方法 备用域名方案核心代码(不做其它功能,只忠于做域名替换用的备用域名下载使用)
     * @param requestBackUpUrlAddress String? 备用域名数据请求地址
     * @param selfUserAgent String? 自定义User-Agent(可选参数)
     * @param selfHeaderMap Map<String, String>? 自定义请求头(可选参数)
     * @param isUseCacheJson Boolean? 全部请求结束后是否解析缓存的备用域名数据JSON
     * @param buildInDomainIndex Int? 请求域名下标(默认0)
     * @param onceResultCallback Function2<String?, Int?, Unit>?  单次请求结果回调方法（返回result、当前请求的域名下标）
     * @param finalCallback Function0<Unit>? 最终结果回调方法（所有域名请求结束后回调）
     */
    internal fun initForBackupDomainDataCore(
        requestBackUpUrlAddress: String?,
        selfUserAgent: String? = null,
        selfHeaderMap: Map<String, String>? = null,
        isUseCacheJson: Boolean? = true,
        buildInDomainIndex: Int? = 0,
        onceResultCallback: ((String?, Int?) -> Unit)? = null,
        finalCallback: (() -> Unit)? = null
    ) {
        // Returns silently before init unless isThrowNotInit is true, in which case the check
        // throws.
        if (false == checkApplicationContextIsInit()) {
            return
        }
        //检查备用域名集合有没有填写
        if (requestBackUpServerAddressAry.isNullOrEmpty() || requestBackUpUrlAddress.isNullOrEmpty() || domainCorrespondBackUpKeyMap.isNullOrEmpty()) {
            // Missing server addresses, path or domain map always throw, regardless of
            // isThrowNotInit.
            throw IllegalArgumentException(
                "=======QyReqRequester====initForBackupDomainData: To use domain name backup, please set up requestBackUpServerAddressAry、" +
                        "requestBackUpUrlAddress or domainCorrespondBackUpKeyMap first!"
            )
        } else {
            val selfBean = object {
                var curDomainIndex: Int = 0//当前请求域名下标
            }
            // A null index becomes -1 and is then raised to 0, so loading starts at the first
            // server.
            selfBean.curDomainIndex = buildInDomainIndex ?: -1//默认0开始请求
            if (selfBean.curDomainIndex < 0) {
                selfBean.curDomainIndex = 0
            }
            //
            if (selfBean.curDomainIndex >= (requestBackUpServerAddressAry?.size ?: 0)) {//循环到最后停止请求
                QyReqUtilsTool.getInstance()
                    .logPrintln("====initForBackupDomainData====循环到最后===>curDomainIndex:${selfBean.curDomainIndex}====>Size:${requestBackUpServerAddressAry?.size}")
                parseBackupDomainDataToList(
                    if (true == isUseCacheJson) {
                        QyReqUtilsTool.getInstance().getSharePreferenceStr(application, "KeyBackupDomainConfigJson")
                    } else {
                        null
                    }
                )
                // finalCallback runs on the UI thread only when a live Activity is recorded.
                // Otherwise it runs on the current thread, which may be a worker.
                if (null != curActivity && false == curActivity?.isFinishing && false == curActivity?.isDestroyed) {
                    curActivity?.runOnUiThread {
                        finalCallback?.invoke()
                    }
                } else {
                    finalCallback?.invoke()
                }
            } else {//循环链接进行请求
                // Server address and path are concatenated directly, so exactly one of them should
                // carry the joining slash.
                val url = "${requestBackUpServerAddressAry?.get(selfBean.curDomainIndex)}${requestBackUpUrlAddress}"
                // The loading dialog is suppressed for these requests. InitBackupDomainCallback
                // gets the current index in an IntRef, together with everything needed to
                // continue.
                doGet(
                    curActivity, url, ReqNetType.GetByNormal, selfHeaderMap = selfHeaderMap, isSelfLoadingShow = false,
                    listener = InitBackupDomainCallback(
                        onceResultCallback, isUseCacheJson, this, finalCallback, url,
                        Ref.IntRef().apply { element = selfBean.curDomainIndex }, requestBackUpUrlAddress, selfUserAgent, selfHeaderMap
                    )
                )
            }
        }
    }

    /**
     * 是否为网关类型的请求
     */
    private fun isGateWayApiReqType(reqGetType: ReqNetType): Boolean {
        // The match is on the enum name, so GetByGateWay, PostByGateWay, PatchByGateWay,
        // PutByGateWay and DeleteByGateWay sign requests, while every other type does not.
        // Renaming a constant changes this.
        return reqGetType.name.contains("GateWay", true)
    }

    /**
     * 请求结束(主线程回调结束监听并关闭加载框)
     */
    internal fun onRequestFinishFunction(
        isSelfLoadingShow: Boolean? = true,
        urlString: String?,
        reqFlagParam: Any? = null,
        curReqRequesterStateListener: QyReqRequesterStateListener? = null
    ) {
        // Posted to the main looper after HttpResponseCall has sent its message on the same
        // looper. When that call had a context, the result is therefore delivered before the
        // finish event and the dialog dismissal.
        Handler(Looper.getMainLooper()).post {
            curReqRequesterStateListener?.onQyReqRequesterRequestFinish(urlString, reqFlagParam)
            if (true == isSelfLoadingShow) {
                QyReqUtilsTool.getInstance().dismissLoadingDialog()
            }
        }
    }

    /**
     * 解析备用域名数据至本地集合
     * @param jsonStr Json字符串处理
     */
    internal fun parseBackupDomainDataToList(
        jsonStr: String?
    ) {
        try {
            // A custom parser replaces the built-in parsing entirely. It receives the live map and
            // is expected to fill it.
            onQyReqBackupDomainDataToListParser?.let {//如果外界有自己定义解析规则,则直接使用即可
                it.onExecBackupDomainDataToList(jsonStr, backUpKeyCorrespondBackUpUrlMap)
            } ?: kotlin.run {
                // The expected shape is {"key1":{"domains":["b1","b2"]}}. Each top-level key
                // should match a value in domainCorrespondBackUpKeyMap for its list to be used.
                val obj = QyReqUtilsTool.getInstance().fromJsonToObj(jsonStr)
                obj?.run {
                    this.keys().forEach { key ->
                        if (false == key.isNullOrEmpty()) {
                            val data = this.optJSONObject(key)
                            data?.run {
                                if (this.has("domains")) {
                                    val domainsArray = this.getJSONArray("domains")
                                    domainsArray?.run {
                                        if (length() > 0) {
                                            // New entries are merged into the existing list
                                            // without duplicates. ["b1"] merged with ["b1","b2"]
                                            // gives ["b1","b2"], and existing entries keep their
                                            // indexes.
                                            val domainsBackUpList: ArrayList<String> = backUpKeyCorrespondBackUpUrlMap[key] ?: ArrayList()
                                            for (index in 0 until length()) {
                                                // A non-string item makes the cast throw. The outer
                                                // catch logs it, and the remaining keys are not
                                                // parsed.
                                                val curItem: String? = get(index) as String?
                                                if (null != curItem && false == domainsBackUpList.contains(curItem)) {
                                                    domainsBackUpList.add(curItem)
                                                }
                                            }
                                            backUpKeyCorrespondBackUpUrlMap[key] = domainsBackUpList//更新对应链接(顶替原来的)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            QyReqUtilsTool.getInstance().logPrintln("====initForBackupDomainData====解析备用域名数据使用==>jsonStr:${if (null != jsonStr) true else false}==>==>backUpKeyCorrespondBackUpUrlMap:${backUpKeyCorrespondBackUpUrlMap.size}")
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("====initForBackupDomainData====解析备用域名数据异常==>${e.message}")
        }
    }

    /**
     * 绑定请求事件回调接口(同一对象只添加一次)
     */
    fun bindQyReqRequesterTrackEventListener(qyReqRequesterTrackEventListener: QyReqRequesterTrackEventListener?) {
        // Adding the same listener twice has no effect. A null listener is ignored.
        if (qyReqRequesterTrackEventListener != null
            && !qyReqRequesterTrackEventListenerList.contains(qyReqRequesterTrackEventListener)
        ) {
            qyReqRequesterTrackEventListenerList.add(qyReqRequesterTrackEventListener)
        }
    }

    /**
     * 检测是否可以获取备用域名机制(判断当前可以拿到备用域名做处理,否则不用显示加载中啥的操作)
     * @param errHostName {String} 请求失败URL的Host
     * @param replaceIndex {Int} 当前任务全局替换域名的下标
     * @return {Boolean} 返回是否可以获取备用域名机制(判断当前可以拿到备用域名做处理,否则不用显示加载中啥的操作)
     */
    fun canGetErrUrlBackUpHost(errHostName: String?, replaceIndex: Int): Boolean {
        var rsBo = false
        try {
            val backUpKey: String? = if (errHostName != null) {
                domainCorrespondBackUpKeyMap?.get(errHostName)
            } else {
                null
            }
            var backUrlList: java.util.ArrayList<String>? = null
            if (backUpKey != null) {
                backUrlList = backUpKeyCorrespondBackUpUrlMap[backUpKey]
            }
            // 【1】.判断是否满足备用域名要求
            if (!(backUrlList == null || backUrlList.isEmpty() || (backUrlList.size <= replaceIndex))) {
                // true:ok
                // false:err
                rsBo = true
            }
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("==========判断备用域名异常=====>${e.message}")
        }
        return rsBo
    }

    /**
     * 请求失败后是否允许执行设置备用域名地址
     * @param errUrlPath {String} 请求失败URL的URL.Path值
     * @return {String} 当前请求失败路由的Path部分匹配的备用域名地址
     */
    fun checkGetReplaceHost(errUrlPath: String?): String? {
        if (requestErrorUrlMap.containsKey(errUrlPath)) {
            val errHost: String? = reqErrOriginHostMap[errUrlPath]
            var replaceBackUpHostString: String? = getErrUrlBackUpHost(errHost, errUrlPath)
            if (replaceBackUpHostString == null) {
                replaceBackUpHostString = null
            }
            if (replaceBackUpHostString != null) {
                if (replaceBackUpHostString.isNotBlank()) {
                    // Err URL替换备用地址返回操作
                    return StringBuilder()
                        .append(
                            if (replaceBackUpHostString.endsWith("/")) {
                                replaceBackUpHostString.substring(
                                    0, replaceBackUpHostString.length - 1
                                )
                            } else {
                                replaceBackUpHostString
                            }
                        )
                        .append(errUrlPath)
                        .toString().replace("///", "//")
                }
            }
        }
        return null
    }

    private fun requestDownloadSuccessCallback(
        context: Context?,
        url: URL?,
        reqFlagParam: Any? = null,
        listener: QyReqRequesterCallback?,
        requestParam: String?,
        fileTotalLength: Long,
        fileByteAry: ByteArray?,
        isCanceled: Boolean,
        isSelfLoadingShow: Boolean?,
        requestHeaderMap: Map<String, String>?,
        selfSaasConfig: QyReqSaasConfigBean?,
        responseHeaderMap: Map<String, List<String>>?,
        curReqRequesterStateListener: QyReqRequesterStateListener?
    ) {
        // Order matters. The backup record is cleared first, then the SaaS token is cached, then
        // the result is dispatched, the tracking event recorded and the finish event posted.
        val urlString: String = url?.toString() ?: ""
        // 1.执行请求备份域名成功事件回调操作
        clearErrBackUpRecord(QyReqUtilsTool.getInstance().safeConvertToUri(urlString)?.encodedPath, true)
        // 2.执行Header更新Saas配置操作
        handleResponseHeaderData(
            responseHeaderMap?.mapKeys { it.key?.lowercase(Locale.ROOT) ?: "" },
            selfSaasConfig
        )

        QyReqUtilsTool.getInstance().logPrintln(
            StringBuilder()
                .append("=====doDownload===>成功数据(请求Url:")
                .append(if (isPrintRequestParam) urlString else "Unknown")
                .append("):fileTotalLength:")
                .append(fileTotalLength)
                .append("Byte;fileByteAry:")
                .append(fileByteAry)
                .append(";isCanceled:")
                .append(isCanceled)
                .toString()
        )
        // 3.执行文件请求成功的处理回调
        HttpResponseCall(
            context,
            urlString,
            reqFlagParam,
            listener
        ).doFileSuccess(
            fileTotalLength,
            fileByteAry,
            isCanceled
        )

        // 4.执行请求事件记录
        httpOnceEventOperation(url, requestParam,
            200,
            -1,
            "Data acquisition OK!",
            "download not response string",
            requestHeaderMap?.get(traceIdKey?.lowercase(Locale.ROOT)),
            responseHeaderMap?.mapKeys { it.key?.lowercase(Locale.ROOT) ?: "" })

        // 5.IO请求结束功能操作执行回调
        onRequestFinishFunction(isSelfLoadingShow, urlString, reqFlagParam, curReqRequesterStateListener)
    }

    private fun requestFailureCallback(
        context: Context?,
        url: URL?,
        reqFlagParam: Any? = null,
        isToastErrMsg: Boolean? = isDefaultToastErrMsg,
        listener: QyReqRequesterCallback?,
        requestParam: String?,
        httpCode: Int,
        tmpErrMsg: String?,
        isException: Boolean,
        isSelfLoadingShow: Boolean?,
        requestHeaderMap: Map<String, String>?,
        selfSaasConfig: QyReqSaasConfigBean?,
        responseHeaderMap: Map<String, List<String>>?,
        curReqRequesterStateListener: QyReqRequesterStateListener?,
        onExecRetryLoadListener: OnExecRetryLoadListener?
    ) {
        // Caches any SaaS token from the headers, classifies the message as a network error by
        // keywords and logs it. It then lets checkLoadRetryUrl pick a backup URL or pass null to
        // RequestFailureCallbackLambda.
        val urlString: String = url?.toString() ?: ""
        // 1.执行Header更新Saas配置操作
        handleResponseHeaderData(
            responseHeaderMap?.mapKeys { it.key?.lowercase(Locale.ROOT) ?: "" },
            selfSaasConfig
        )
        // 【限制日志*调试模式可以显示公网内容】
        val errMsg: String? = QyReqUtilsTool.getInstance().execLogCheckConvert(tmpErrMsg)

        // 2.常规错误提示关键字(失败重试的关键字)
        var errFlag: Boolean? = (errMsg?.lowercase(Locale.US)?.contains("failed to connect to"))
        // "java.net.SocketTimeoutException: timeout" contains "timeout", so errFlag is true and
        // the log shows -2048. A body such as "server error" matches none of the keywords, and the
        // log shows the real code.
        if (errFlag == null || !errFlag) {
            errFlag = ((errMsg?.lowercase(Locale.US)?.contains("unable to resolve host")))
        }
        if (errFlag == null || !errFlag) {
            errFlag = ((errMsg?.lowercase(Locale.US)?.contains("timeout")))
        }
        if (errFlag == null || !errFlag) {
            errFlag = ((errMsg?.lowercase(Locale.US)?.contains("closed")))
        }
        if (errFlag == null || !errFlag) {
            errFlag = ((errMsg?.lowercase(Locale.US)?.contains("connection reset")))
        }
        if (errFlag == null) {
            errFlag = false
        }

        // 3.打印日志
        QyReqUtilsTool.getInstance().logPrintln(
            StringBuilder()
                .append("=====doApi===>${if (isException) "异常" else "失败"}")
                .append("(请求Url:")
                .append(
                    if (isPrintRequestParam) QyReqUtilsTool.getInstance().safeConvertToUri(urlString)?.path
                    else "Unknown"
                )
                .append(")Code:")
                .append(if (errFlag!!) -2048 else httpCode)
                .append("===>异常Msg:")
                .append(errMsg)
                .toString()
        )

        // 4.自检错误问题,检测是否允许做URL域名替换处理逻辑的操作
        // 没有可用的备用域名时执行失败回调（解析错误信封中的code/msg），否则使用备用域名重新加载
        checkLoadRetryUrl(
            httpCode, urlString, RequestFailureCallbackLambda(
                listener, errMsg ?: "", this, Ref.ObjectRef<Boolean>().apply { element = errFlag == true },
                context, urlString, reqFlagParam, isToastErrMsg, curReqRequesterStateListener, httpCode, url,
                requestParam, requestHeaderMap, responseHeaderMap, isSelfLoadingShow, onExecRetryLoadListener
            )
        )
    }

    private fun requestSuccessCallback(
        context: Context?,
        url: URL?,
        reqFlagParam: Any? = null,
        listener: QyReqRequesterCallback?,
        requestParam: String?,
        tmpInfoStr: String?,
        isSelfLoadingShow: Boolean?,
        requestHeaderMap: Map<String, String>?,
        selfSaasConfig: QyReqSaasConfigBean?,
        responseHeaderMap: Map<String, List<String>>?,
        curReqRequesterStateListener: QyReqRequesterStateListener?
    ) {
        // A success removes the path's backup record only when reuse is not enabled; with reuse,
        // later requests keep using the backup domain that worked.
        val urlString: String = url?.toString() ?: ""
        // 1.执行请求备份域名成功事件回调操作
        clearErrBackUpRecord(QyReqUtilsTool.getInstance().safeConvertToUri(urlString)?.encodedPath, true)
        // 2.执行Header更新Saas配置操作
        handleResponseHeaderData(
            responseHeaderMap?.mapKeys { it.key?.lowercase(Locale.ROOT) ?: "" },
            selfSaasConfig
        )
        // 【限制日志*调试模式可以显示公网内容】
        val resStr: String? = QyReqUtilsTool.getInstance().execLogCheckConvert(tmpInfoStr)

        QyReqUtilsTool.getInstance().logPrintln(
            StringBuilder()
                .append("=====doApi===>成功数据(请求Url:")
                .append(if (isPrintRequestParam) urlString else "Unknown")
                .append("):")
                .append(resStr)
                .toString()
        )
        // 3.执行请求数据成功的处理回调
        HttpResponseCall(
            context,
            urlString,
            reqFlagParam,
            listener
        ).doSuccess(
            resStr
        )

        // 4.执行API接口返回码检测处理操作【非业务*主要是为了框架设计*解析业务返回的code信息】
        val resJsonObj: JSONObject? = QyReqUtilsTool.getInstance().fromJsonToObj(resStr)
        // -1 when the reply is not JSON or lacks the apiKeyForCode field. Otherwise the field's
        // int value is used, so {"code":3} gives 3.
        val errorCode: Int =
            if ((resJsonObj == null)) -1 else if (resJsonObj.has(apiKeyForCode)) resJsonObj.optInt(
                apiKeyForCode
            ) else -1
        httpOnceEventOperation(url, requestParam,
            200,
            errorCode,
            "Data acquisition OK!",
            resStr,
            requestHeaderMap?.get(traceIdKey?.lowercase(Locale.ROOT)),
            responseHeaderMap?.mapKeys { it.key?.lowercase(Locale.ROOT) ?: "" })

        // 5.IO请求结束功能操作执行回调
        onRequestFinishFunction(isSelfLoadingShow, urlString, reqFlagParam, curReqRequesterStateListener)
    }

    /**
     * 检查指定的url加载字符串是否备用网站域名修复，方便进行自动切换进行重试加载
     * 注意：只有当备用域名功能正常开启且未被未手动禁用时才能有效，否则直接返回原参数字符串
     * @param loadUrlStr String?
     * @return String?
     */
    fun checkLoadReplaceWebUrl(loadUrlStr: String?): String? {
        // Returns null for null or blank input. Otherwise it returns the input unchanged unless a
        // backup record exists for its path.
        var resultUrlStr: String? = loadUrlStr
        if (null != loadUrlStr && loadUrlStr.isNotBlank()) {
            val uri = QyReqUtilsTool.getInstance().safeConvertToUri(loadUrlStr)
            val path = uri?.encodedPath
            if (null != uri && null != path && path.isNotBlank()) {
                // The origin here never includes a port, the same form that handleWebLoadUrlError
                // records for pages.
                val curHost = uri.scheme + "://" + uri.host
                //==begin==识别复用上次修复备用接口域名原始记录==
                if (reqErrOriginHostMap.isNotEmpty() && !requestErrorUrlMap.containsKey(path)) { //已经生成帮备用域名url，但不存在该url对应错误次数记录，则进行重新赋值匹配
                    for (key in reqErrOriginHostMap.keys) {
                        if (reqErrOriginHostMap[key] == curHost) { //在原始请求错误的origin列表中找到了同一个origin，转移其记录给当前判断的url
                            val failureCount = requestErrorUrlMap[key] //拿到key对应的错误次数赋值给新的url的错误次数
                            if (null != failureCount) {
                                requestErrorUrlMap[path] = failureCount //设置新路径的错误次数覆盖原始信息
                                reqErrOriginHostMap[path] = curHost
                                break
                            }
                        }
                    }
                }
                //==end==识别复用上次修复备用接口域名原始记录==
                val errOriginHost = reqErrOriginHostMap[path]
                val curBackupHost = if (null != errOriginHost && errOriginHost.isNotBlank()) getErrUrlBackUpHost(errOriginHost, path) else null
                if (null != curBackupHost && curBackupHost.isNotBlank()) {
                    val query = uri.query ?: "" //新增获取url请求携带的参数
                    var newUrl = ""
                    val tempUrl = (if (curBackupHost.endsWith("/")) curBackupHost.substring(0, curBackupHost.length - 1) else curBackupHost) + path
                    newUrl = tempUrl.replace("///", "//") + (if (query.isNotBlank()) ("${if (tempUrl.contains("?")) "&" else "?"}${query}") else "")
                    if (newUrl.isNotBlank()) {
                        resultUrlStr = newUrl
                    }
                    QyReqUtilsTool.getInstance().logPrintln("=============>需要替换加载的网页域名重试链接:${resultUrlStr}")
                }
            }
            return resultUrlStr
        }
        return null
    }

    /**
     * 清除所有缓存的saasToken值
     */
    fun clearAllCacheSaasToken() {
        // Removes the token cached for the common config under "appId-productLine", if both parts
        // are non-blank.
        if (null != commonSaasConfig) {
            if (null != commonSaasConfig!!.appIdVal && commonSaasConfig!!.appIdVal!!.isNotBlank() && null != commonSaasConfig!!.productLineVal && commonSaasConfig!!.productLineVal!!.isNotBlank()) {
                QyReqUtilsTool.getInstance().removeSharePreferenceData(
                    application, commonSaasConfig!!.appIdVal + "-" + commonSaasConfig!!.productLineVal
                )
                QyReqUtilsTool.getInstance().logPrintln("==clearAllCacheSaasToken====>clear common saasToken:${commonSaasConfig!!.appIdVal}-${commonSaasConfig!!.productLineVal}")
            }
        }
        // Every config recorded by checkSetAllRequestProperty is cleared the same way; repeated
        // entries simply remove the same key again.
        customSaasConfigList.forEach {
            if (null != it.appIdVal && it.appIdVal!!.isNotBlank() && null != it.productLineVal && it.productLineVal!!.isNotBlank()) {
                QyReqUtilsTool.getInstance().removeSharePreferenceData(
                    application, it.appIdVal + "-" + it.productLineVal
                )
                QyReqUtilsTool.getInstance().logPrintln("==clearAllCacheSaasToken====>clear custom saasToken:${it.appIdVal}-${it.productLineVal}")
            }
        }
    }

    /**
     * 实现对应域名错误记录功能
     * @param errUrlPath String?
     */
    private fun recordErrBackUp(errUrlPath: String?) {
        // Counts up per path while backup data exists: no entry or 0 becomes 1, and 1 becomes 2.
        try {
            if (null != errUrlPath && errUrlPath.isNotBlank() && null != domainCorrespondBackUpKeyMap && domainCorrespondBackUpKeyMap!!.isNotEmpty() && backUpKeyCorrespondBackUpUrlMap.isNotEmpty()) {
                var errFailCount = requestErrorUrlMap[errUrlPath] ?: 0
                val failCounter = 1
                if (errFailCount >= failCounter) {
                    errFailCount++
                    requestErrorUrlMap[errUrlPath] = errFailCount
                } else {
                    requestErrorUrlMap[errUrlPath] = 1
                }
            }
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("==========recordErrBackUp====>${e.message}")
        }
    }

    /**
     * 清除不符合条件的错误记录
     * @param errUrlPath String?
     * @param isReqSuccess Boolean
     */
    fun clearErrBackUpRecord(errUrlPath: String?, isReqSuccess: Boolean) {
        try {
            // A failure always removes the path's record. A success removes it only when
            // isReuseLastOkBackupDomain is not true, so with the default true a path keeps its
            // working backup domain.
            if (null != errUrlPath && errUrlPath.isNotBlank() && (!isReqSuccess || true != isReuseLastOkBackupDomain)) {
                requestErrorUrlMap.remove(errUrlPath)
                reqErrOriginHostMap.remove(errUrlPath)
            }
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("==========清除备用域名异常=====>${e.message}")
        }
    }

    /**
     * 关闭备用域名功能，取消所有备用功能的对应设置
     */
    fun disableBackupDomainAbility() {
        try {
            // Afterwards canGetErrUrlBackUpHost is always false and no URL is rewritten until
            // backup data is set again.
            requestBackUpServerAddressAry = null
            domainCorrespondBackUpKeyMap = null
            backUpKeyCorrespondBackUpUrlMap.clear()
            requestErrorUrlMap.clear()
            reqErrOriginHostMap.clear()
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("====disableBackupDomainAbility====禁用域名备份能力异常==>${e.message}")
        }
    }

    /**
     * 覆盖重置备用域名数据，并开始重新按照备份函数尝试连接
     * @param requestBackUpServerAddressAry ArrayList<String>?
     * @param domainCorrespondBackUpKeyMap HashMap<String, String>?
     * @param isReuseLastOkBackupDomain Boolean?
     * @param isUnifiedSwitchApiBackupDomain Boolean?
     * @param selfUserAgent String?
     * @param selfHeaderMap Map<String, String>? 自定义http的params参数集合
     * @param isUseCacheJson Boolean? 是否使用上次请求获取的备用域名Json缓存？
     * @param callback Function0<Unit>?
     */
    fun enableBackupDomainAbility(
        requestBackUpServerAddressAry: ArrayList<String>?,
        requestBackUpUrlAddress: String?,
        domainCorrespondBackUpKeyMap: HashMap<String, String>?,
        isReuseLastOkBackupDomain: Boolean?,
        isUnifiedSwitchApiBackupDomain: Boolean?,
        selfUserAgent: String?,
        selfHeaderMap: Map<String, String>?,
        isUseCacheJson: Boolean?,
        onceResultCallback: ((backupDomainCorrespondBackUpSrcHostCastMapJson: String?, backupDomainCorrespondBackUrlCastMapJson: Int?) -> Unit)?,
        callback: (() -> Unit)?
    ) {
        // Replaces all settings, then starts loading backup data from server index 0.
        this.requestBackUpServerAddressAry = requestBackUpServerAddressAry
        this.domainCorrespondBackUpKeyMap = domainCorrespondBackUpKeyMap
        this.isReuseLastOkBackupDomain = isReuseLastOkBackupDomain
        this.isUnifiedSwitchApiBackupDomain = isUnifiedSwitchApiBackupDomain
        QyReqUtilsTool.getInstance().logPrintln("====initForBackupDomainData====启用设置备用域名数据==>isReuseLastOkBackupDomain:${this.isReuseLastOkBackupDomain}" + "==>isUnifiedSwitchApiBackupDomain:${isUnifiedSwitchApiBackupDomain}")
        initForBackupDomainDataCore(
            requestBackUpUrlAddress,
            selfUserAgent,
            selfHeaderMap,
            isUseCacheJson,
            0,
            onceResultCallback,
            callback
        )
    }

    /**
     * 统一的执行接口请求
     * @param urlStr String 请求的url
     * @param reqNetType ReqNetType 请求类型类型
     * @param curParamMap Map<String, Any>? 请求的自定义的参数键值对
     * @param selfHeaderMap Map<String, String>? 自定义请求携带的头部参数
     * @param selfSaasConfig QyReqSaasConfigBean? 自定义的saas配置
     * @param downloadResumePath String? 下载文件暂存本地路径（断点续传使用，不传入时不支持）
     * @param uploadFileName String? 上传文件key名称
     * @param uploadFileByteAry ByteArray? 上传文件byte数组
     * @param uploadFileKey String? 上传使用的文件key值
     * @param uploadFileContentType String? 上传文件类型（image/jpeg;video/avi;audio/aac;application/octet-stream;文件根据情况设置，使用时不需要设置编码）
     * @param httpProxyIp String? Http代理的ip
     * @param httpProxyPort Int? Http代理的端口
     * @param reqFlagParam Any? 请求需要携带的标识，方便请求回调的时候自由识别
     * @param loadingMsgStr String? 请求加载需要显示的文本提示内容
     * @param isSelfLoadingShow Boolean? 是否需要手动自主控制请求时的调取的加载框显示隐藏方法？
     * @param isToastErrMsg Boolean? 请求错误时，是否直接toast显示的错误提示文本 （注意：需要结合子工程中notMatchCodeActionCallback进行处理 ；如果传入非空布尔值，则使用本地设置的覆盖全局配置）
     * @param curReqRequesterResultCallback QyReqRequesterCallback? 网络请求回调
     */
    fun execReqApiRequest(
        urlStr: String,
        reqNetType: ReqNetType,
        curParamMap: Map<String, Any>? = null,
        selfHeaderMap: Map<String, String>? = null,
        selfSaasConfig: QyReqSaasConfigBean? = null,
        downloadResumePath: String? = null,
        uploadFileName: String? = null,
        uploadFileByteAry: ByteArray? = null,
        uploadFileKey: String? = null,
        uploadFileContentType: String? = null,
        httpProxyIp: String? = null,
        httpProxyPort: Int? = null,
        reqFlagParam: Any? = null,
        loadingMsgStr: String? = null,
        isSelfLoadingShow: Boolean? = null,
        isToastErrMsg: Boolean? = null,
        selfReqRequesterStateListener: QyReqRequesterStateListener? = null,
        curReqRequesterResultCallback: QyReqRequesterCallback? = null
    ) {
        // Before init nothing is sent and no callback fires, unless isThrowNotInit makes the check
        // throw.
        if (!checkApplicationContextIsInit()) {
            return
        }
        // The caller's map is copied, so later additions never change it.
        var realParamMap: MutableMap<String, Any>? = null
        if (null != curParamMap && curParamMap.isNotEmpty()) {
            realParamMap = HashMap<String, Any>()
            realParamMap.putAll(curParamMap)
        }
        //查看是否动态需要添加的param参数值
        val onDynamicParamMap = onQyReqDynamicParamsListener?.onLoadDynamicParams(urlStr, reqNetType)
        if (null != onDynamicParamMap && onDynamicParamMap.isNotEmpty()) { //开始追加动态添加map
            if (null == realParamMap) {
                realParamMap = HashMap<String, Any>()
            }
            realParamMap.putAll(onDynamicParamMap)
        }
        // Precedence by example: caller {page:1}, dynamic {page:2} and common {page:3} send page
        // 3. Common entries with null values are skipped.
        if (null != commonParamMap && commonParamMap!!.isNotEmpty()) { //开始追加通用参数map
            if (null == realParamMap) {
                realParamMap = HashMap<String, Any>()
            }
            commonParamMap!!.forEach { (key, value) -> if (null != value) realParamMap[key] = value }
        }
        // Gateway types need both a key and a secret, because signing in
        // checkSetAllRequestProperty uses them. Without them the call fails with 777 before any
        // URL work.
        if (isGateWayApiReqType(reqNetType)) { //对网关请求model进行密钥相关参数的判定
            if (apiGateWayKey.isNullOrBlank() || apiGateWaySecret.isNullOrBlank()) { //请求的网关参数K/S不能为空
                // This early failure uses only the request's own state listener, without falling
                // back to the common one.
                requestFailureCallback(
                    application,
                    QyReqUtilsTool.getInstance().safeConvertToURL(urlStr),
                    reqFlagParam,
                    isToastErrMsg,
                    curReqRequesterResultCallback,
                    "No Parameters",
                    777,
                    "网关请求key或secret参数为空",
                    false,
                    isSelfLoadingShow,
                    selfHeaderMap,
                    selfSaasConfig,
                    null,
                    selfReqRequesterStateListener,
                    object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            execReqApiRequest(
                                retryUrlStr, reqNetType, realParamMap, selfHeaderMap, selfSaasConfig, downloadResumePath,
                                uploadFileName, uploadFileByteAry, uploadFileKey, uploadFileContentType,
                                httpProxyIp, httpProxyPort, reqFlagParam, loadingMsgStr, isSelfLoadingShow,
                                isToastErrMsg, selfReqRequesterStateListener, curReqRequesterResultCallback
                            )
                        }
                    }
                )
                return
            }
        }
        //开始执行对应的请求方式
        when (reqNetType) {
            // Every ReqNetType value is covered. Download drops the type, and the upload helpers
            // receive it to choose between PUT and POST.
            ReqNetType.GetByNormal,
            ReqNetType.GetByGateWay -> {
                execGetApiRequest(
                    urlStr,
                    reqNetType,
                    realParamMap,
                    selfHeaderMap,
                    selfSaasConfig,
                    httpProxyIp,
                    httpProxyPort,
                    reqFlagParam,
                    loadingMsgStr,
                    isSelfLoadingShow,
                    isToastErrMsg,
                    selfReqRequesterStateListener,
                    curReqRequesterResultCallback
                )
            }

            ReqNetType.PostByNormal,
            ReqNetType.PostByRaw,
            ReqNetType.PostByForm,
            ReqNetType.PostByGateWay -> {
                execPostApiRequest(
                    urlStr,
                    reqNetType,
                    realParamMap,
                    selfHeaderMap,
                    selfSaasConfig,
                    httpProxyIp,
                    httpProxyPort,
                    reqFlagParam,
                    loadingMsgStr,
                    isSelfLoadingShow,
                    isToastErrMsg,
                    selfReqRequesterStateListener,
                    curReqRequesterResultCallback
                )
            }

            ReqNetType.PatchByNormal,
            ReqNetType.PatchByForm,
            ReqNetType.PatchByGateWay -> {
                execPatchApiRequest(
                    urlStr, reqNetType, realParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort,
                    reqFlagParam, loadingMsgStr, isSelfLoadingShow, isToastErrMsg, selfReqRequesterStateListener,
                    curReqRequesterResultCallback
                )
            }

            ReqNetType.PutByNormal,
            ReqNetType.PutByForm,
            ReqNetType.PutByGateWay -> {
                execPutApiRequest(
                    urlStr, reqNetType, realParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort,
                    reqFlagParam, loadingMsgStr, isSelfLoadingShow, isToastErrMsg, selfReqRequesterStateListener,
                    curReqRequesterResultCallback
                )
            }

            ReqNetType.DeleteByNormal,
            ReqNetType.DeleteByGateWay -> {
                execDeleteApiRequest(
                    urlStr, reqNetType, realParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort,
                    reqFlagParam, loadingMsgStr, isSelfLoadingShow, isToastErrMsg, selfReqRequesterStateListener,
                    curReqRequesterResultCallback
                )
            }

            ReqNetType.Download -> {
                execDownloadApiRequest(
                    urlStr, realParamMap, selfHeaderMap, selfSaasConfig, downloadResumePath, httpProxyIp,
                    httpProxyPort, reqFlagParam, loadingMsgStr, isSelfLoadingShow, isToastErrMsg,
                    selfReqRequesterStateListener, curReqRequesterResultCallback
                )
            }

            ReqNetType.UploadByPost,
            ReqNetType.UploadByPut -> {
                execUploadApiRequest(
                    urlStr, reqNetType, realParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort,
                    reqFlagParam, loadingMsgStr, isSelfLoadingShow, isToastErrMsg, uploadFileName, uploadFileByteAry,
                    uploadFileKey, uploadFileContentType, selfReqRequesterStateListener, curReqRequesterResultCallback
                )
            }
        }
    }

    /**
     * 执行文件下载取消请求
     * @param cancelUrlStr String? 需要取消的请求url
     */
    fun execReqDownloadCancel(cancelUrlStr: String?): Boolean {
        QyReqUtilsTool.getInstance().logPrintln("====execReqDownloadCancel====>开始取消下载请求==>cancelUrlStr:${cancelUrlStr}")
        // The URL must be the full download URL with its query. Cancelling a URL that is not
        // running returns false and changes nothing.
        val canCancel = isReqDownloadRunning(cancelUrlStr)
        QyReqUtilsTool.getInstance().logPrintln("====execReqDownloadCancel====>执行取消下载请求==>(${canCancel})cancelUrlStr:${cancelUrlStr}")
        if (canCancel) { // 业务逻辑：判断视作取消下载
            downloadCancelledMap[cancelUrlStr]?.set(true)
            return true
        } else { //因为请求未运行，故返回false
            return false
        }
    }

    /**
     * 根据设置好的appId和productLine从本地缓存中获取对应的token值
     * @param saasAppIdVal String? 需要指定的appId
     * @param saasProductLineVal String? 需要指定的productLine参数
     * @return String? 获取到的本地token值，如果不存在则返回空
     */
    fun getCacheSaasToken(saasAppIdVal: String?, saasProductLineVal: String?): String? {
        // The cache key is "appId-productLine". A blank part returns null without a lookup.
        return if (null != saasAppIdVal && saasAppIdVal.isNotBlank() && null != saasProductLineVal && saasProductLineVal.isNotBlank()) {
            QyReqUtilsTool.getInstance().getSharePreferenceStr(
                application,
                "${saasAppIdVal}-${saasProductLineVal}"
            )
        } else {
            null
        }
    }
    //流量控制的规则

    fun getErrUrlBackUpHost(errHostName: String?, errUrlPath: String?): String? {
        try {
            // The stored index selects an entry of the backup list for the origin. An index past
            // the end throws inside the try, which is logged and returns null.
            val checkUrlBackUpHost = requestErrorUrlMap[errUrlPath]
            if (checkUrlBackUpHost != null) {
                val getBackUpKeyVal =
                    domainCorrespondBackUpKeyMap?.get(errHostName)?.let { backUpKey ->
                        backUpKeyCorrespondBackUpUrlMap[backUpKey]
                    }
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

    //网页加载出错时尝试替换为备用域名重新加载（图片、脚本、样式等资源出错时不处理）
    fun handleWebLoadUrlError(
        errorCode: Int,
        description: String?,
        failingUrl: String?,
        retryErrCodeAry: ArrayList<Int>?,
        onExecRetryLoad: (String) -> Unit,
        finallyWebLoadError: () -> Unit,
    ) {
        // The failure is logged only when a URL is present.
        if (!failingUrl.isNullOrBlank()) {
            QyReqUtilsTool.instance.logPrintln("=============>加载网页页面出错了($failingUrl)==$errorCode==>$description")
        }
        // Resource failures, such as ".../logo.PNG" (matched case-insensitively) or the bare "/",
        // return at once without calling either callback.
        if (!failingUrl.isNullOrBlank() && (failingUrl == "/"
                    || failingUrl.endsWith(".png", true) || failingUrl.endsWith(".jpg", true)
                    || failingUrl.endsWith(".jpeg", true) || failingUrl.endsWith(".gif", true)
                    || failingUrl.endsWith(".bmp", true) || failingUrl.endsWith(".js", true)
                    || failingUrl.endsWith(".css", true))
        ) {
            return
        }
        // A null or empty retry list retries any error code. Otherwise only the listed codes are
        // retried.
        if (QyReqUtilsTool.instance.isUrlLink(failingUrl)
            && (retryErrCodeAry.isNullOrEmpty() || retryErrCodeAry.contains(errorCode))
        ) {
            QyReqUtilsTool.instance.logPrintln("=============>检测是否执行替换网页域名重试:($failingUrl)")
            val failingUrlUri = QyReqUtilsTool.instance.safeConvertToUri(failingUrl)
            val encodedPath = failingUrlUri?.encodedPath
            if (failingUrlUri != null && !encodedPath.isNullOrBlank()) {
                // The first failure of a page path uses index 0, and each later one adds 1, as for
                // API requests.
                val replaceIndex = if (requestErrorUrlMap.containsKey(encodedPath)) {
                    requestErrorUrlMap[encodedPath]!! + 1
                } else {
                    0
                }
                if (!reqErrOriginHostMap.containsKey(encodedPath)) {
                    // The page's origin is stored without a port, matching checkLoadReplaceWebUrl.
                    reqErrOriginHostMap[encodedPath] = failingUrlUri.scheme + "://" + failingUrlUri.host
                }
                // The non-null assertion holds because the origin was stored just above if it was
                // missing.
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

        // With subProcessName "push" this becomes the package name plus ":push". A name already
        // containing ":" is appended as given.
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
        // When isRunningProcessTask returns a non-blank name, init continues only if processInfo
        // was built and equals it. A null or blank result skips this check entirely.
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
        this.commonHeaderMap = commonHeaderMap?.toMutableMap()
        this.commonParamMap = commonParamMap?.toMutableMap()
        this.commonSaasConfig = commonSaasConfig
        this.apiGateWayKey = apiGateWayKey
        this.apiGateWaySecret = apiGateWaySecret
        this.apiGateWaySignMethod = apiGateWaySignMethod
        this.isLocalFlowControlCheck = isLocalFlowControlCheck
        this.traceIdKey = traceIdKey
        this.isUseInSdk = isUseInSdk
        this.isThrowNotInit = isThrowNotInit

        // Timeouts change only when a value is passed, so a later init without them keeps the
        // earlier values.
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

        // The algorithms are merged into the common headers as Accept-Encoding, for example "gzip,
        // deflate" for [GZIP, DEFLATE].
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

            // Holds the last resumed Activity and is not cleared on pause or destroy. That is why
            // initForBackupDomainDataCore checks isFinishing and isDestroyed before using it.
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

        // Signer setup runs only after the process check passed and the settings are stored.
        SignerFactoryManager.init()
    }

    fun injectDoLogAspectListener(onQyReqLogEventListener: OnQyReqLogEventListener?) {
        // The listener is stored on the shared QyReqUtilsTool, so it receives logs from every part
        // of the SDK.
        QyReqUtilsTool.instance.onQyReqLogEventListener = onQyReqLogEventListener
    }

    /**
     * 日志切面监听（SDK日志逐条转给doLog）
     */
    interface DoLogAspectListener {
        fun doLog(flag: String?, tag: String?, msg: String?, type: String?, world: String?, preChar: String?, nextChar: String?, e: Throwable?)
        fun onJsonProcessException(msg: String?)
        fun onBinaryProcessException(msg: String?)
        fun onJsonProcessResult(msg: String?)
    }

    fun injectDoLogAspectListener(doLogAspectListener: DoLogAspectListener?) {
        // Adapts the older listener type: each log event becomes one doLog call with this class's
        // simple name as tag and every other argument null.
        injectDoLogAspectListener(if (doLogAspectListener == null) null else object : OnQyReqLogEventListener {
            override fun onEvent(eventStr: String?) {
                doLogAspectListener.doLog(null, QyReqRequester::class.java.simpleName, eventStr, null, null, null, null, null)
            }
        })
    }

    fun injectDoLogCheckConverter(onQyReqLogCheckConverter: OnQyReqLogCheckConverter?) {
        // Stored on QyReqUtilsTool. execLogCheckConvert results feed the success and failure logs
        // and the keyword check.
        QyReqUtilsTool.instance.onQyReqLogCheckConverter = onQyReqLogCheckConverter
    }

    //判断是否启用备用域名功能（需要外部注入判断）
    fun isEnabledBackupDomainAbility(): Boolean {
        // True only when both the origin-to-key map and the key-to-list map have entries.
        return !(domainCorrespondBackUpKeyMap.isNullOrEmpty() || backUpKeyCorrespondBackUpUrlMap.isEmpty())
    }

    fun isReqDownloadRunning(checkUrlStr: String?): Boolean {
        QyReqUtilsTool.instance.logPrintln("====isReqDownloadRunning====>开始检查是否下载中==>checkUrlStr:$checkUrlStr")
        // A non-blank URL counts as running only while its cancel flag exists.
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
        // The token is cached only when all three values are non-blank. The return value tells
        // whether it was written.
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
        // A null or blank path clears every deadline. Otherwise only that path's entry is removed.
        if (removePath.isNullOrBlank()) {
            flowControlTimerMap.clear()
        } else {
            flowControlTimerMap.remove(removePath)
        }
    }

    //移除流控内容数据
    fun removeQyReqFlowControlTokenData(removePath: String?) {
        // A null or blank path clears every token. Otherwise only that path's token is removed.
        if (removePath.isNullOrBlank()) {
            flowControlTokenMap.clear()
        } else {
            flowControlTokenMap.remove(removePath)
        }
    }


    /**
     * Http请求响应回调-在主线程分发结果
     * reqFlagParam-标识参数
     * urlString-请求网址
     * isToastErrMsg-是否Toast错误信息
     */
    class HttpResponseCall(
        context: Context?,
        urlString: String?,
        reqFlagParam: Any? = null,
        listener: QyReqRequesterCallback?,
        isToastErrMsg: Boolean? = QyReqRequester.getInstance().isDefaultToastErrMsg,
        curReqRequesterStateListener: QyReqRequesterStateListener? = null
    ) {
        /**
         * Created only when a context is given. Without one, every do method returns silently and
         * the caller receives no result.
         */
        private var mHandler: Handler? = null

        init {
            context?.mainLooper?.let { mainLooper ->
                mHandler = object : Handler(mainLooper) {
                    override fun handleMessage(msg: Message) {
                        when (msg.what) {
                            // A null listener ends handling here, before the state listener and
                            // the tracking listeners are told.
                            0 -> {
                                if (listener == null) {
                                    return
                                }

                                //成功回调监听
                                val stateListener = curReqRequesterStateListener
                                    ?: getInstance().commonReqRequesterStateListener
                                stateListener?.onSuccess()

                                //回调
                                listener.onSuccess(msg.obj as String, reqFlagParam, urlString)

                                //通知各通道成功
                                getInstance().qyReqRequesterTrackEventListenerList.forEach { qyReqRequesterTrackEventListener ->
                                    qyReqRequesterTrackEventListener.onReqRequesterSuccess(urlString)
                                }
                            }

                            // The message holds [fileTotalLength, fileByteAry, isCanceled] in that
                            // order, as built by doFileSuccess.
                            1 -> {
                                //成功回调监听
                                val stateListener = curReqRequesterStateListener
                                    ?: getInstance().commonReqRequesterStateListener
                                stateListener?.onSuccess()

                                //回调
                                listener?.onSuccess(
                                    urlString,
                                    reqFlagParam,
                                    msg.obj as List<Any?>
                                )
                            }

                            // arg1 carries the error code and arg2 the HTTP status, as set by
                            // doFail.
                            2 -> {
                                //失败回调监听
                                val stateListener = curReqRequesterStateListener
                                    ?: getInstance().commonReqRequesterStateListener
                                stateListener?.onFailure(msg.arg1, msg.obj as String)

                                when (msg.arg2) {
                                    200 -> {}
                                    // 401 clears every cached SaaS token and asks the common state
                                    // listener, not the per-request one, to start login. No toast
                                    // is shown.
                                    401 -> {
                                        getInstance().clearAllCacheSaasToken()
                                        getInstance().commonReqRequesterStateListener?.toLoginAccount()
                                    }

                                    // Every status other than 200 and 401 shows the message,
                                    // subject to isToastErrMsg.
                                    404 -> {
                                        //提示错误Msg
                                        (msg.obj as String).showToast(isToastErrMsg = isToastErrMsg)
                                    }

                                    else -> {
                                        //提示错误Msg
                                        (msg.obj as String).showToast(isToastErrMsg = isToastErrMsg)
                                    }
                                }

                                //回调
                                (listener as? QyReqRequesterAllCallback)?.onFailure(
                                    msg.arg1, msg.obj as String, msg.arg2,
                                    reqFlagParam
                                )

                                //通知各通道
                                getInstance().qyReqRequesterTrackEventListenerList.forEach { qyReqRequesterTrackEventListener ->
                                    qyReqRequesterTrackEventListener.onReqRequesterFail(
                                        msg.arg1,
                                        msg.obj as String,
                                        msg.arg2,
                                        urlString
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Sends what 0 with status 200 on the handler's looper. A null response leaves the message
         * object null.
         */
        fun doSuccess(response: String?) {
            try {
                if (mHandler == null) {
                    return
                }

                val message = Message.obtain()
                message.arg2 = 200
                if (response != null) {
                    message.obj = response
                }
                message.what = 0
                mHandler!!.sendMessage(message)
            } catch (e: Exception) {
                QyReqUtilsTool.getInstance().logPrintln("=====doSuccess===>Err:${e.message}")
            }
        }

        /**
         * Packs length, bytes and the cancel flag into a list for what 1.
         */
        fun doFileSuccess(fileTotalLength: Long, fileByteAry: ByteArray?, isCanceled: Boolean) {
            try {
                if (mHandler == null) {
                    return
                }

                val message = Message.obtain()
                message.arg2 = 200
                message.obj = listOf(fileTotalLength, fileByteAry, isCanceled)
                message.what = 1
                mHandler!!.sendMessage(message)
            } catch (e: Exception) {
                QyReqUtilsTool.getInstance().logPrintln("=====doFileSuccess===>Err:${e.message}")
            }
        }


        /**
         * Sends what 2 with the error code in arg1 and the HTTP status in arg2.
         */
        fun doFail(httpCode: Int, errCode: Int, errMsg: String?) {
            try {
                if (mHandler == null) {
                    return
                }

                val message = Message.obtain()
                message.arg1 = errCode
                message.arg2 = httpCode
                message.obj = errMsg
                message.what = 2
                mHandler!!.sendMessage(message)
            } catch (e: Exception) {
                QyReqUtilsTool.getInstance().logPrintln("=====doFail===>Err:${e.message}")
            }
        }
    }

    /**
     * ==========================↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓ API - Setter ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
     */

    /**
     * 设置API备用域名数据转List解析器
     */
    fun setQyReqBackupDomainDataToListParser(onQyReqBackupDomainDataToListParser: OnQyReqBackupDomainDataToListParser?) {
        // Replaces the built-in JSON parsing in parseBackupDomainDataToList from the next parse
        // on.
        this.onQyReqBackupDomainDataToListParser = onQyReqBackupDomainDataToListParser
    }

    /**
     * 设置流控配置器
     */
    fun setQyReqFlowControlConfigurator(onQyReqFlowControlListener: OnQyReqFlowControlListener?) {
        // Enables response-driven throttling in httpOnceEventOperation and the token header in
        // every worker. Passing null turns both off.
        this.onQyReqFlowControlListener = onQyReqFlowControlListener
    }

    /**
     * 设置域名验证器
     */
    fun setSelfHostNameVerifier(onReqSelfHostNameVerifier: OnQyReqSelfHostNameVerifier?) {
        // With a verifier set, HTTPS connections skip the default trust and protocol setup and are
        // handed to it instead.
        this.onReqSelfHostNameVerifier = onReqSelfHostNameVerifier
    }

    /**
     * 设置自定义的TlsSsl协议列表
     * selfUseSslProtocols-自定义的SSL协议Ary
     * isStopSelfSslProtocolNotSupport-停止自定义SSL协议不支持
     */
    fun setSelfUseSslProtocols(
        selfUseSslProtocols: Array<SslProtocolType>?,
        isStopSelfSslProtocolNotSupport: Boolean?
    ) {
        // Applied when the next HTTPS socket is created. With the flag true, a list sharing no
        // protocol with the device makes requests fail.
        this.selfUseSslProtocols = selfUseSslProtocols
        this.isStopSelfSslProtocolNotSupport = isStopSelfSslProtocolNotSupport
    }

    /**
     * 注销网络请求监听
     */
    fun unbindQyReqRequesterTrackEventListener(qyReqRequesterTrackEventListener: QyReqRequesterTrackEventListener?) {
        // Removing a listener that was never bound has no effect.
        qyReqRequesterTrackEventListener?.let {
            qyReqRequesterTrackEventListenerList.remove(it)
        }
    }

    /**
     * 更新apiKey-键(响应错误码和Msg)
     */
    fun updateApiKeyForCodeAndMsg(
        apiKeyForCode: String?,
        apiKeyForMsg: String?
    ) {
        // Changes which JSON field requestSuccessCallback reads as the business code.
        this.apiKeyForCode = apiKeyForCode
        this.apiKeyForMsg = apiKeyForMsg
        QyReqUtilsTool.getInstance()
            .logPrintln("==updateApiForKeyForCodeAndMsg====>${this.apiKeyForCode}==>${this.apiKeyForMsg}")
    }

    /**
     * 更新BaseUrl
     */
    fun updateCommonBaseUrl(commonBaseUrl: String?) {
        // Affects only URLs built after this call; requests already prepared keep their URL.
        this.commonBaseUrl = commonBaseUrl
        QyReqUtilsTool.getInstance().logPrintln("==updateCommonBaseUrl====>${this.commonBaseUrl}")
    }

    /**
     * 更新公共请求头
     */
    fun updateCommonHeaderMap(commonHeaderMap: Map<String, String>?) {
        // Merges into the existing common headers, creating the map if needed. A null argument
        // changes nothing.
        commonHeaderMap?.apply {
            if (this@QyReqRequester.commonHeaderMap == null) {
                this@QyReqRequester.commonHeaderMap = hashMapOf()
            }
            this.forEach { entry ->
                this@QyReqRequester.commonHeaderMap!!.put(entry.key, entry.value)
            }
        }

        QyReqUtilsTool.getInstance().logPrintln("==updateCommonHeaderMap====>${this.commonHeaderMap}")
    }

    /**
     * 更新公共请求参数
     */
    fun updateCommonParamMap(commonParamMap: Map<String, Any?>?) {
        // Merges, creating the map if needed. Null values are stored but skipped when merged into
        // requests.
        commonParamMap?.apply {
            if (this@QyReqRequester.commonParamMap == null) {
                this@QyReqRequester.commonParamMap = hashMapOf()
            }
            this.forEach { entry ->
                this@QyReqRequester.commonParamMap!!.put(entry.key, entry.value)
            }
        }

        QyReqUtilsTool.getInstance().logPrintln("==updateCommonParamMap====>${this.commonParamMap}")
    }

    /**
     * 更新请求监听者
     */
    fun updateCommonReqRequesterStateListener(commonReqRequesterStateListener: QyReqRequesterStateListener?) {
        // Used as the fallback whenever a request supplies no state listener, including for 401
        // handling.
        this.commonReqRequesterStateListener = commonReqRequesterStateListener
    }

    /**
     * 更新SaaS的配置
     */
    fun updateCommonSaasConfig(commonSaasConfig: QyReqSaasConfigBean?) {
        // The new config is used for headers and token caching on the next request.
        this.commonSaasConfig = commonSaasConfig
        QyReqUtilsTool.getInstance().logPrintln("==updateCommonSaasConfig====>${this.commonSaasConfig}")
    }

    /**
     * 更新自定义UserAgent
     */
    fun updateCommonUserAgent(commonUserAgent: String?) {
        // A null or blank value stops the common user-agent from being sent.
        this.commonUserAgent = commonUserAgent
        QyReqUtilsTool.getInstance().logPrintln("==updateCommonUserAgent====>${this.commonUserAgent}")
    }

    /**
     * 更新默认ToastErrMsg
     */
    fun updateDefaultToastErrMsg(isDefaultToastErrMsg: Boolean?) {
        // Sets the default used when isToastErrMsg is omitted, not when it is passed as null.
        this.isDefaultToastErrMsg = isDefaultToastErrMsg
        QyReqUtilsTool.getInstance().logPrintln("==updateDefaultToastErrMsg====>${this.isDefaultToastErrMsg}")
    }

    /**
     * 更新用户Token
     */
    fun updateQyUserToken(
        qyUserTokenVal: String?,
        qyUserTokenKey: String,
        isLogoutClearSaasToken: Boolean
    ) {
        // Both the key and the value are sent from the next request on.
        this.qyUserTokenVal = qyUserTokenVal
        this.qyUserTokenKey = qyUserTokenKey
        QyReqUtilsTool.getInstance()
            .logPrintln("==updateQyUserToken====>${this.qyUserTokenKey}==>${this.qyUserTokenVal}==>${isLogoutClearSaasToken}")

        //是登出
        if (isLogoutClearSaasToken) {
            // Cached SaaS tokens are cleared only when the logout flag is set and the new token is
            // blank.
            if (this.qyUserTokenVal.isNullOrBlank()) {
                //Token为空时-清理SaaS Token
                clearAllCacheSaasToken()
            }
        }
    }

    /**
     * 设置备用域名数据
     */
    fun enableBackupDomainAbility(
        //域名关联备用Key-多个域名对应同一个备用域名数据
        domainCorrespondBackUpKeyMap: HashMap<String, String>?,
        //备用Key关联备用Url
        backUpKeyCorrespondBackUpUrlMap: HashMap<String, ArrayList<String>>,
        isReuseLastOkBackupDomain: Boolean? = true,
        isUnifiedSwitchApiBackupDomain: Boolean? = true,
        callback: (() -> Unit)? = null
    ) {
        // The caller's map is stored as it is, so later parsing by parseBackupDomainDataToList
        // changes that same map. No network load happens, and the callback runs at once on this
        // thread.
        this.domainCorrespondBackUpKeyMap = domainCorrespondBackUpKeyMap
        this.backUpKeyCorrespondBackUpUrlMap = backUpKeyCorrespondBackUpUrlMap
        this.isReuseLastOkBackupDomain = isReuseLastOkBackupDomain
        this.isUnifiedSwitchApiBackupDomain = isUnifiedSwitchApiBackupDomain

        QyReqUtilsTool.getInstance()
            .logPrintln("====initForBackupDomainData====直接设置备用域名数据==>isReuseLastOkBackupDomain:${this.isReuseLastOkBackupDomain}==>isUnifiedSwitchApiBackupDomain:${isUnifiedSwitchApiBackupDomain}==>backUpKeyCorrespondBackUpUrlMap:${this.backUpKeyCorrespondBackUpUrlMap.size}")

        callback?.invoke()
    }
}


/**请求异常时回调携带的原请求参数*/
internal class DoPostExceptionCallback(
    val thisObj: QyReqRequester,
    val activityRef: Context?,
    val reqPostType: QyReqRequester.ReqNetType,
    val jsonAddMap: Map<String, Any?>?,
    val additionHeaderMap: Map<String, String>?,

    val bean: QyReqSaasConfigBean?,

    val ssr: String?,
    val ssrPort: Int?,
    val obj: Any?,
    val isMobileParams: Boolean?,

    val thirdPartyCookie: String?,
    val isUseISaasRes: Boolean?,
    val onQyReqRequesterStateListener: QyReqRequesterStateListener?,
    val onQyReqResCallback: QyReqRequesterCallback?
) : QyReqRequester.OnExecRetryLoadListener {
    /**
     * Re-enters doPost with the retry URL. obj is passed as reqFlagParam, isMobileParams as
     * isToastErrMsg, thirdPartyCookie as loadingMsgStr and isUseISaasRes as isSelfLoadingShow.
     */
    override fun onExecRetryLoad(retryUrlStr: String) {
        thisObj.doPost(activityRef, retryUrlStr, reqPostType, jsonAddMap, additionHeaderMap, bean, ssr, ssrPort, obj, isMobileParams, thirdPartyCookie, isUseISaasRes, onQyReqRequesterStateListener, onQyReqResCallback)
    }
}

/**请求失败时回调携带的原请求参数*/
internal class DoPostFailureCallback(
    val thisObj: QyReqRequester,
    val activityRef: Context?,
    val reqPostType: QyReqRequester.ReqNetType,
    val jsonAddMap: Map<String, Any?>?,
    val additionHeaderMap: Map<String, String>?,

    val bean: QyReqSaasConfigBean?,

    val ssr: String?,
    val ssrPort: Int?,
    val obj: Any?,
    val isMobileParams: Boolean?,

    val thirdPartyCookie: String?,
    val isUseISaasRes: Boolean?,
    val onQyReqRequesterStateListener: QyReqRequesterStateListener?,
    val onQyReqResCallback: QyReqRequesterCallback?
) : QyReqRequester.OnExecRetryLoadListener {
    /**
     * Same retry as DoPostExceptionCallback: doPost with the stored arguments in the same
     * positions and the new URL.
     */
    override fun onExecRetryLoad(retryUrlStr: String) {
        thisObj.doPost(activityRef, retryUrlStr, reqPostType, jsonAddMap, additionHeaderMap, bean, ssr, ssrPort, obj, isMobileParams, thirdPartyCookie, isUseISaasRes, onQyReqRequesterStateListener, onQyReqResCallback)
    }
}
