/*
 * Handles the result of an acceleration-quality report for an AcctReportCollector. A sub-channel
 * result is only logged, and so is a main-channel result when logFlag is true. Otherwise a failure
 * resets qualityStopped. A success also moves a snapshot of qualityBean into pendingQualityBean
 * and clears qualityBean.
 */
package unnamed

import com.renvatec.dravotia.bean.QyAccGiAppQualityBean
import com.qy.req.requester.listener.QyReqRequesterAllCallback

class GiAppQualityCallback(
    val logFlag: Boolean?,
    val subChannel: Boolean?,
    val reporter: AcctReportCollector,
) : QyReqRequesterAllCallback {
    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        QyAccSdkHelper.getInstance().logMessage("===(${logFlag})===>${if (true == subChannel) "子通道" else ""}加速质量上报失败!(${httpCode})${errMsg}")
        if (true == subChannel) return false
        // true != logFlag holds for both false and null, so only an explicit true skips the reset.
        if (true != logFlag) reporter.qualityStopped = false
        return false
    }

    override fun onSuccess(
        data: String?,
        reqFlagParam: Any?,
        resExtendData: Any?
    ) {
        QyAccSdkHelper.getInstance().logMessage("===(${logFlag})===>${if (true == subChannel) "子通道" else ""}加速质量上报成功")
        if (true == subChannel) return
        if (true != logFlag) {
            // This is a hard cast: null passes through, and another type throws
            // ClassCastException.
            reporter.pendingQualityBean =
                QyAccSdkHelper.getInstance().deserializeObject(QyAccSdkHelper.getInstance().serializeObject(reporter.qualityBean)) as QyAccGiAppQualityBean?
            reporter.qualityBean = null
            reporter.qualityStopped = false
        }
    }
}
