package com.qy.req.requester

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.qy.req.requester.bean.QyReqOnceRequestBean
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.OnQyReqFlowControlListener
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import com.qy.req.requester.listener.QyReqRequesterTrackEventListener
import java.io.InputStream
import java.net.InetAddress
import java.net.URL
import java.util.HashMap
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream
import unnamed.BrotliDecodeInputStream

class QyReqRequester private constructor() {

    companion object {

        private var mInstance: QyReqRequester? = null

        /**
         * 获取QyReqRequester的单实例
         * */
        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester {
            // Created lazily. @Synchronized keeps concurrent first calls from building two
            // instances.
            if (mInstance == null) {
                mInstance =
                    QyReqRequester()
            }
            return mInstance!!
        }
    }

    /**
     * 网络请求类型枚举定义
     * */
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
        UploadByPut
    }

    /**
     * 响应数据的压缩算法，value为Content-Encoding的取值
     * */
    enum class CompressAlgorithm(val value: String) {
        GZIP("gzip"),
        DEFLATE("deflate"),
        BROTLI("br")
    }

    /**
     * 全局Application对象
     */
    var application: Application? = null

    /**
     * 默认的baseUrl地址
     * */
    private var commonBaseUrl: String? = null

    /**
     * 保存在全局的Saas配置信息bean对象
     */
    private var commonSaasConfig: QyReqSaasConfigBean? = null

    /**
     * 默认的loading提示信息字符串
     */
    private var commonLoadingMsgStr: String? = null

    /**
     * 默认的请求监听器
     */
    private var commonReqRequesterStateListener: QyReqRequesterStateListener? = null

    /**
     * API请求失败时，是否默认Toast提示错误信息
     */
    private var isDefaultToastErrMsg: Boolean? = null

    /**
     * 当前全局调用的Activity页面对象
     */
    var curActivity: Activity? = null

    /**
     * 请求流控监听对象
     */
    private var onQyReqFlowControlListener: OnQyReqFlowControlListener? = null

    /**
     * 请求事件记录监听列表
     */
    private var qyReqRequesterTrackEventListenerList: MutableList<QyReqRequesterTrackEventListener> =
        mutableListOf()

    /**
     * 流控时间戳Map
     * */
    private val flowControlTimerMap: HashMap<String, Long> = HashMap()

    /**
     * 流控Token缓存Map
     * */
    private val flowControlTokenMap: HashMap<String, String> = HashMap()

    /**
     * 请求时间缓存Map，毫秒时间戳
     * */
    private val requestMillMap: HashMap<String, Long> = HashMap()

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
        // A listener passed with the call replaces the common one for this request only.
        val curReqRequesterStateListener = selfReqRequesterStateListener ?: commonReqRequesterStateListener
        // The start callback fires before the URL is built, so loading shows even if joining the
        // URL fails later.
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlStr, reqFlagParam, curReqRequesterStateListener)
        //非完整url时，拼接上默认的baseUrl
        val baseUrlStr = if (QyReqUtilsTool.getInstance().isUrlLink(urlStr)) {
            ""
        } else {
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
        var resInputStream = inputStream
        if (!contentEncoding.isNullOrBlank()) {
            QyReqUtilsTool.getInstance().logPrintln("========处理压缩算法($requestUrl)==$contentEncoding")
            try {
                // Encoding names match case-insensitively. Any other value leaves the stream
                // unwrapped.
                if (CompressAlgorithm.GZIP.value.equals(contentEncoding, true)) {
                    resInputStream = GZIPInputStream(resInputStream)
                } else if (CompressAlgorithm.DEFLATE.value.equals(contentEncoding, true)) {
                    resInputStream = InflaterInputStream(resInputStream)
                } else if (CompressAlgorithm.BROTLI.value.equals(contentEncoding, true)) {
                    resInputStream = BrotliDecodeInputStream(resInputStream)
                }
            } catch (e: Exception) {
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
        // Errors are logged and swallowed, so a bad header never fails the request.
        try {
            if (!responseHeaderMap.isNullOrEmpty()) {
                val curSaasConfig = selfSaasConfig ?: commonSaasConfig
                for (headerKey in responseHeaderMap.keys) {
                    if (!headerKey.isNullOrBlank() && curSaasConfig != null) {
                        if (headerKey.lowercase() == curSaasConfig.tokenResKey?.lowercase()) {
                            // Only the first value of the token header is cached, and it is read
                            // under the lowercased header name.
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
     * 单次请求结束后的处理：流控数据更新，以及请求事件记录回调
     * */
    private fun httpOnceEventOperation(
        url: URL?,
        requestParam: String,
        httpCode: Int,
        errorCode: Int,
        errMsgStr: String?,
        resStr: String?,
        traceIdStr: String?,
        responseHeaderMap: Map<String, List<String>>?
    ) {
        // Any failure in flow control or tracking is only logged, so it cannot affect the finished
        // request.
        try {
            if (true == onQyReqFlowControlListener?.checkFlowControlByUrlOrHttpCode(url, httpCode)) {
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
                // A blank match value accepts any retry policy. Otherwise the header value must
                // equal it, ignoring case. The seconds must parse as an Int, and a token must be
                // present, or nothing is stored.
                if ((retryPolicyMatchVal.isNullOrEmpty() || resRetryPolicy == retryPolicyMatchVal)
                    && retryAfterSec != null && !flowControlToken.isNullOrBlank() && url != null
                ) {
                    val path: String? = url.path
                    if (path != null) {
                        // Stores the time when flow control ends as an absolute millisecond
                        // timestamp. For example, retryAfterSec = 30 gives now + 30000. The 1000L
                        // keeps the multiplication in Long so a large seconds value cannot
                        // overflow Int.
                        flowControlTimerMap[path] = System.currentTimeMillis() + retryAfterSec * 1000L
                        flowControlTokenMap[path] = flowControlToken
                        // The listener is told on the UI thread only while curActivity is set.
                        // Without an Activity, the limit is still stored but no callback fires.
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
            if (qyReqRequesterTrackEventListenerList.isNotEmpty()) {
                val urlString = url?.toString() ?: ""
                // A cost of -1 means no start time was recorded for this URL.
                val costMill = if (requestMillMap.containsKey(urlString)) {
                    System.currentTimeMillis() - (requestMillMap[urlString] ?: 0L)
                } else {
                    -1L
                }
                val uri: Uri? = if (urlString.isBlank()) null else QyReqUtilsTool.getInstance().safeConvertToUri(urlString)
                // The DNS lookup runs on the calling thread, before the post to the main thread,
                // because Android forbids network access on the main thread.
                val realIp: String? = try {
                    InetAddress.getAllByName(url?.host).firstOrNull()?.hostAddress
                } catch (e: Exception) {
                    QyReqUtilsTool.getInstance().logPrintln("====httpOnceEventOperation===>realIpErr:${e.message}")
                    null
                }
                // Track listeners are always called on the main thread. Values are captured here,
                // so the list is read at the time the post runs.
                Handler(Looper.getMainLooper()).post {
                    for (listener in qyReqRequesterTrackEventListenerList) {
                        // Falls back to the URL's own protocol and host when the string cannot be
                        // parsed as a Uri.
                        val hostStr = if (uri != null) {
                            "${uri.scheme}://${uri.host}"
                        } else {
                            "${url?.protocol}://${url?.host}"
                        }
                        listener.onQyOnceRequestEvent(
                            urlString,
                            QyReqOnceRequestBean(
                                uri?.lastPathSegment, requestParam, urlString, hostStr, realIp, errorCode, httpCode,
                                errMsgStr, resStr, traceIdStr, requestMillMap[urlString], costMill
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
}
