package com.qy.req.requester

import android.content.Context
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import com.qy.req.requester.listener.QyReqRequesterTrackEventListener
import java.net.URL
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class QyReqRequester {

    /**
     * 是否返回请求访问错误的信息
     */
    private var isDefaultToastErrMsg: Boolean? = null

    /**
     * 框架内置的API请求追踪id秘钥Key
     */
    var traceIdKey: String? = null

    /**
     * 接口数据返回code码秘钥Key
     */
    var apiKeyForCode: String? = null

    /**
     * 是否允许打印请求参数信息
     */
    private var isPrintRequestParam: Boolean = false

    /**
     * 请求事件回调接口集合对象
     */
    private var qyReqRequesterTrackEventListenerList: MutableList<QyReqRequesterTrackEventListener> =
        mutableListOf()

    /**
     * ---------【动态域名变更】---------基础参数[start]
     */

    /**
     * key对应请求错误仟备用域名集合的映射对象(链式备用)
     */
    private var backUpKeyCorrespondBackUpUrlMap: HashMap<String, ArrayList<String>> = HashMap()

    /**
     * 请求失败位置域名(Key)与备用域名key(Value)映射的HashMap
     */
    private var domainCorrespondBackUpKeyMap: HashMap<String, String>? = null

    /**
     * 当前请求失败的URL请求地址集合存储记录对象(除外常规的加载失败回调任务)
     */
    private var requestErrorUrlMap: ConcurrentHashMap<String, Int> = ConcurrentHashMap()

    /**
     * 当前请求失败的URL请求地址原始域名存储Map集合对象(除外常规的加载失败回调任务)
     */
    private var reqErrOriginHostMap: ConcurrentHashMap<String, String> = ConcurrentHashMap()

    /**
     * 可选的SSL/TLS协议版本
     */
    enum class SslProtocolType(val protocol: String) {
        // Values are the standard JSSE protocol names and are listed newest first.
        TLS_1_3("TLSv1.3"),
        TLS_1_2("TLSv1.2"),
        TLS_1_1("TLSv1.1"),
        TLS_1_0("TLSv1"),
        SSL_3_0("SSLv3")
    }

    /**
     * 使用备用域名重新加载请求的回调接口
     */
    interface OnExecRetryLoadListener {
        /**
         * Called with a non-blank URL only, after a backup host has been found.
         */
        fun onExecRetryLoad(retryUrlStr: String)
    }

    /**
     * 绑定请求事件回调接口(同一对象只添加一次)
     */
    fun bindQyReqRequesterTrackEventListener(qyReqRequesterTrackEventListener: QyReqRequesterTrackEventListener?) {
        // Null listeners are ignored. Duplicates are detected with contains, so an equal listener
        // is added only once.
        if (qyReqRequesterTrackEventListener != null
            && !qyReqRequesterTrackEventListenerList.contains(qyReqRequesterTrackEventListener)
        ) {
            qyReqRequesterTrackEventListenerList.add(qyReqRequesterTrackEventListener)
        }
    }

    /**
     * 检测是否可以获取备用域名机制(判断当前可以拿到备用域名做处理,否则不用显示加载中啥的操作)
     * @param errHostName {String} 请求失败URL的Host
     * @param replaceIndex {Int} 当前任务全局替换域名的下标
     * @return {Boolean} 返回是否可以获取备用域名机制(判断当前可以拿到备用域名做处理,否则不用显示加载中啥的操作)
     */
    fun canGetErrUrlBackUpHost(errHostName: String?, replaceIndex: Int): Boolean {
        // Stays false when the host is null, has no backup key, or the key has no list. Any
        // exception is logged and also yields false.
        var rsBo = false
        try {
            val backUpKey: String? = if (errHostName != null) {
                domainCorrespondBackUpKeyMap?.get(errHostName)
            } else {
                null
            }
            var backUrlList: java.util.ArrayList<String>? = null
            if (backUpKey != null) {
                backUrlList = backUpKeyCorrespondBackUpUrlMap[backUpKey]
            }
            // 【1】.判断是否满足备用域名要求
            if (!(backUrlList == null || backUrlList.isEmpty() || (backUrlList.size <= replaceIndex))) {
                // true:ok
                // false:err
                rsBo = true
            }
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("==========判断备用域名异常=====>${e.message}")
        }
        return rsBo
    }

    /**
     * 请求失败后是否允许执行设置备用域名地址
     * @param errUrlPath {String} 请求失败URL的URL.Path值
     * @return {String} 当前请求失败路由的Path部分匹配的备用域名地址
     */
    fun checkGetReplaceHost(errUrlPath: String?): String? {
        if (requestErrorUrlMap.containsKey(errUrlPath)) {
            val errHost: String? = reqErrOriginHostMap[errUrlPath]
            var replaceBackUpHostString: String? = getErrUrlBackUpHost(errHost, errUrlPath)
            if (replaceBackUpHostString == null) {
                replaceBackUpHostString = null
            }
            if (replaceBackUpHostString != null) {
                if (replaceBackUpHostString.isNotBlank()) {
                    // Err URL替换备用地址返回操作
                    return StringBuilder()
                        .append(
                            if (replaceBackUpHostString.endsWith("/")) {
                                replaceBackUpHostString.substring(
                                    0, replaceBackUpHostString.length - 1
                                )
                            } else {
                                replaceBackUpHostString
                            }
                        )
                        .append(errUrlPath)
                        .toString().replace("///", "//")
                }
            }
        }
        return null
    }

    /**
     * Download success handling. The error record for this path is cleared before the success
     * callback, event and finish run.
     */
    private fun requestDownloadSuccessCallback(
        context: Context?,
        url: URL?,
        reqFlagParam: Any? = null,
        listener: QyReqRequesterCallback?,
        requestParam: String?,
        fileTotalLength: Long,
        fileByteAry: ByteArray?,
        isCanceled: Boolean,
        isSelfLoadingShow: Boolean?,
        requestHeaderMap: Map<String, String>?,
        selfSaasConfig: QyReqSaasConfigBean?,
        responseHeaderMap: Map<String?, List<String>>?,
        curReqRequesterStateListener: QyReqRequesterStateListener?
    ) {
        // A null url becomes "", so the later path lookup and logs still run.
        val urlString: String = url?.toString() ?: ""
        // 1.执行请求备份域名成功事件回调操作
        clearErrBackUpRecord(QyReqUtilsTool.getInstance().safeConvertToUri(urlString)?.encodedPath, true)
        // 2.执行Header更新Saas配置操作
        handleResponseHeaderData(
            responseHeaderMap?.mapKeys { it.key?.lowercase(Locale.ROOT) },
            selfSaasConfig
        )

        // The full URL is logged only when isPrintRequestParam is set. Otherwise it is logged as
        // "Unknown".
        QyReqUtilsTool.getInstance().logPrintln(
            StringBuilder()
                .append("=====doDownload===>成功数据(请求Url:")
                .append(if (isPrintRequestParam) urlString else "Unknown")
                .append("):fileTotalLength:")
                .append(fileTotalLength)
                .append("Byte;fileByteAry:")
                .append(fileByteAry)
                .append(";isCanceled:")
                .append(isCanceled)
                .toString()
        )
        // 3.执行文件请求成功的处理回调
        HttpResponseCall(
            context,
            urlString,
            reqFlagParam,
            listener
        ).doFileSuccess(
            fileTotalLength,
            fileByteAry,
            isCanceled
        )

        // 4.执行请求事件记录
        httpOnceEventOperation(url, requestParam,
            200,
            -1,
            "Data acquisition OK!",
            "download not response string",
            requestHeaderMap?.get(traceIdKey?.lowercase(Locale.ROOT)),
            responseHeaderMap?.mapKeys { it.key?.lowercase(Locale.ROOT) })

        // 5.IO请求结束功能操作执行回调
        onRequestFinishFunction(isSelfLoadingShow, urlString, reqFlagParam, curReqRequesterStateListener)
    }

    /**
     * Failure handling for one request. The outcome is either a retry through
     * onExecRetryLoadListener or the failure callback, event record and finish call.
     */
    private fun requestFailureCallback(
        context: Context?,
        url: URL?,
        reqFlagParam: Any? = null,
        isToastErrMsg: Boolean? = isDefaultToastErrMsg,
        listener: QyReqRequesterCallback?,
        requestParam: String?,
        httpCode: Int,
        tmpErrMsg: String?,
        isException: Boolean,
        isSelfLoadingShow: Boolean?,
        requestHeaderMap: Map<String, String>?,
        selfSaasConfig: QyReqSaasConfigBean?,
        responseHeaderMap: Map<String?, List<String>>?,
        curReqRequesterStateListener: QyReqRequesterStateListener?,
        onExecRetryLoadListener: OnExecRetryLoadListener?
    ) {
        // Header keys are lowercased with Locale.ROOT before use, so header names match regardless
        // of case.
        val urlString: String = url?.toString() ?: ""
        // 1.执行Header更新Saas配置操作
        handleResponseHeaderData(
            responseHeaderMap?.mapKeys { it.key?.lowercase(Locale.ROOT) },
            selfSaasConfig
        )
        // 【限制日志*调试模式可以显示公网内容】
        val errMsg: String? = QyReqUtilsTool.getInstance().execLogCheckConvert(tmpErrMsg)

        // 2.常规错误提示关键字(失败重试的关键字)
        var errFlag: Boolean? = (errMsg?.lowercase(Locale.US)?.contains("failed to connect to"))
        // Error text is matched case-insensitively against connect, DNS, timeout, "closed" and
        // reset phrases. Any match makes the logged and recorded code -2048 instead of httpCode. A
        // null errMsg leaves the flag false.
        if (errFlag == null || !errFlag) {
            errFlag = ((errMsg?.lowercase(Locale.US)?.contains("unable to resolve host")))
        }
        if (errFlag == null || !errFlag) {
            errFlag = ((errMsg?.lowercase(Locale.US)?.contains("timeout")))
        }
        if (errFlag == null || !errFlag) {
            errFlag = ((errMsg?.lowercase(Locale.US)?.contains("closed")))
        }
        if (errFlag == null || !errFlag) {
            errFlag = ((errMsg?.lowercase(Locale.US)?.contains("connection reset")))
        }
        if (errFlag == null) {
            errFlag = false
        }

        // 3.打印日志
        QyReqUtilsTool.getInstance().logPrintln(
            StringBuilder()
                .append("=====doApi===>${if (isException) "异常" else "失败"}")
                .append("(请求Url:")
                .append(
                    if (isPrintRequestParam) QyReqUtilsTool.getInstance().safeConvertToUri(urlString)?.path
                    else "Unknown"
                )
                .append(")Code:")
                .append(if (errFlag!!) -2048 else httpCode)
                .append("===>异常Msg:")
                .append(errMsg)
                .toString()
        )

        // 4.自检错误问题,检测是否允许做URL域名替换处理逻辑的操作
        checkLoadRetryUrl(httpCode, urlString) { retryUrlStr ->
            if (retryUrlStr.isNullOrBlank()) {
                // 没有可用的备用域名:执行失败回调
                HttpResponseCall(
                    context,
                    urlString,
                    reqFlagParam,
                    listener
                ).doFailure(null, errMsg)
                // Reached only when no backup URL was found. When a retry URL exists, this failure
                // event, the failure callback and the finish call are all skipped here.
                httpOnceEventOperation(url, requestParam,
                    if (errFlag == true) -2048 else httpCode,
                    -1,
                    errMsg,
                    null,
                    requestHeaderMap?.get(traceIdKey?.lowercase(Locale.ROOT)),
                    responseHeaderMap?.mapKeys { it.key?.lowercase(Locale.ROOT) })
                onRequestFinishFunction(isSelfLoadingShow, urlString, reqFlagParam, curReqRequesterStateListener)
            } else {
                // 使用备用域名重新加载
                onExecRetryLoadListener?.onExecRetryLoad(retryUrlStr)
            }
        }
    }

    /**
     * Text success handling. It follows the same order as download success but also parses the
     * body for the business code.
     */
    private fun requestSuccessCallback(
        context: Context?,
        url: URL?,
        reqFlagParam: Any? = null,
        listener: QyReqRequesterCallback?,
        requestParam: String?,
        tmpInfoStr: String?,
        isSelfLoadingShow: Boolean?,
        requestHeaderMap: Map<String, String>?,
        selfSaasConfig: QyReqSaasConfigBean?,
        responseHeaderMap: Map<String?, List<String>>?,
        curReqRequesterStateListener: QyReqRequesterStateListener?
    ) {
        val urlString: String = url?.toString() ?: ""
        // 1.执行请求备份域名成功事件回调操作
        clearErrBackUpRecord(QyReqUtilsTool.getInstance().safeConvertToUri(urlString)?.encodedPath, true)
        // 2.执行Header更新Saas配置操作
        handleResponseHeaderData(
            responseHeaderMap?.mapKeys { it.key?.lowercase(Locale.ROOT) },
            selfSaasConfig
        )
        // 【限制日志*调试模式可以显示公网内容】
        val resStr: String? = QyReqUtilsTool.getInstance().execLogCheckConvert(tmpInfoStr)

        QyReqUtilsTool.getInstance().logPrintln(
            StringBuilder()
                .append("=====doApi===>成功数据(请求Url:")
                .append(if (isPrintRequestParam) urlString else "Unknown")
                .append("):")
                .append(resStr)
                .toString()
        )
        // 3.执行请求数据成功的处理回调
        HttpResponseCall(
            context,
            urlString,
            reqFlagParam,
            listener
        ).doSuccess(
            resStr
        )

        // 4.执行API接口返回码检测处理操作【非业务*主要是为了框架设计*解析业务返回的code信息】
        val object1: JSONObject? = QyReqUtilsTool.getInstance().fromJsonToObj(resStr)
        // -1 means the body was not a JSON object or lacked apiKeyForCode. optInt yields 0 when
        // the value is present but not numeric, such as "abc".
        val errorCode: Int =
            if ((object1 == null)) -1 else if (object1.has(apiKeyForCode)) object1.optInt(
                apiKeyForCode
            ) else -1
        // Success events are always recorded with HTTP code 200. The parsed code is recorded
        // separately.
        httpOnceEventOperation(url, requestParam,
            200,
            errorCode,
            "Data acquisition OK!",
            resStr,
            requestHeaderMap?.get(traceIdKey?.lowercase(Locale.ROOT)),
            responseHeaderMap?.mapKeys { it.key?.lowercase(Locale.ROOT) })

        // 5.IO请求结束功能操作执行回调
        onRequestFinishFunction(isSelfLoadingShow, urlString, reqFlagParam, curReqRequesterStateListener)
    }

}
