/*
 * Drives one step of the strategy: the CN2 lookup response either ends the flow with a VPN event
 * or updates server and passes control on. Failures go through the strategy's HTTP error hint
 * before event 261. A response with cn2_config replaces only the address and port lists it holds,
 * then either CN2 speed testing continues in Cn2LoadResultHandler or random choices are made here
 * and strategy.checkFiveTupleNodeFor runs. Every event is sent only when a QyAccelerator instance
 * exists.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AccCn2NodeInfoBean
import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import unnamed.GsonHelper
import unnamed.QyAccSdkHelper
import java.util.Random

/**
 * Handles the CN2 node lookup for one server, filling its CN2, download and BGP address lists and
 * ports, then either hands off to a CN2 speed test or picks addresses at random before the
 * five-tuple node check.
 */
internal class Cn2LoadCallback(
    private val server: DomainSplitFlowConfig.Cn2Info.Server,
    private val strategy: QyAccSixFastTvStrategy,
    private val info: QyAcctGameInfo,
    private val node: QyAcctNodeBean.Node) : QyReqRequesterAllCallback {
    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
        QyAccSdkHelper.getInstance().logMessage("=====load====cn2====err=>($httpCode)$errMsg")
        // When the strategy's HTTP error hint has already dealt with this failure, no second CN2
        // failure event is sent.
        if (strategy.checkHttpErrorCodeHint()(httpCode, errMsg)) return false // already handled by the strategy's HTTP error hint
        // With no accelerator instance no event is sent; the message text comes from the
        // application's string resources and is null when qyApplication is null.
        QyAccelerator.getInstanceOrNull()?.let {
            it.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag", 261,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_cn2_fail), strategy.getConstantVariableBean().appId, strategy.getConstantVariableBean().appKey
            )
        }
        // Both paths return false, so the failure result is the same whether or not the hint
        // handled it.
        return false
    }

    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
        val resp = GsonHelper.instance.fromJson(data, AccCn2NodeInfoBean::class.java)
        // A response without cn2_config, including unparsable or null data, ends in event 260 and
        // the five-tuple check never runs.
        if (resp?.cn2_config != null) {
            // Each list is replaced only when present in the response; an absent list leaves the
            // server's earlier values in place.
            resp.cn2_config?.cn2_load_ip?.let {
                server.setCn2Addrs(it)
            }
            resp.cn2_config?.cn2_down_ip?.let {
                server.setCn2DownloadAddrs(it)
            }
            resp.cn2_config?.cn2_bgp_ip?.let {
                server.setBgpAddrs(it)
            }
            // Entries may be null; the safe call skips them.
            resp.cn2_config?.proxy_port_list?.forEach {
                // Only the port of the entry named "tun2socks" is stored; if several match, the
                // last one wins.
                if (it?.proxy_name == "tun2socks") {
                    server.setPortList(it.port)
                }
            }


            // Speed testing needs both an accelerator instance and a config whose isSpeedCn2 is
            // exactly true; null counts as off.
            QyAccelerator.getInstanceOrNull()?.let { acc ->
                acc.qyAccConfig?.let { qyAccConfig ->
                    if (qyAccConfig.isSpeedCn2 == true) {
                        // When CN2 speed testing is on, the result handler owns the rest of the
                        // flow, so the random pick and the five-tuple check below are skipped.
                        QyAccSpeedTest.SpeedTestCompanion.getInstance().testCn2Speed(
                            resp.cn2_config!!.convertToUnifiedTrafficCn2Config(),
                            false,
                            0,
                            TvStrategyCallbackInvoker(strategy),
                            Cn2LoadResultHandler(server, strategy, resp, info, node)
                        )
                        return
                    }
                }
            }

            /**
             * 不需要测速
             */
            resp.cn2_config?.cn2_load_ip?.let {
                // The empty check is required because nextInt throws on a zero bound.
                if (it.isNotEmpty()) {
                    // With three load addresses, index is 0, 1 or 2, each equally likely.
                    val index = Random().nextInt(resp.cn2_config!!.cn2_load_ip.size)
                    if (index >= 0 && index < resp.cn2_config!!.cn2_load_ip.size) {
                        // The check flag and the speed-test statistic of 1 are set even when the
                        // chosen entry is null, but then the server address is left unchanged.
                        server.setCn2Check(1)
                        val ip = resp.cn2_config!!.cn2_load_ip[index]
                        ip?.let {
                            server.setServer_addr(it)
                            // The node statistic gets the chosen load address; the download
                            // address is recorded below under its own named argument.
                            strategy.getAccTime()?.setQyAcctStatisticsCn2NodeInfo(ip)
                        }
                        strategy.getAccTime()?.setQyAcctStatisticsCn2SpeedInfo(qyAcctCn2SpeedTest = 1)
                    }
                }
            }
            // Download addresses are drawn independently of the load address, so both may come
            // from different positions in their lists.
            resp.cn2_config?.cn2_down_ip?.let {
                if (it.isNotEmpty()) {
                    val index = Random().nextInt(resp.cn2_config!!.cn2_down_ip.size)
                    if (index >= 0 && index < resp.cn2_config!!.cn2_down_ip.size) {
                        // The download check flag and statistic follow the same rules as the load
                        // ones: set once the list is non-empty, even if the chosen entry is null.
                        server.setCn2DnCheck(1)
                        val ip = resp.cn2_config!!.cn2_down_ip[index]
                        ip?.let {
                            server.setDownload_server_addr(it)
                            strategy.getAccTime()?.setQyAcctStatisticsCn2NodeInfo(cn2DownLoadIp = ip)
                        }
                        strategy.getAccTime()?.setQyAcctStatisticsCn2SpeedInfo(qyAcctCn2DnSpeedTest = 1)
                    }
                }
            }
            // Runs whether or not any address was chosen, as long as cn2_config exists.
            strategy.checkFiveTupleNodeFor(info, node, server)
        } else {
            // Event 260 covers every response whose cn2_config is null, and no further step of the
            // flow runs.
            QyAccelerator.getInstanceOrNull()?.let {
                it.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag", 260,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_cn2_null), strategy.getConstantVariableBean().appId, strategy.getConstantVariableBean().appKey
                )
            }
        }
    }
}
