package com.qy.req.requester

import android.content.Context
import com.alibaba.cloudapi.qy.model.ApiRequest
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.OnQyReqFlowControlListener
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.nio.charset.StandardCharsets

/**
 * json接口请求函数
 * */
class QyReqRequester private constructor() {
    private var readTimeoutSecond = 30
    private var connectTimeoutSecond = 30

    companion object {
        private var mInstance: QyReqRequester? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester =
            mInstance ?: QyReqRequester().also { mInstance = it }


        /**
         * Sends one DELETE and reports the outcome to requestFailureCallback or
         * requestSuccessCallback. The failure path passes doDeleteRetryCallback so the same
         * request can be rebuilt and sent again.
         */
        private fun executeDeleteRequest(
            urlString: String,
            httpProxyHost: String?,
            httpProxyPort: Int?,
            requester: QyReqRequester,
            aliApiSignRequest: ApiRequest,
            reqPostType: ReqNetType,
            properties: Map<String, String>?,
            reqSaasConfig: QyReqSaasConfigBean?,
            paramSb: StringBuffer,
            context: Context?,
            paramUrl: Any?,
            postCallback: QyReqRequesterCallback?,
            isUpdateCookieFromResponse: Boolean?,
            stateListener: QyReqRequesterStateListener?,
            failureFlag: Boolean?,
            paramsMap: Map<String, Any>?,
            reqPosition: String?,
        ) {
            var httpURLConnection: HttpURLConnection? = null
            var httpResponseCode = -1
            try {
                val url = URL(urlString)

                // A proxy is used only when the host is non-blank and the port is above zero.
                // Otherwise the connection is direct.
                httpURLConnection = (if (!httpProxyHost.isNullOrBlank() && httpProxyPort != null && httpProxyPort > 0) {
                    val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress(httpProxyHost, httpProxyPort))
                    url.openConnection(proxy)
                } else {
                    url.openConnection()
                }).let(FirebasePerfUrlConnection::instrument) as HttpURLConnection
                httpURLConnection.requestMethod = "DELETE"
                // The timeouts are kept in seconds and the connection wants milliseconds, so the
                // default of 30 becomes 30000.
                httpURLConnection.connectTimeout = requester.connectTimeoutSecond * 1000
                httpURLConnection.readTimeout = requester.readTimeoutSecond * 1000
                httpURLConnection.doInput = true
                httpURLConnection.doOutput = true
                httpURLConnection.useCaches = false
                requester.checkSetHttpsCertificate(aliApiSignRequest.scheme, httpURLConnection)

                val apiPathInfo = QyReqUtilsTool.getInstance().safeConvertToUri(urlString)

                val requestPropertyMap = hashMapOf<String, String>(
                    "accept" to "*/*",
                    "connection" to "Keep-Alive",
                    "content-type" to "application/json",
                    "Charset" to "UTF-8"
                )
                // A flow-control token header is added only when the URL path parses, the listener
                // gives a header name, and the map holds a token for that exact path.
                apiPathInfo?.path?.let { url ->
                    requester.onQyReqFlowControlListener?.flowControlReqTokenKey?.let { tokenKey ->
                        requester.flowControlTokenMap[url]?.let { requestPropertyMap[tokenKey] = it }
                    }
                }
                // The returned cookieData is handed to the success and failure callbacks below.
                val cookieData = requester.checkSetAllRequestProperty(
                    urlString, reqPostType, aliApiSignRequest, httpURLConnection,
                    requestPropertyMap, properties, reqSaasConfig
                )
                // The normal path writes through PrintWriter. The gateway path writes the body as
                // explicit UTF-8 bytes.
                if (ReqNetType.DeleteByGateWay != reqPostType) {
                    val outputStream = httpURLConnection.outputStream
                    PrintWriter(outputStream).apply {
                        write(paramSb.toString())
                        flush()
                        close()
                    }
                } else {//网关DELETE请求时，传输格式为二进制，请求体需要经过utf-8编码后写入
                    DataOutputStream(httpURLConnection.outputStream).apply {
                        write(paramSb.toString().run {
                            toByteArray(StandardCharsets.UTF_8)
                        })
                    }
                }
                //获取响应码
                httpResponseCode = httpURLConnection.responseCode
                //请求成功，读取数据
                var resultInputStream = if (httpResponseCode == 200) {
                    // Only exactly 200 counts as success. Any other code, 204 included, goes to
                    // the failure path with the error stream.
                    httpURLConnection.inputStream
                } else {//获取响应的错误流
                    httpURLConnection.errorStream
                }.run {
                    var resultStream = this
                    val compressAlgorithm = httpURLConnection.getHeaderField("Content-Encoding")
                    // The body is decompressed according to Content-Encoding before it is decoded
                    // as UTF-8 text.
                    resultStream = requester.handleResDataByCompressAlgorithm(compressAlgorithm, resultStream, apiPathInfo?.encodedPath)
                    val reader = BufferedReader(InputStreamReader(resultStream, StandardCharsets.UTF_8))
                    var line: String?
                    val buffer = StringBuffer()
                    // readLine drops line breaks, so a body of "a\nb" is collected as "ab".
                    while (reader.readLine().also { line = it } != null) {
                        buffer.append(line)
                    }
                    reader.close()
                    // The wrapper from decompression is closed as well as the raw stream. The
                    // check avoids closing the same stream twice when no wrapper was made.
                    if (resultStream != this) {
                        resultStream.close()
                    }
                    this.close()
                    buffer
                }.toString()
                val paramString = paramSb.toString()
                if (httpResponseCode == 200) {
                    //请求成功, 获取服务及返回内容
                    val responseHeaders = try {
                        // Headers that cannot be read are passed on as null rather than failing a
                        // successful request.
                        httpURLConnection.headerFields.toMap()
                    } catch (e: Exception) {
                        null
                    }
                    requester.requestSuccessCallback(
                        context, url, paramUrl, postCallback, paramString, resultInputStream,
                        isUpdateCookieFromResponse, cookieData, reqSaasConfig, responseHeaders, stateListener
                    )
                } else {
                    var errorCode = ""
                    //网关请求时，获取错误码详细信息
                    if (ReqNetType.DeleteByGateWay == reqPostType) {
                        // For gateway requests, the x-ca-error-message header is appended in
                        // parentheses. An empty body with message "M" gives "M", and body "B"
                        // gives "B(M)".
                        var resAliErrMsg: String? = ""
                        try {
                            resAliErrMsg = httpURLConnection.getHeaderField("x-ca-error-message")
                        } catch (e: Exception) {
                        }
                        if (!resAliErrMsg.isNullOrBlank()) {
                            resultInputStream = if (resultInputStream.isBlank()) {
                                resAliErrMsg
                            } else {
                                "$resultInputStream($resAliErrMsg)"
                            }
                        }
                        // The gateway error code is added later as one more suffix, giving for
                        // example "B(M)(E)".
                        errorCode = try {
                            httpURLConnection.getHeaderField("X-Ca-Error-Code") ?: ""
                        } catch (e: Exception) {
                            ""
                        }
                    }
                    //请求异常
                    requester.requestFailureCallback(
                        context, url, paramUrl, failureFlag, postCallback, paramString, httpResponseCode,
                        resultInputStream + if (errorCode.isNotBlank()) "($errorCode)" else "", false, isUpdateCookieFromResponse, cookieData,
                        reqSaasConfig, httpURLConnection.headerFields.toMap(), stateListener
                    ) {
                        doDeleteRetryCallback(
                            requester, context, reqPostType, paramsMap, properties, reqSaasConfig, httpProxyHost, httpProxyPort, paramUrl, failureFlag,
                            reqPosition, isUpdateCookieFromResponse, stateListener, postCallback
                        )
                    }
                }
            } catch (e: Exception) {
                // The url from the try block is out of scope here, so it is rebuilt.
                // httpResponseCode is still -1 if the failure came before a response code was
                // read.
                val url = QyReqUtilsTool.getInstance().safeConvertToURL(urlString)
                val paramString = paramSb.toString()
                val errorMessage = e.toString()
                val responseHeaders = try {
                    httpURLConnection?.headerFields?.toMap()
                } catch (ex: Exception) {
                    null
                }
                //请求异常
                requester.requestFailureCallback(
                    context, url, paramUrl, failureFlag, postCallback, paramString, httpResponseCode, errorMessage, true,
                    isUpdateCookieFromResponse, properties,
                    reqSaasConfig, responseHeaders, stateListener
                ) {
                    doDeleteRetryCallback(
                        requester, context, reqPostType, paramsMap, properties, reqSaasConfig, httpProxyHost, httpProxyPort, paramUrl, failureFlag,
                        reqPosition, isUpdateCookieFromResponse, stateListener, postCallback
                    )
                }
            } finally {
                // Runs on every path, so the connection is released after both success and
                // failure.
                httpURLConnection?.disconnect()
            }
        }
    }

    /**
     * 请求方式枚举
     * Request method enumeration
     */
    enum class ReqNetType {
        /**
         * 正常GET请求
         */
        GetByNormal,

        /**
         * 网关的GET请求
         */
        GetByGateWay,

        /**
         * 正常POST请求
         */
        PostByNormal,

        /**
         * 正常POST请求-未序列化
         */
        PostByRaw,

        /**
         * （表单）POST请求
         */
        PostByForm,

        /**
         * 网关的POST请求
         */
        PostByGateWay,

        /**
         * 正常Patch请求
         */
        PatchByNormal,

        /**
         * （表单）Patch请求
         */
        PatchByForm,

        /**
         * 网关的Patch请求
         */
        PatchByGateWay,

        /**
         * 正常PUT请求
         */
        PutByNormal,

        /**
         * （表单）PUT请求
         */
        PutByForm,

        /**
         * 网关的PUT请求
         */
        PutByGateWay,

        /**
         * 正常DELETE请求
         */
        DeleteByNormal,

        /**
         * 网关的DELETE请求
         */
        DeleteByGateWay,


        /**
         * 文件下载请求
         */
        Download,

        /**
         * 文件上传请求
         */
        UploadByPost,
        UploadByPut,
    }

    /**
     * Tokens are keyed by URL path, not by the full URL.
     */
    private val flowControlTokenMap = hashMapOf<String, String>()

    private var onQyReqFlowControlListener: OnQyReqFlowControlListener? = null

}
