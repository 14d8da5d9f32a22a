package com.qy.req.requester

import android.content.Context
import com.alibaba.cloudapi.qy.enums.HttpMethod
import com.alibaba.cloudapi.qy.enums.Scheme
import com.alibaba.cloudapi.qy.model.ApiRequest
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// This file holds one part of the QyReqRequester class: the download entry point,
// which validates the URL and parameters, applies flow control, and hands the request to a worker task.
// Members used here but declared elsewhere in the class:
//   private var mInstance: QyReqRequester? (companion)
//   private fun checkConvertRequestParamMap(curParamMap: Map<String, Any?>?, issueParamTypeCallback: (String) -> Unit): Map<String, String>?
//   private fun checkLoadRequestUri(reqUrlStr: String): Uri?
//   private fun isUrlPathFlowControlled(urlString: String): Boolean
//   fun isReqDownloadRunning(checkUrlStr: String?): Boolean
//   requestFailureCallback (by name only)
class QyReqRequester private constructor() {

    /**
     * This value is read as the default for loadingMsgStr each time doDownload is called without
     * that argument.
     */
    private var commonLoadingMsgStr: String? = null

    private var isDefaultToastErrMsg: Boolean? = null

    private var isPrintRequestParam = false

    private val requestMillMap = HashMap<String, Long>()

    /**
     * The cached pool creates threads as needed and reuses idle ones, so concurrent downloads are
     * not capped here.
     */
    private val threadPool: ExecutorService = Executors.newCachedThreadPool()

    companion object {
        // This is synchronized so that concurrent first calls create one instance only.
        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester {
            if (mInstance == null) {
                mInstance = QyReqRequester()
            }
            return mInstance!!
        }
    }

    interface OnExecRetryLoadListener {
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
    internal fun doDownload(context: Context, reqUrlStr: String ,
                           curParamMap: Map<String,Any?>?=null ,
                           selfHeaderMap:MutableMap<String,String?>?=null ,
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

        val requestUri = checkLoadRequestUri(reqUrlStr)

        if (requestUri==null){
            // The retry listener re-enters doDownload with every original argument except the URL,
            // which the failure handler supplies.
            requestFailureCallback(context,QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr),reqFlagParam,isToastErrMsg,listener,"No Parameters",777,
                "url为空",false,isSelfLoadingShow,selfHeaderMap ,selfSaasConfig ,null, curReqRequesterStateListener, object : OnExecRetryLoadListener{
                    override fun onExecRetryLoad(retryUrlStr: String) {
                        doDownload(context,retryUrlStr,curParamMap,selfHeaderMap,selfSaasConfig , downloadResumePath , httpProxyIp,httpProxyPort,reqFlagParam,isToastErrMsg,
                            loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                    }
                })
            return
        }

        // The callback overwrites this flag each time it is called, so only the last reported
        // parameter name appears in the 888 failure message.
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
        // Only the path is passed here. Scheme and host are set below, and the full URL is
        // assigned after the duplicate check.
        val apiRequest = ApiRequest(HttpMethod.GET ,requestUri.path)
        // Any scheme other than "http" (compared case-insensitively), including a missing scheme,
        // is sent as HTTPS.
        apiRequest.scheme = if (Scheme.HTTP.name.lowercase() != requestUri.scheme?.lowercase()) Scheme.HTTPS else Scheme.HTTP
        apiRequest.host = requestUri.host

        val queryStringBuilder = StringBuffer()
        convertRequestParamMap?.also {
            for (mapKey in it.keys) {
                // Blank keys and null values are skipped, so the first pair kept is written
                // without a leading "&".
                if (mapKey.isBlank().not() && it[mapKey]!=null && convertRequestParamMap[mapKey] != null) {
                    queryStringBuilder.append((if (queryStringBuilder.isEmpty()) "" else "&") + "$mapKey=${convertRequestParamMap[mapKey]}")
                }
            }
        }
        val querySb = queryStringBuilder.toString()
        val urlString = requestUrl+(if (querySb.isBlank()) "" else "${if (requestUrl.contains("?").not()) "?" else "&"}$querySb")

        // The duplicate check keys on the full URL including the appended query, so the same path
        // with different parameters is not treated as a duplicate.
        if(isReqDownloadRunning(urlString)){
            QyReqUtilsTool.getInstance().logPrintln("=====doDownload===>当前下载正在执行中,忽略执行本次下载===>urlString:$urlString")
            return
        }

        // The dedupe check and the timing entry use urlString; only the URL sent on the request
        // gets this replacement applied.
        apiRequest.url = urlString.replace("\\+","%20")

        if (isPrintRequestParam) QyReqUtilsTool.getInstance().logPrintln("=====doDownload===>请求Url:$urlString${if (httpProxyIp.isNullOrBlank().not()) ",httpProxyIp:$httpProxyIp" else ""}${if (httpProxyPort!=null && httpProxyPort>0) ",httpProxyPort:$httpProxyPort" else ""}")

        // The start time is stored before the flow-control check, so a request rejected at that
        // check still leaves an entry under its full URL.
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


            // The task runs on the cached pool, so doDownload returns before the download starts.
            // reqUrlId is the same key used for the duplicate check and requestMillMap.
            threadPool.execute(RequestTask2(
                reqUrlId = urlString,
                proxyIp = httpProxyIp,
                proxyPort = httpProxyPort,
                qyReqRequester = this,
                apiRequest ,selfHeaderMap, selfSaasConfig,downloadResumePath,context,reqFlagParam,isToastErrMsg,listener,
                isSelfLoadingShow , curReqRequesterStateListener, convertRequestParamMap ,
                loadingMsgStr))
            
        }catch (e:Exception){
            // A failure in the flow-control check or in submitting the task is only logged, and
            // the listener is not called from here.
            QyReqUtilsTool.getInstance().logPrintln("=====doDownload===>Err:${e.message}")
        }

    }



}
