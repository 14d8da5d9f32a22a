/*
 * An OkHttp interceptor that rewrites each outgoing request, sends it, stores Set-Cookie values
 * per host, and then normalizes the response for callers. Requests may be pointed at a backup host
 * and get cookies, a token, a User-Agent and common headers, each added only when the request
 * lacks that header. Text responses are decompressed by Content-Encoding and parsed as JSON; on
 * HTTP 200 the body is made to carry code, data, msg and url keys. A per-request record in
 * qyNetOnceRequestBeanMap is created in disposeRequest, filled by disposeResponse or by the
 * failure path of intercept, and removed by execReportApiCallFun, which hands it to the track
 * listener on the main thread; failures surface as QyNetErrResultException.
 */
package com.qy.net.requester

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import com.qy.net.requester.bean.QyNetErrResultException
import com.qy.net.requester.bean.QyNetOnceRequestBean
import com.github.luben.zstd.ZstdInputStream
import io.reactivex.Observable
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream
import okio.Buffer
import org.json.JSONObject
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.brotli.dec.BrotliInputStream

/**
 * 请求拦截器（这里返回给业务层的是统一的返回格式：code，data，msg，url）
 *
 * 主要功能：
 *   1.数据请求日志记录
 *   2.请求统一拦截-自动添加cookie、token、User-Agent及全局自定义的请求头信息
 *   3.数据返回处理，统一返回结果，自动保存响应头中的SAAS token
 *   4.数据返回异常整理封装及请求上报
 */
internal class QyNetInterceptor : Interceptor {

    /**
     * Keyed by the URL string after any backup-host rewrite. An entry lives from disposeRequest
     * until execReportApiCallFun removes it. A second request with the same URL string replaces
     * the first one's record.
     */
    private var qyNetOnceRequestBeanMap: MutableMap<String, QyNetOnceRequestBean> = ConcurrentHashMap()

    /**
     * Writes the request body into an okio Buffer and reads it back as UTF-8, only for logging; on
     * IOException the placeholder text is returned instead.
     */
    private fun bodyToString(request: Request): String {
        var body: String = "something error when show requestBody."
        try {
            val copy = request
                .newBuilder()
                .build()
            val buffer = Buffer()
            copy.body!!.writeTo(buffer)
            body = buffer.readUtf8()
        } catch (err: IOException) {

        }
        return body
    }

    /**
     * Any exception in the steps below is only logged, so the request returned may be the original
     * or only partly rewritten.
     */
    private fun disposeRequest(request: Request): Request {
        var rawReq: Request = request
        try {
            var url: HttpUrl = rawReq.url
            QyNetRequester.getInstance().setLastRequestUrl(url?.encodedPath)
            val urlPort: Int = url?.port ?: -1
            var beRetryChangeBaseUrlStr: String = "${url?.scheme}://${url?.host}${if (urlPort > 0 && 80 != urlPort && 443 != urlPort) ":$urlPort" else ""}"
            val loadBackupHttpUrl = QyNetRequester.getInstance().loadRetryHttpUrlByDomainAndPath(beRetryChangeBaseUrlStr, url.encodedPath)
            // When a backup base URL exists, only scheme, host and port are replaced; path and
            // query stay the same.
            loadBackupHttpUrl?.let {
                url = url.newBuilder().scheme(it.scheme)
                    .host(it.host)
                    .port(it.port)
                    .build()
                rawReq = rawReq.newBuilder().url(url!!).build()
            }
            // Created after the host swap, so the key is the URL that is actually sent.
            // response_time holds the start timestamp here; execReportApiCallFun later turns it
            // into elapsed milliseconds.
            qyNetOnceRequestBeanMap[url.toString()] = QyNetOnceRequestBean(response_time = System.currentTimeMillis())
            var urlParams: String? = null
            // The body is read with the charset from its content type, falling back to UTF-8, and
            // kept as the parameter text for the record.
            if (rawReq.body != null) {
                val buffer = Buffer()
                rawReq.body?.writeTo(buffer)
                val charset: Charset = rawReq.body?.contentType()?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
                urlParams = buffer.readString(charset)
            }
            val urlBuilder = url?.toUri()
            qyNetOnceRequestBeanMap[url.toString()]?.also { one ->
                one.api_name = if (url?.pathSegments?.isEmpty() == true) "" else url?.pathSegments?.last { true }.toString()
                // Parameters are taken from the body text first, then the query string, then a
                // fixed hint text.
                one.request_param = urlParams ?: urlBuilder?.query ?: "请看哈url上是否有参数"
                one.request_url = url.toString()
                one.server_host = "${url?.scheme}://${url?.host}"
                // Resolves the host on the calling OkHttp thread and keeps the first address; a
                // lookup failure is logged and stored as an empty string.
                one.server_ip = try {
                    InetAddress.getAllByName(url?.host).firstOrNull()?.hostAddress
                } catch (err: Exception) {
                    QyNetUtilsTool.getInstance().logPrintln("====load===>realIpErr:${err.message}")
                    null
                } ?: ""
            }
            // Used only in the log line; non-text bodies, such as file parts, are not printed.
            var bodyStr = "NULL"
            if (rawReq.body != null) {
                if (rawReq.body!!.contentType() != null) {
                    bodyStr =  if (QyNetUtilsTool.getInstance().isTextType(urlBuilder?.path, rawReq.body!!.contentType()!!)) {
                        bodyToString(rawReq)
                    } else {
                        "maybe [file part], too large too print, ignored!"
                    }
                }
            }
            //定义标记头及token相关验证信息请求头，其中token需要动态获取
            val headerBuilder = rawReq.newBuilder()

            // Names read before anything is added, so each step below skips a header the caller
            // already set.
            val newHeaders = rawReq.headers.names()
            //添加cookie信息（仅本主机设置过的）
            val hostCookieStr = QyNetUtilsTool.curCookieMap[url.host]?.values?.joinToString("") { "$it;" }
            if (!hostCookieStr.isNullOrBlank() && !newHeaders.contains("Cookie")) {
                headerBuilder.header("Cookie", hostCookieStr)
            }
            //【第一次添加】token信息: token_key,token_value;
            QyNetRequester.getInstance().getQyUserTokenInfo().takeIf { true }?.also { cachedArrayInfo ->
                cachedArrayInfo.isNotEmpty().takeIf { cachedArrayInfo.size > 1 && !cachedArrayInfo[0].isNullOrBlank() && !cachedArrayInfo[1].isNullOrBlank() }?.also {
                    if (!newHeaders.contains(cachedArrayInfo[0]!!)) headerBuilder.header(cachedArrayInfo[0]!!, cachedArrayInfo[1]!!)
                }
            }

            //第二次添加，全局客户端信息标识添加
            if (!QyNetRequester.getInstance().commonUserAgent.isNullOrBlank() && !newHeaders.contains("User-Agent")) {
                headerBuilder.header("User-Agent", QyNetRequester.getInstance().commonUserAgent!!)
            }

            //第三次添加，全局自定义头添加，仅仅限于请求中尚未存在的头部
            QyNetRequester.getInstance().commonHeaderMap?.takeIf { it.isNotEmpty() }?.forEach { (headKey, headValue) ->
                if (headKey.isNotEmpty() && headValue.isNotEmpty() && !newHeaders.contains(headKey)) headerBuilder.header(headKey, headValue)
            }
            rawReq = headerBuilder.build()
            // For GET requests the parameters are only in the logged URL, so the body text is not
            // printed.
            QyNetUtilsTool.getInstance().logPrintln("========开始请求==($url)==Method:${rawReq.method}==Header:${rawReq.headers.names().joinToString("，")}==>参数:${if ("GET" == rawReq.method) "Get请求参数请看链接" else bodyStr}")
        } catch (err: Exception) {
            if (QyNetRequester.getInstance().isDebug)err.printStackTrace()
            QyNetUtilsTool.getInstance().logPrintln("========开始请求==(${rawReq.url})==Method:${rawReq.method}==出现异常==>${err.message}")
        }
        return rawReq
    }

    /**
     * Dispatches on the HTTP code for text bodies: 200 returns a normalized body, 201..600 returns
     * the raw text, and any other code throws. Non-text or empty bodies return the original
     * response after reporting. Every exception inside, including the one thrown here, is caught
     * below, reported and rethrown as a new QyNetErrResultException.
     */
    private fun disposeResponse(response: Response): Response {

        val copy = response.newBuilder().build()
        // -1024 stays as the code in the thrown exception if reading the status fails.
        var copyResponseCode = -1024
        try {
            copyResponseCode = copy.code
            val copyUrl = response?.request?.url
            qyNetOnceRequestBeanMap[copyUrl.toString()]?.also {
                it.http_code = copyResponseCode
            }
            val responseHeader = copy.headers.toMultimap()
            // A SAAS token is taken from the first value of the response header saasTokenResKey.
            // It is only used when that value is non-blank and a request-side key name is
            // configured.
            if (responseHeader.containsKey(QyNetRequester.getInstance().saasTokenResKey) && !responseHeader[QyNetRequester.getInstance().saasTokenResKey].isNullOrEmpty() && !responseHeader[QyNetRequester.getInstance().saasTokenResKey]!![0].isBlank()
                && !QyNetRequester.getInstance().saasTokenReqKey.isNullOrBlank()) {
                val saasToken = responseHeader[QyNetRequester.getInstance().saasTokenResKey]!![0]
                //存储保存用户token信息
                QyNetRequester.getInstance().updateCommonHeaderMap(mapOf(QyNetRequester.getInstance().saasTokenReqKey!! to saasToken))
                // The token is stored in shared preferences under "appId-productLine", and only
                // when both parts are set.
                if (!QyNetRequester.getInstance().saasAppIdVal.isNullOrBlank() && !QyNetRequester.getInstance().saasProductLineVal.isNullOrBlank()) {
                    QyNetUtilsTool.getInstance().putSharePreferenceStr(QyNetRequester.getInstance().application, "${QyNetRequester.getInstance().saasAppIdVal}-${QyNetRequester.getInstance().saasProductLineVal}", saasToken)
                }
            }
            val tmpBody = copy.body
            if (null != tmpBody) {
                // A missing content type is treated as UTF-8 text with an extra flag parameter.
                var mediaType: MediaType = tmpBody.contentType()
                    ?: "text/plain; charset=utf-8; flag=self-add".toMediaType()
                //替换指定请求数据的mediaType：请求URL包含map中指定的路径时替换（仅第一个匹配项）
                QyNetRequester.getInstance().selfRespMediaTypeMap?.let { selfMediaTypeMap ->
                    for ((urlKeyPath, mediaTypeVal) in selfMediaTypeMap) {
                        if (copyUrl.toString().contains(urlKeyPath)) {
                            QyNetUtilsTool.getInstance().logPrintln("========更换MediaType==($copyUrl)==Old:$mediaType==New:$mediaTypeVal")
                            mediaType = mediaTypeVal
                            break
                        }
                    }
                }

                if (QyNetUtilsTool.getInstance().isTextType(copyUrl?.encodedPath, mediaType)) {
                    // Returns null when there is no Content-Encoding, the encoding is unknown or
                    // decompression fails; the body is then read as plain text.
                    val newCopyRes = handleResDataByCompressAlgorithm(response?.header("Content-Encoding"), tmpBody, copyUrl?.encodedPath)
                        ?: tmpBody.string()
                    QyNetUtilsTool.getInstance().logPrintln("========请求结束1==($copyUrl)==Method:${response.request.method}==code:${copyResponseCode}[${copy?.code}]==>${newCopyRes}")
                    qyNetOnceRequestBeanMap[copyUrl.toString()]?.also {
                        it.response_origin = newCopyRes
                    }
                    //这里嵌套try catch原因是这里被捕获了异常如果被抛出，外部catch会捕获到
                    val checkJsonObj = try {
                        if (!QyNetUtilsTool.getInstance().isHtmlType(copyUrl?.encodedPath, newCopyRes)) {
                            JSONObject(newCopyRes)
                        } else null
                    } catch (err: Exception) {
                        if (QyNetRequester.getInstance().isDebug)err.printStackTrace()
                        null
                    }
                    // Preliminary values from the JSON, or -1024 and ReqErrorStr; the 200 branch
                    // overwrites them with success defaults.
                    qyNetOnceRequestBeanMap[copyUrl.toString()]?.also {
                        it.error_code = if (checkJsonObj != null) {
                            if (checkJsonObj.has(QyNetRequester.getInstance().apiKeyForCode)) checkJsonObj.optInt(QyNetRequester.getInstance().apiKeyForCode) else -1024
                        } else -1024
                    }
                    qyNetOnceRequestBeanMap[copyUrl.toString()]?.also {
                        it.error_msg = if (checkJsonObj != null) {
                            if (checkJsonObj.has(QyNetRequester.getInstance().apiKeyForMsg)) checkJsonObj.optString(QyNetRequester.getInstance().apiKeyForMsg) else QyNetRequester.ReqErrorStr
                        } else QyNetRequester.ReqErrorStr
                    }
                    when(copyResponseCode) {
                        200 -> {
                            val newResponseBody = if (checkJsonObj != null) {
                                qyNetOnceRequestBeanMap[copyUrl.toString()]?.also {
                                    it.error_code = if (checkJsonObj.has(QyNetRequester.getInstance().apiKeyForCode)) checkJsonObj.optInt(QyNetRequester.getInstance().apiKeyForCode) else QyNetRequester.getInstance().apiSuccessCode
                                }
                                qyNetOnceRequestBeanMap[copyUrl.toString()]?.also {
                                    it.error_msg = if (checkJsonObj.has(QyNetRequester.getInstance().apiKeyForMsg)) checkJsonObj.optString(QyNetRequester.getInstance().apiKeyForMsg) else QyNetRequester.ReqSuccessStr
                                }
                                // A body that already has both the code and data keys keeps its
                                // shape and gains a "url" key holding the path.
                                if (checkJsonObj.has(QyNetRequester.getInstance().apiKeyForCode)
                                        && checkJsonObj.has(QyNetRequester.getInstance().apiKeyForData)) {
                                    val jsonObjOrg = JSONObject(newCopyRes)
                                    if (checkJsonObj.has(QyNetRequester.getInstance().apiKeyForMsg)) jsonObjOrg.put(QyNetRequester.getInstance().apiKeyForMsg, checkJsonObj.optString(QyNetRequester.getInstance().apiKeyForMsg))
                                    jsonObjOrg.put("url", copyUrl?.encodedPath ?: "")
                                    jsonObjOrg.toString().toResponseBody(mediaType)
                                } else {
                                    // Any other JSON is wrapped, e.g. {"name":"a"} at /v1/x
                                    // becomes {code: apiSuccessCode, data: {"name":"a"}, url:
                                    // "/v1/x"}, plus msg if the body had one. A body with code but
                                    // no data is also wrapped, so its own code ends up inside
                                    // data.
                                    val newNewCopyResObj = JSONObject().apply {
                                        this.put(QyNetRequester.getInstance().apiKeyForCode, QyNetRequester.getInstance().apiSuccessCode)
                                        this.put(QyNetRequester.getInstance().apiKeyForData, checkJsonObj)
                                        if (checkJsonObj.has(QyNetRequester.getInstance().apiKeyForMsg)) this.put(QyNetRequester.getInstance().apiKeyForMsg, checkJsonObj.optString(QyNetRequester.getInstance().apiKeyForMsg))
                                        this.put("url", copyUrl?.encodedPath ?: "")
                                    }
                                    newNewCopyResObj.toString().toResponseBody(mediaType)
                                }
                            } else newCopyRes.toResponseBody(mediaType)
                            execReportApiCallFun(copyUrl.toString(), responseHeader)
                            QyNetRequester.getInstance().clearErrBackUpRecord(copyUrl?.encodedPath, isReqSuccess = true)
                            // The original body was consumed while reading, so a new body built
                            // from the text replaces it.
                            return response.newBuilder().body(newResponseBody).build()
                        }
                        in 201..600 -> {
                            /**
                             * 针对2xx、3xx、4xx、5xx等状态码，返回原始数据给客户端，让客户端自行处理即可，即不出现一些固定的错误提示处理代码~~
                             *
                             * 需要注意的是：2xx/3xx状态码虽是成功，但一般来讲，是不会存在的，毕竟一般响应码是200
                             */
                            execReportApiCallFun(copyUrl.toString(), responseHeader)
                            // Non-200 codes clear the backup record with a failure flag and return
                            // the raw text for the caller to handle.
                            QyNetRequester.getInstance().clearErrBackUpRecord(copyUrl?.encodedPath, isReqSuccess = false)
                            return response.newBuilder().body(newCopyRes.toResponseBody(mediaType)).build()
                        }
                        else -> {
                            execReportApiCallFun(copyUrl.toString(), responseHeader)
                            // Codes outside 200..600, such as 1xx, land here. After this report
                            // the outer catch's report finds no record and does nothing.
                            throw QyNetErrResultException(newCopyRes ?: QyNetRequester.ReqErrorStr, copyResponseCode, response.request)
                        }
                    }
                } else {
                    QyNetUtilsTool.getInstance().logPrintln("========请求结束2==($copyUrl)==Method:${response.request.method}==code:${copy?.code}====>maybe [file part], too large too print, ignored!")
                }
            } else {
                QyNetUtilsTool.getInstance().logPrintln("========请求结束3==($copyUrl)==Method:${response.request.method}==code:${copy?.code}====>responseBody is empty, ignored!")
            }
        }
        catch (err: Exception) {
            // 抛出的异常的地方就是这里（^问题出处锁定）
            QyNetUtilsTool.getInstance().logPrintln("========请求异常==(${response?.request?.url})==Method:${response.request.method}[${copy?.code}]==errMsg:${err.message}")
            if (QyNetRequester.getInstance().isDebug)err.printStackTrace()
            err.message?.also { errMsg ->
                qyNetOnceRequestBeanMap[response?.request?.url.toString()]?.also {
                    it.error_msg = errMsg
                }
            }
            // Reports with the response headers and rethrows with the status code or -1024.
            execReportApiCallFun(response?.request?.url.toString(), copy.headers.toMultimap())
            throw QyNetErrResultException(err.message ?: QyNetRequester.ReqErrorStr, copyResponseCode, response.request)
        }
        // Reached only for non-text or null bodies, which are returned untouched.
        execReportApiCallFun(response?.request?.url.toString(), copy.headers.toMultimap())
        return response
    }

    @Throws(IOException::class)
    private fun execReadInputStream(content: InputStream): String {
        // Reads the stream in 1 KB chunks until read returns no bytes, then decodes everything as
        // UTF-8; the input stream is closed by use.
        val reqBuffByteArray = ByteArray(1024)
        var len = 0
        ByteArrayOutputStream().use { baos ->
            content.use { input ->
                while ({ len = input.read(reqBuffByteArray);len }() > 0) {
                    baos.write(reqBuffByteArray, 0, len)
                }
            }
            return String(baos.toByteArray(), StandardCharsets.UTF_8)
        }
    }

    /**
     * Removing the record first means each request is reported at most once, even when several
     * paths call this. Blank URLs and URLs without a record are ignored.
     */
    private fun execReportApiCallFun(requestUrl: String?, responseMap: Map<String, List<String>>? = null) {
        if (requestUrl.isNullOrBlank()) return

        qyNetOnceRequestBeanMap.remove(requestUrl)?.also {oneRequest ->
            try {
                oneRequest.response_time = oneRequest?.response_time?.let { System.currentTimeMillis() - it }

                // The listener runs on the main thread through a Handler post, with the record's
                // response_time already turned into elapsed milliseconds.
                val mainHandler = Handler(Looper.getMainLooper())
                val task = Runnable {
                    QyNetRequester.getInstance().qyNetRequesterTrackEventListener?.onQyOnceRequestEvent(requestUrl, oneRequest, responseMap)
                }
                mainHandler.post(task)
            } catch (err: Exception) {
                if (QyNetRequester.getInstance().isDebug)err.printStackTrace()
            }
        }
    }

    /**
     * The encoding name is matched case-insensitively against the CompressAlgorithm values, and
     * the whole body is loaded into memory before it is decompressed. The method returns null for
     * a blank or unknown encoding, or when decompression fails.
     */
    private fun handleResDataByCompressAlgorithm(compressTypeStr: String?, downResData: ResponseBody?, requestUrl: String?): String? {
        //注意compressType大小写兼容
        if (!compressTypeStr.isNullOrBlank() && null != downResData) {
            QyNetUtilsTool.getInstance().logPrintln("========处理压缩算法($requestUrl)==${compressTypeStr}")
            try {
                when {
                    QyNetRequester.CompressAlgorithm.GZIP.value.equals(compressTypeStr, ignoreCase = true) -> {
                        ByteArrayInputStream(downResData.bytes()).use { bis -> return execReadInputStream(GZIPInputStream(bis)) }
                    }
                    QyNetRequester.CompressAlgorithm.DEFLATE.value.equals(compressTypeStr, ignoreCase = true) -> {
                        ByteArrayInputStream(downResData.bytes()).use { bis -> return execReadInputStream(InflaterInputStream(bis)) }
                    }
                    QyNetRequester.CompressAlgorithm.BROTLI.value.equals(compressTypeStr, ignoreCase = true) -> {
                        ByteArrayInputStream(downResData.bytes()).use { bis -> return execReadInputStream(BrotliInputStream(bis)) }
                    }
                    QyNetRequester.CompressAlgorithm.ZStandard.value.equals(compressTypeStr, ignoreCase = true) -> {
                        ByteArrayInputStream(downResData.bytes()).use { bis -> return execReadInputStream(ZstdInputStream(bis)) }
                    }
                }
            } catch (err: Exception) {
                QyNetUtilsTool.getInstance().logPrintln("========解压${compressTypeStr}异常==($requestUrl)==Exception:${err.message}")
            }
        }
        return null
    }

    @Throws(IOException::class)
    @SuppressLint("CheckResult")
    override fun intercept(chain: Interceptor.Chain): Response {
        // Applies the API host override first, so disposeRequest sees the final host when it looks
        // up backups and cookies.
        val request = disposeRequest(QyNetUtilsTool.getInstance().checkApiHostOverride(QyNetRequester.getInstance().application, chain.request()))
        return try {
            val response = chain.proceed(request)
            //cookie部分tag标识：按主机保存，同名cookie以新值替换
            response?.headers("set-cookie")?.takeIf { cookie -> !cookie.isNullOrEmpty() }?.also { cookieAry ->
                val hostCookieMap = QyNetUtilsTool.curCookieMap.getOrPut(response.request.url.host) { ConcurrentHashMap() }
                // fromIterable and subscribe run here with no scheduler given, so every cookie is
                // stored before disposeResponse runs.
                Observable.fromIterable(cookieAry).map { oneCookie -> oneCookie.split(";".toRegex()).dropLastWhile { oneSecond -> oneSecond.isEmpty() }.toTypedArray()[0] }
                    .subscribe { renderCookie ->
                        hostCookieMap[renderCookie.substringBefore("=").trim()] = renderCookie
                    }
                QyNetUtilsTool.getInstance().logPrintln("========getCookie====>${cookieAry.size}")
            }
            disposeResponse(response)
        } catch (err: Exception) {
            if (QyNetRequester.getInstance().isDebug)err.printStackTrace()
            QyNetUtilsTool.getInstance().logPrintln("========请求结束==(${request?.url})==Method:${request.method}==出现异常==>${err.message}")
            err.message?.also { errMsg ->
                qyNetOnceRequestBeanMap[request?.url.toString()]?.also {
                    it.error_msg = errMsg
                }
            }
            execReportApiCallFun(request?.url.toString())
            // Only the message and the request are passed on, so a status code carried by an
            // exception from disposeResponse is not kept.
            throw QyNetErrResultException(err.message ?: QyNetRequester.ReqErrorStr, request = request ?: null)
        }
    }
}
