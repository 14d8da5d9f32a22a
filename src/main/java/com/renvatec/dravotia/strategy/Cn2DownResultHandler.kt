/*
 * Handles the result of the CN2 download speed test and ends the CN2 chain started by
 * Cn2LoadResultHandler. It records pass or fail on the server entry and keeps the returned
 * download address on success. When getAccTime returns an object, it reports node and speed
 * statistics through it. It then always hands control to the strategy's checkFiveTupleNode with
 * the same game, node and server.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import unnamed.QyAccSdkHelper

/**
 * Cn2 下载测速结果处理器
 *
 * @param server Cn2 服务器信息
 * @param strategy QyAccSixFastTvStrategy 实例引用
 * @param speed Load 测速得到的速度值
 * @param info 游戏信息
 * @param node 节点信息
 */
internal class Cn2DownResultHandler(
    private val server: DomainSplitFlowConfig.Cn2Info.Server,
    private val strategy: QyAccSixFastTvStrategy,
    private val speed: Int,
    private val info: QyAcctGameInfo,
    private val node: QyAcctNodeBean.Node
) : (Boolean, String?, Int) -> Unit {
    override fun invoke(
        isDownSuccess: Boolean,
        cn2DownIp: String?,
        speedDownVal: Int
    ) {
        QyAccSdkHelper.getInstance().logMessage("======cn2测速Down结果==>isDownSuccess:${isDownSuccess},cn2DownIp:${cn2DownIp},speedDownVal:${speedDownVal}")
        // This is set before any reporting, because the statistics call below reads cn2DnCheck as
        // isDownTransit.
        server.cn2DnCheck = if (isDownSuccess) 1 else 0
        // A null or empty address leaves the existing download_server_addr in place, even when the
        // test passed.
        if (isDownSuccess && !cn2DownIp.isNullOrEmpty()) {
            server.download_server_addr = cn2DownIp
            strategy.getAccTime()?.run {
                setQyAcctStatisticsCn2NodeInfo(cn2DownIp = cn2DownIp)
            }
        }
        // 2. 上报当前Cn2的速度统计信息
        strategy.getAccTime()?.run {
            setQyAcctStatisticsCn2SpeedInfo(
                isDownTransit = server.cn2DnCheck,
                downBand = speed.toFloat()
            )
        }
        // 3. 开始五元组上报节点校验
        strategy.checkFiveTupleNode(info, node, server)
    }
}
