/*
 * When invoked, sends a quality report as a raw POST, with the JSON under the "json" key and the
 * user token in a Login-Credential header. The reply is routed to a QualityReportCallback that
 * carries the same isSubChannel flag and reporter.
 */
package unnamed

import com.renvatec.dravotia.QyAccelerator
import com.qy.req.requester.QyReqRequester

class QualityReportTask(
    private val json: String,
    private val isSubChannel: Boolean?,
    private val reporter: VpnStatisticsReporter
) : () -> Unit {
    override fun invoke() {
        // When there is no accelerator instance or no token, the Login-Credential header is sent
        // as an empty string.
        QyReqRequester.getInstance()
            .execReqApiRequest(
                QyAccelerator.getInstanceOrNull()
                    ?.qyAccConfig
                    ?.serverAddressReport + "/api/client/acct_quality",
                QyReqRequester.ReqNetType.PostByRaw,
                mapOf(
                    "json" to json
                ),
                mapOf(
                    "Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")
                ),
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                false,
                null,
                null,
                QualityReportCallback(
                    isSubChannel,
                    reporter
                )
            )
    }
}
