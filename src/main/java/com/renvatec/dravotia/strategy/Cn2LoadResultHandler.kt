/*
 * Handles the result of the CN2 load speed test and then starts the download test. It marks
 * cn2Check and, on success, adopts the returned address as server_addr. It reports the load
 * address and band when getAccTime returns an object. It then calls testCn2Speed again with a
 * Cn2DownResultHandler that carries the same server, game and node, plus this load speed. Event
 * codes raised during that second test reach the strategy's checkHttpErrorCodeHint through
 * ProcessStrategyCallbackInvoker.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.AccCn2NodeInfoBean
import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.utils.QyAccSpeedTest
import unnamed.QyAccSdkHelper

/**
 * Cn2 负载测速结果处理器
 *
 * @param server Cn2 服务器信息
 * @param strategy QyAccSixFastTvStrategy 实例引用
 * @param bean Cn2 节点信息 Bean
 * @param info 游戏信息
 * @param node 节点信息
 */
internal class Cn2LoadResultHandler(
    private val server: DomainSplitFlowConfig.Cn2Info.Server,
    private val strategy: QyAccSixFastTvStrategy,
    private val bean: AccCn2NodeInfoBean,
    private val info: QyAcctGameInfo,
    private val node: QyAcctNodeBean.Node
) : (Boolean, String?, Int) -> Unit {
    override fun invoke(
        isSuccess: Boolean,
        cn2Ip: String?,
        speedVal: Int
    ) {
        QyAccSdkHelper.getInstance().logMessage("======cn2测速Load结果==>isSuccess:${isSuccess},cn2Ip:${cn2Ip},speedVal:${speedVal}")
        // This must be set before the statistics call, which passes cn2Check as isLoadTransit.
        server.cn2Check = if (isSuccess) 1 else 0
        if (isSuccess && !cn2Ip.isNullOrEmpty()) {
            server.server_addr = cn2Ip
            strategy.getAccTime()?.run {
                setQyAcctStatisticsCn2NodeInfo(cn2LoadIp = cn2Ip)
            }
        }
        // 1. 上报当前Cn2的速度统计信息
        strategy.getAccTime()?.run {
            setQyAcctStatisticsCn2SpeedInfo(isLoadTransit = server.cn2Check, loadBand = speedVal.toFloat())
        }
        // 2. 开始需要Cn2的DOWN测速
        QyAccSpeedTest.SpeedTestCompanion.getInstance().testCn2Speed(
            bean.cn2_config?.convertToUnifiedTrafficCn2Config(),
            true,
            0,
            ProcessStrategyCallbackInvoker(strategy),
            Cn2DownResultHandler(server, strategy, speedVal, info, node)
        )
    }
}
