/*
 * Handles the result of an acceleration-attempt report for an AcctReportCollector. Sub-channel
 * results are only logged. For the main channel, failure and success both reset attemptReported. A
 * success also stores a serialize/deserialize snapshot of attemptBean as pendingAttemptBean.
 */
package unnamed

import com.renvatec.dravotia.bean.QyAccGiAppAttemptBean
import com.qy.req.requester.listener.QyReqRequesterAllCallback

class GiAppAttemptCallback(
    val subChannel: Boolean?,
    val reporter: AcctReportCollector,
    val clearErrorDetail: Boolean?,
) : QyReqRequesterAllCallback {
    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        val suffix = if (true == subChannel) "子通道" else ""
        QyAccSdkHelper.getInstance().logMessage("=======>${suffix}加速尝试上报失败!(${httpCode})${errMsg}")
        if (true == subChannel) return false
        reporter.attemptReported = false
        return false
    }

    override fun onSuccess(
        data: String?,
        reqFlagParam: Any?,
        resExtendData: Any?
    ) {
        val suffix = if (true == subChannel) "子通道" else ""
        QyAccSdkHelper.getInstance().logMessage("=======>${suffix}加速尝试上报成功")
        if (true == subChannel) return
        // This is a hard cast: a null result stays null, but a result of another type throws
        // ClassCastException.
        reporter.pendingAttemptBean =
            QyAccSdkHelper.getInstance().deserializeObject(QyAccSdkHelper.getInstance().serializeObject(reporter.attemptBean)) as QyAccGiAppAttemptBean?
        if (true == clearErrorDetail) {
            reporter.attemptBean?.error_detail?.error_msg = ""
            reporter.pendingAttemptBean?.error_detail?.error_msg = ""
        } else {
            reporter.attemptBean = null
        }
        reporter.attemptReported = false
    }
}
