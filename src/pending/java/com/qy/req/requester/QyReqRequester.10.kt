package com.qy.req.requester

import android.content.Context
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.OnQyReqFlowControlListener
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import org.json.JSONObject
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.nio.charset.StandardCharsets
import java.util.HashMap

/**
 * Process-wide singleton, so the timeouts, the flow-control token map and the listener are shared
 * by every request made through it.
 */
class QyReqRequester private constructor() {

    companion object {
        private var mInstance: QyReqRequester? = null

        /**
         * Synchronized, so concurrent first calls cannot create two instances.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester {
            if (null == mInstance) {
                mInstance = QyReqRequester()
            }
            return mInstance!!
        }
    }

    /**
     * 网络请求类型
     */
    enum class ReqNetType {
        /**
         * 普通http协议GET网络请求
         */
        GetByNormal,

        /**
         * 通过网关的GET网络请求
         */
        GetByGateWay,

        /**
         * 普通http协议POST网络请求
         */
        PostByNormal,

        /**
         * 普通http协议POST网络请求[原生方式请求]
         */
        PostByRaw,

        /**
         * 普通http协议POST表单网络请求
         */
        PostByForm,

        /**
         * 通过网关的POST网络请求
         */
        PostByGateWay,

        /**
         * 普通http协议PATCH网络请求
         */
        PatchByNormal,

        /**
         * 普通http协议PATCH表单网络请求
         */
        PatchByForm,

        /**
         * 通过网关的PATCH网络请求
         */
        PatchByGateWay,

        /**
         * 普通http协议PUT网络请求
         */
        PutByNormal,

        /**
         * 普通http协议PUT表单网络请求
         */
        PutByForm,

        /**
         * 通过网关的PUT网络请求
         */
        PutByGateWay,

        /**
         * 普通http协议DELETE网络请求
         */
        DeleteByNormal,

        /**
         * 通过网关的DELETE网络请求
         */
        DeleteByGateWay,

        /**
         * 以普通http协议文件下载
         */
        Download,

        /**
         * 以普通http协议文件上传(Post)
         */
        UploadByPost,

        /**
         * 以普通http协议文件上传(Put)
         */
        UploadByPut,
    }

    //网络连接超时(秒)
    private var connectTimeoutSecond = 0

    //网络读取超时(秒)
    private var readTimeoutSecond = 0

    //风控字典
    private val flowControlTokenMap = HashMap<String, String>()

    //风控监听器
    private var onQyReqFlowControlListener: OnQyReqFlowControlListener? = null

    /**
     * 以PATCH的方式请求
     *
     * [context] 上下文
     * [reqPostType] 网络请求类型
     * [paramMap] 请求参数
     * [headerMap] 请求头
     * [proxyHost] 代理地址
     * [proxyPort] 代理端口
     * [tag] 标签此处可以添加一些信息
     * [requestUrl] 服务器请求地址
     * [qyReqRequesterCallback] 网络响应回调事件
     */
    fun doPatch(context: Context?, reqPostType: ReqNetType, paramMap: Map<String, Any?>?, headerMap: Map<String, String>?,
                saasConfigBean: QyReqSaasConfigBean?, proxyHost: String?, proxyPort: Int?, tag: Any?,
                isECPAliApiSignRequest: Boolean?, requestUrl: String?, isBusinessFlag: Boolean?,
                stateListener: QyReqRequesterStateListener?, qyReqRequesterCallback: QyReqRequesterCallback?
    ) {
        // A null URL becomes an empty string; URL("") then throws inside the worker thread and is
        // reported through the failure callback rather than thrown to the caller.
        val urlString = requestUrl.orEmpty()
        val aliApiSignRequest = QyReqUtilsTool.getInstance().buildAliApiSignParam(urlString, paramMap, saasConfigBean)
        // The body is built before the thread starts. Gateway requests send the signed request's
        // body; all others send paramMap as JSON, where a null map gives "{}".
        val paramSb = if (ReqNetType.PatchByGateWay != reqPostType) {
            StringBuffer(JSONObject(paramMap ?: emptyMap<String, Any?>()).toString())
        } else {
            QyReqUtilsTool.getInstance().getAliBodyBytes(aliApiSignRequest)
        }

        // The network work runs on a new thread, so both callbacks and the retry lambda are
        // invoked off the caller's thread.
        Thread {
            // Stays -1 when the failure happens before any response code is read.
            var responseCode = -1
            var reqResult = ""
            var conn: HttpURLConnection? = null
            try {
                val url = URL(urlString)
                // A proxy is used only with a non-blank host and a port above zero; otherwise the
                // connection is direct.
                val proxy: Proxy? = if (null != proxyHost && proxyHost.isNotBlank() && null != proxyPort && proxyPort > 0) {
                    Proxy(Proxy.Type.HTTP, InetSocketAddress(proxyHost, proxyPort))
                } else {
                    null
                }
                val connection: URLConnection? = if (null != proxy) {
                    FirebasePerfUrlConnection.instrument(url.openConnection(proxy)) as URLConnection
                } else {
                    FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                }
                // A non-HTTP scheme fails this cast, and the exception is reported like any other
                // request error.
                conn = (connection!! as HttpURLConnection)
                conn.requestMethod = "PATCH"
                // The settings are in seconds, so 15 becomes 15000 ms; a value of 0 means no
                // timeout for HttpURLConnection.
                conn.connectTimeout = connectTimeoutSecond * 1000
                conn.readTimeout = readTimeoutSecond * 1000
                conn.doInput = true
                conn.doOutput = true
                conn.useCaches = false
                val scheme = aliApiSignRequest.scheme
                checkSetHttpsCertificate(scheme, conn)

                val headers = hashMapOf(
                    Pair( "accept",  "*/*"),
                    Pair( "connection",  "Keep-Alive"),
                    Pair( "content-type",  "application/json"),
                    Pair( "Charset",  "UTF-8")
                )
                val uri = QyReqUtilsTool.getInstance().safeConvertToUri(urlString)
                // The token is looked up by URL path and is sent only when the listener supplies a
                // header name and a token has been stored for that exact path.
                uri?.path?.let { requestPath ->
                    onQyReqFlowControlListener?.flowControlReqTokenKey?.let { flowControlTokenKey ->
                        flowControlTokenMap[requestPath]?.let { flowControlTokenValue ->
                            headers[flowControlTokenKey] = flowControlTokenValue
                        }
                    }
                }
                // All request properties must be set before outputStream is obtained, because
                // HttpURLConnection rejects header changes once the body is being written.
                val reqHeaderMap = checkSetAllRequestProperty(urlString, reqPostType, aliApiSignRequest, conn, headers, headerMap, saasConfigBean)

                if (ReqNetType.PatchByGateWay != reqPostType) {
                    PrintWriter(conn.outputStream).apply {
                        write(paramSb.toString())
                        flush()
                        close()
                    }
                } else {
                    DataOutputStream(conn.outputStream).apply {
                        write(paramSb.toString().toByteArray(StandardCharsets.UTF_8))
                    }
                }

                responseCode = conn.responseCode
                // Only 200 counts as success; every other code, including other 2xx codes, is read
                // from errorStream.
                val inputStream = if (responseCode == HttpURLConnection.HTTP_OK) {
                    conn.inputStream
                } else {
                    conn.errorStream
                }
                // The Content-Encoding response header decides whether the body is decompressed.
                val responseStream = handleResDataByCompressAlgorithm(conn.getHeaderField("Content-Encoding"), inputStream, uri?.encodedPath)
                val reader = BufferedReader(InputStreamReader(responseStream, StandardCharsets.UTF_8))

                val resultSb = StringBuffer()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    resultSb.append(line)
                }
                reader.close()
                // 解压后的流与原始流不同时需要单独关闭
                if (responseStream != inputStream) {
                    responseStream.close()
                }
                inputStream.close()
                reqResult = resultSb.toString()
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    //请求成功
                    requestSuccessCallback(context, url, tag, qyReqRequesterCallback, paramSb.toString(), reqResult, isBusinessFlag, reqHeaderMap, saasConfigBean,
                            try { conn.headerFields.toMap() } catch (e: Exception) { null }, stateListener)
                } else {
                    //请求失败
                    var resAliErrCode = ""
                    if (ReqNetType.PatchByGateWay == reqPostType) {
                        val resAliErrMsg = try { conn.getHeaderField("x-ca-error-message") } catch (e: Exception) { "" }
                        if (null != resAliErrMsg && resAliErrMsg.isNotBlank()) {
                            // With a body of "fail" and a message of "X", the result is "fail(X)";
                            // with a blank body it is just "X".
                            reqResult = if (reqResult.isBlank()) resAliErrMsg else "$reqResult($resAliErrMsg)"
                        }
                        resAliErrCode = try { conn.getHeaderField("X-Ca-Error-Code") } catch (e: Exception) { "" }
                    }
                    requestFailureCallback(context, url, tag, isECPAliApiSignRequest, qyReqRequesterCallback, paramSb.toString(), responseCode,
                            "$reqResult${if (resAliErrCode.isNotBlank()) "($resAliErrCode)" else ""}", false, isBusinessFlag,
                            reqHeaderMap, saasConfigBean, conn.headerFields.toMap(), stateListener) {
                        // A retry repeats the whole call with the same arguments, so the body is
                        // rebuilt and the request is signed again on a new thread.
                        doPatch(context, reqPostType, paramMap, headerMap, saasConfigBean, proxyHost, proxyPort, tag, isECPAliApiSignRequest, requestUrl, isBusinessFlag, stateListener, qyReqRequesterCallback)
                    }
                }
            } catch (e: Exception) {
                // Response headers may be unreadable after an I/O failure, so a failure here is
                // ignored and null is passed instead.
                var resHeaderMap: Map<String, List<String>>? = null
                try {
                    resHeaderMap = conn?.headerFields?.toMap()
                } catch (e1: Exception) {
                }
                //请求出错
                requestFailureCallback(context, QyReqUtilsTool.getInstance().safeConvertToURL(urlString), tag, isECPAliApiSignRequest, qyReqRequesterCallback, paramSb.toString(), responseCode, e.toString(), true, isBusinessFlag,
                        headerMap, saasConfigBean, resHeaderMap, stateListener) {
                    doPatch(context, reqPostType, paramMap, headerMap, saasConfigBean, proxyHost, proxyPort, tag, isECPAliApiSignRequest, requestUrl, isBusinessFlag, stateListener, qyReqRequesterCallback)
                }
            } finally {
                // Runs on every path, so the connection is released even when reading or a
                // callback throws.
                conn?.disconnect()
            }
        }.start()
    }
}
