package com.qy.net.requester.listener

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager



/**
 * 自定义域名验证
 * Benutzerdefinierte Domain-Überprüfung
 */
interface OnQyNetSelfHostNameVerifier {

    /**
     * 自定义主机名验证
     * Benutzerdefinierte Validierung von Host-Names
     * @param hostName String
     * @param callback 回调 (SSLSocketFactory, X509TrustManager, HostnameVerifier)
     */
    fun onSelfHostNameVerifier(hostName: String, callback: Function3<SSLSocketFactory?, X509TrustManager?, HostnameVerifier?, Unit>)

}
