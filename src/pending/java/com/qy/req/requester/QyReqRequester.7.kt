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
import java.math.BigDecimal
import java.util.concurrent.ExecutorService

class QyReqRequester private constructor(){

    interface OnExecRetryLoadListener{
        fun onExecRetryLoad(retryUrlStr:String)
    }



    /**移除多余的空格 "抬头" "结尾"
     *
     * @param requestUrl 需要处理的url 例如: " re qest/Url" */
    private fun removeExtraSpaces(requestUrl: String): String {
        return requestUrl.trim() //去除头尾空格,包含: 空格,\n,\r
    }

    /**校验并转换请求参数*/
    private fun checkConvertRequestParamMap(curParamMap:Map<String,Any>?,issueParamTypeCallback: ((String)->Unit)? = null):MutableMap<String,String>?{
        //检测不支持的参数类型并返回异常信息
        var paramTypeCheckTip:String? = null
        //检测明细参数并返回
        curParamMap?.forEach (paramEach@{
            // return@paramEach only ends this entry's lambda, so the scan goes on and the tip ends
            // up holding the last unsupported key, not the first.
            if (it.value !is String
                && it.value !is Byte
                && it.value !is Short
                && it.value !is Int
                && it.value !is Long
                && it.value !is Double
                && it.value !is Float
                && it.value !is BigDecimal
                && it.value !is Char
                && it.value !is Boolean) {
                paramTypeCheckTip = it.key
                return@paramEach
            }
        })
        // Any unsupported value type rejects the whole map: the callback gets the key and nothing
        // is converted.
        if(paramTypeCheckTip?.isNotBlank() == true){
            issueParamTypeCallback?.invoke(paramTypeCheckTip!!)
            return null
        }

        val paramMap = curParamMap
        if(!paramMap.isNullOrEmpty()){
            val copyParamMap = HashMap<String,String>(4,1F)
            paramMap.forEach(peachParam@{par->
                val key = par.key
                val parValObj = par.value
                // Strings are kept as they are; every other allowed type is sent as its toString()
                // text.
                copyParamMap[key] = if(parValObj is String) parValObj else parValObj.toString()
            })
            return copyParamMap

        }
        // Null or empty input also gives null, so callers cannot tell "no params" from "rejected"
        // by the result alone.
        return null

    }

    ///获取并检查请求对象
    private fun checkLoadRequestUri(reqUrlStr: String):Uri?{
        val targetUrlStr = reqUrlStr
        if(targetUrlStr.isNullOrBlank()){
            return null
        }

        val paramSTag = "?"

        var urlString:String
        var urlParamString:String? = null
        //拆解URL
        if(targetUrlStr.contains(paramSTag)){
            urlString = targetUrlStr
            if(urlString.startsWith(paramSTag)){
                //"?articleId=89&page=0&pageSize=5"
                urlString = targetUrlStr.substringAfter("${paramSTag}")
            } else if(!urlString.endsWith(paramSTag)){
                // The text before the first "?" becomes the base and the text after it becomes the
                // query, e.g. "api/list?page=1" gives "api/list" and "page=1".
                val splitArr = targetUrlStr.split(paramSTag)
                urlString = splitArr[0]
                urlParamString = splitArr[1]
            }else{
                urlString = targetUrlStr.split("\\$paramSTag")[0]
            }
        } else{
            urlString = targetUrlStr
        }
        //无协议根路径则尝试拼接当前程序的根路径
        if(!urlString.replace("//","/").startsWith("http")){
            //自动判断去掉斜杠
            applicationRootPath?.let {
                urlString = StringBuilder(it).append(if(urlString.replace("//","/").startsWith("/")) urlString.substring(1) else urlString).toString()
            }
        }

        //判断转换为URL是否成功
        return Uri.parse("${urlString}${if(urlParamString.isNullOrBlank()) "" else ("?"+urlParamString)}")
    }

    /**判断Http请求任务对象是否需要限流
     *
     * 判断和收集需要流控的http请求对象
     * */
    private fun isUrlPathFlowControlled(urlString: String):Boolean{
        // The counts are shared between callers, so each read and update happens under the map's
        // lock.
        synchronized(flowControlApiPathMap){
            // Counting is per path, so the same path with different query strings shares one
            // counter.
            val paths = if(urlString.contains("?")) urlString.substring(0,urlString.indexOf('?')) else urlString //获取一个路径对象
            if(paths.isNullOrBlank()){
                return false
            }
            var intCount = flowControlApiPathMap[paths]
            if(intCount == null){
                //如果是第一次访问,则初始化
                flowControlApiPathMap[paths] = 0
                return false
            }
            //限流计数器临时存储容器超过100个,则初始化容器
            if(flowControlApiPathMap.size > 100){
                // Clearing only happens for a path that is already known; it resets every path's
                // count, not just this one.
                flowControlApiPathMap.clear()
                flowControlApiPathMap[paths] = 0
                intCount = 0
            }
            //访问次数计时是否超过限流次数,
            // 1.未超过阈值则将当前计数器+1后返回false.
            // 2.已超过阈值则返回true.
            return if(intCount >= 8) {
                true
            }else{
                flowControlApiPathMap[paths] = intCount+1
                false
            }
        }
    }

    /**发起GET请求*/
    private fun doGet(
        context: Context,
        reqUrlStr: String,
        reqGetType: ReqNetType,
        curParamMap: Map<String, Any>? = null,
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
        val httpUri = checkLoadRequestUri(reqUrlStr)
        if (httpUri == null) {
            // On failure the retry listener re-runs doGet with every original argument and only
            // swaps in the URL it is given.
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
        // The callback flag is checked rather than the null result, because null also means there
        // were no parameters.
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
        // Any scheme other than "http" (ignoring case), including none, is sent as HTTPS.
        apiRequest.setScheme(if (Scheme.HTTP.name.lowercase() != httpUri.scheme?.lowercase()) Scheme.HTTPS else Scheme.HTTP)
        apiRequest.setHost(httpUri.host)
        val paramBuffer = StringBuffer()
        if (!paramMap.isNullOrEmpty()) {
            for (key in paramMap.keys) {
                if (!key.isBlank()) {
                    // Values in paramMap are already non-null Strings from
                    // checkConvertRequestParamMap.
                    val value = if (paramMap[key] != null) paramMap[key].toString() else ""
                    paramBuffer.append("${if (paramBuffer.isEmpty()) "" else "&"}$key=$value")
                    apiRequest.addParam(key, value, ParamPosition.QUERY, false)
                }
            }
        }
        val paramStr: String = if (ReqNetType.GetByGateWay == reqGetType) HttpCommonUtil.buildParamString(paramMap) else paramBuffer.toString()
        // If the URL already has a query, the new parameters are joined with "&" instead of "?".
        val reqUrl = httpUriStr + if (paramStr.isBlank()) "" else ((if (!httpUriStr.contains("?")) "?" else "&") + paramStr)
        apiRequest.setUrl(reqUrl.replace("\\+", "%20"))
        // The send time is keyed by the full URL including the query.
        requestMillMap[reqUrl] = System.currentTimeMillis()
        if (isPrintRequestParam) {
            QyReqUtilsTool.getInstance().logPrintln("=====doGet===>请求Url:" + reqUrl
                    + (if (!httpProxyIp.isNullOrBlank()) ",httpProxyIp:$httpProxyIp" else "")
                    + (if (httpProxyPort != null && httpProxyPort > 0) ",httpProxyPort:$httpProxyPort" else ""))
        }
        try {
            // The flow check runs on the final URL, so it follows the path the request is actually
            // sent to.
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
            threadPool.execute(DoGetRequestRunnable(reqUrl, httpProxyIp, httpProxyPort, this, apiRequest, reqGetType,
                selfHeaderMap, selfSaasConfig, context, reqFlagParam, listener, paramStr, isSelfLoadingShow,
                curReqRequesterStateListener, isToastErrMsg, paramMap, loadingMsgStr))
        } catch (e: Exception) {
            // Exceptions here are only logged; the listener gets no failure callback.
            QyReqUtilsTool.getInstance().logPrintln("=====doGet===>Err:${e.message}")
        }
    }

    private var applicationRootPath: String? = null

    private var commonLoadingMsgStr: String? = null

    private var isDefaultToastErrMsg: Boolean? = null

    private val threadPool: ExecutorService


    //region 缓存url请求发出的毫秒数
    private val requestMillMap:HashMap<String,Long> = HashMap(2,0.5F)
    //endregion


    private var isPrintRequestParam = false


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

    companion object{
        private var mInstance: QyReqRequester? = null
        /**
         * 获取实例 单例模式,配合@Synchronized关键字保证确认对象的唯一
         * @return QyReqRequester
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester {
            // @Synchronized keeps two threads from both seeing null and creating two instances.
            if (mInstance == null) {
                mInstance = QyReqRequester()
            }
            return mInstance!!
        }
    }
}
