/*
 * Handles the result of an acceleration-quality report for a VpnEventReporter. Sub-channel results
 * are only logged. On the main channel, both outcomes reset the stop-reported flag. A success also
 * stores a serialize/deserialize snapshot of qualityBean as fallbackQualityBean and then clears
 * qualityBean.
 */
package unnamed

import com.renvatec.dravotia.bean.QyAccDolphinQualityBean
import com.qy.req.requester.listener.QyReqRequesterAllCallback

class DolphinQualityCallback(
    val subChannel: Boolean?,
    val reporter: VpnEventReporter,
) : QyReqRequesterAllCallback {
    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        val suffix = if (true == subChannel) "子通道" else ""
        QyAccSdkHelper.getInstance().logMessage("=======>${suffix}加速质量上报失败!(${httpCode})${errMsg}")
        // Sub-channel failures leave the reporter's state untouched.
        if (true == subChannel) return false
        reporter.setStopReported(false)
        return false
    }

    override fun onSuccess(
        data: String?,
        reqFlagParam: Any?,
        resExtendData: Any?
    ) {
        val suffix = if (true == subChannel) "子通道" else ""
        QyAccSdkHelper.getInstance().logMessage("=======>${suffix}加速质量上报成功")
        if (true == subChannel) return
        reporter.fallbackQualityBean =
            QyAccSdkHelper.getInstance().deserializeObject(QyAccSdkHelper.getInstance().serializeObject(reporter.qualityBean)) as? QyAccDolphinQualityBean
        // This is cleared only after the snapshot above is taken, because the snapshot is built
        // from this field.
        reporter.qualityBean = null
        reporter.setStopReported(false)
    }
}
