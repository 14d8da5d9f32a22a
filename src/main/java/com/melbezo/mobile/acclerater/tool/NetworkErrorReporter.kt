/*
 * Captures a network error's code, message, host and DNS at construction. When invoked with a
 * second code and message, it sends all six as strings in one network_error_detail analytics
 * event.
 */
package com.melbezo.mobile.acclerater.tool

class NetworkErrorReporter(
    private val errorCode: Int?,
    private val errorMsg: String?,
    private val host: String?,
    private val dns: String?
) : Function2<Int, String?, Unit> {

    /**
     * A null errorCode is sent as the text "null", while other null strings become empty.
     */
    fun reportNetworkError(yandexCode: Int, yandexMsg: String?) {
        AnalyticsTracker.reportClickEvent(
            "network_error_detail", mapOf(
                "error_code" to errorCode.toString(),
                "error_msg" to (errorMsg ?: ""),
                "host" to (host ?: ""),
                "dns" to (dns ?: ""),
                "yandex_code" to yandexCode.toString(),
                "yandex_msg" to (yandexMsg ?: "")
            )
        )
    }

    override fun invoke(p1: Int, p2: String?) {
        reportNetworkError(p1, p2)
    }
}
