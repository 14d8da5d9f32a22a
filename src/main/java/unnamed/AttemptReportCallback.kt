/*
 * Handles the server's answer to an acceleration-attempt report made for a VpnStatisticsReporter.
 * Both outcomes are logged, and a sub-channel report stops there and leaves the reporter
 * untouched. For the main channel, success stores a serialize/deserialize round trip of
 * attemptBean in gameTrialBeanCache and then resets attemptBean, and both outcomes set
 * isFailureReported back to false.
 */
package unnamed

import com.renvatec.dravotia.bean.QyAccForeignAttemptBean
import com.qy.req.requester.listener.QyReqRequesterAllCallback

class AttemptReportCallback(
    private val isSubChannel: Boolean?,
    private val reporter: VpnStatisticsReporter,
    private val clearErrorMsg: Boolean?
) : QyReqRequesterAllCallback {
    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
        QyAccSdkHelper.getInstance().logMessage("=======>${if (true == isSubChannel) "子通道" else ""}加速尝试上报失败!($httpCode)${errMsg}")
        // Only an explicit true takes this branch; a null isSubChannel is handled like the main
        // channel.
        if (true == isSubChannel) {
            return false
        }
        reporter.isFailureReported = false
        return false
    }

    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
        QyAccSdkHelper.getInstance().logMessage("=======>${if (true == isSubChannel) "子通道" else ""}加速尝试上报成功")
        if (true == isSubChannel) {
            return
        }
        // 缓存此次尝试信息
        reporter.gameTrialBeanCache =
            (QyAccSdkHelper.getInstance())
                .deserializeObject(
                    (QyAccSdkHelper.getInstance())
                        .serializeObject(reporter.attemptBean)
                ) as QyAccForeignAttemptBean?
        // 成功后复位尝试bean
        if (true == clearErrorMsg) {
            // When clearErrorMsg is true the bean is kept and only its error message is blanked,
            // in both the bean and its cache; otherwise the bean itself is dropped.
            reporter.attemptBean?.error_detail?.error_msg = ""
            reporter.gameTrialBeanCache?.error_detail?.error_msg = ""
        } else {
            reporter.attemptBean = null
        }
        reporter.isFailureReported = false
    }
}
