package com.qy.req.requester

import android.content.Context
import android.os.Handler
import android.os.Message
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.OnQyReqBackupDomainDataToListParser
import com.qy.req.requester.listener.OnQyReqFlowControlListener
import com.qy.req.requester.listener.OnQyReqSelfHostNameVerifier
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import com.qy.req.requester.listener.QyReqRequesterTrackEventListener
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KClass

class QyReqRequester private constructor() {
    /**
     * 对外暴露
     */
    companion object {
        private var mInstance: QyReqRequester? = null

        /**
         * Synchronized, so concurrent first calls create only one instance. Every default read
         * from getInstance(), such as isDefaultToastErrMsg, comes from this shared object.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester {
            if (mInstance == null) {
                mInstance = QyReqRequester()
            }
            return mInstance!!
        }
    }

    /**
     * 是否用于SDK
     */
    var isUseInSdk: Boolean? = false

    /**
     * 是否Debug模式
     */
    var isDebug: Boolean = false

    /**
     * 是否未初始化就使用就抛出异常
     */
    private var isThrowNotInit: Boolean? = false

    /**
     * 设置读取超时秒
     */
    private var readTimeoutSecond: Int = 30

    /**
     * 设置连接超时秒
     */
    private var connectTimeoutSecond: Int = 30

    /**
     * 是否默认Toast错误信息
     */
    private var isDefaultToastErrMsg: Boolean? = true

    /**
     * 是否本地限流验证-默认是的
     */
    private var isLocalFlowControlCheck: Boolean? = true

    /**
     * 用户Token键名
     */
    private var qyUserTokenKey: String? = null

    /**
     * 用户Token值
     */
    private var qyUserTokenVal: String? = null

    /**
     * 通用请求头
     */
    private var commonHeaderMap: MutableMap<String, String>? = null

    /**
     * 通用请求参数
     */
    private var commonParamMap: MutableMap<String, Any?>? = null

    /**
     * 通用Base-Url
     */
    private var commonBaseUrl: String? = null

    /**
     * 通用SasS信息
     */
    private var commonSaasConfig: QyReqSaasConfigBean? = null

    /**
     * 通用本地服务器时间误差值
     */
    var serverLocalTimeDiffVal: Long? = null

    /**
     * 通用代理标识
     */
    private var commonUserAgent: String? = null

    /**
     * 通用的监听
     */
    private var commonReqRequesterStateListener: QyReqRequesterStateListener? = null

    /**
     * 请求响应错误码取得结果码Key
     */
    var apiKeyForCode: String? = null

    /**
     * 请求响应错误码取得结果描述Key
     */
    var apiKeyForMsg: String? = null

    /**
     * 是否打印请求参数
     */
    private var isPrintRequestParam: Boolean = true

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

    /**
     * 是否停止自定义TLS协议
     */
    private var isStopSelfSslProtocolNotSupport: Boolean? = false

    /**
     * 自定义的SSL协议Ary
     */
    var selfUseSslProtocols: Array<SslProtocolType>? = null

    /**
     * SSL协议类型
     */
    enum class SslProtocolType(val protocol: String) {
        /**
         * These strings are the standard JSSE protocol names, given in order from newest to
         * oldest.
         */
        TLS_1_3("TLSv1.3"),
        TLS_1_2("TLSv1.2"),
        TLS_1_1("TLSv1.1"),
        TLS_1_0("TLSv1"),
        SSL_3_0("SSLv3")
    }

    /**
     * 压缩算法
     */
    enum class CompressAlgorithm(val value: String) {
        /**
         * The values are the standard HTTP Content-Encoding tokens. Brotli is "br", not "brotli".
         */
        GZIP("gzip"),
        DEFLATE("deflate"),
        BROTLI("br")
    }

    /**
     * 自定义的域名验证器
     */
    private var onReqSelfHostNameVerifier: OnQyReqSelfHostNameVerifier? = null

    /**
     * 备用域名-替换原域名-返回数据转List静态方法
     */
    private var onQyReqBackupDomainDataToListParser: OnQyReqBackupDomainDataToListParser? = null

    /**
     * 限流控制
     */
    private var onQyReqFlowControlListener: OnQyReqFlowControlListener? = null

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
     * 通过域名关联备用Key值
     */
    var domainCorrespondBackUpKeyMap: HashMap<String, String>? = null

    /**
     * 通过域名-关联备用域名
     */
    private var backUpKeyCorrespondBackUpUrlMap: HashMap<String, ArrayList<String>> = hashMapOf()

    /**
     * 请求网络出现异常-错误URL
     * key:URL||value:异常次数
     */
    var requestErrorUrlMap: ConcurrentHashMap<String, Int> = ConcurrentHashMap()

    /**
     * 请求出错的URL-源头Host值
     * key:URL=>value:源头BaseUrl
     */
    var reqErrOriginHostMap: ConcurrentHashMap<String, String> = ConcurrentHashMap()

    /**
     * 下载检测取消列表
     * key:下载网络地址-=>val:AtomicBoolean
     */
    private val downloadCancelledMap = ConcurrentHashMap<String, AtomicBoolean>()

    /**
     * 自定义SaaS配置列表
     */
    private val customSaasConfigList = CopyOnWriteArrayList<QyReqSaasConfigBean>()

    /**
     * 限流计时
     */
    private val flowControlTimerMap = HashMap<String, Long>()

    /**
     * 限流Token
     */
    private val flowControlTokenMap = HashMap<String, String>()

    /**
     * 请求时间记录
     */
    private val requestMillMap = HashMap<String, Long>()

    /**
     * 请求线程池
     */
    private val threadPool: ExecutorService =
        ThreadPoolExecutor(10, 10, 60L, TimeUnit.SECONDS, ArrayBlockingQueue<Runnable>(10))

    /**
     * 表单分隔符
     */
    private val boundaryVal: String = UUID.randomUUID().toString()

    /**
     * 接口请求网络类型
     */
    enum class ReqNetType {
        //普通GET请求
        GetByNormal,

        //网关-GET请求
        GetByGateWay,

        //普通Post请求
        PostByNormal,

        //原始的Post请求-raw
        PostByRaw,

        //普通的Post-FormData
        PostByForm,

        //网关-Post请求
        PostByGateWay,

        //PATCH部分资源
        PatchByNormal,

        //PATCH部分资源-表单
        PatchByForm,

        //网关-PATCH部分资源
        PatchByGateWay,

        //普通的PUT替换所有资源
        PutByNormal,

        //PUT替换所有资源-表单
        PutByForm,

        //网关-PUT替换所有资源
        PutByGateWay,

        //普通的Delete
        DeleteByNormal,

        //网关-Delete
        DeleteByGateWay,

        //下载文件
        Download,

        /**
         * ========================文件上传
         */

        //上传文件-Post方式
        UploadByPost,

        //上传文件-Put方式
        UploadByPut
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
         * The default for isToastErrMsg is read once, when the call is constructed. A later
         * updateDefaultToastErrMsg does not change calls that already exist.
         */
        private var mHandler: Handler? = null

        /**
         * The handler exists only when a context is given. Without one, doSuccess, doFileSuccess
         * and doFail return at once and no callback, state listener or track listener is ever
         * reached.
         */
        init {
            context?.mainLooper?.let { mainLooper ->
                mHandler = object : Handler(mainLooper) {
                    override fun handleMessage(msg: Message) {
                        when (msg.what) {
                            0 -> {
                                // With no callback, a success is dropped entirely: neither the
                                // state listener nor the track listeners hear of it. The download
                                // branch below does not return early like this.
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

                            // obj is the three-item list built in doFileSuccess, in this order:
                            // total length (Long), bytes (ByteArray), cancelled flag (Boolean).
                            1 -> {
                                //成功回调监听
                                val stateListener = curReqRequesterStateListener
                                    ?: getInstance().commonReqRequesterStateListener
                                stateListener?.onSuccess()

                                //回调
                                listener?.onDownloadCallBack(
                                    msg.obj as List<Any?>,
                                    reqFlagParam,
                                    urlString
                                )
                            }

                            // The order is: state listener, then the toast or login handling, then
                            // the caller's callback, then every track listener.
                            2 -> {
                                //失败回调监听
                                val stateListener = curReqRequesterStateListener
                                    ?: getInstance().commonReqRequesterStateListener
                                stateListener?.onFailure(msg.arg1, msg.obj as String)

                                // arg2 holds the HTTP code and arg1 the error code, as set in
                                // doFail. 200 shows no toast. 401 shows no toast either and clears
                                // the cached SaaS tokens instead.
                                when (msg.arg2) {
                                    200 -> {}
                                    // Login is requested only through the common state listener,
                                    // even when this call has its own listener. The per-request
                                    // listener above has already received onFailure.
                                    401 -> {
                                        getInstance().clearAllCacheSaasToken()
                                        getInstance().commonReqRequesterStateListener?.toLoginAccount()
                                    }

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
                                listener?.onRequestCallBackByErr(
                                    msg.arg1, msg.obj as String, msg.arg2,
                                    reqFlagParam, urlString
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
         * The message is always posted to the main looper, so the callbacks run there and not on
         * the calling thread.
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
         * fileByteAry is placed in the message as it is, without a copy. A caller that reuses the
         * buffer after this call changes what the main thread reads.
         */
        fun doFileSuccess(fileTotalLength: Long, fileByteAry: ByteArray, isCanceled: Boolean) {
            try {
                if (mHandler == null) {
                    return
                }

                val message = Message.obtain()
                message.arg2 = 200
                // Receivers of what = 1 read the list by position, so the order of these three
                // items must stay the same.
                message.obj = listOf(fileTotalLength, fileByteAry, isCanceled)
                message.what = 1
                mHandler!!.sendMessage(message)
            } catch (e: Exception) {
                QyReqUtilsTool.getInstance().logPrintln("=====doFileSuccess===>Err:${e.message}")
            }
        }


        /**
         * A failure reaches the toast only when arg2 is not 200 or 401. So a doFail with httpCode
         * 200 informs the listeners silently.
         */
        fun doFail(httpCode: Int, errCode: Int, errMsg: String?) {
            try {
                if (mHandler == null) {
                    return
                }

                val message = Message.obtain()
                // arg1 and arg2 are swapped relative to the parameter order: errCode goes to arg1
                // and httpCode to arg2. The handler depends on this.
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
     * Url-发现不可用-转备用域名回调
     */
    interface OnExecRetryLoadListener {
        fun onExecRetryLoad(retryUrlStr: String)
    }

    /**
     * ==========================↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓ API - Setter ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
     */

    /**
     * 设置API备用域名数据转List解析器
     */
    fun setQyReqBackupDomainDataToListParser(onQyReqBackupDomainDataToListParser: OnQyReqBackupDomainDataToListParser?) {
        this.onQyReqBackupDomainDataToListParser = onQyReqBackupDomainDataToListParser
    }

    /**
     * 设置流控配置器
     */
    fun setQyReqFlowControlConfigurator(onQyReqFlowControlListener: OnQyReqFlowControlListener?) {
        this.onQyReqFlowControlListener = onQyReqFlowControlListener
    }

    /**
     * 设置域名验证器
     */
    fun setSelfHostNameVerifier(onReqSelfHostNameVerifier: OnQyReqSelfHostNameVerifier?) {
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
        // Both settings are replaced together. Passing null for either one clears it.
        this.selfUseSslProtocols = selfUseSslProtocols
        this.isStopSelfSslProtocolNotSupport = isStopSelfSslProtocolNotSupport
    }

    /**
     * 注销网络请求监听
     */
    fun unbindQyReqRequesterTrackEventListener(qyReqRequesterTrackEventListener: QyReqRequesterTrackEventListener?) {
        // A null listener is ignored. remove drops only the first equal entry, so a listener added
        // twice must be unbound twice.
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
        this.apiKeyForCode = apiKeyForCode
        this.apiKeyForMsg = apiKeyForMsg
        QyReqUtilsTool.getInstance()
            .logPrintln("==updateApiForKeyForCodeAndMsg====>${this.apiKeyForCode}==>${this.apiKeyForMsg}")
    }

    /**
     * 更新BaseUrl
     */
    fun updateCommonBaseUrl(commonBaseUrl: String?) {
        this.commonBaseUrl = commonBaseUrl
        QyReqUtilsTool.getInstance().logPrintln("==updateCommonBaseUrl====>${this.commonBaseUrl}")
    }

    /**
     * 更新公共请求头
     */
    fun updateCommonHeaderMap(commonHeaderMap: Map<String, String>?) {
        // Entries are merged into the stored map, not replaced. A key already present is
        // overwritten, and other keys remain. A null map leaves the current headers unchanged. For
        // example, {a=1} followed by {b=2} gives {a=1, b=2}.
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
        // Same merge rule as the headers. Null values are kept as entries. Passing null changes
        // nothing, so there is no way to remove a key here.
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
        this.commonReqRequesterStateListener = commonReqRequesterStateListener
    }

    /**
     * 更新SaaS的配置
     */
    fun updateCommonSaasConfig(commonSaasConfig: QyReqSaasConfigBean?) {
        this.commonSaasConfig = commonSaasConfig
        QyReqUtilsTool.getInstance().logPrintln("==updateCommonSaasConfig====>${this.commonSaasConfig}")
    }

    /**
     * 更新自定义UserAgent
     */
    fun updateCommonUserAgent(commonUserAgent: String?) {
        this.commonUserAgent = commonUserAgent
        QyReqUtilsTool.getInstance().logPrintln("==updateCommonUserAgent====>${this.commonUserAgent}")
    }

    /**
     * 更新默认ToastErrMsg
     */
    fun updateDefaultToastErrMsg(isDefaultToastErrMsg: Boolean?) {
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
        this.qyUserTokenVal = qyUserTokenVal
        this.qyUserTokenKey = qyUserTokenKey
        QyReqUtilsTool.getInstance()
            .logPrintln("==updateQyUserToken====>${this.qyUserTokenKey}==>${this.qyUserTokenVal}==>${isLogoutClearSaasToken}")

        //是登出
        if (isLogoutClearSaasToken) {
            // The SaaS tokens are cleared only when both conditions hold: the logout flag is true
            // and the new token is null or blank. A non-blank token with the flag set clears
            // nothing.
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
        // Both maps are replaced wholesale, not merged. A null domain map is stored as given.
        this.domainCorrespondBackUpKeyMap = domainCorrespondBackUpKeyMap
        this.backUpKeyCorrespondBackUpUrlMap = backUpKeyCorrespondBackUpUrlMap
        this.isReuseLastOkBackupDomain = isReuseLastOkBackupDomain
        this.isUnifiedSwitchApiBackupDomain = isUnifiedSwitchApiBackupDomain

        QyReqUtilsTool.getInstance()
            .logPrintln("====initForBackupDomainData====直接设置备用域名数据==>isReuseLastOkBackupDomain:${this.isReuseLastOkBackupDomain}==>isUnifiedSwitchApiBackupDomain:${isUnifiedSwitchApiBackupDomain}==>backUpKeyCorrespondBackUpUrlMap:${this.backUpKeyCorrespondBackUpUrlMap.size}")

        // The callback runs synchronously on the caller's thread, after all four fields have been
        // assigned.
        callback?.invoke()
    }
}
