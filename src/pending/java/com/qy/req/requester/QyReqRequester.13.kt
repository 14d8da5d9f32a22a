package com.qy.req.requester

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import com.alibaba.cloudapi.qy.enums.HttpMethod
import com.alibaba.cloudapi.qy.enums.ParamPosition
import com.alibaba.cloudapi.qy.enums.Scheme
import com.alibaba.cloudapi.qy.model.ApiRequest
import com.alibaba.cloudapi.qy.util.HttpCommonUtil
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterDownloadCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

// This file holds part of the QyReqRequester class. It covers the download progress
// posting and the put request path, including parameter checks and the retry handling.
// Members declared elsewhere in the class that this code uses:
// private fun checkConvertRequestParamMap(curParamMap: Map<String, Any?>?, issueParamTypeCallback: (String) -> Unit): Map<String, String>?
// private fun checkLoadRequestUri(reqUrlStr: String): Uri?
// private fun isUrlPathFlowControlled(urlString: String): Boolean
// requestFailureCallback
class QyReqRequester private constructor() {
    companion object {
        /**
         * Lazily created inside the synchronized getInstance, so all callers share one instance
         * and the state below.
         */
        private var mInstance: QyReqRequester? = null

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
     * At most three requests run at once; further tasks wait in the pool queue.
     */
    private val threadPool: ExecutorService = Executors.newFixedThreadPool(3)

    private val requestMillMap = HashMap<String, Long>()//接口请求用的毫秒值

    /**
     * Computed once when the singleton is built, so every form-encoded put from this instance uses
     * the same multipart boundary string.
     */
    private val boundaryVal = "" + (System.currentTimeMillis() / 1000) + (System.currentTimeMillis() + 180 * 24 * 60 * 60 * 1000)

    /**
     * 网络请求类型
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
        UploadByPut,

    }

    interface OnExecRetryLoadListener {
        fun onExecRetryLoad(retryUrlStr: String)
    }

    private var commonLoadingMsgStr: String? = null//公共loading文字
    private var isDefaultToastErrMsg: Boolean? = null//公共错误是否需要toast
    private var isPrintRequestParam: Boolean = false//请求后的log日志是否需要请求参数

    /**
     * Shared by every download on the singleton, so the next post carries the most recent values
     * from whichever transfer wrote last.
     */
    private var latestDownloadLength = 0L
    private var lastDownloadProgress = 0.0
    private var isDownloadProgressPosting = false
    private fun doPostDownloadProgress(
        listener: QyReqRequesterDownloadCallback,
        progress: Double,
        curDownloadLength: Long,
        sumFileTotalLength: Long,
        startDownloadLength: Long,
        urlString: String,
        reqFlagParam: Any? = null
    ) {
        lastDownloadProgress = progress
        latestDownloadLength = curDownloadLength
        // While a post is still waiting on the main thread, later calls only overwrite the two
        // fields above, so that post delivers the newest progress and at most one post is pending.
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
            // Cleared on the main thread after delivery, so the next progress update schedules a
            // fresh post.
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
    private fun doPut(
        context: Context,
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
        // An unusable URL fails with code 777 before anything else; the retry listener re-enters
        // doPut with the same arguments and the new URL.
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
        // The converter reports an unsupported parameter through this callback; any non-blank name
        // aborts with code 888.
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
        val apiReq = ApiRequest(
            if (ReqNetType.PutByGateWay != reqPostType) HttpMethod.PUT_BODY else HttpMethod.PUT_FORM,
            httpUri.path
        )
        // Any scheme other than "http" in any letter case, including a missing one, is sent as
        // HTTPS.
        apiReq.setScheme(if (Scheme.HTTP.name.lowercase() != httpUri.scheme?.lowercase()) Scheme.HTTPS else Scheme.HTTP)
        apiReq.setHost(httpUri.host)
        apiReq.setUrl(urlStr.replace("\\+", "%20"))
        // Request start time keyed by URL, handed to the HTTP layer; a second request to the same
        // URL overwrites the earlier entry.
        requestMillMap[urlStr] = System.currentTimeMillis()
        val paramSb = StringBuffer()
        try {
            when (reqPostType) {
                ReqNetType.PutByForm -> {
                    // Each field becomes one part: a boundary line, a Content-Disposition header
                    // naming the key, a blank line, then the value. A null or empty map still
                    // produces the closing boundary, giving a body with no parts.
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
                    // The encoded parameter string goes into the buffer, and each pair is also
                    // added to the request as a body parameter. Blank keys are skipped here only,
                    // and null values become empty strings.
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
                    // Built from the raw curParamMap, not the converted map; entries with null
                    // values are left out of the JSON.
                    val jsonObj = JSONObject()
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
        // Line breaks are stripped so a multipart body logs on a single line.
        if (isPrintRequestParam) {
            QyReqUtilsTool.getInstance().logPrintln(
                "=====doPut===>请求Url:" + urlStr + "====请求数据:" +
                        (if (!httpProxyIp.isNullOrBlank()) ",httpProxyIp:$httpProxyIp" else "") +
                        (if (httpProxyPort != null && httpProxyPort > 0) ",httpProxyPort:$httpProxyPort" else "") +
                        ",Param:" + paramSb.toString().replace("\n", "")
            )
        }
        try {
            // A flow-controlled path fails with -3072 without being queued, and the body string is
            // passed where the earlier failures pass a label.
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
                            // This retry passes the converted paramMap rather than curParamMap,
                            // unlike the two retries above.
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
            threadPool.execute(
                RequestTask3(
                    urlStr, httpProxyIp, httpProxyPort, this, apiReq, reqPostType, selfHeaderMap,
                    selfSaasConfig, paramSb, context, reqFlagParam, listener, isSelfLoadingShow,
                    curReqRequesterStateListener, isToastErrMsg, paramMap, loadingMsgStr
                )
            )
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("=====doPut===>2Err:" + e.message)
        }
    }
    /**
     * One task per request carrying everything the worker thread needs, so nothing is read back
     * from doPut's locals.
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
        val context: Context,
        val reqFlagParam: Any?,
        val listener: QyReqRequesterCallback?,
        val isSelfLoadingShow: Boolean?,
        val curReqRequesterStateListener: QyReqRequesterStateListener?,
        val isToastErrMsg: Boolean?,
        val paramMap: Map<String, String>?,
        val loadingMsgStr: String?,
    ) : Runnable {
        override fun run() {
            val curReqRequesterListener = object : QyReqRequesterCallback {
                // The first of success or failure wins; any later result for this request is
                // dropped.
                var isSuccessArrive = false
                var isPostSuccessArrive = false
                override fun onSuccess(data: String, reqFlagParam: Any?, respHeaderMap: Map<String, String>?) {
                    if(isSuccessArrive) return
                    isSuccessArrive = true
                    Handler(Looper.getMainLooper()).post {
                        if (!isPostSuccessArrive) listener?.onSuccess(data, reqFlagParam, respHeaderMap)
                    }
                }
                override fun onFailed(code: Int, url: String, errMsg: String, errBody: String, reqFlagParam: Any?, respHeaderMap: Map<String, String>?, errType: QyReqStatusEnum) {
                    if(isSuccessArrive) return
                    isSuccessArrive = true
                    Handler(Looper.getMainLooper()).post {
                        // Moves the state listener to failure only while it still reports
                        // RequestSuccessIng.
                        if (curReqRequesterStateListener?.getReqStateEnum() == QyReqStatusEnum.RequestSuccessIng) {
                            curReqRequesterStateListener?.changeReqStateEnum(QyReqStatusEnum.RequestFail)
                            curReqRequesterStateListener?.changeErrCode(code)

                            curReqRequesterStateListener?.changeReturnStr(errBody)
                        }
                        // isSelfLoadingShow must be non-null here. The error toast is shown only
                        // when it is false.
                        if (!isSelfLoadingShow!!) {
                            if(isToastErrMsg == true) QyReqUtilsTool.getInstance().toastShow(context, errMsg)
                            listener?.onFailed(code, url, errMsg, errBody, reqFlagParam, respHeaderMap, errType)
                        } else {
                            isPostSuccessArrive = true
                            listener?.onFailed(code, url, errMsg, errBody, reqFlagParam, respHeaderMap, errType)
                        }
                    }
                }
                override fun onDownloadProgress(
                    fileLength: Double,
                    curDownloadLength: Long,
                    sumFileTotalLength: Long,
                    startDownloadLength: Long,
                    urlPoint: String,
                    reqFlagParam: Any?
                ) {
                    // Unlike doPostDownloadProgress, every progress update is posted to the main
                    // thread with no coalescing.
                    Handler(Looper.getMainLooper()).post {
                        listener?.onDownloadProgress(
                            fileLength,
                            curDownloadLength,
                            sumFileTotalLength,
                            startDownloadLength,
                            urlPoint,
                            reqFlagParam
                        )
                    }
                }
            }
            // Runs on the pool thread before the HTTP call, so the loading window is requested
            // before the request starts.
            doPostLoadingWindow()
            QyReqHttpRequester.doReqHttpByNormal(
                context,
                apiReq,
                reqUrlStr,
                reqPostType,
                selfHeaderMap,
                selfSaasConfig,
                httpProxyIp,
                httpProxyPort,
                buffer,
                paramMap,
                reqFlagParam,
                requestMillMap = qyReqRequester.requestMillMap,
                curReqRequesterListener
            )
        }
        /**
         * 防止多次提交，快速点击功能
         * */
        private var clickStartTime = 0L
        private var clickStopTime = 0L
        /**
         * 显示中loading窗口及请求结果回调======================================================
         * */
        private var isLoadingWindowShowState = 0//0为初始化 1为显示中 -1为取消显示
        /**
         * Once a stop time is recorded, every later call returns at once.
         */
        private fun doPostLoadingWindow() {
            if(clickStopTime.toInt() != 0) return
            // The first call on a task only records the start time and goes on to show the window.
            if(clickStartTime.toInt() == 0){
                clickStartTime = System.currentTimeMillis()
            } else {
                if(clickStopTime.toInt() == 0){
                    clickStopTime = System.currentTimeMillis()
                    // A second call within 2000 ms reports 401 if isSelfLoadingShow is false and
                    // stops. One after more than 6000 ms reports 402 as a timeout. Anything in
                    // between continues.
                    if(clickStopTime - clickStartTime < 2000){
                        if (!isSelfLoadingShow!!) {
                            listener?.onFailed(401, reqUrlStr, "请求点击太快", "", reqFlagParam, null, QyReqStatusEnum.RequestFail)
                        }
                        return
                    }
                    if(clickStopTime - clickStartTime > 6000){
                        listener?.onFailed(402, reqUrlStr, "接口连接中断", "", reqFlagParam, null, QyReqStatusEnum.RequestTimeOut)
                        return
                    }
                }
            }
            // The window is shown at most once per task.
            if (isLoadingWindowShowState == 0) {
                isLoadingWindowShowState = 1
                QyReqUtilsTool.getInstance().showLoadingWindow(context, loadingMsgStr)
                // The interval equals the read timeout and is longer than the duration, so no tick
                // matters. The timer only dismisses the window one second before the read timeout.
                object : CountDownTimer((QyReqHttpHandler.READ_TIME_OUT - 1000).toLong(), QyReqHttpHandler.READ_TIME_OUT.toLong()) {
                    override fun onTick(millisUntilFinished: Long) {}
                    override fun onFinish() {
                        // Dismisses only if the window is still marked as showing, and marks it
                        // cancelled so it is not dismissed twice.
                        if (isLoadingWindowShowState != 1) return
                        isLoadingWindowShowState = -1
                        QyReqUtilsTool.getInstance().dismissLoadingWindow()
                    }
                }.start()

            }
        }
    }
}
