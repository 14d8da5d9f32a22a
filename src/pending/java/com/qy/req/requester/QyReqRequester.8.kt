package com.qy.req.requester

import android.content.Context
import com.alibaba.cloudapi.qy.enums.Scheme
import com.alibaba.cloudapi.qy.model.ApiRequest
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.OnQyReqFlowControlListener
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.nio.charset.StandardCharsets

/**
 * 请求封装
* */
class QyReqRequester private constructor() {

    private var onQyReqFlowControlListener: OnQyReqFlowControlListener? = null
    private var connectTimeoutSecond = 0
    private var readTimeoutSecond = 0
    /**
     * Keyed by URI path; the value is sent under the header name the flow-control listener
     * supplies.
     */
    private val flowControlTokenMap: HashMap<String, String> = hashMapOf()

    companion object {
        private var mInstance: QyReqRequester? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester {
            // Lazy creation is guarded by @Synchronized, so concurrent callers share a single
            // instance.
            if (mInstance == null) {
                mInstance = QyReqRequester()
            }
            return mInstance!!
        }
    }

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


    private fun getRequest(
        urlString: String, proxyHost: String?, proxyPort: Int?, qyReqRequester: QyReqRequester, aliApiSignRequest: ApiRequest,
        reqGetType: ReqNetType, headers: Map<String, String>?,
        apiSaas: QyReqSaasConfigBean?, activity: Context?, interceptorTag: Any?, cb: QyReqRequesterCallback?, paramStr: String, enforceReturnOnMainThread: Boolean?,
        downloadProgressListener: QyReqRequesterStateListener?, requestFiled: Boolean?,
        requestBodyArgsMap: Map<String, String>?, requestBodyForm: String?
    ) {
        var httpURLConnection: HttpURLConnection? = null
        var code = -1


        try {
            val realUrl: URL = URL(urlString)
            // A proxy is used only when the host is non-blank and the port is positive; otherwise
            // the connection is direct.
            val proxy = if (proxyHost != null && proxyHost.isNotBlank() && proxyPort != null && proxyPort > 0) Proxy(
                Proxy.Type.HTTP, InetSocketAddress(proxyHost, proxyPort)
            ) else null

            // Both branches go through Firebase Performance instrumentation so the request is
            // measured with or without a proxy.
            httpURLConnection =
                if (proxy != null) FirebasePerfUrlConnection.instrument(realUrl.openConnection(proxy)) as HttpURLConnection else FirebasePerfUrlConnection.instrument(
                    realUrl.openConnection()
                ) as HttpURLConnection

            val requestMethod = "GET"
            httpURLConnection.requestMethod = requestMethod
            // Settings are in seconds and converted to milliseconds, so 15 becomes 15000. Both
            // fields start at 0, which HttpURLConnection treats as no timeout.
            httpURLConnection.connectTimeout = qyReqRequester.connectTimeoutSecond * 1000 // 连接超时设置
            httpURLConnection.readTimeout = qyReqRequester.readTimeoutSecond * 1000 // 读取超时设置

            //设置 https 证书设置
            val schemeEm: Scheme = aliApiSignRequest.scheme
            qyReqRequester.checkSetHttpsCertificate(schemeEm, httpURLConnection)

            val uri = QyReqUtilsTool.getInstance().safeConvertToUri(urlString)

            //标准的 http 请求头属性
            val requestProperty: HashMap<String, String> = hashMapOf()
            requestProperty += mutableMapOf( // 设置一些 http 请求头
                "accept" to "application/json",
                "connection" to "Keep-Alive",
                "content-type" to "application/json"
            )

            //=== 设置流控的 key
            if (uri != null) {
                // A flow-control token is sent only when the listener supplies a header name and a
                // token is stored for this exact URI path. If the URI cannot be parsed, no token
                // is sent.
                uri.path?.let {
                    val flowControlReqTokenKey = qyReqRequester.onQyReqFlowControlListener?.flowControlReqTokenKey
                    if (flowControlReqTokenKey != null) {
                        val uri1: String = it
                        val token = qyReqRequester.flowControlTokenMap[uri1]
                        if (token != null) {
                            //存在 token 值
                            requestProperty[flowControlReqTokenKey] =
                                token
                        }
                    }
                }
            }

            //=== 设置 http 请求 header 的属性, 其中一部分来自平台配置
            val headerMap =
                qyReqRequester.checkSetAllRequestProperty(
                    urlString,
                    reqGetType,
                    aliApiSignRequest,
                    httpURLConnection,
                    requestProperty,
                    headers,
                    apiSaas
                )
            // Reading the response code sends the request, so every header must be set above this
            // line; setting one afterwards throws.
            code = httpURLConnection.responseCode
            /**
             *400 客户端请求的语法错误，服务器无法理解
            401 请求要求用户的身份认证
            402 保留，将来使用
            403 服务器理解请求客户端的请求，但是拒绝执行此请求
            404 服务器无法根据客户端的请求找到资源（网页）
            405 用户在Request-Line字段定义的方法不允许
            406 根据用户发送的Accept拖，请求资源不可访问
            407 类似401，用户必须首先在代理服务器上得到授权
            408 客户端没有在用户指定的饿时间内完成请求
            409 对当前资源状态，请求不能完成
            410 服务器上不再有此资源且无进一步的参考地址
            411 服务器拒绝用户定义的Content-Length属性请求
            412 一个或多个请求头字段在当前请求中错误
            413 请求的资源大于服务器允许的大小
            414 请求的资源URL长于服务器允许的长度
            415 请求资源不支持请求项目格式
            416 请求中包含Range请求头字段，在当前请求资源范围内没有range指示值，请求也不包含If-Range请求头字段
            417 服务器不满足请求Expect头字段指定的期望值，如果是代理服务器，可能是下一级服务器不能满足请求
             */
            val inputStream: InputStream =
                if (code == HttpURLConnection.HTTP_OK) { // 读取流，获得返回的数据
                    httpURLConnection.inputStream
                } else {
                    httpURLConnection.errorStream
                }
            val contentEncodingHeader = httpURLConnection.getHeaderField("Content-Encoding")
            //尝试解析返回结果
            val encodedPath = uri?.encodedPath
            // The body is decoded according to Content-Encoding; the encoded path is passed along
            // with the header.
            val newInputStream = qyReqRequester.handleResDataByCompressAlgorithm(
                contentEncodingHeader,
                inputStream,
                encodedPath
            )
            val buffRead = BufferedReader(
                InputStreamReader(
                    newInputStream,
                    StandardCharsets.UTF_8
                )
            )
            val buffer = StringBuffer()
            var line: String?
            while (buffRead.readLine().also { line = it } != null) {
                buffer.append(line)
            }
            buffRead.close()

            // 关闭输入流
            if (newInputStream != inputStream) {
                newInputStream.close()
            }
            inputStream.close()

            //文本数据
            var strResponse: String = buffer.toString()
            if (code == HttpURLConnection.HTTP_OK) {
                val responseHeaderMap: Map<String, List<String>> = httpURLConnection.headerFields
                qyReqRequester.requestSuccessCallback(
                    activity,
                    realUrl,
                    interceptorTag,
                    cb,
                    paramStr,
                    strResponse,
                    enforceReturnOnMainThread,
                    headerMap,
                    apiSaas,
                    responseHeaderMap.toMap(),
                    downloadProgressListener
                )
            } else {
                //网关请求时，拼接网关返回的错误信息和错误码
                val errCode: String
                // Only gateway GETs merge the gateway error headers. With body "fail", message "M"
                // and code "C", errMsg becomes "fail(M)(C)". With an empty body and the same
                // headers, it becomes "M(C)".
                if (reqGetType == ReqNetType.GetByGateWay) {
                    var resAliErrMsg: String? = ""
                    try {
                        resAliErrMsg = httpURLConnection.getHeaderField("x-ca-error-message")
                    } catch (e: Exception) {
                    }
                    // A missing or blank gateway message leaves the body text unchanged.
                    if (resAliErrMsg != null && resAliErrMsg.isNotBlank()) {
                        strResponse = if (strResponse.isBlank()) {
                            resAliErrMsg
                        } else {
                            "$strResponse($resAliErrMsg)"
                        }
                    }
                    errCode = try {
                        httpURLConnection.getHeaderField("X-Ca-Error-Code")
                    } catch (e: Exception) {
                        ""
                    }
                } else {
                    errCode = ""
                }
                val errMsg = strResponse + if (errCode.isNotBlank()) "($errCode)" else ""

                // Header access is guarded so that a failure while reading headers still reaches
                // the failure callback, with null headers.
                var realResponseHeaderMap: Map<String, List<String>>? = null
                try {
                    val responseHeaderMap: Map<String, List<String>> = httpURLConnection.headerFields
                    realResponseHeaderMap = responseHeaderMap.toMap()
                } catch (e: Exception) {
                }

                qyReqRequester.requestFailureCallback(
                    activity,
                    realUrl,
                    interceptorTag,
                    requestFiled,
                    cb,
                    paramStr,
                    code,
                    errMsg,
                    false,
                    enforceReturnOnMainThread,
                    headerMap,
                    apiSaas,
                    realResponseHeaderMap,
                    downloadProgressListener,
                    GetRetryCallback(
                        qyReqRequester,
                        activity,
                        reqGetType,
                        requestBodyArgsMap,
                        headers,
                        apiSaas,
                        proxyHost,
                        proxyPort,
                        interceptorTag,
                        requestFiled,
                        requestBodyForm,
                        enforceReturnOnMainThread,
                        downloadProgressListener, cb
                    )
                )
            }
        } catch (e: Exception) {
            // The URL is rebuilt with the safe converter because the URL constructor above may be
            // what threw.
            val url1: URL? = QyReqUtilsTool.getInstance().safeConvertToURL(urlString)
            val errMsg = e.toString()

            var realResponseHeaderMap: Map<String, List<String>>? = null
            try {
                httpURLConnection?.let {

                    it.headerFields?.let {
                        realResponseHeaderMap = it.toMap()
                    }

                }
            } catch (e: Exception) {
            }

            // code stays -1 here if the failure came before a status code was read. The caller's
            // headers are passed instead of headerMap because headerMap may not have been built
            // yet.
            qyReqRequester.requestFailureCallback(
                activity,
                url1,
                interceptorTag,
                requestFiled,
                cb,
                paramStr,
                code,
                errMsg,
                true,
                enforceReturnOnMainThread,
                headers,
                apiSaas,
                realResponseHeaderMap,
                downloadProgressListener,
                GetRetryCallback(
                    qyReqRequester,
                    activity,
                    reqGetType,
                    requestBodyArgsMap,
                    headers,
                    apiSaas,
                    proxyHost,
                    proxyPort,
                    interceptorTag,
                    requestFiled,
                    requestBodyForm,
                    enforceReturnOnMainThread,
                    downloadProgressListener, cb
                )
            )
        } finally {
            // Runs on success, HTTP error and exception alike, after the callbacks have been
            // invoked.
            httpURLConnection?.disconnect()
        }
    }

}
