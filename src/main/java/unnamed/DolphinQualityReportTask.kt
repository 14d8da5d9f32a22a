/*
 * Callable task that posts a prepared quality JSON to the report server's game_acct_quality
 * endpoint. It sends the response to a DolphinQualityCallback with the same sub-channel flag and
 * reporter.
 */
package unnamed

import com.renvatec.dravotia.QyAccelerator
import com.qy.req.requester.QyReqRequester

class DolphinQualityReportTask(
    val reportJson: String?,
    val subChannel: Boolean?,
    val reporter: VpnEventReporter,
) : () -> Unit {
    override fun invoke() {
        reportAcctQuality()
    }

    /**
     * 加速质量上报
     */
    fun reportAcctQuality() {
        val requester = QyReqRequester.instance
        // A null JSON or a null user token is sent as an empty string. The body goes out as raw
        // POST data under the json key, with the token in the Login-Credential header.
        requester.execReqApiRequest(
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport + "/api/data_report/v1/client/game_acct_quality",
            QyReqRequester.ReqNetType.PostByRaw,
            mapOf<String, Any>("json" to (reportJson ?: "")),
            mapOf("Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
            curReqRequesterResultCallback = DolphinQualityCallback(subChannel, reporter),
        )
    }
}
