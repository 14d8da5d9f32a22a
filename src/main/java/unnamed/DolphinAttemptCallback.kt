/*
 * Handles the result of an acceleration-attempt report for a VpnEventReporter. Sub-channel results
 * are only logged. For the main channel, both outcomes reset the error-reported flag. A success
 * also keeps a snapshot of the sent attempt bean as fallbackAttemptBean, then blanks or drops the
 * current one.
 */
package unnamed

import com.renvatec.dravotia.bean.QyAccDolphinAttemptBean
import com.qy.req.requester.listener.QyReqRequesterAllCallback

/**
 * 海豚加速尝试回调（支持子通道）
 */
class DolphinAttemptCallback(
    val subChannel: Boolean?,
    val reporter: VpnEventReporter,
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
        reporter.setErrorReported(false)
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
        // The bean round-trips through serializeObject and deserializeObject. The safe cast leaves
        // null if the result is not a QyAccDolphinAttemptBean.
        reporter.fallbackAttemptBean =
            QyAccSdkHelper.getInstance().deserializeObject(QyAccSdkHelper.getInstance().serializeObject(reporter.attemptBean)) as? QyAccDolphinAttemptBean
        // With clearErrorDetail set, attemptBean is kept and only its error message is blanked;
        // otherwise it is set to null.
        if (true == clearErrorDetail) {
            reporter.attemptBean?.error_detail?.error_msg = ""
            reporter.fallbackAttemptBean?.error_detail?.error_msg = ""
        } else {
            reporter.attemptBean = null
        }
        reporter.setErrorReported(false)
    }
}
