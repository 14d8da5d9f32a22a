/*
 * Turns a final speed-test result into the eight-argument node-selection callback. A successful
 * test with a chosen node is reported from that node's own fields. A failed test with random
 * fallback enabled reports a random node from the list. Otherwise the original result is passed on
 * unchanged. Every path reports isSpeedTest as true, and the node-based paths send a speed of
 * -1.0f instead of the measured value.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctNodeBean.Node
import unnamed.QyAccSdkHelper
import java.util.Random

class SpeedTestResultCallback(
    private val isEmptyRandom: Boolean?,
    private val callback: ((Boolean, Boolean, String?, String?, Int?, String?, Float?, Node?) -> Unit)?,
    private val nodes: List<Node?>
) : (Boolean, String?, String?, Int?, String?, Float?, Node?, List<String>?) -> Unit {
    override fun invoke(
        isSuccess: Boolean,
        nodeName: String?,
        nodeIp: String?,
        nodePort: Int?,
        nodeMode: String?,
        speedVal: Float?,
        selectNode: Node?,
        irregularHosts: List<String>?
    ) {
        QyAccSdkHelper.getInstance().logMessage("===pureAcc====node延迟测速最终结果=====>isSuccess:${isSuccess},isEmptyRandom:${isEmptyRandom.toString()},nodeName:${nodeName},nodeIp:${nodeIp},nodePort:${nodePort},nodeMode:${nodeMode},speedVal:${speedVal},selectNode:${selectNode}")
        // Success without a selectNode falls through; since random choice applies only on failure,
        // it ends in the pass-through branch.
        if (isSuccess && selectNode != null) {
            callback?.invoke(
                true,
                true,
                selectNode.node_name,
                selectNode.public_ip,
                selectNode.udpIngPort,
                selectNode.support_protocol,
                -1.0f,
                selectNode
            )
            return
        }
        // 测速失败且允许随机时，随机选择一个节点
        val selectedIndex = if (!isSuccess && isEmptyRandom == true) {
            Random().nextInt(nodes.size)
        } else -1
        // An index of -1 or a null element falls back to the pass-through; for example, three
        // nodes give an index from 0 to 2.
        val randomNode = if (selectedIndex >= 0 && selectedIndex < nodes.size) nodes[selectedIndex] else null
        if (randomNode != null) {
            callback?.invoke(
                true,
                true,
                randomNode.node_name,
                randomNode.public_ip,
                randomNode.udpIngPort,
                randomNode.support_protocol,
                -1.0f,
                randomNode
            )
        } else {
            //源服务器默认选择(源数据结果不进行改变)
            callback?.invoke(
                isSuccess,
                true,
                nodeName,
                nodeIp,
                nodePort,
                nodeMode,
                speedVal,
                selectNode
            )
        }
    }
}
