package com.qy.req.requester

import android.app.Activity
import android.app.Application
import android.net.Uri
import com.alibaba.cloudapi.qy.model.ApiRequest
import com.alibaba.cloudapi.qy.util.SignUtil
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.OnQyReqBackupDomainDataToListParser
import com.qy.req.requester.listener.OnQyReqDynamicHeaderListener
import com.qy.req.requester.listener.OnQyReqDynamicParamsListener
import com.qy.req.requester.listener.OnQyReqFlowControlListener
import com.qy.req.requester.listener.OnQyReqSelfHostNameVerifier
import com.qy.req.requester.listener.QyReqRequesterStateListener
import com.qy.req.requester.listener.QyReqRequesterTrackEventListener
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KClass

class QyReqRequester private constructor() {

    companion object {
        private var mInstance: QyReqRequester? = null

        /**
         * 获取实例
         */
        @Synchronized
        fun getInstance(): QyReqRequester {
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

    }

    /**
     * 请求数据类型
     */
    enum class ReqNetType{
        GetByNormal,
        GetByGateWay,
        PostByNormal,
        PostByRaw,
        PostByForm,
        PostByGateWay,
        PatchByNormal,
        PatchByForm,
        PatchByGateWay,
        PutByNormal,
        PutByForm,
        PutByGateWay,
        DeleteByNormal,
        DeleteByGateWay,
        Download,
        UploadByPost,
        UploadByPut,
    }

    /**
     * SSL协议类型
     */
    enum class SslProtocolType(val protocol: String) {
        TLS_1_3("TLSv1.3"),
        TLS_1_2("TLSv1.2"),
        TLS_1_1("TLSv1.1"),
        TLS_1_0("TLSv1"),
        SSL_3_0("SSLv3"),
    }

    /**
     * boundary
     */
    private lateinit var boundaryVal: String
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
     * 服务器和本地的时间差
     */
    private var serverLocalTimeDiffVal: Long? = null

    /**
     * 通用User Agent
     */
    private var commonUserAgent: String? = null

    /**
     * Context
     */
    internal var application: Application? = null

    /**
     * Activity
     */
    internal var curActivity: Activity? = null

    /**
     * api网关key
     */
    private var apiGateWayKey: String? = null

    /**
     * api网关加密模式
     */
    private var apiGateWaySignMethod: String? = null

    /**
     * api网关加密corSecret
     */
    private var apiGateWaySecret: String? = null

    /**
     * 通用参数Map
     */
    private var commonParamMap: Map<String, Any>? = null

    /**
     * 通用Header Map
     */
    private var commonHeaderMap: Map<String, String>? = null

    /**
     * QyReqRequesterStateListener
     */
    private var commonReqRequesterStateListener: QyReqRequesterStateListener? = null

    /**
     * 全局的saas配置
     */
    private var commonSaasConfig: QyReqSaasConfigBean? = null

    /**
     * 自定义的SaasConfig
     */
    private val customSaasConfigList: CopyOnWriteArrayList<QyReqSaasConfigBean> = CopyOnWriteArrayList()

    /**
     * 默认Loading消息显示文字
     */
    private var commonLoadingMsgStr: String? = null

    /**
     * 请求的基础根Url(全局有效)
     */
    private var commonBaseUrl: String? = null

    /**
     * 是否debug模式
     */
    private var isDebug = false

    /**
     * 服务端返回数据中的code的key
     */
    internal var apiKeyForCode: String? = null

    /**
     * 服务端返回数据中的error的key
     */
    internal var apiKeyForMsg: String? = null

    /**
     * 服务端返回数据中的traceId的key
     */
    internal var traceIdKey: String? = null

    /**
     * 备用api的相关地址
     */
    private var requestBackUpServerAddressAry: ArrayList<String>? = null

    /**
     * 备用主机名等相关信息
     */
    private var backUpKeyCorrespondBackUpUrlMap: HashMap<String, ArrayList<String>> = hashMapOf()

    /**
     * 出错的url相关信息记录
     */
    private var requestErrorUrlMap: ConcurrentHashMap<String, Int> = ConcurrentHashMap()

    /**
     * 错误主机名与链接地址对应关系
     */
    private var reqErrOriginHostMap: ConcurrentHashMap<String, String> = ConcurrentHashMap()

    /**
     * 域名与备用key的对应关系
     */
    private var domainCorrespondBackUpKeyMap: HashMap<String, String>? = null

    /**
     * 下载取消的标记
     */
    private val downloadCancelledMap: ConcurrentHashMap<String, AtomicBoolean> = ConcurrentHashMap()

    /**
     * 动态参数
     */
    private var onQyReqDynamicParamsListener: OnQyReqDynamicParamsListener? = null

    /**
     * 动态Header
     */
    private var onQyReqDynamicHeaderListener: OnQyReqDynamicHeaderListener? = null

    /**
     * 备用域名返回列表解析器
     */
    private var onQyReqBackupDomainDataToListParser: OnQyReqBackupDomainDataToListParser? = null

    /**
     * 自定义链接验证
     */
    private var onReqSelfHostNameVerifier: OnQyReqSelfHostNameVerifier? = null

    /**
     * 记录请求UUID时间戳
     */
    private val requestMillMap: HashMap<String, Long> = hashMapOf()

    /**
     * 线程池
     */
    private lateinit var threadPool: ExecutorService

    /**
     * 限流监听
     */
    private var onQyReqFlowControlListener: OnQyReqFlowControlListener? = null

    /**
     * 读取超时时间(秒)
     */
    private var readTimeoutSecond: Int = 60

    /**
     * 连接超时时间(秒)
     */
    private var connectTimeoutSecond: Int = 8

    /**
     * 是否使用sdk内置toast
     */
    private var isDefaultToastErrMsg: Boolean? = null

    /**
     * 是否打印请求参数
     */
    private var isPrintRequestParam = false

    /**
     * 是否本地限流校验
     */
    private var isLocalFlowControlCheck: Boolean? = null

    /**
     * 限流时间map
     */
    private val flowControlTimerMap: HashMap<String, Long> = hashMapOf()

    /**
     * 限流token.
     */
    private val flowControlTokenMap: HashMap<String, String> = hashMapOf()

    /**
     * 使用sdk的标记
     */
    private var isUseInSdk: Boolean? = null

    /**
     * 请求赋值前没有初始化，抛出异常
     */
    private var isThrowNotInit: Boolean? = null

    /**
     * 本地校验合法的请求参数类型集合
     */
    private lateinit var checkRequestParamTypeAry: Array<KClass<*>>

    /**
     * QyUser Token的Key
     */
    private var qyUserTokenKey: String? = null

    /**
     * QyUser Token的值
     */
    private var qyUserTokenVal: String? = null

    /**
     * 是否停止自定义ssl
     */
    private var isStopSelfSslProtocolNotSupport: Boolean? = null

    /**
     * 自定义ssl协议集合
     */
    internal var selfUseSslProtocols: Array<SslProtocolType>? = null

    /**
     * 请求追踪事件监听集合
     */
    private var qyReqRequesterTrackEventListenerList: List<QyReqRequesterTrackEventListener> = arrayListOf()

    /**
     * 是否复用上次成功的备用域名
     */
    private var isReuseLastOkBackupDomain: Boolean? = null

    /**
     * 是否统一切换api备用域名
     */
    private var isUnifiedSwitchApiBackupDomain: Boolean? = null

    /**
     * 检查是否是合法的application
     */
    private fun checkApplicationContextIsInit(): Boolean {
        // With no application set, this logs and returns false unless isThrowNotInit is exactly
        // true; a null flag counts as false, so only an explicit opt-in makes it throw.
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
        // Returns null for a null or empty map, and also when every value is null, because result
        // is created only on the first kept entry.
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
            // The match is on the exact runtime KClass, so a subclass of a listed type is
            // rejected. checkRequestParamTypeAry is lateinit and must be assigned before the first
            // call, or this line throws.
            if (!checkRequestParamTypeAry.contains(value::class)) {
                issueParamKey = key
                break
            }
            if (result == null) {
                result = mutableMapOf()
            }
            result[key] = value.toString()
        }
        // One value of an unlisted type discards the whole map: the offending key goes to the
        // callback and null is returned, never a partial map. Example: {"a":1,"b":null} gives
        // {"a":"1"} when Int is listed.
        if(issueParamKey.isNullOrBlank()){
            return result
        }
        issueParamTypeCallback(issueParamKey)
        return null
    }

    /**
     * 检查被出错的重试的uri
     */
    private fun checkLoadRequestUri(reqUrlStr: String?): Uri? {
        if(reqUrlStr.isNullOrBlank()){
            return null
        }
        val loadUri = QyReqUtilsTool.getInstance().safeConvertToUri(reqUrlStr)
        val loadUrlPath = loadUri?.encodedPath
        // A URL without a path is returned as parsed, with no backup host applied, because the
        // error records are keyed by encoded path.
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
            // With unified switching, a path that has not failed itself takes the error index of
            // another failed path on the same origin, so every API on that host moves to the same
            // backup domain.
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
        try {
            // HTTP codes 201..600 and local flow control never switch domains; only other codes,
            // such as the client codes CodeNetWork and CodeUnknown, can lead to a backup host.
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
            // The first failure of a path counts as 0 and each later one adds 1; the count is
            // stored only after canGetErrUrlBackUpHost accepts it.
            var loadErrorCount = requestErrorUrlMap[loadUrlPath]
            loadErrorCount = if(requestErrorUrlMap.containsKey(loadUrlPath) && loadErrorCount != null){
                loadErrorCount + 1
            }else{
                0
            }
            // The origin is recorded once per path and never overwritten, so later failures on a
            // backup host still resolve against the first host.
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
            val canGet = canGetErrUrlBackUpHost(reqErrOriginHostMap[loadUrlPath], loadErrorCount)
            // When no backup host is left for this count, the path's records are cleared and the
            // request is not retried.
            if(!canGet){
                clearErrBackUpRecord(loadUrlPath, false)
                callback(null)
                return
            }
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
            // Looked up from appIdVal and productLineVal even when their keys are blank, so a
            // cached token can be sent without the app id header.
            val curSaasToken = getCacheSaasToken(curSaasConfig.appIdVal, curSaasConfig.productLineVal)
            if(!curSaasToken.isNullOrBlank() && !curSaasConfig.tokenReqKey.isNullOrBlank()){
                aliApiSignRequest.addHeader(curSaasConfig.tokenReqKey, curSaasToken)
            }
        }
        //记录自定义配置
        if(selfSaasConfig != null){
            customSaasConfigList.add(selfSaasConfig)
        }
        //设置自定义的Header
        val uniqueKeyAry = arrayListOf<String>()
        if(!selfHeaderMap.isNullOrEmpty()){
            for(k in selfHeaderMap.keys){
                if(k.isNullOrBlank() || selfHeaderMap[k].isNullOrBlank()){
                    continue
                }
                aliApiSignRequest.addHeader(k, selfHeaderMap[k])
                uniqueKeyAry.add(k)
            }
        }
        //未自定义时设置登录token的header
        val loginKey = getQyUserTokenKey()
        if(!loginKey.isNullOrBlank() && !uniqueKeyAry.contains(loginKey)){
            aliApiSignRequest.addHeader(loginKey, getQyUserTokenVal())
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
            // One Date feeds both the date header and x-ca-timestamp, so the two agree. The
            // timestamp is shifted by the server offset: local 1000 with a diff of 250 sends 1250.
            val toggleMethod = Date()
            // 获取当前时间的http日期格式
            val httpDate = QyReqUtilsTool.getInstance().getHttpDateHeaderValue(toggleMethod)
            aliApiSignRequest.addHeader("date", httpDate)
            // 本地当前时间戳加上服务器与本地的时间差值
            val nowTimestamp = toggleMethod.time + (serverLocalTimeDiffVal ?: 0L)
            aliApiSignRequest.addHeader("x-ca-timestamp", nowTimestamp.toString())
            // 获取一个UUID
            val uuid = UUID.randomUUID().toString()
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
        for ((key, value) in aliApiSignRequest.headers) {
            for (item in value){
                // setRequestProperty replaces any earlier value, so for a key with several values
                // only the last one reaches the connection.
                httpURLConnection.setRequestProperty(key, item)
                headerStrBuilder.append(key).append(":").append(if (secretHeaderKeys.contains(key)) "***" else item).append("  ")
            }
            headerPrintMap[key] = aliApiSignRequest.getFirstHeaderValue(key) ?: ""
        }
        QyReqUtilsTool.getInstance().logPrintln("=====${reqNetType}====SetHeader(${aliApiSignRequest.path})===>$headerStrBuilder")
        return headerPrintMap
    }

}
