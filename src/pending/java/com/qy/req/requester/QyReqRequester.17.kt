package com.qy.req.requester

import android.app.Application
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener

/**
 * describe: 网络请求器
 */
class QyReqRequester private constructor() {

    /** 在所有init方法之前 务必调用该初始化方法, 加载必需之物(上下文) **/
    fun initApplication(
        application: Application?
    ): QyReqRequester {
        // Call this before starting any request. Until then, application is null when the request
        // helpers receive it.
        onInternalMustBeInit(application)
        // This returns the same instance so setup calls can be chained.
        return this
    }

    /**
     * This is the default loadingMsgStr for every exec method. Kotlin reads a default argument at
     * each call, so changing this field affects later requests, not ones already started.
     */
    private var commonLoadingMsgStr: String? = null
    private var commonBaseUrl: String? = null
    /**
     * This is the default isToastErrMsg for every exec method. When it is null, null is passed on
     * unless the caller supplies a value.
     */
    private var isDefaultToastErrMsg: Boolean? = null
    /**
     * This is used only when a call passes no selfReqRequesterStateListener. If both are null, a
     * null listener is passed on.
     */
    private var commonReqRequesterStateListener: QyReqRequesterStateListener? = null
    /**
     * This is set only by initApplication and is passed unchanged into every doGet, doPost, doPut,
     * doPatch, doDelete and doDownload call.
     */
    internal var application: Application? = null

    //从内部传递来的Application 进行初始化 必须进行初始化
    private fun onInternalMustBeInit(applicationP: Application?) {
        // A later call replaces the stored value, including with null.
        application = applicationP
    }

    /** 触发网络请求的处理 **/
    private fun onRequestStartFunction(loadingMsgStr: String?,
                                       isSelfLoadingShow: Boolean?,
                                       urlString: String,
                                       reqFlagParam: Any?,
                                       curReqRequesterStateListener: QyReqRequesterStateListener?) {
        // This forwards to the shared start handler with this requester as the first argument. The
        // loading flags and message are the same ones later handed to the request call.
        onReqRequestStartFunction(this,
            loadingMsgStr,
            isSelfLoadingShow,
            urlString,
            reqFlagParam,
            curReqRequesterStateListener)
    }


    /** get请求 **/
    private fun execGetApiRequest(urlOnlyStr: String,//get手动拼接好的url
                          reqGetType: ReqNetType,//枚举
                          curParamMap: Map<String, Any?>? = null,//post请求方式为raw json请求用到:若传过来有值则使用jsonObject方式请求
                          selfHeaderMap: Map<String, String?>? = null,//自己的header
                          selfSaasConfig: QyReqSaasConfigBean? = null,//customerId && jsonPath
                          httpProxyIp: String? = null,//代理ip
                          httpProxyPort: Int? = null,//代理端口
                          reqFlagParam: Any? = null,
                          loadingMsgStr: String? = commonLoadingMsgStr,
                          isSelfLoadingShow: Boolean? = true,
                          isToastErrMsg: Boolean? = isDefaultToastErrMsg,
                          selfReqRequesterStateListener: QyReqRequesterStateListener? = null,//如果没传则用公共的 commonReqRequesterStateListener
                          curReqRequesterResultCallback: QyReqRequesterCallback) {//回调

        //防止loadingMsgStr未传 直接为空的时候 使用局部公共有loading的话 这里就没有了
        val curReqRequesterStateListener = if (selfReqRequesterStateListener == null) { commonReqRequesterStateListener } else{ selfReqRequesterStateListener }

        // This runs before the URL is built and the request is sent, so the listener sees the
        // start first. It gets the raw path as passed in, not the joined endUrl.
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlOnlyStr, reqFlagParam, curReqRequesterStateListener)

        // A full link from isUrlLink is used as given; anything else gets commonBaseUrl in front.
        // One "/" is added only when the base does not end with "/" and the path does not start
        // with "/". For example, base "host/api" and path "v1/user" give "host/api/v1/user", and
        // base "host/api/" with path "v1/user" gives the same.
        val endUrl = StringBuilder().also { _it ->
            _it.append(
                if(QyReqUtilsTool.getInstance().isUrlLink(urlOnlyStr)) { "" } else { "${commonBaseUrl}${if(true == commonBaseUrl?.endsWith("/") || urlOnlyStr.startsWith("/")) { "" }else { "/" }}" }//baseUrl + urlOnly
            )
            // The caller's string is always appended last and unchanged, so any query text it
            // holds stays at the end.
            _it.append(urlOnlyStr)
        }.toString()

        // The enum goes in under the parameter name reqPostType even for GET. application is
        // whatever initApplication stored, so it is null if that call was skipped.
        doGet(application = application,
            urlNoSignStr = endUrl,//为了格式统一 区别post已拼接的签名url 此处加了NoSign
            reqPostType = reqGetType,
            reqParamMap = curParamMap,
            selfHeaderMap = selfHeaderMap,
            selfSaasConfig = selfSaasConfig,
            httpProxyIp = httpProxyIp,
            httpProxyPort = httpProxyPort,
            reqFlagParam = reqFlagParam,
            isToastErrMsg = isToastErrMsg,
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            reqRequesterStateListenerP = curReqRequesterStateListener,
            qyReqRequesterCallback = curReqRequesterResultCallback)
    }


    /** post请求 **/
    private fun execPostApiRequest(urlStr: String,//post为url+url后面的参数(get或post参数存在都不行)
                           reqPostType: ReqNetType,//枚举
                           curParamMap: Map<String, Any?>? = null,//post请求方式为raw json请求用到:若传过来有值则使用jsonObject方式请求
                           selfHeaderMap: Map<String, String?>? = null,//自己的header
                           selfSaasConfig: QyReqSaasConfigBean? = null,//customerId && jsonPath
                           httpProxyIp: String? = null,//代理ip
                           httpProxyPort: Int? = null,//代理端口
                           reqFlagParam: Any? = null,
                           loadingMsgStr: String? = commonLoadingMsgStr,
                           isSelfLoadingShow: Boolean? = true,
                           isToastErrMsg: Boolean? = isDefaultToastErrMsg,
                           selfReqRequesterStateListener: QyReqRequesterStateListener? = null,//如果没传则用公共的 commonReqRequesterStateListener
                           curReqRequesterResultCallback: QyReqRequesterCallback) {//回调

        //防止loadingMsgStr未传 直接为空的时候 使用局部公共有loading的话 这里就没有了
        val curReqRequesterStateListener = if (selfReqRequesterStateListener == null) { commonReqRequesterStateListener } else{ selfReqRequesterStateListener }

        // The start notification comes before the URL is joined, just as in the GET path.
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlStr, reqFlagParam, curReqRequesterStateListener)

        // This is the same base-URL joining rule as for GET.
        val endUrl = StringBuilder().also { _it ->
            _it.append(
                if(QyReqUtilsTool.getInstance().isUrlLink(urlStr)) { "" } else { "${commonBaseUrl}${if(true == commonBaseUrl?.endsWith("/") || urlStr.startsWith("/")) { "" }else { "/" }}" }//baseUrl + urlOnly
            )
            _it.append(urlStr)
        }.toString()

        // urlStr may already carry its signature, so it is passed as url, unlike the urlNoSignStr
        // name used for GET.
        doPost(application = application,
            url = endUrl,
            reqPostType = reqPostType,
            reqParamMap = curParamMap,
            selfHeaderMap = selfHeaderMap,
            selfSaasConfig = selfSaasConfig,
            httpProxyIp = httpProxyIp,
            httpProxyPort = httpProxyPort,
            reqFlagParam = reqFlagParam,
            isToastErrMsg = isToastErrMsg,
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            reqRequesterStateListenerP = curReqRequesterStateListener,
            qyReqRequesterCallback = curReqRequesterResultCallback)
    }


    /** put请求 **/
    private fun execPutApiRequest(urlStr: String,//post为url+url后面的参数(get或post参数存在都不行)
                          reqPostType: ReqNetType,//枚举
                          curParamMap: Map<String, Any?>? = null,//post请求方式为raw json请求用到:若传过来有值则使用jsonObject方式请求
                          selfHeaderMap: Map<String, String?>? = null,//自己的header
                          selfSaasConfig: QyReqSaasConfigBean? = null,//customerId && jsonPath
                          httpProxyIp: String? = null,//代理ip
                          httpProxyPort: Int? = null,//代理端口
                          reqFlagParam: Any? = null,
                          loadingMsgStr: String? = commonLoadingMsgStr,
                          isSelfLoadingShow: Boolean? = true,
                          isToastErrMsg: Boolean? = isDefaultToastErrMsg,
                          selfReqRequesterStateListener: QyReqRequesterStateListener? = null,//如果没传则用公共的 commonReqRequesterStateListener
                          curReqRequesterResultCallback: QyReqRequesterCallback) {//回调

        //防止loadingMsgStr未传 直接为空的时候 使用局部公共有loading的话 这里就没有了
        val curReqRequesterStateListener = if (selfReqRequesterStateListener == null) { commonReqRequesterStateListener } else{ selfReqRequesterStateListener }

        // The start notification fires before the PUT is dispatched.
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlStr, reqFlagParam, curReqRequesterStateListener)

        // This is the same base-URL joining rule as for GET and POST.
        val endUrl = StringBuilder().also { _it ->
            _it.append(
                if(QyReqUtilsTool.getInstance().isUrlLink(urlStr)) { "" } else { "${commonBaseUrl}${if(true == commonBaseUrl?.endsWith("/") || urlStr.startsWith("/")) { "" }else { "/" }}" }//baseUrl + urlOnly
            )
            _it.append(urlStr)
        }.toString()

        // reqPostType selects among the Put entries of ReqNetType.
        doPut(application = application,
            url = endUrl,
            reqPostType = reqPostType,
            reqParamMap = curParamMap,
            selfHeaderMap = selfHeaderMap,
            selfSaasConfig = selfSaasConfig,
            httpProxyIp = httpProxyIp,
            httpProxyPort = httpProxyPort,
            reqFlagParam = reqFlagParam,
            isToastErrMsg = isToastErrMsg,
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            reqRequesterStateListenerP = curReqRequesterStateListener,
            qyReqRequesterCallback = curReqRequesterResultCallback)
    }


    /** patch请求 **/
    private fun execPatchApiRequest(urlStr: String,//post为url+url后面的参数(get或post参数存在都不行)
                            reqPostType: ReqNetType,//枚举
                            curParamMap: Map<String, Any?>? = null,//post请求方式为raw json请求用到:若传过来有值则使用jsonObject方式请求
                            selfHeaderMap: Map<String, String?>? = null,//自己的header
                            selfSaasConfig: QyReqSaasConfigBean? = null,//customerId && jsonPath
                            httpProxyIp: String? = null,//代理ip
                            httpProxyPort: Int? = null,//代理端口
                            reqFlagParam: Any? = null,
                            loadingMsgStr: String? = commonLoadingMsgStr,
                            isSelfLoadingShow: Boolean? = true,
                            isToastErrMsg: Boolean? = isDefaultToastErrMsg,
                            selfReqRequesterStateListener: QyReqRequesterStateListener? = null,//如果没传则用公共的 commonReqRequesterStateListener
                            curReqRequesterResultCallback: QyReqRequesterCallback) {//回调

        //防止loadingMsgStr未传 直接为空的时候 使用局部公共有loading的话 这里就没有了
        val curReqRequesterStateListener = if (selfReqRequesterStateListener == null) { commonReqRequesterStateListener } else{ selfReqRequesterStateListener }

        // The start notification fires before the PATCH is dispatched.
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlStr, reqFlagParam, curReqRequesterStateListener)

        // This is the same base-URL joining rule as the other methods.
        val endUrl = StringBuilder().also { _it ->
            _it.append(
                if(QyReqUtilsTool.getInstance().isUrlLink(urlStr)) { "" } else { "${commonBaseUrl}${if(true == commonBaseUrl?.endsWith("/") || urlStr.startsWith("/")) { "" }else { "/" }}" }//baseUrl + urlOnly
            )
            _it.append(urlStr)
        }.toString()

        // reqPostType selects among the Patch entries of ReqNetType.
        doPatch(application = application,
            url = endUrl,
            reqPostType = reqPostType,
            reqParamMap = curParamMap,
            selfHeaderMap = selfHeaderMap,
            selfSaasConfig = selfSaasConfig,
            httpProxyIp = httpProxyIp,
            httpProxyPort = httpProxyPort,
            reqFlagParam = reqFlagParam,
            isToastErrMsg = isToastErrMsg,
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            reqRequesterStateListenerP = curReqRequesterStateListener,
            qyReqRequesterCallback = curReqRequesterResultCallback)
    }


    /** delete请求 **/
    private fun execDeleteApiRequest(urlStr: String,//post为url+url后面的参数(get或post参数存在都不行)
                             reqPostType: ReqNetType,//枚举
                             curParamMap: Map<String, Any?>? = null,//post请求方式为raw json请求用到:若传过来有值则使用jsonObject方式请求
                             selfHeaderMap: Map<String, String?>? = null,//自己的header
                             selfSaasConfig: QyReqSaasConfigBean? = null,//customerId && jsonPath
                             httpProxyIp: String? = null,//代理ip
                             httpProxyPort: Int? = null,//代理端口
                             reqFlagParam: Any? = null,
                             loadingMsgStr: String? = commonLoadingMsgStr,
                             isSelfLoadingShow: Boolean? = true,
                             isToastErrMsg: Boolean? = isDefaultToastErrMsg,
                             selfReqRequesterStateListener: QyReqRequesterStateListener? = null,//如果没传则用公共的 commonReqRequesterStateListener
                             curReqRequesterResultCallback: QyReqRequesterCallback) {//回调

        //防止loadingMsgStr未传 直接为空的时候 使用局部公共有loading的话 这里就没有了
        val curReqRequesterStateListener = if (selfReqRequesterStateListener == null) { commonReqRequesterStateListener } else{ selfReqRequesterStateListener }

        // The start notification fires before the DELETE is dispatched.
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlStr, reqFlagParam, curReqRequesterStateListener)

        // This is the same base-URL joining rule as the other methods.
        val endUrl = StringBuilder().also { _it ->
            _it.append(
                if(QyReqUtilsTool.getInstance().isUrlLink(urlStr)) { "" } else { "${commonBaseUrl}${if(true == commonBaseUrl?.endsWith("/") || urlStr.startsWith("/")) { "" }else { "/" }}" }//baseUrl + urlOnly
            )
            _it.append(urlStr)
        }.toString()

        // reqPostType selects among the Delete entries of ReqNetType.
        doDelete(application = application,
            url = endUrl,
            reqPostType = reqPostType,
            reqParamMap = curParamMap,
            selfHeaderMap = selfHeaderMap,
            selfSaasConfig = selfSaasConfig,
            httpProxyIp = httpProxyIp,
            httpProxyPort = httpProxyPort,
            reqFlagParam = reqFlagParam,
            isToastErrMsg = isToastErrMsg,
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            reqRequesterStateListenerP = curReqRequesterStateListener,
            qyReqRequesterCallback = curReqRequesterResultCallback)
    }


    /** 文件下载专属请求 **/
    private fun execDownloadApiRequest(urlOnlyStr: String,//get手动拼接好的url
                               curParamMap: Map<String, Any?>? = null,//post请求方式为raw json请求用到:若传过来有值则使用jsonObject方式请求
                               selfHeaderMap: Map<String, String?>? = null,//自己的header
                               selfSaasConfig: QyReqSaasConfigBean? = null,//customerId && jsonPath
                               downloadResumePath: String? = null,//下载断点续传地址
                               httpProxyIp: String? = null,//代理ip
                               httpProxyPort: Int? = null,//代理端口
                               reqFlagParam: Any? = null,
                               loadingMsgStr: String? = commonLoadingMsgStr,
                               isSelfLoadingShow: Boolean? = true,
                               isToastErrMsg: Boolean? = isDefaultToastErrMsg,
                               selfReqRequesterStateListener: QyReqRequesterStateListener? = null,//如果没传则用公共的 commonReqRequesterStateListener
                               curReqRequesterResultCallback: QyReqRequesterCallback) {//回调

        //防止loadingMsgStr未传 直接为空的时候 使用局部公共有loading的话 这里就没有了
        val curReqRequesterStateListener = if (selfReqRequesterStateListener == null) { commonReqRequesterStateListener } else{ selfReqRequesterStateListener }

        // Download takes no ReqNetType. The start notification still fires first.
        onRequestStartFunction(loadingMsgStr, isSelfLoadingShow, urlOnlyStr, reqFlagParam, curReqRequesterStateListener)

        // This is the same base-URL joining rule as the other methods.
        val endUrl = StringBuilder().also { _it ->
            _it.append(
                if(QyReqUtilsTool.getInstance().isUrlLink(urlOnlyStr)) { "" } else { "${commonBaseUrl}${if(true == commonBaseUrl?.endsWith("/") || urlOnlyStr.startsWith("/")) { "" }else { "/" }}" }//baseUrl + urlOnly
            )
            _it.append(urlOnlyStr)
        }.toString()

        // downloadResumePath is forwarded only here. No other request helper receives it.
        doDownload(application = application,
            urlNoSignStr = endUrl,//为了格式统一 区别post已拼接的签名url 此处加了NoSign
            reqParamMap = curParamMap,
            selfHeaderMap = selfHeaderMap,
            selfSaasConfig = selfSaasConfig,
            downloadResumePath = downloadResumePath,//下载断点续传地址
            httpProxyIp = httpProxyIp,
            httpProxyPort = httpProxyPort,
            reqFlagParam = reqFlagParam,
            isToastErrMsg = isToastErrMsg,
            loadingMsgStr = loadingMsgStr,
            isSelfLoadingShow = isSelfLoadingShow,
            reqRequesterStateListenerP = curReqRequesterStateListener,
            qyReqRequesterCallback = curReqRequesterResultCallback)
    }


    /** 网络请求类型 **/
    enum class ReqNetType {
        //各种get请求方式
        GetByNormal,//普通get
        GetByGateWay,//网关get

        //各种post请求方式
        PostByNormal,//普通post
        /**
         * Raw sends only a request body, so it cannot be combined with form data.
         */
        PostByRaw,//只带入 RequestBody
        /**
         * Form data and a raw body exclude each other, and this entry picks form data.
         */
        PostByForm,//post的fromData(RequestBody 和 formData 只能出一)
        /**
         * The GateWay entries exist for each method so a gateway-style request can be chosen apart
         * from Normal.
         */
        PostByGateWay,//网关post

        //各种patch请求方式
        PatchByNormal,//普通patch
        /**
         * This follows the same rule as PostByForm: form data, with no raw body.
         */
        PatchByForm,//patch的fromData(RequestBody 和 formData 只能出一)
        PatchByGateWay,//网关patch

        //各种put请求方式
        PutByNormal,//普通put
        /**
         * This follows the same rule as PostByForm: form data, with no raw body.
         */
        PutByForm,//put的fromData(RequestBody 和 formData 只能出一)
        PutByGateWay,//网关put

        //各种Delete请求方式
        DeleteByNormal,//普通delete
        DeleteByGateWay,//网关delete

        //各种Download请求方案
        Download,//下载文件

        //各种Upload请求方式
        UploadByPost,//上传文件post
        /**
         * Uploads exist only as POST and PUT. There are no PATCH or DELETE upload entries.
         */
        UploadByPut//上传文件put
    }

}
