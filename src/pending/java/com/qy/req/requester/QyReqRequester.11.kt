package com.qy.req.requester

import android.content.Context
import android.text.TextUtils
import com.alibaba.cloudapi.qy.enums.HttpMethod
import com.alibaba.cloudapi.qy.enums.ParamPosition
import com.alibaba.cloudapi.qy.enums.Scheme
import com.alibaba.cloudapi.qy.model.ApiRequest
import com.alibaba.cloudapi.qy.util.HttpCommonUtil
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

/** 全局请求管理类,不绑定上下文 */
class QyReqRequester private constructor() {
    /** 网络请求方式 */
    enum class ReqNetType {
        /** get请求(默认) */
        GetByNormal,
        /** 基于网关的get请求,参数为localUrl纯地址格式 */
        GetByGateWay,
        /** 普通post请求,body中json格式 */
        PostByNormal,
        /** body中只有字符串参数 */
        PostByRaw,
        /** post请求,表单格式,即from-data方式 */
        PostByForm,
        /** post请求,暂时也是表单格式 */
        PostByGateWay,
        /** patch请求,json格式 */
        PatchByNormal,
        /** patch请求,表单格式,即from-data方式 */
        PatchByForm,
        /** patch请求,表单格式,即from-data方式 */
        PatchByGateWay,
        /** put请求 */
        PutByNormal,
        /** put请求,表单形式 */
        PutByForm,
        /** put请求,表单形式 */
        PutByGateWay,
        /** 删除方式请求 */
        DeleteByNormal,
        /** 删除方式请求 */
        DeleteByGateWay,
        /** 只下载,不上传 */
        Download,
        /** 上传并自动下载,post方式 */
        UploadByPost,
        /** 上传并自动下载,put方式 */
        UploadByPut,
    }

    // 执行重试处理接口
    interface OnExecRetryLoadListener {
        /**
         * retryUrlStr replaces the original URL. All other arguments of the failed call are kept.
         */
        fun onExecRetryLoad(retryUrlStr: String)
    }

    /**
     * At most six requests run at once. Further tasks wait in the pool's queue.
     */
    private val threadPool: ExecutorService = Executors.newFixedThreadPool(6)
    /**
     * The default arguments of doPost read these fields on every call, so a change only applies to
     * later calls.
     */
    private var commonLoadingMsgStr: String? = null
    private var isDefaultToastErrMsg: Boolean? = null

    private val boundaryVal = "boundaryForm"
    private var isPrintRequestParam = false
    /**
     * Keyed by the full URL string, so a repeat request to the same URL overwrites the earlier
     * time.
     */
    private val requestMillMap = HashMap<String, Long>()

    companion object {
        private var mInstance: QyReqRequester? = null

        // Synchronized so that concurrent first calls create only one instance.
        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester = mInstance ?: QyReqRequester().also { mInstance = it }
    }

    internal
    /** 执行post请求 */
    fun doPost(
        context: Context,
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
        // An unusable URL fails with code 777 before anything is sent. A retry calls doPost again
        // with the same arguments but the URL from the listener.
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
                headerParamMap = selfHeaderMap,
                saasConfigBean = selfSaasConfig,
                null,
                stateSelfListener = curReqRequesterStateListener,
                execReloadSelfListener = object : OnExecRetryLoadListener{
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
        // The converter reports unsupported parameter names through the callback. If any are
        // found, the call fails with 888 and nothing is sent.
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
                headerParamMap = selfHeaderMap,
                saasConfigBean = selfSaasConfig,
                null,
                stateSelfListener = curReqRequesterStateListener,
                execReloadSelfListener = object : OnExecRetryLoadListener{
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
            // Only PostByGateWay is sent as POST_FORM. Every other type is sent as POST_BODY.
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
        // Any scheme other than "http" (in any case), including a missing one, is sent as HTTPS.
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
                    if (!paramMap.isNullOrEmpty()) {
                        for (key in paramMap.keys) {
                            if (TextUtils.isEmpty(key)) continue
                            if (paramMap[key] == null) continue
                            if (paramMap[key] != null) {
                                // Only the first entry with a non-empty key and a non-null value
                                // becomes the body. Later entries are ignored, and an empty map
                                // gives an empty body.
                                paramSb.append(paramMap[key].toString())
                                break
                            }
                        }
                    }
                }
                //post请求,表单格式,即from-data方式
                ReqNetType.PostByForm -> {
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
                    // The closing boundary is always written, so an empty or null map still yields
                    // a body holding only "------boundaryForm--".
                    paramSb.append("------" + boundaryVal + "--\r\n")
                }
                //基于网关表单提交方式
                ReqNetType.PostByGateWay -> {
                    // The same map is used twice: once as a flat string for the body buffer, and
                    // once as body params on the request. Blank keys are skipped only in the
                    // second use, and null values are sent there as "".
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
                    // This branch reads the original curParamMap rather than the converted map, so
                    // numbers and booleans keep their JSON types. Null values are left out of the
                    // object.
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
            // A failure while building the body is only logged. The request still goes out with
            // whatever was appended so far.
            QyReqUtilsTool.getInstance().logPrintln("doPost1 Err:${e.message}")
        }

        // Newlines are removed so a multipart body logs on one line.
        if(isPrintRequestParam){
            QyReqUtilsTool.getInstance().logPrintln("=====doPost===>请求Url:${httpUri.toString()}" +
                    "====请求数据:" +
                    "${if (httpProxyIp.isNullOrBlank()) "" else ",httpProxyIp:$httpProxyIp"}" +
                    "${if ((httpProxyPort ?: 0) > 0) ",httpProxyPort:$httpProxyPort" else ""}" +
                    ",Param:" + paramSb.toString().replace("\n",""))
        }

        // The send time is already recorded before this check, so a flow-controlled URL also
        // updates its entry. It then fails with -3072 and is never queued.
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
                    headerParamMap = selfHeaderMap,
                    saasConfigBean = selfSaasConfig,
                    null,
                    stateSelfListener = curReqRequesterStateListener,
                    execReloadSelfListener = object : OnExecRetryLoadListener{
                        override fun onExecRetryLoad(retryUrlStr: String) {
                            // Unlike the other retries, this one passes the already converted
                            // string map, so on retry typed values reach the JSON branch as
                            // strings.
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
            // Errors here are only logged, and the listener is not called.
            QyReqUtilsTool.getInstance().logPrintln("=====doPost===>Err:${e.message}")
        }
    }

}
