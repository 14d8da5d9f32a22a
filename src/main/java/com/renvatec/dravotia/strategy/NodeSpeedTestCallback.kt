/*
 * Consumes the final node latency test result. It first reports the full ping list. On success
 * with a selected node, it fills in the node's protocol if missing, reports that node's ping and
 * accelerate mode, and continues with loadCn2Config. Otherwise it raises event 253 with the
 * speed-test-failure text for the focused game.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.qy.library.common.QyAccModel
import unnamed.QyAccSdkHelper

/**
 * 节点延迟测速结果回调
 */
class NodeSpeedTestCallback(
    private val strategy: QyAccLagoConsoleStrategy,
    private val model: QyAccModel,
    private val info: QyAcctGameInfo,
) : (Boolean, String?, String?, Int?, String?, Float?, QyAcctNodeBean.Node?, List<String>?) -> Unit {
    override fun invoke(
        isSuccess: Boolean,
        nodeName: String?,
        nodeIp: String?,
        nodePort: Int?,
        nodeMode: String?,
        speedVal: Float?,
        selectNode: QyAcctNodeBean.Node?,
        allNodePingList: List<String>?,
    ) {
        QyAccSdkHelper.getInstance().logMessage("=======node延迟测速最终结果=====>isSuccess:$isSuccess,nodeIp:$nodeIp,nodePort:$nodePort,nodeMode:$nodeMode,speedVal:$speedVal,selectNode:$selectNode")
        // 上报全部节点测速结果
        strategy.getAccTime()?.reportAllNodePing(allNodePingList)
        // A success flag without a selected node is handled as a failure.
        if (isSuccess && selectNode != null) {
            // A blank protocol is filled from model.matchFlag, so setAccMode and loadCn2Config
            // below receive a value.
            if (selectNode.support_protocol.isNullOrBlank()) {
                selectNode.support_protocol = model.matchFlag
            }
            // 上报耗时打点
            strategy.getAccTime()?.reportNodePing(
                selectNode.public_ip,
                selectNode.udpIngPort,
                selectNode.node_name,
                speedVal
            )
            strategy.getAccTime()?.setAccMode(selectNode.support_protocol)

            // 获取Cn2组网信息进行加速
            strategy.loadCn2Config(info, selectNode)
        } else {
            // 测速失败
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag",
                253,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_speed_test_fail),
                strategy.constantVariableBean.curFocusAccGamePkgName,
                strategy.constantVariableBean.curFocusAccGameZoneFlag
            )
        }
    }
}
