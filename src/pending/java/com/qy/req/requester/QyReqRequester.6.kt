package com.qy.req.requester

import android.content.Context
import android.net.Uri
import com.alibaba.cloudapi.qy.enums.Scheme
import com.alibaba.cloudapi.qy.model.ApiRequest
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.OnQyReqFlowControlListener
import com.qy.req.requester.listener.QyReqRequesterCallback
import com.qy.req.requester.listener.QyReqRequesterDownloadCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.nio.charset.StandardCharsets
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One shared instance holds the timeouts, the flow-control tokens and the per-URL cancel flags.
 */
class QyReqRequester private constructor() {

    //下载是否取消的flag
    //url -> Boolean(是否取消)
    private val downloadCancelledMap = ConcurrentHashMap<String, AtomicBoolean>()
    //flowControlTokenMap：
    //urlPath -> 流控Token
    private val flowControlTokenMap = HashMap<String, String>()

    //下载：按Range从已有文件长度处续传，回调进度以及成功或失败，最后断开连接并清除取消标记
    private fun doDownload(
        urlString: String,
        proxyHost: String?,
        proxyPort: Int?,
        thisObj: QyReqRequester,
        requestApiSignHttpRequest: ApiRequest,
        requestHeaders: MutableMap<String, String>?,
        reqBean: QyReqSaasConfigBean?,
        dirPath: String?,
        reqContext: Context?,
        reqTag: Any?,
        isGetGateWay: Boolean?,
        callback: QyReqRequesterCallback?,
        isPrintLog: Boolean?,
        reqStateListener: QyReqRequesterStateListener?,
        maskedRequestParamMap: Map<String, String>?,
        uniqueRequestId: String?,
    ) {
        var obpConnection: HttpURLConnection? = null
        var responseCode: Int = -1
        try {
            val url = URL(urlString)
            val downloadFile: File?
            val urlConnection: URLConnection
            // A proxy is used only when the host is non-blank and the port is positive. Otherwise
            // the connection is direct.
            val proxy: Proxy? = if (!proxyHost.isNullOrBlank() && proxyPort != null && proxyPort > 0) {
                Proxy(Proxy.Type.HTTP, InetSocketAddress(proxyHost, proxyPort))
            } else {
                null
            }
            urlConnection = if (proxy != null) {
                FirebasePerfUrlConnection.instrument(url.openConnection(proxy)) as URLConnection
            } else {
                FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
            }
            obpConnection = urlConnection as HttpURLConnection
            obpConnection.requestMethod = "GET"
            // The timeouts are kept in seconds and converted to milliseconds; 60 gives 60000.
            obpConnection.connectTimeout = thisObj.connectTimeoutSecond * 1000
            obpConnection.readTimeout = thisObj.readTimeoutSecond * 1000
            val urlScheme: Scheme = requestApiSignHttpRequest.scheme
            thisObj.checkSetHttpsCertificate(urlScheme,obpConnection)
            val urlObj: Uri? = QyReqUtilsTool.getInstance().safeConvertToUri(urlString)
            val defaultRequestHeaders = hashMapOf<String,String>(
                "connection" to "Keep-Alive",
            )
            // The flow-control token header is added only when the listener supplies a header key
            // and a token is stored for this exact URL path.
            urlObj?.path?.also { urlPath->
                //flowControlTokenMap => urlPath -> flowControlReqTokenValue(流控Token)
                thisObj.onQyReqFlowControlListener?.getFlowControlReqTokenKey()?.also { flowControlReqTokenKey->
                    thisObj.flowControlTokenMap[urlPath]?.also { flowControlReqTokenValue ->
                        defaultRequestHeaders[flowControlReqTokenKey] = flowControlReqTokenValue
                    }
                }
            }
            val formatRequestHeaderMap: Map<String, String> = thisObj.checkSetAllRequestProperty(
                urlString,ReqNetType.Download,
                requestApiSignHttpRequest,obpConnection,defaultRequestHeaders,
                requestHeaders,reqBean,
            )
            if (dirPath.isNullOrBlank()) {
                downloadFile = null
            } else {
                downloadFile = File(dirPath)
            }
            // dirPath is used as the file path itself. The resume offset is that file's current
            // length, or 0 when no path is given or the file does not exist.
            val startSize: Long = if (downloadFile?.exists() == true) {
                downloadFile.length()
            } else {
                0L
            }
            //bytes表示按照字节来下载，第一个数字表示从哪里开始，第二个数字表示到哪里结束，
            //注意了，如果要接着上次下载的末尾位置重新下载，最后的结束位置不能写，留空即可。
            //另外如果没有传第一、第二个数字，也就是说没有指定下载的范围，那么电脑就会认为只要把文件下载下来就行了。
            obpConnection.setRequestProperty("Range","bytes=$startSize-")
            // Reading responseCode sends the request, so the Range header and every other request
            // property must be set before this line.
            responseCode = obpConnection.responseCode
            // contentLengthLong needs API 24. Below that, the int getter returns -1 for bodies
            // over Integer.MAX_VALUE bytes, which then fails the check below.
            val downloadFileTotalLength: Long = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                obpConnection.contentLength.toLong()
            } else {
                obpConnection.contentLengthLong
            }
            // The server's length covers only the remaining bytes, so the existing file size is
            // added. Example: 1000 bytes on disk and Content-Length 4000 give a total of 5000.
            // Progress then starts at 20.0 and reaches 40.0 after 1000 more bytes.
            val totalFileLength:Long = startSize+downloadFileTotalLength
            QyReqUtilsTool.getInstance().logPrintln("=====doDownload===>(${url.path})" +
                "resCode:$responseCode===>startDownloadLength:$startSize===>fileTotalLength:$totalFileLength")
            // An unknown length (-1) or an empty body is reported as a failure. The lambda passed
            // to the failure callback re-runs doDownload with the same arguments.
            if (downloadFileTotalLength <= 0) {
                this.requestFailureCallback(reqContext,url,reqTag,isGetGateWay,callback,"No Parameters", responseCode,
                    "文件Size小于等于0",false,isPrintLog, formatRequestHeaderMap, reqBean, try {
                        obpConnection.headerFields?.toMap()
                    } catch (e:Exception) {
                        null
                    }, reqStateListener) {
                    this.doDownload(reqContext, maskedRequestParamMap, requestHeaders, reqBean, dirPath,
                        proxyHost, proxyPort, reqTag, isGetGateWay, uniqueRequestId, isPrintLog,
                        reqStateListener, callback,)
                }
                return
            }
            // Both 200 and 206 are accepted. 206 is the partial answer to the Range header; 200 is
            // a full response. In both cases the body is appended to the existing file.
            if (responseCode == 200 || responseCode == 206) {
                //1、获取下载地址的inputStream
                val inputStream:InputStream = obpConnection.inputStream
                //2、重置取消标记
                if (thisObj.downloadCancelledMap[urlString] != null) {
                    // The flag is keyed by urlString, so downloads of the same URL share one flag.
                    // It is reset before reading so an earlier cancel does not stop this run.
                    thisObj.downloadCancelledMap[urlString]!!.set(false)
                } else {
                    thisObj.downloadCancelledMap[urlString] = AtomicBoolean(false)
                }
                //3、下载处理
                //3.1、如果saveFilePath有传递 则 需要进行文件的写入和写入完成的操作
                val randomAccessFile: FileOutputStream? = if (downloadFile != null) {
                    FileOutputStream(downloadFile,true)
                } else {
                    null
                }
                //3.2、需要和返回值进行交换
                val downloadFileByteArrayOutputStream = ByteArrayOutputStream()
                val buffer = ByteArray(2048)
                var len:Int
                var curDownloadLength = startSize
                // The cancel flag is checked before every read, so a cancel takes effect within
                // one 2048-byte chunk.
                while (
                    !thisObj.downloadCancelledMap[urlString]!!.get()
                    && inputStream.read(buffer).also { len = it } != -1
                ) {
                    downloadFileByteArrayOutputStream.write(buffer, 0, len)
                    randomAccessFile?.write(buffer, 0, len)
                    curDownloadLength += len
                    // Progress is reported after every chunk, only for download callbacks.
                    if (callback is QyReqRequesterDownloadCallback) {
                        thisObj.doPostDownloadProgress(callback,curDownloadLength/totalFileLength.toDouble()*100,
                            curDownloadLength,totalFileLength,startSize,urlString,reqTag)
                    }
                }
                randomAccessFile?.close()
                // On cancel, the main-thread cancel callback is posted, and the success callback
                // below still runs with isCancelled set to true.
                if (thisObj.downloadCancelledMap[urlString]!!.get()) {
                    if (callback is QyReqRequesterDownloadCallback) {
                        //在主线程回调
                        android.os.Handler(android.os.Looper.getMainLooper()).post {
                            doDownloadMainThreadCallback(callback,curDownloadLength,totalFileLength,startSize,urlString,reqTag)
                        }
                    }
                }
                val bArray = downloadFileByteArrayOutputStream.toByteArray()
                downloadFileByteArrayOutputStream.close()
                val isCancelled = thisObj.downloadCancelledMap[urlString]!!.get()
                this.requestDownloadSuccessCallback(reqContext,url,reqTag,callback,"No Parameters",totalFileLength,bArray,isCancelled,
                    isPrintLog,formatRequestHeaderMap,reqBean,try {
                        obpConnection.headerFields?.toMap()
                    } catch (e:Exception) {
                        null
                    },reqStateListener)
                inputStream.close()
            } else {
                //返回值不正确
                val inputStream:InputStream = obpConnection.errorStream
                val encoded: String? = urlObj?.encodedPath
                val contentEncoding: String? = obpConnection.getHeaderField("Content-Encoding")
                // The error body is decoded according to Content-Encoding before it is read as
                // UTF-8 text.
                val realInputStream = this.handleResDataByCompressAlgorithm(
                    contentEncoding, inputStream, encoded
                )
                val reader2 = BufferedReader(
                    InputStreamReader(realInputStream, StandardCharsets.UTF_8)
                )

                val responseTxt = StringBuffer()
                var line: String?
                while (reader2.readLine().also { line = it } != null) {
                    responseTxt.append(line)
                }
                // Only a wrapping stream is closed here. The underlying errorStream is closed
                // after the failure callback.
                if (realInputStream != inputStream) {
                    realInputStream.close()
                }
                val errMsgTxt:String = "response err code:$responseCode;ErrMsg:$responseTxt"
                this.requestFailureCallback(reqContext,url,reqTag,isGetGateWay,callback,"No Parameters", responseCode,
                    errMsgTxt,false,isPrintLog,formatRequestHeaderMap,reqBean,try {
                        obpConnection.headerFields?.toMap()
                    } catch (e:Exception) {
                        null
                    },reqStateListener) {
                    this.doDownload(reqContext, maskedRequestParamMap, requestHeaders, reqBean, dirPath,
                        proxyHost, proxyPort, reqTag, isGetGateWay, uniqueRequestId, isPrintLog,
                        reqStateListener, callback,)
                }
                inputStream.close()
            }
        } catch (e: Exception) {
            // Every exception is reported as a network error. The caller's raw requestHeaders are
            // passed because the formatted map may not exist yet.
            val isNetworkErr:Boolean = true
            QyReqUtilsTool.getInstance().logPrintln("=====doDownload===>${e} Exception:${e.message}")
            val url:URL? = QyReqUtilsTool.getInstance().safeConvertToURL(urlString)
            this.requestFailureCallback(reqContext,url,reqTag,isGetGateWay,callback,"No Parameters", responseCode,
                e.message,isNetworkErr,isPrintLog,requestHeaders,reqBean,try {
                    obpConnection?.headerFields?.toMap()
                } catch (e:Exception) {
                    null
                },reqStateListener) {
                this.doDownload(reqContext, maskedRequestParamMap, requestHeaders, reqBean, dirPath,
                    proxyHost, proxyPort, reqTag, isGetGateWay, uniqueRequestId, isPrintLog,
                    reqStateListener, callback,)
            }
        } finally {
            QyReqUtilsTool.getInstance().logPrintln("=====doDownload===>finally===>urlString:$urlString")
            // The connection is always disconnected and the URL's cancel flag is removed, whether
            // the download succeeded, failed or threw.
            obpConnection?.disconnect()
            thisObj.downloadCancelledMap[urlString]?.set(false)
            thisObj.downloadCancelledMap.remove(urlString)
        }
    }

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
        GetByNormal
        , GetByGateWay
        , PostByNormal, PostByRaw
        , PostByForm
        , PostByGateWay
        , PatchByNormal
        , PatchByForm
        , PatchByGateWay
        , PutByNormal
        , PutByForm
        , PutByGateWay
        , DeleteByNormal
        , DeleteByGateWay
        , Download
        , UploadByPost
        , UploadByPut
    }

    private var connectTimeoutSecond = 60
    private var readTimeoutSecond = 60
    //====
    private var onQyReqFlowControlListener: OnQyReqFlowControlListener? = null
}
