package com.qy.req.requester

import android.content.Context
import android.net.Uri
import com.alibaba.cloudapi.qy.enums.HttpMethod
import com.alibaba.cloudapi.qy.enums.Scheme
import com.alibaba.cloudapi.qy.model.ApiRequest
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ExecutorService

/**
 * 轻易请求对象
 *
 *
 */
class QyReqRequester private constructor() {

    companion object {
        val instance: QyReqRequester
            /**
             * Synchronized so that concurrent first calls still create only one instance.
             */
            @Synchronized get() {
                if (mInstance == null) {
                    mInstance = QyReqRequester()
                }
                return mInstance!!
            }
        private var mInstance: QyReqRequester? = null
    }

    /**
     * 请求方式
     */
    enum class ReqNetType {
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
     * 重试加载监听
     */
    interface OnExecRetryLoadListener {
        fun onExecRetryLoad(retryUrlStr: String)
    }

    private var commonLoadingMsgStr: String? = null

    private var isDefaultToastErrMsg: Boolean? = null

    private var isPrintRequestParam: Boolean = false
    private val requestMillMap = HashMap<String, Long>()

    private val threadPool: ExecutorService

    /**
     * Validates the URL and parameters, then hands the upload to threadPool. Every early failure
     * passes a retry listener that reruns this method with the retried URL.
     */
    private fun doUpload(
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
        // A URL that checkLoadRequestUri rejects ends here with code 777, before any timing or
        // logging.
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
        // The converter reports an unsupported parameter name through the lambda. A non-blank name
        // aborts with code 888.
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
        // The request is built with POST_BODY and the URI path for every upload type.
        // reqUploadType itself is handed to UploadRequestTask.
        val request: ApiRequest = ApiRequest(
            HttpMethod.POST_BODY, checkedUriObj.path
        )
        // Only an "http" scheme, in any case, selects HTTP. Any other or missing scheme selects
        // HTTPS.
        request.scheme =
            if (Scheme.HTTP.name.lowercase(Locale.ROOT) == checkedUriObj.scheme?.lowercase(Locale.ROOT)) {
                Scheme.HTTP
            } else {
                Scheme.HTTPS
            }
        request.host = checkedUriObj.host
        // A literal '+' is sent as "%20". uriStr keeps the '+' and is the key used for timing and
        // flow control.
        request.url = uriStr.replace("+", "%20") //先将+替换为%20
        // The start time is keyed by URL, so a second upload to the same URL overwrites the first
        // one's time.
        requestMillMap[uriStr] = System.currentTimeMillis()
        val paramBuffer = StringBuffer()
        if (null != paramMap && paramMap.isNotEmpty()) {
            for (curParamKey in paramMap.keys) {
                if (curParamKey.isNullOrBlank() || paramMap[curParamKey] == null || paramMap[curParamKey] == null) {
                    continue
                }
                // Pairs are joined in key order without encoding. For example, {a=1, b=2} gives
                // "a=1&b=2". Blank keys and null values are skipped.
                paramBuffer.append("${if (paramBuffer.isEmpty()) "" else "&"}${curParamKey}=${paramMap[curParamKey]}")
            }
        }
        // A blank file name falls back to "uploadFileName", and a blank key falls back to "file".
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
            // Flow-controlled URLs fail with -3072 and never reach the thread pool.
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
                            // This retry passes the already converted paramMap and the resolved
                            // name and key, so it reuses the fallbacks chosen on this call.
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
            val requestTask: UploadRequestTask = UploadRequestTask(
                uriStr, httpProxyIp, httpProxyPort, reqUploadType, this, request, selfHeaderMap,
                selfSaasConfig, paramMap, uploadFileKey, uploadFileName, uploadFileContentType, uploadFileByteAry,
                context, reqFlagParam, listener, paramBuffer, isSelfLoadingShow, curReqRequesterStateListener,
                isToastErrMsg,
                loadingMsgStr
            )
            // The upload runs asynchronously. This method returns before it finishes, and results
            // arrive through listener.
            threadPool.execute(requestTask)
        } catch (e: Exception) {
            // An exception in this block is only logged, and no failure callback is issued from
            // here.
            QyReqUtilsTool.instance.logPrintln("=====doUpload===>Err:${e.message}")
        }
    }
}
