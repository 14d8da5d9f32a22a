package com.qy.req.requester

import android.content.Context
import android.net.Uri
import com.alibaba.cloudapi.qy.enums.HttpMethod
import com.alibaba.cloudapi.qy.enums.ParamPosition
import com.alibaba.cloudapi.qy.enums.Scheme
import com.alibaba.cloudapi.qy.model.ApiRequest
import com.alibaba.cloudapi.qy.util.HttpCommonUtil
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

class QyReqRequester private constructor() {

    //请求时间Map
    private val requestMillMap: HashMap<String, Long> = HashMap()

    //默认失败提示Toast
    private var isDefaultToastErrMsg: Boolean? = null

    //线程池
    private val threadPool: ExecutorService = Executors.newCachedThreadPool()

    //是否打印请求的参数
    private var isPrintRequestParam: Boolean = false

    //通用Loading提示语
    private var commonLoadingMsgStr: String? = null

    enum class ReqNetType {
        GetByNormal, GetByGateWay,
        PostByNormal, PostByRaw, PostByForm, PostByGateWay,
        PatchByNormal, PatchByForm, PatchByGateWay,
        PutByNormal, PutByForm, PutByGateWay,
        DeleteByNormal, DeleteByGateWay,
        Download, UploadByPost, UploadByPut,
    }

    /**
     * The defaults for isToastErrMsg and loadingMsgStr are read from the instance fields at each
     * call, so later changes to those fields affect later calls.
     */
    internal fun doDelete(
        context: Context?,
        reqUrlStr: String,
        reqPostType: ReqNetType,
        curParamMap: Map<String, Any>? = null,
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
        // An invalid URL is reported through the failure callback and returns early, so no request
        // time is stored and nothing reaches the thread pool.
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
                queryLogBean = null,
                curReqRequesterStateListener = curReqRequesterStateListener,
                onExecRetryLoadListener = object : OnExecRetryLoadListener {
                    // A retry calls doDelete again with the new URL and every other argument
                    // unchanged.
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
        // The lambda receives the name of a parameter whose type could not be converted; any
        // non-blank name stops the request before anything is sent.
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
                queryLogBean = null,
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
        val tempRealRequestUrlStr: String = httpUri.toString()
        // ApiRequest gets only the path here; scheme, host and the full URL are set separately
        // below.
        val apiRequest: ApiRequest = ApiRequest(HttpMethod.DELETE, httpUri.path)
        //判断URL链接是https还是http
        val tempUriSchemeStr: String? = httpUri.scheme?.lowercase(Locale.ROOT)
        // Any scheme other than "http" selects HTTPS, including an upper-case "HTTP" only after
        // lowercasing and a missing scheme (null never equals "http").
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
                // Gateway requests carry the parameters twice: as the key-value string in paramSb
                // and as BODY params on apiRequest. Blank keys are left out of the body.
                ReqNetType.DeleteByGateWay -> {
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
                    // Every other type sends the caller's original values as a JSON object. Null
                    // values are dropped, so an empty or all-null map gives "{}".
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
            QyReqUtilsTool.getInstance().logPrintln("doDelete1 Err:" + e.message)
        }

        // The proxy IP is logged only when it is not blank, and the port only when it is above
        // zero. Newlines are stripped so the entry stays on one line.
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
                // A flow-controlled URL fails at once through the callback without any network
                // call.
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
                    queryLogBean = null,
                    curReqRequesterStateListener,
                    onExecRetryLoadListener = object : OnExecRetryLoadListener {
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            // This retry passes the converted String map rather than the caller's
                            // original curParamMap.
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
                // The request runs on the cached pool, so doDelete returns before any response
                // arrives.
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
        }
    }

    /**
     * Receives the URL to retry with; the failure handlers above implement it by calling doDelete
     * again.
     */
    interface OnExecRetryLoadListener {
        fun onExecRetryLoad(retryUrlStr: String)
    }

    companion object {
        //单例
        private var mInstance: QyReqRequester? = null

        /**
         * The getter is synchronized, so concurrent first calls still create only one instance.
         */
        @JvmStatic
        val instance: QyReqRequester
            @Synchronized
            get() {
                if (mInstance == null) {
                    mInstance = QyReqRequester()
                }
                return mInstance!!
            }
    }
}
