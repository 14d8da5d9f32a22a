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
import java.net.URLConnection
import java.nio.charset.StandardCharsets
import java.util.HashMap

class QyReqRequester private constructor() {

    /**请求网络类型*/
    enum class ReqNetType{
        GetByNormal,//get-正常请求
        GetByGateWay,//get-经过gateway请求

        PostByNormal,//post-正常请求
        PostByRaw,//post-json格式请求
        PostByForm,//post-表单数据
        PostByGateWay,//post-经过gateway请求

        PatchByNormal,//patch
        PatchByForm,//patch,多表单
        PatchByGateWay,//patch-经过gateway请求

        PutByNormal,//put
        PutByForm,//put，多表单
        PutByGateWay,//put-经过gateway请求

        DeleteByNormal,//delete
        DeleteByGateWay,//delete

        Download,//下载
        UploadByPost,//上传，post
        UploadByPut,//上传，put
    }

    companion object{
        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqRequester {
            // The lock on getInstance makes sure concurrent first calls create only one instance.
            if(mInstance == null){
                mInstance = QyReqRequester()
            }
            return mInstance!!
        }

        private var mInstance: QyReqRequester? = null
    }

    private var connectTimeoutSecond = 0//连接超时,单位秒
    private var readTimeoutSecond = 0//读取超时,单位秒


    private var onQyReqFlowControlListener: OnQyReqFlowControlListener? = null//请求流控监听器
    /**流控token值，key：每个path对应，value：该path的flow-control-token值*/
    private val flowControlTokenMap: HashMap<String, String> = HashMap()



    /**表单请求用的Boundary符号*/
    @Suppress("SpellCheckingInspection")
    private val boundaryVal = ""


    /**使用系统默认HttpURLConnection发起POST请求*/
    private fun postRequestLambda(
        urlStr: String,
        ssr: String?,
        ssrPort: Int?,
        aliApiSignRequest: ApiRequest,
        reqPostType: ReqNetType,
        additionHeaderMap: Map<String, String>?,
        bean: QyReqSaasConfigBean?,
        paramSb: StringBuffer,
        activityRef: Context?,
        obj: Any?,
        callBack: QyReqRequesterCallback?,
        isUseISaasRes: Boolean?,
        onQyReqRequesterStateListener: QyReqRequesterStateListener?,
        isMobileParams: Boolean?,
        jsonAddMap: Map<String, Any>?,
        thirdPartyCookie: String?
    ) {
        var resC: HttpURLConnection? = null
        // -1 marks that no response code was obtained before a failure.
        var resCode = -1
        try {
            val url = URL(urlStr)
            // A proxy is used only when the host is non-blank and the port is positive. Otherwise
            // the connection goes direct.
            val proxy = if(ssr == null||ssr.isBlank()||ssrPort == null||ssrPort <= 0){//无代理
                null
            }else{//有代理
                Proxy(Proxy.Type.HTTP, InetSocketAddress(ssr, ssrPort))
            }

            val connection = (if (proxy != null) {
                FirebasePerfUrlConnection.instrument(url.openConnection(proxy))
            } else {
                FirebasePerfUrlConnection.instrument(url.openConnection())
            }) as URLConnection
            // A non-HTTP scheme fails this cast. The exception goes to the catch below and is
            // reported as an exception failure.
            resC = connection as HttpURLConnection
            resC.apply {
                requestMethod = "POST"
                // Timeouts are stored in seconds and the connection takes milliseconds, so 15
                // becomes 15000. A value of 0 means no timeout for HttpURLConnection.
                connectTimeout = this@QyReqRequester.connectTimeoutSecond * 1000
                readTimeout = this@QyReqRequester.readTimeoutSecond * 1000
                doInput = true
                doOutput = true
                useCaches = false
                //检查设置https证书
                checkSetHttpsCertificate(aliApiSignRequest.scheme, this)

                val safeConvertToUri = QyReqUtilsTool.getInstance().safeConvertToUri(urlStr)
                val headerMap = checkSetAllRequestProperty(urlStr, reqPostType, aliApiSignRequest, this, hashMapOf(
                    "accept" to "*/*",
                    "connection" to "Keep-Alive",
                    "content-type" to if (ReqNetType.PostByForm != reqPostType) "application/json" else "multipart/form-data; boundary=----$boundaryVal",
                    "Charset" to "UTF-8"
                ).also { map->
                    safeConvertToUri?.path?.let{ path->
                        this@QyReqRequester.onQyReqFlowControlListener?.flowControlReqTokenKey?.let{ key->
                            //key是流控key

                            //从map中获取path对应的流控token值,不为null时设置到请求头
                            this@QyReqRequester.flowControlTokenMap[path]?.let{ flowToken->
                                map[key] = flowToken
                            }
                        }
                    }
                }, additionHeaderMap, bean)

                // Raw and gateway bodies are written as UTF-8 bytes. Other types go through
                // PrintWriter, which uses the platform default charset.
                if (ReqNetType.PostByRaw == reqPostType || ReqNetType.PostByGateWay == reqPostType) {
                    DataOutputStream(this.outputStream).write(paramSb.toString().toByteArray(StandardCharsets.UTF_8))
                } else {
                    PrintWriter(this.outputStream).run {
                        write(paramSb.toString())
                        flush()
                        close()
                    }
                }
                resCode = responseCode
                // Only status 200 reads the normal stream. Every other code, including other 2xx
                // codes, reads the error stream.
                val istStream = if (resCode == 200) this.inputStream else this.errorStream
                val resStream = handleResDataByCompressAlgorithm(
                    contentEncoding = this.getHeaderField("Content-Encoding"),
                    inputStream = istStream,
                    requestUrl = safeConvertToUri?.encodedPath
                )

                // Lines are joined without separators, so line breaks in the response body are
                // dropped.
                val json = BufferedReader(InputStreamReader(resStream, StandardCharsets.UTF_8)).let { reader ->
                    val buffer = StringBuffer()
                    var s = reader.readLine()
                    while (s != null) {
                        buffer.append(s)
                        s = reader.readLine()
                    }
                    reader.close()
                    // The decoded stream is closed separately only when the decompression helper
                    // wrapped the raw one. The raw stream is then always closed.
                    if (resStream != istStream) {
                        resStream.close()
                    }
                    istStream.close()
                    buffer.toString()
                }

                if (200 == resCode) {
                    val resParams = paramSb.toString()
                    var resHeadMap: Map<String, List<String>>? = null
                    try {
                        // If reading the response headers fails, null is passed instead of failing
                        // the success path.
                        resHeadMap = this.headerFields.toMap()
                    } catch (e: Exception) {
                        //响应头获取失败时不传
                    }
                    requestSuccessCallback(activityRef, url, obj, callBack, resParams, json, isUseISaasRes, headerMap, bean, resHeadMap, onQyReqRequesterStateListener)
                } else {
                    var jsonMessage = json
                    var eCode = ""
                    //aliPost-网关,错误信息在响应头中
                    if (ReqNetType.PostByGateWay == reqPostType) {
                        var errMessage: String? = ""
                        try {
                            errMessage = this.getHeaderField("x-ca-error-message")
                        } catch (e: Exception) {
                            //没有网关错误信息时保持原内容
                        }
                        // A gateway error header is kept next to the body. For example, body
                        // "fail" with header "limit" gives "fail(limit)", and a blank body gives
                        // just "limit".
                        if (errMessage != null && !errMessage.isBlank()) {
                            jsonMessage = if (jsonMessage.isBlank()) {
                                errMessage
                            } else {
                                "$jsonMessage($errMessage)"
                            }
                        }
                        eCode = try {
                            this.getHeaderField("X-Ca-Error-Code")
                        } catch (e: Exception) {
                            ""
                        }
                    }
                    val resParams = paramSb.toString()
                    // A non-blank gateway error code is appended in parentheses. For example,
                    // "fail(limit)" with code "E1" gives "fail(limit)(E1)".
                    val error = jsonMessage + (if (!eCode.isBlank()) "($eCode)" else "")
                    // The failure callback gets the original request arguments, so the caller can
                    // act on or repeat the request.
                    requestFailureCallback(activityRef, url, obj, isMobileParams, callBack, resParams, resCode, error, false, isUseISaasRes, headerMap, bean, this.headerFields.toMap(), onQyReqRequesterStateListener, DoPostFailureCallback((this@QyReqRequester),(activityRef),(reqPostType),(jsonAddMap),(additionHeaderMap),(bean),(ssr),(ssrPort),(obj),(isMobileParams),(thirdPartyCookie),(isUseISaasRes),(onQyReqRequesterStateListener),(callBack)))
                }
            }
        } catch (ex: Exception) {
            // The URL is parsed again with the safe helper, because the first parse may be what
            // threw.
            val url = QyReqUtilsTool.getInstance().safeConvertToURL(urlStr)
            val resParams = paramSb.toString()
            val error = ex.toString()
            var resHeadMap: Map<String, List<String>>? = null
            if (resC != null) {
                try {
                    val headerFields = resC.headerFields
                    if (headerFields != null) {
                        resHeadMap = headerFields.toMap()
                    }
                } catch (e: Exception) {
                    //响应头获取失败时不传
                }
            }
            // This path passes the caller's extra headers, not the built header map, and marks the
            // failure as an exception. If the response code was never read, resCode stays -1.
            requestFailureCallback(activityRef, url, obj, isMobileParams, callBack, resParams, resCode, error, true, isUseISaasRes, additionHeaderMap, bean, resHeadMap, onQyReqRequesterStateListener, DoPostExceptionCallback((this),(activityRef),(reqPostType),(jsonAddMap),(additionHeaderMap),(bean),(ssr),(ssrPort),(obj),(isMobileParams),(thirdPartyCookie),(isUseISaasRes),(onQyReqRequesterStateListener),(callBack)))
        } finally {
            // Runs on both success and failure, so the connection is always released once opened.
            resC?.disconnect()
        }
    }

}

/**请求异常时回调携带的原请求参数*/
internal class DoPostExceptionCallback(
    val thisObj: QyReqRequester,
    val activityRef: Context?,
    val reqPostType: QyReqRequester.ReqNetType,
    val jsonAddMap: Map<String, Any>?,
    val additionHeaderMap: Map<String, String>?,

    val bean: QyReqSaasConfigBean?,

    val ssr: String?,
    val ssrPort: Int?,
    val obj: Any?,
    val isMobileParams: Boolean?,

    val thirdPartyCookie: String?,
    val isUseISaasRes: Boolean?,
    val onQyReqRequesterStateListener: QyReqRequesterStateListener?,
    val onQyReqResCallback: QyReqRequesterCallback?
)

/**请求失败时回调携带的原请求参数*/
internal class DoPostFailureCallback(
    val thisObj: QyReqRequester,
    val activityRef: Context?,
    val reqPostType: QyReqRequester.ReqNetType,
    val jsonAddMap: Map<String, Any>?,
    val additionHeaderMap: Map<String, String>?,

    val bean: QyReqSaasConfigBean?,

    val ssr: String?,
    val ssrPort: Int?,
    val obj: Any?,
    val isMobileParams: Boolean?,

    val thirdPartyCookie: String?,
    val isUseISaasRes: Boolean?,
    val onQyReqRequesterStateListener: QyReqRequesterStateListener?,
    val onQyReqResCallback: QyReqRequesterCallback?
)
