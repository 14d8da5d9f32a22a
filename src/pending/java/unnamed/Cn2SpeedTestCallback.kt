/*
 * Receives the CN2 download speed-test result and records it on the manager's CN2 server and in
 * its report statistics. The check flag is set to 1 or 0 on every call. The address and node info
 * are stored only on success with a non-empty IP. The recorded speed is the constructor's
 * speedValue; speedDownVal is only logged. Five-tuple handling then continues regardless of the
 * outcome.
 */
package unnamed

import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import org.json.JSONObject

class Cn2SpeedTestCallback(
    private val manager: AccelerateManager,
    private val speedValue: Int,
    private val config: JSONObject,
    private val callback: () -> Unit
) : (Boolean, String?, Int) -> Unit {

    override fun invoke(isDownSuccess: Boolean, cn2DownIp: String?, speedDownVal: Int) {
        QyAccSdkHelper.getInstance().logMessage("======cn2测速Down结果==>isDownSuccess:" +
                "$isDownSuccess,cn2DownIp:$cn2DownIp,speedDownVal:$speedDownVal")
        // Both this write and the later statistics read go through getCn2Server(), so they are
        // skipped or null when there is no CN2 server.
        manager.getCn2Server()?.cn2DnCheck = if (isDownSuccess) 1 else 0
        if (isDownSuccess) {
            if (null != cn2DownIp && cn2DownIp.isNotEmpty()) {
                manager.getCn2Server()?.download_server_addr = cn2DownIp
                // 暂存到统计数据中
                manager.reportStatistics?.let {
                    QyAccReportStatistics.ReportStatisticsDefaults.setQyAcctStatisticsCn2NodeInfo(
                        it, cn2DownIp
                    )
                }
            } // end of if
        } // end of if
        // 暂存到统计数据中
        manager.reportStatistics?.let {
            QyAccReportStatistics.ReportStatisticsDefaults.setQyAcctStatisticsCn2SpeedInfo(
                it, cn2DnCheck = manager.getCn2Server()?.cn2DnCheck, cn2DnSpeed = speedValue.toFloat())
        }
        // Runs on success and failure alike, so the flow always moves on to five-tuple handling
        // with the stored config and callback.
        AccelerateManager.invokeHandleFiveTuple(manager, config, callback)
    } // end of invoke
} // end of Cn2SpeedTestCallback
