/*
 * Configures the shared QyNetRequester. Release mode and the header map are chosen from
 * DeviceUtils checks. These go to init with timeouts, error field names, base URL, user agent,
 * failure messages, SaaS header names and the accepted compression schemes. Logging, tracking and
 * backup-domain handlers are attached afterwards. onDone runs last, only after every step has
 * returned.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Application
import com.melbezo.mobile.acclerater.R
import com.qy.net.requester.QyNetRequester

object NetRequesterInitializer {

    fun initialize(application: Application, onDone: () -> Unit) {
        val requester = QyNetRequester.getInstance()
        val throttle = DeviceUtils
        // Release mode is on when the device check reports either supported or restricted.
        val release = throttle.isSupported() || throttle.isRestricted()
        val userAgent = AppServiceManager.buildUserAgent()
        // When isBlocked is true, the header map also carries x-ca-stage set to PRE next to the
        // language header.
        val headers = if (throttle.isBlocked()) {
            hashMapOf("Client-Language" to LanguageHelper.getLanguageCode(), "x-ca-stage" to "PRE")
        } else {
            hashMapOf("Client-Language" to LanguageHelper.getLanguageCode())
        }
        requester.init(
            application,
            release,
            30000L,
            30000L,
            30000L,
            "error_code",
            "error_msg",
            null,
            0,
            null,
            "https://cbs.example",
            userAgent,
            headers,
            null,
            RequesterStateListener(),
            null,
            AppServiceManager.getStringRes(R.string.hint_req_failure),
            AppServiceManager.getStringRes(R.string.hint_req_not_net),
            null,
            "Saas-App-Id",
            "YOUR_SAAS_APP_ID",
            "Saas-Product-Line",
            "YOUR_SAAS_PRODUCT_LINE",
            "set-saas-token",
            "Saas-Token",
            null,
            null,
            null,
            arrayOf(
                QyNetRequester.CompressAlgorithm.GZIP,
                QyNetRequester.CompressAlgorithm.DEFLATE,
                QyNetRequester.CompressAlgorithm.BROTLI,
                QyNetRequester.CompressAlgorithm.ZStandard
            ),
            null
        )
        requester.injectDoLogAspectListener(NetLogEventForwarder())
        requester.injectDoLogCheckConverter(LogConverter())
        requester.setQyNetRequesterTrackEventListener1(RequestTrackListener())
        requester.setQyNetBackupDomainDataToListParser(BackupDomainParser())
        // The user agent is built again and set after the handlers are attached. This replaces the
        // value passed to init.
        requester.updateCommonUserAgent(AppServiceManager.buildUserAgent())
        onDone.invoke()
    }

}
