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
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.nio.charset.StandardCharsets

/**
 * Core HTTP requester for Qy Android.
 */
class QyReqRequester private constructor() {

    enum class ReqNetType {
        /**
         * get
         */
        GetByNormal,
        GetByGateWay,

        /**
         * post
         */
        PostByNormal,
        PostByRaw,
        PostByForm,
        PostByGateWay,

        /**
         * patch
         */
        PatchByNormal,
        PatchByForm,
        PatchByGateWay,

        /**
         * put
         */
        PutByNormal,
        PutByForm,
        PutByGateWay,

        /**
         * delete
         */
        DeleteByNormal,
        DeleteByGateWay,

        /**
         * download
         */
        Download,

        /**
         * upload
         */
        UploadByPost,
        UploadByPut,
    }

    private var onQyReqFlowControlListener: OnQyReqFlowControlListener? = null
    /**
     * Tokens are keyed by URI path, so every query string on the same path shares one token.
     */
    private val flowControlTokenMap = HashMap<String, String>()

    /**
     * Sends a multipart/form-data upload and reports the result through the callbacks.
     */
    private fun executeUpload(
        urlString: String,
        proxyHost: String?,
        proxyPort: Int?,
        reqUploadType: ReqNetType,
        aliApiSignRequest: ApiRequest,
        headerMap: Map<String, String>?,
        saasConfigBean: QyReqSaasConfigBean?,
        formParams: Map<String, String>?,
        uploadFileKey: String,
        uploadFileName: String,
        uploadFileContentType: String?,
        uploadFileBytes: ByteArray,
        context: Context?,
        tag: Any?,
        callback: QyReqRequesterCallback?,
        paramSb: StringBuffer,
        printLog: Boolean?,
        listener: QyReqRequesterStateListener?,
        canRetry: Boolean?,
        extraInfo: String?
    ) {
        var httpURLConnection: HttpURLConnection? = null
        var responseCode = -1
        try {
            // The boundary comes from the current time in milliseconds, so part bodies must never
            // contain this text or the server will split the body in the wrong place.
            val boundary = String.format("----WebKitFormBoundary%s", System.currentTimeMillis())
            val url = URL(urlString)
            // A proxy is used only with a non-blank host and a port above zero; otherwise the
            // connection is direct.
            val proxy = if (!proxyHost.isNullOrBlank() && proxyPort != null && proxyPort > 0) {
                Proxy(Proxy.Type.HTTP, InetSocketAddress(proxyHost, proxyPort))
            } else {
                null
            }
            httpURLConnection = if (proxy != null) {
                FirebasePerfUrlConnection.instrument(url.openConnection(proxy)) as URLConnection
            } else {
                FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
            } as HttpURLConnection?
            val connection = httpURLConnection!!
            // Only UploadByPut is sent as PUT; every other type, including non-upload types, is
            // sent as POST.
            connection.requestMethod = when (reqUploadType) {
                ReqNetType.UploadByPut -> "PUT"
                else -> "POST"
            }
            // doOutput must be set before outputStream is requested, or no request body can be
            // written.
            connection.doOutput = true
            connection.doInput = true
            connection.useCaches = false
            checkSetHttpsCertificate(aliApiSignRequest.scheme, connection)
            val uri = QyReqUtilsTool.getInstance().safeConvertToUri(urlString)
            val requestHeaders = hashMapOf(
                "connection" to "Keep-Alive",
                "Charset" to "UTF-8",
                "Content-Type" to "multipart/form-data; boundary=$boundary"
            )
            // Attach the flow control token stored for this path, if any
            uri?.path?.let { path ->
                onQyReqFlowControlListener?.getFlowControlReqTokenKey()?.let { tokenKey ->
                    flowControlTokenMap[path]?.let { token ->
                        requestHeaders[tokenKey] = token
                    }
                }
            }
            val requestProperty = checkSetAllRequestProperty(
                urlString, reqUploadType, aliApiSignRequest, connection,
                requestHeaders, headerMap, saasConfigBean
            )
            val stream = DataOutputStream(connection.outputStream)
            if (formParams != null && formParams.isNotEmpty()) {
                for ((key, value) in formParams) {
                    // DataOutputStream.writeBytes keeps only the low eight bits of each char, so
                    // keys, values and file names arrive intact only when every char is in the
                    // Latin-1 range.
                    stream.writeBytes("--$boundary\r\n")
                    stream.writeBytes("Content-Disposition: form-data; name=\"$key\"\r\n")
                    stream.writeBytes("\r\n")
                    stream.writeBytes(value)
                    stream.writeBytes("\r\n")
                }
            }
            // The closing delimiter "--boundary--" written after the file part ends the multipart
            // body.
            stream.writeBytes("--")
            stream.writeBytes(boundary)
            stream.writeBytes("\r\n")
            stream.writeBytes("Content-Disposition: form-data;name=\"$uploadFileKey\";filename=\"$uploadFileName\"\r\n")
            stream.writeBytes("Content-Type: " + (uploadFileContentType ?: "application/octet-stream"))
            stream.writeBytes("\r\n")
            stream.writeBytes("\r\n")
            stream.write(uploadFileBytes)
            stream.writeBytes("\r\n")
            stream.writeBytes("--")
            stream.writeBytes(boundary)
            stream.writeBytes("--")
            stream.writeBytes("\r\n")
            stream.flush()
            stream.close()
            // Only 200 counts as success; any other code, including other 2xx codes, goes down the
            // failure path.
            responseCode = connection.responseCode
            val inputStream: InputStream = if (responseCode == 200) {
                connection.inputStream
            } else {
                connection.errorStream
            }
            val contentEncoding = connection.getHeaderField("Content-Encoding")
            val resStream = handleResDataByCompressAlgorithm(contentEncoding, inputStream, uri?.encodedPath)
            val reader = BufferedReader(InputStreamReader(resStream, StandardCharsets.UTF_8))
            val buffer = StringBuffer()
            while (true) {
                // readLine drops line breaks, so the collected body joins lines with no separator:
                // "a\nb" becomes "ab".
                val line = reader.readLine() ?: break
                buffer.append(line)
            }
            reader.close()
            // The decoding wrapper is closed on its own only when one was created, then the raw
            // stream is closed too.
            if (resStream != inputStream) {
                resStream.close()
            }
            inputStream.close()
            val result = buffer.toString()
            if (responseCode != 200) {
                // Reading headers may throw; the callback then gets null headers instead of losing
                // the result.
                val responseHeaders = try {
                    connection.headerFields.toMutableMap()
                } catch (e: Exception) {
                    null
                }
                // The failure callback may call this lambda with a backup URL, which repeats the
                // whole upload with the same arguments.
                requestFailureCallback(
                    context, url, tag, canRetry, callback, paramSb.toString(), responseCode, result,
                    false, printLog, requestProperty, saasConfigBean, responseHeaders, listener
                ) { backupUrl ->
                    doUpload(
                        context, backupUrl, reqUploadType, formParams, headerMap, saasConfigBean,
                        proxyHost, proxyPort, tag, canRetry, extraInfo, printLog, uploadFileName,
                        uploadFileBytes, uploadFileKey, uploadFileContentType, listener, callback
                    )
                }
            } else {
                val responseHeaders = try {
                    connection.headerFields.toMutableMap()
                } catch (e: Exception) {
                    null
                }
                requestSuccessCallback(
                    context, url, tag, callback, paramSb.toString(), result, printLog,
                    requestProperty, saasConfigBean, responseHeaders, listener
                )
            }
        } catch (e: Exception) {
            // responseCode stays -1 when the failure happens before any response arrives.
            val url = QyReqUtilsTool.getInstance().safeConvertToURL(urlString)
            var responseHeaders: Map<String, List<String>>? = null
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.headerFields?.let {
                        responseHeaders = it.toMutableMap()
                    }
                } catch (ignored: Exception) {
                }
            }
            // In this path the caller's headerMap is reported instead of the full header set,
            // since the failure may come before the headers are built.
            requestFailureCallback(
                context, url, tag, canRetry, callback, paramSb.toString(), responseCode, e.message,
                true, printLog, headerMap, saasConfigBean, responseHeaders, listener
            ) { backupUrl ->
                doUpload(
                    context, backupUrl, reqUploadType, formParams, headerMap, saasConfigBean,
                    proxyHost, proxyPort, tag, canRetry, extraInfo, printLog, uploadFileName,
                    uploadFileBytes, uploadFileKey, uploadFileContentType, listener, callback
                )
            }
        } finally {
            // Runs on success, on an HTTP error and on an exception, so the connection is always
            // released.
            httpURLConnection?.disconnect()
        }
    }

    companion object {
        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester {
            // Synchronized lazy creation gives every caller the same instance.
            if (mInstance == null) {
                mInstance = QyReqRequester()
            }
            return mInstance!!
        }
    }
}
