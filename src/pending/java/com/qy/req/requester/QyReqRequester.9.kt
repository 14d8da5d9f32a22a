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
import java.util.Locale
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class QyReqRequester private constructor() {

    private val boundaryVal: String//表单提交分隔符
    private val threadPool: ExecutorService
    private val requestMillMap: HashMap<String, Long>//记录请求Url的发起时间

    private var isDefaultToastErrMsg: Boolean? = null//默认是否显示错误吐司
    private var commonLoadingMsgStr: String? = null//通用的请求Loading提示语(当没有传递时候)
    private var isPrintRequestParam: Boolean = false//是否打印请求参数

    companion object {
        private var mInstance: QyReqRequester? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester {
            // Synchronized creation keeps a single instance even when first called from several
            // threads.
            if (mInstance == null) {
                mInstance = QyReqRequester()
            }
            return mInstance!!
        }
    }

    enum class ReqNetType {
        GetByNormal, GetByGateWay,
        PostByNormal, PostByRaw, PostByForm, PostByGateWay,
        PatchByNormal, PatchByForm, PatchByGateWay,
        PutByNormal, PutByForm, PutByGateWay,
        DeleteByNormal, DeleteByGateWay,
        Download,
        UploadByPost, UploadByPut
    }

    interface OnExecRetryLoadListener {
        fun onExecRetryLoad(retryUrlStr: String)
    }

    fun doPatch(
        context: Context,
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
        listener: QyReqRequesterCallback,
    ) {
        val curUrl: Uri? = checkLoadRequestUri(reqUrlStr)
        if (null == curUrl) {
            // Code 777 means the URL could not be parsed. The retry listener re-runs doPatch with
            // the same arguments and the new URL.
            requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr), reqFlagParam, isToastErrMsg, listener, "No Parameters", 777, "url为空", false, isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener, object : OnExecRetryLoadListener {
                override fun onExecRetryLoad(retryUrlStr: String) {
                    doPatch(context, retryUrlStr, reqPostType, curParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                }
            })
            return
        }
        // This is a reference holder so the converter's lambda can report the name of the first
        // unsupported parameter.
        val curIssueParamName: Ref.ObjectRef<String?> = Ref.ObjectRef()
        val curParamMapStrMap: Map<String, String>? = checkConvertRequestParamMap(curParamMap) { curIssueParamName.element = it }
        // A blank parameter name is treated as no issue, and the request continues.
        if (null != curIssueParamName.element && curIssueParamName.element!!.isNotBlank()) {
            requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(reqUrlStr), reqFlagParam, isToastErrMsg, listener, "Issue Parameters", 888, "Some parameter types are not supported, parameter name: ${curIssueParamName.element}", false, isSelfLoadingShow, selfHeaderMap, selfSaasConfig, null, curReqRequesterStateListener, object : OnExecRetryLoadListener {
                override fun onExecRetryLoad(retryUrlStr: String) {
                    doPatch(context, retryUrlStr, reqPostType, curParamMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                }
            })
            return
        }
        // Only PatchByGateWay uses PATCH_FORM; PatchByForm and every other type go out as
        // PATCH_BODY. The form encoding is instead written by hand into curParamStr below.
        val httpMethod: HttpMethod? = if (ReqNetType.PatchByGateWay != reqPostType) {
            HttpMethod.PATCH_BODY
        } else {
            HttpMethod.PATCH_FORM
        }
        val reqUrlStrNoParamStr: String = curUrl.toString()
        val request = ApiRequest(httpMethod, curUrl.path)
        // Anything other than an http scheme, in any case and including a missing scheme, is sent
        // as HTTPS.
        request.scheme = if (Scheme.HTTP.name.lowercase(Locale.ROOT) == curUrl.scheme?.lowercase(Locale.ROOT)) {
            Scheme.HTTP
        } else {
            Scheme.HTTPS
        }
        request.host = curUrl.host
        request.setUrl(reqUrlStrNoParamStr.replace("\\+", "%20"))
        // This is keyed by the whole URL string, so a later request to the same URL overwrites the
        // earlier time.
        requestMillMap[reqUrlStrNoParamStr] = System.currentTimeMillis()
        val curParamStr = StringBuffer()
        try {
            when (reqPostType) {
                ReqNetType.PatchByForm -> {//表单提交
                    if (!curParamMapStrMap.isNullOrEmpty()) {
                        curParamMapStrMap.keys.forEach {
                            // Each field starts with a delimiter line and is followed by a blank
                            // line before its value. With a null or empty map, only the closing
                            // delimiter ending in "--" is written.
                            curParamStr.append("------" + boundaryVal + "\r\n")
                            curParamStr.append("Content-Disposition: form-data; name=\"")
                            curParamStr.append(it)
                            curParamStr.append("\"\r\n\r\n")
                            curParamStr.append(curParamMapStrMap[it])
                            curParamStr.append("\r\n")
                        }
                    }
                    curParamStr.append("------" + boundaryVal + "--\r\n")
                }

                ReqNetType.PatchByGateWay -> {//网关包体提交类型
                    // Gateway parameters are sent both as one encoded string in curParamStr and as
                    // separate BODY params on the request.
                    curParamStr.append(HttpCommonUtil.buildParamString(curParamMapStrMap as MutableMap<String, String>?))
                    //增加请求参数
                    if (!curParamMapStrMap.isNullOrEmpty()) {
                        curParamMapStrMap.keys.forEach {
                            // Blank keys are skipped here, but they are still part of the string
                            // built above.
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
                    // This branch reads the raw curParamMap, not the converted string map, so
                    // values keep their JSON types. Entries with null values are left out.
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
                        // This retry passes the already string-converted map rather than the
                        // caller's original curParamMap, unlike the two earlier retries.
                        doPatch(context, retryUrlStr, reqPostType, curParamMapStrMap, selfHeaderMap, selfSaasConfig, httpProxyIp, httpProxyPort, reqFlagParam, isToastErrMsg, loadingMsgStr, isSelfLoadingShow, curReqRequesterStateListener, listener)
                    }
                })
                return
            }
            // The request runs on the pool, so doPatch returns before any result. Results come
            // only through listener.
            threadPool.execute(RequestTask(reqUrlStrNoParamStr, httpProxyIp, httpProxyPort, this@QyReqRequester, request, reqPostType, selfHeaderMap, selfSaasConfig, curParamStr, context, reqFlagParam, listener, isSelfLoadingShow, curReqRequesterStateListener, isToastErrMsg, curParamMapStrMap, loadingMsgStr))
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("=====doPatch===>Err:${e.message}")
        }
    }

}
