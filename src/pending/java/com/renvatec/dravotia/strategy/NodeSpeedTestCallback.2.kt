/*
 * Called by the node speed test with its result. On success it records the selected node's ping
 * and protocol in the strategy's timing record, sends the auto-mode extra event and calls
 * strategy.checkCn2NodeFor, which carries the flow on; otherwise it sends VPN event 253 and the
 * flow stops here.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import unnamed.QyAccSdkHelper

/**
 * Receives the final node latency result and, on success, moves on to the CN2 lookup for the
 * chosen node.
 */
internal class NodeSpeedTestCallback(private val strategy: QyAccSixFastTvStrategy, private val info: QyAcctGameInfo) : SpeedTestCallback {
    override fun invoke(
        isSuccess: Boolean,
        nodeKey: String?,
        nodeIp: String?,
        nodePort: Int?,
        nodeMode: String?,
        speedVal: Float?,
        selectNode: QyAcctNodeBean.Node?,
        allNodeInfo: List<String>?
    ) {
        QyAccSdkHelper.getInstance().logMessage("=======node延迟测速最终结果=====>isSuccess:" + isSuccess + ",nodeIp:" + nodeIp + ",nodePort:" + nodePort + ",nodeMode:" + nodeMode + ",speedVal:" + speedVal + ",selectNode:" + selectNode)
        // All node pings are reported before the success check, so they are logged even when no
        // node was selected.
        strategy.getAccTime()?.reportAllNodePing(allNodeInfo)
        // A success flag with no selected node counts as failure and raises event 253.
        if (isSuccess && selectNode != null) {
            // The ping is reported with the selected node's public IP, UDP port and name, together
            // with the measured speedVal.
            strategy.getAccTime()?.reportNodePing(selectNode.public_ip, selectNode.udpIngPort, selectNode.node_name, speedVal)
            strategy.getAccTime()?.setAccMode(selectNode.support_protocol)

            // With no accelerator instance the auto-mode notice is skipped, but the CN2 step still
            // runs.
            QyAccelerator.getInstanceOrNull()?.let {
                it.notifyOnAccExtraInfoEvent(
                    "QyAccProcessStrategyCallExtraTag",
                    QyAccelerator.QyExtra.ChangeToAutoMode,
                    selectNode,
                    strategy.getConstantVariableBean().appId,
                    strategy.getConstantVariableBean().appKey
                )
            }
            // The CN2 step runs only after ping, mode and auto-mode notice are recorded for the
            // selected node.
            strategy.checkCn2NodeFor(info, selectNode)
        } else {
            // The failure message comes from the application's string resources; with no
            // accelerator instance nothing is sent.
            QyAccelerator.getInstanceOrNull()?.let {
                it.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag", 253,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_speed_test_fail), strategy.getConstantVariableBean().appId, strategy.getConstantVariableBean().appKey
                )
            }
        }
    }
}
