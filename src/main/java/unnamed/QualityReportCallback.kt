/*
 * Handles the server's answer to a quality report sent by QualityReportTask. Both outcomes are
 * logged, and a sub-channel report stops after logging. For the main channel, success stores a
 * serialize/deserialize round trip of qualityBean in gameAccBeanCache and then sets qualityBean to
 * null, and both outcomes reset isStopAccReported to false.
 */
package unnamed

import com.renvatec.dravotia.bean.QyAccForeignQualityBean
import com.qy.req.requester.listener.QyReqRequesterAllCallback

class QualityReportCallback(
    private val isSubChannel: Boolean?,
    private val reporter: VpnStatisticsReporter
) : QyReqRequesterAllCallback {
    /**
     * Returns false on every path.
     */
    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
        QyAccSdkHelper.getInstance().logMessage("=======>${if (true == isSubChannel) "子通道" else ""}加速质量上报失败!($httpCode)${errMsg}")
        // A null isSubChannel is handled like the main channel.
        if (true == isSubChannel) {
            return false
        }
        reporter.isStopAccReported = false
        return false
    }

    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
        QyAccSdkHelper.getInstance().logMessage("=======>${if (true == isSubChannel) "子通道" else ""}加速质量上报成功")
        if (true == isSubChannel) {
            return
        }
        // 缓存上报任务
        reporter.gameAccBeanCache =
            (QyAccSdkHelper.getInstance())
                .deserializeObject(
                    (QyAccSdkHelper.getInstance())
                        .serializeObject(reporter.qualityBean)
                ) as QyAccForeignQualityBean?
        // 成功后复位质量bean
        reporter.qualityBean = null
        reporter.isStopAccReported = false
    }
}
