package com.qy.req.requester

import android.net.Uri
import com.alibaba.cloudapi.qy.enums.Scheme
import com.qy.req.requester.listener.OnQyReqSelfHostNameVerifier
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.Socket
import java.net.URL
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

@Suppress("DEPRECATION", "KotlinConstantConditions")
class QyReqRequester private constructor() {
    companion object {
        private var mInstance: QyReqRequester? = null
            get() {
                if (field == null) {
                    field = QyReqRequester()
                }
                return field
            }

        @Synchronized //防担心请求触发多线程
        fun getInstance(): QyReqRequester {
            return mInstance!!
        }
    }

    /**
     * Debug模式
     */
    private var isDebug: Boolean = false

    /**
     * 自定义证书校验回调
     */
    private var onReqSelfHostNameVerifier: OnQyReqSelfHostNameVerifier? = null


    /**
     * 自定义Ssl协议
     */
    private var selfUseSslProtocols: Array<SslProtocolType>? = null

    /**
     * 自定义Ssl协议, 若设置的协议版本, 系统不支持, 阻断请求? true:阻断  false:使用系统默认协议版本
     */
    private var isStopSelfSslProtocolNotSupport: Boolean? = null

    enum class SslProtocolType(val protocol: String) {
        TLS_1_3("TLSv1.3"),
        TLS_1_2("TLSv1.2"),
        TLS_1_1("TLSv1.1"),
        TLS_1_0("TLSv1"),
        SSL_3_0("SSLv3")
    }

    /**
     * 检查设置Https证书
     */
    private fun checkSetHttpsCertificate(urlScheme: Scheme, httpURLConnection: HttpURLConnection) {
        try {
            if (urlScheme != Scheme.HTTPS) return
            if (onReqSelfHostNameVerifier != null) { //自定义证书校验回调
                val verifierUrlStr = httpURLConnection.url.toString()
                onReqSelfHostNameVerifier?.onSelfHostNameVerifier(
                    verifierUrlStr,
                    CheckSetHttpsCertificateCallback(httpURLConnection)
                )
            } else {
                val xTrustManager: X509TrustManager
                if (isDebug) { //Debug模式,忽略任何证书错误
                    xTrustManager = XtmTrustManager()
                } else {
                    val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    tmf.init(null as KeyStore?);
                    xTrustManager = tmf.trustManagers.get(0) as X509TrustManager
                }
                //创建SSLContext
                val httpHttps = httpURLConnection as HttpsURLConnection
                with(SSLContext.getInstance("TLS")) {
                    //初始化ssl
                    this.init(null, arrayOf<TrustManager>(xTrustManager), SecureRandom());
                    httpHttps.setSSLSocketFactory(
                        object : SSLSocketFactory() {
                            private val delegate = this@with.socketFactory
                            private val hostName = httpHttps.url.host
                            private val urlPath = httpHttps.url.path

                            private fun wrapSocket(socket: SSLSocket): SSLSocket {
                                socket.addHandshakeCompletedListener { event ->
                                    QyReqUtilsTool.getInstance()
                                        .logPrintln("====checkSetHttpsCertificate($urlPath)==>系统支持协议:${socket.supportedProtocols.joinToString(",")}==>协商使用协议:${event.session.protocol}")
                                }

                                if (null != selfUseSslProtocols && selfUseSslProtocols?.isNotEmpty()!!) {
                                    //用户设置的协议列表
                                    val supportProtocols =
                                        selfUseSslProtocols!!.map { item -> item.protocol }
                                            .toSet()
                                    //本地系统实际支持的协议列表
                                    val enableProtocols = socket.supportedProtocols.toSet()
                                    //两者协议取交集, 且按照用户设置的优先级排序
                                    val resultProtocols =
                                        supportProtocols.intersect(enableProtocols)
                                            .sortedBy { protocol ->
                                                selfUseSslProtocols!!.indexOfFirst { type -> type.protocol == protocol }
                                            }
                                            .toTypedArray()
                                    when {
                                        resultProtocols.isEmpty() -> {
                                            //无交集, 用户设置的自定义协议版本均不支持
                                            //不阻断时使用系统默认协议
                                            if (true == isStopSelfSslProtocolNotSupport) {
                                                throw UnsupportedOperationException("自定义Ssl协议与系统支持无交集！用户协议: ${supportProtocols.joinToString(",")} 系统支持协议: ${enableProtocols.joinToString(",")}")
                                            }
                                            QyReqUtilsTool.getInstance()
                                                .logPrintln("====checkSetHttpsCertificate($urlPath)==>自定义Ssl协议与系统支持无交集，使用系统默认协议")
                                        }

                                        resultProtocols.size < supportProtocols.size -> {
                                            //若客户设置的协议版本存在部分系统不支持情况,则无效,实际使用的协议版本为交集
                                            socket.enabledProtocols = resultProtocols
                                            QyReqUtilsTool.getInstance()
                                                .logPrintln("====checkSetHttpsCertificate($urlPath)==>部分自定义Ssl协议未生效，最终启用: ${resultProtocols.joinToString(",")}")
                                        }

                                        else -> {
                                            socket.enabledProtocols = resultProtocols
                                        }
                                    }
                                }
                                return socket
                            }

                            override fun getDefaultCipherSuites(): Array<String> {
                                return delegate.defaultCipherSuites
                            }

                            override fun getSupportedCipherSuites(): Array<String> {
                                return delegate.supportedCipherSuites
                            }

                            override fun createSocket(
                                s: Socket,
                                host: String,
                                port: Int,
                                autoClose: Boolean
                            ): SSLSocket {
                                return wrapSocket(
                                    delegate.createSocket(
                                        s,
                                        host,
                                        port,
                                        autoClose
                                    ) as SSLSocket
                                )
                            }

                            override fun createSocket(host: String, port: Int): SSLSocket {
                                return wrapSocket(
                                    delegate.createSocket(
                                        host,
                                        port
                                    ) as SSLSocket
                                )
                            }

                            override fun createSocket(
                                host: String,
                                port: Int,
                                localHost: InetAddress,
                                localPort: Int
                            ): SSLSocket {
                                return wrapSocket(
                                    delegate.createSocket(
                                        host,
                                        port,
                                        localHost,
                                        localPort
                                    ) as SSLSocket
                                )
                            }

                            override fun createSocket(address: InetAddress, port: Int): SSLSocket {
                                return wrapSocket(
                                    delegate.createSocket(
                                        address,
                                        port
                                    ) as SSLSocket
                                )
                            }

                            override fun createSocket(
                                address: InetAddress,
                                port: Int,
                                localAddress: InetAddress,
                                localPort: Int
                            ): SSLSocket {
                                return wrapSocket(
                                    delegate.createSocket(
                                        address,
                                        port,
                                        localAddress,
                                        localPort
                                    ) as SSLSocket
                                )
                            }
                        }
                    );
                    //Debug模式下不校验主机名
                    if (isDebug) {
                        httpHttps.hostnameVerifier = object : HostnameVerifier {
                            override fun verify(host: String?, session: SSLSession?): Boolean {
                                return true
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            QyReqUtilsTool.getInstance().logPrintln("=====checkSetHttpsCertificate===>Err:${e.message}")
        }
    }

    private fun httpOnceEventOperation(
        urlScheme: Scheme,
        connectUrlString: String,
        originalUri: Uri,
        paramsStr: String = "",
        url: URL,
        httpType: String,
        connectTimeOut: Int,
        readTimeOut: Int,
        contentType: String,
        charSet: String,
        userAgentStr: String,
        paramsLength: Long,
        headerExtra: Map<String, String>
    ) {
        var httpURLConnection: HttpURLConnection? = null
        try {
            httpURLConnection = url.openConnection() as HttpURLConnection
            //设置属性
            httpURLConnection.doInput = true
            checkSetHttpsCertificate(urlScheme, httpURLConnection)
            val notServioceParamStr: String = QyReqUtilsTool.getInstance().urlParamsEncode(
                originalUri, connectUrlString
            ).substringAfter("?")
            httpURLConnection.requestMethod = httpType
            if (QyReqRequester().getIsDebug()) QyReqUtilsTool.getInstance().logPrintln("===requestParams===params===$notServioceParamStr")
            //如果不设置Connection，默认为keep-alive，连接用完之后不会立即关闭，留待重用。
            httpURLConnection.setRequestProperty("Connection", "close")
            when (httpType) {
                RequestMethod.GET -> {}
                RequestMethod.POST -> {
                    httpURLConnection.doOutput = true
                    if (paramsLength != -1L && (paramsStr.isEmpty() || connectUrlString.contains("?")
                            && connectUrlString.substringAfter("?").isNotEmpty())
                    ) {
                        httpURLConnection.setChunkedStreamingMode(1024) //防文件大时内存溢出
                    }
                    if (paramsLength != -1L) {
                        httpURLConnection.setRequestProperty("Content-Length", "$paramsLength")
                    }
                    httpURLConnection.connectTimeout = connectTimeOut //设置连接超时
                    httpURLConnection.readTimeout = readTimeOut //设置从主机读取数据超时
                    if (QyReqUtilsTool.getInstance().checkStrHasInput(contentType)) {
                        httpURLConnection.setRequestProperty("Content-Type", contentType)
                    }
                    if (QyReqUtilsTool.getInstance().checkStrHasInput(charSet)) {
                        httpURLConnection.setRequestProperty("charset", charSet)
                    }
                    if (QyReqUtilsTool.getInstance().checkStrHasInput(userAgentStr)) {
                        httpURLConnection.setRequestProperty("User-Agent", userAgentStr)
                    }
                    if (null != headerExtra && headerExtra.isNotEmpty()) {
                        val entrySet = headerExtra.entries
                        for ((header_key: String, header_value: String) in entrySet) {
                            httpURLConnection.setRequestProperty(header_key, header_value)
                        }
                    }
                    //5-使用输出流 往服务端写数据
                    val dos = DataOutputStream(httpURLConnection.outputStream)
                    //替换参数中的$字符
                    val paramURLEncodeStr = notServioceParamStr.replace("[\$]".toRegex(), "\\u0024")
                    if (QyReqRequester().getIsDebug()) QyReqUtilsTool.getInstance()
                        .logPrintln("===requestParams===paramURLEncodeStr===$paramURLEncodeStr")
                    //6 将参数写入到流当中
                    dos.writeBytes(paramURLEncodeStr)
                    //7 关闭流
                    if (null != dos) dos.close()
                }
            }

            //7-1 连接服务器
            val responseCode = httpURLConnection.responseCode
            val response: String
            if (HttpURLConnection.HTTP_OK == responseCode) {
                val bufferedReader = BufferedReader(
                    InputStreamReader(
                        httpURLConnection.inputStream,
                        Constants.ENCODING
                    )
                )
                var line: String?
                val sb = StringBuffer()
                while (bufferedReader.readLine().also { line = it } != null) {
                    sb.append(line)
                }
                response = sb.toString()
            } else {
                QyReqUtilsTool.getInstance()
                    .logPrintln("===onFailure===s:" + "接口验证失败！ [$responseCode] URL：" + url
                            + "，参数params=" + paramsStr)
            }
        } catch (e: Exception) {
            httpURLConnection!!.disconnect()
        } finally {
            httpURLConnection?.disconnect()
        }
    }

    class RequestMethod {
        companion object {
            var GET: String = "GET"
            var POST: String = "POST"
        }
    }

    private class XtmTrustManager : X509TrustManager {
        override fun checkClientTrusted(
            chain: Array<out java.security.cert.X509Certificate>?,
            authType: String?
        ) {
        }

        override fun checkServerTrusted(
            chain: Array<out java.security.cert.X509Certificate>?,
            authType: String?
        ) {

        }

        override fun getAcceptedIssuers(): Array<java.security.cert.X509Certificate> {
            return arrayOf()
        }

    }

    /**
     * http请求方式
     */
    enum class HttpType {
        GET,
        POST
    }


}
