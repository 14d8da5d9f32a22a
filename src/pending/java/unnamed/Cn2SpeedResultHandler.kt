/*
 * Records the outcome of a CN2 download speed test on the strategy's CN2 server and in its
 * statistics, then continues through the given callback. The callback runs whatever the outcome.
 * cn2DnCheck becomes 1 on success and 0 otherwise. The download address and node IP change only on
 * success with a non-empty IP.
 */
package unnamed

internal class Cn2SpeedResultHandler(
    private val strategy: UnifiedProcessStrategyImpl,
    private val pingSpeed: Int,
    private val callback: () -> Unit
) : Function3<Boolean, String?, Int, Unit> {
    override fun invoke(isDownSuccess: Boolean, cn2DownIp: String?, speedDownVal: Int) {
        QyAccSdkHelper.getInstance().logMessage("======cn2测速Down结果==>isDownSuccess:$isDownSuccess,cn2DownIp:$cn2DownIp,speedDownVal:$speedDownVal")
        val cn2Server = strategy.cn2Server
        cn2Server?.cn2DnCheck = if (isDownSuccess) 1 else 0
        if (isDownSuccess && !cn2DownIp.isNullOrEmpty()) {
            cn2Server?.download_server_addr = cn2DownIp
            strategy.reportStatistics?.setQyAcctStatisticsCn2NodeInfo(cn2NodeIp = cn2DownIp)
        }
        // The bandwidth reported is the pingSpeed given at construction, not speedDownVal.
        strategy.reportStatistics?.setQyAcctStatisticsCn2SpeedInfo(
            cn2DownloadStatus = cn2Server?.cn2DnCheck,
            cn2Bandwidth = pingSpeed.toFloat()
        )
        callback()
    }
}
