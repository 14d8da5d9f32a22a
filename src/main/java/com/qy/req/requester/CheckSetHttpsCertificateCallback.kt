/*
 * Lets a host name verifier callback install its own TLS socket factory and host name check on the
 * connection it was created for.
 */
package com.qy.req.requester

import java.net.HttpURLConnection
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

/**
 * Sets the socket factory and host name verifier that an OnQyReqSelfHostNameVerifier hands back
 * on the HTTPS connection being checked.
 */
internal class CheckSetHttpsCertificateCallback(private val httpURLConnection: HttpURLConnection) :
    (SSLSocketFactory, HostnameVerifier) -> Unit {
    /**
     * A plain HttpURLConnection fails the cast, so the call does nothing for non-HTTPS URLs.
     */
    override fun invoke(sslSocketFactory: SSLSocketFactory, hostnameVerifier: HostnameVerifier) {
        (httpURLConnection as? HttpsURLConnection)?.let {
            it.sslSocketFactory = sslSocketFactory
            it.hostnameVerifier = hostnameVerifier
        }
    }
}
