/*
 * Receives the result of a cn2 downlink speed test and records it on the shared strategy's info
 * bean and statistics, then reports result code 223; invoke forwards its three arguments
 * unchanged.
 */
package com.renvatec.dravotia.strategy

import kotlin.jvm.internal.Lambda
import unnamed.QyAccSdkHelper

/**
 * cn2 speed test result callback
 */
class Cn2DownloadResultCallback(
    private val strategy: QyUnifiedProcessStrategy,
    private val cn2Speed: Int
) : Lambda<Unit>(3),
    Function3<Boolean, String?, Int, Unit> {

    fun onCn2SpeedTestResult(
        isDownSuccess: Boolean,
        cn2DownIp: String?,
        speedDownVal: Int
    ) {
        QyAccSdkHelper.getInstance()
            .logMessage(
                "======cn2测速Down结果==>isDownSuccess:" + isDownSuccess +
                        ",cn2DownIp:" + cn2DownIp +
                        ",speedDownVal:" + speedDownVal
            )
        //cn2dn_check：热更新开启且下行检测成功时为1，否则为0
        strategy.accCn2InfoBean?.cn2DnCheck = if (strategy.isHotUpdateOpened && isDownSuccess) 1 else 0
        // A failed test or a null or empty IP leaves download_server_addr and the statistics node
        // info unchanged.
        if (isDownSuccess && !cn2DownIp.isNullOrEmpty()) {
            strategy.accCn2InfoBean?.download_server_addr = cn2DownIp
            strategy.qyAccStatistics?.setQyAcctStatisticsCn2NodeInfo(cn2DownIp)
        }
        // downBand uses the cn2Speed given at construction, not the measured speedDownVal, which
        // is only logged; isDownTransit repeats the cn2DnCheck just set, or null when the info
        // bean is null.
        strategy.qyAccStatistics?.setQyAcctStatisticsCn2SpeedInfo(
            isDownTransit = strategy.accCn2InfoBean?.cn2DnCheck,
            downBand = cn2Speed.toFloat()
        )

        //上报cn2结果码
        strategy.qyAccStatistics?.reportApiCode(223)
    }

    override fun invoke(isDownSuccess: Boolean, cn2DownIp: String?, speedDownVal: Int) {
        this.onCn2SpeedTestResult(isDownSuccess, cn2DownIp, speedDownVal)
    }
}
