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
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.nio.charset.StandardCharsets

/**
 * Single shared instance obtained through getInstance.
 */
class QyReqRequester private constructor() {
  private var onQyReqFlowControlListener: OnQyReqFlowControlListener?
  private var readTimeoutSecond: Int
  private var connectTimeoutSecond: Int
  private val flowControlTokenMap: HashMap<String, String>

  companion object {
    @JvmStatic
    @Synchronized
    fun getInstance(): QyReqRequester {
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

  // 发送PUT请求，读取响应后通过回调返回成功或失败结果
  private fun doPutRequest(
    urlString: String,
    proxyHost: String?, proxyPort: Int?,
    aliApiSignRequest: ApiRequest,
    reqPostType: ReqNetType,
    headerMap: MutableMap<String, String>?,
    saasConfig: QyReqSaasConfigBean?,
    paramSb: StringBuffer,
    context: Context?, tag: Any?,
    callback: QyReqRequesterCallback?,
    needEncrypt: Boolean?,
    listener: QyReqRequesterStateListener?,
    isGateWayByRetry: Boolean?,
    iv: Map<String, String>?,
    digest: String?){
    // Stays -1 until a response code has been read.
    var httpCode = -1
    var mConn: HttpURLConnection? = null
    try{
      val fullUrl = URL(urlString)
      val proxy: Proxy?
      if(proxyHost != null && proxyHost.isNotBlank() &&
        proxyPort != null && proxyPort > 0){
        proxy = Proxy(Proxy.Type.HTTP,InetSocketAddress(proxyHost,proxyPort))
      }
      else{
        proxy = null
      }
      if(proxy != null){
        mConn = FirebasePerfUrlConnection.instrument(fullUrl.openConnection(proxy)) as HttpURLConnection
      }
      else{
        mConn = FirebasePerfUrlConnection.instrument(fullUrl.openConnection()) as HttpURLConnection
      }
      mConn.requestMethod = "PUT"

      /**
       * setConnectTimeout：设置连接主机超时（单位：毫秒）
       * setReadTimeout：设置从主机读取数据超时（单位：毫秒）
       */
      // 设置连接超时
      mConn.connectTimeout = connectTimeoutSecond * 1000
      // 设置读取超时
      mConn.readTimeout = readTimeoutSecond * 1000
      // 设置是否从HttpURLConnection输入，默认值为true
      mConn.doInput = true
      // 设置是否向HttpURLConnection输出，默认值为false
      mConn.doOutput = true

      // 不使用缓存
      mConn.useCaches = false

      val scheme = aliApiSignRequest.scheme

      checkSetHttpsCertificate(scheme, mConn)

      val uri = QyReqUtilsTool.getInstance().safeConvertToUri(urlString)
      //设置请求头
      val requestHeaders = hashMapOf<String, String>(
        "accept" to "*/*",
        "connection" to "Keep-Alive",
        "content-type" to "application/json",
        "Charset" to "UTF-8")

      if(uri != null){
        //针对需要流控处理的接口，尝试把保存的label放到请求头里去
        val path = uri.path
        val onQyReqFlowControlListener = onQyReqFlowControlListener
        if(null != path && onQyReqFlowControlListener != null){
          val labelKey = onQyReqFlowControlListener.getFlowControlReqTokenKey()
          if(null != labelKey){
            // Flow-control labels are stored per URL path; the header is added only when a
            // listener, a key and a saved value all exist.
            val labelValue = flowControlTokenMap[path]
            if(labelValue != null){
              requestHeaders[labelKey] = labelValue
            }
          }
        }
      }

      // Request properties must be set before outputStream is first touched, because the
      // connection is established at that point and headers can no longer be added.
      val requestProperty = checkSetAllRequestProperty(
        urlString,
        reqPostType,
        aliApiSignRequest,
        mConn,
        requestHeaders,
        headerMap,
        saasConfig)
      // Only PutByGateWay sends the body as explicit UTF-8 bytes; all other types write the text
      // through a PrintWriter.
      if(ReqNetType.PutByGateWay != reqPostType){
        val outputStream = mConn.outputStream
        val dos = PrintWriter(outputStream)
        dos.write(paramSb.toString())
        dos.flush()
        dos.close()
      }
      else {
        val outputStream = mConn.outputStream
        val dos = DataOutputStream(outputStream)

        dos.write(paramSb.toString().toByteArray(StandardCharsets.UTF_8))
      }

      // 从连接中读取响应信息
      httpCode = mConn.responseCode
      var isSuccess = false
      val inputStream: InputStream
      if (httpCode == HttpURLConnection.HTTP_OK) {
        isSuccess = true
        inputStream = mConn.inputStream
      } else {
        inputStream = mConn.errorStream
      }

      //获取响应头“Content-Encoding”
      val contentEncodingKey = "Content-Encoding"
      val contentEncoding = mConn.getHeaderField(contentEncodingKey)

      val requestUrlPath = uri?.encodedPath

      // The encoded path is passed so decompression can depend on the endpoint.
      val dataInputStream =
        handleResDataByCompressAlgorithm(
          contentEncoding,
          inputStream,
          requestUrlPath
        )
      val br = BufferedReader(
        InputStreamReader(dataInputStream, StandardCharsets.UTF_8)
      )
      val sb = StringBuffer()
      var line: String?
      while (br.readLine().also { line = it } != null) {
        sb.append(line)
      }

      br.close()
      // Close the decoding wrapper only when it differs from the raw stream, then close the raw
      // stream.
      if (dataInputStream != inputStream) {
        dataInputStream.close()
      }
      inputStream.close()

      val rspContent = sb.toString()
      if (!isSuccess) {
        var errMsg = rspContent
        var aliErrCode = ""
        // For gateway calls the gateway error headers are appended, e.g. body "bad", message
        // "quota", code "X1" gives "bad(quota)(X1)".
        if(ReqNetType.PutByGateWay == reqPostType){
          var aliErrMsg: String? = ""
          try{
            aliErrMsg = mConn.getHeaderField("x-ca-error-message")
          }catch (e:Exception){
          }
          if(!aliErrMsg.isNullOrBlank()){
            errMsg = if(errMsg.isBlank()){aliErrMsg} else{"${errMsg}(${aliErrMsg})"}
          }

          aliErrCode = try{
            mConn.getHeaderField("X-Ca-Error-Code")
          }catch (e:Exception){
            ""
          }
        }
        val paramStr = paramSb.toString()
        requestFailureCallback(
          context,
          fullUrl,
          tag,
          isGateWayByRetry,
          callback,
          paramStr,
          httpCode,
          errMsg + (if(aliErrCode.isNotBlank()){"(${aliErrCode})"} else{""}),
          false,
          needEncrypt,
          requestProperty,
          saasConfig,
          mConn.headerFields.toMap(),
          listener
        ){
          // Passed as the retry action; requestFailureCallback decides whether it runs.
          gatewayReqByPut(
            context,
            reqPostType,
            isGateWayByRetry,
            iv,
            digest,
            headerMap,
            saasConfig,
            proxyHost,
            proxyPort,
            tag,
            needEncrypt,
            listener,
            callback,
          )
        }
      } else {
        val paramStr = paramSb.toString()
        var responseHeaders: Map<String, List<String>>? = null
        // Header reading is guarded so the success callback always runs, possibly with null
        // headers.
        try{
          responseHeaders = mConn.headerFields.toMap()
        }catch (e:Exception){
        }
        requestSuccessCallback(
          context,
          fullUrl,
          tag,
          callback,
          paramStr,
          rspContent,
          needEncrypt,
          requestProperty,
          saasConfig,
          responseHeaders,
          listener
        )
      }
    } catch (e: Exception) {
      // URL(urlString) may itself be what threw, so the URL is rebuilt with the safe converter.
      val toUrl = QyReqUtilsTool.getInstance().safeConvertToURL(urlString)
      var responseHeaders: Map<String, List<String>>? = null
      if(mConn != null){
        try{
          val headerFields = mConn.headerFields
          if(headerFields != null){
            responseHeaders = headerFields.toMap()
          }
        }catch (ex:Exception){
        }
      }
      // requestProperty may not exist yet here, so the caller's headerMap is reported instead, and
      // httpCode stays -1 if no response arrived.
      requestFailureCallback(
        context,
        toUrl,
        tag,
        isGateWayByRetry,
        callback,
        paramSb.toString(),
        httpCode,
        e.toString(),
        true,
        needEncrypt,
        headerMap,
        saasConfig,
        responseHeaders,
        listener
      ){
        gatewayReqByPut(
          context,
          reqPostType,
          isGateWayByRetry,
          iv,
          digest,
          headerMap,
          saasConfig,
          proxyHost,
          proxyPort,
          tag,
          needEncrypt,
          listener,
          callback
        )
      }
    } finally {
      // Always release the connection, on success, failure or exception.
      mConn?.disconnect()
    }
  }
}
