/*
 * Receives the outcome of one UDP port probe in a walk over a list of nodes and moves that walk
 * forward. An instance is passed wherever a three-argument function is expected, so `invoke`
 * forwards the results to `onUdpPortDetected`. The results are not passed on as arguments: they
 * are written onto fields of the shared `strategy`, and then `strategy` is asked to check the
 * current node. The continuation given to that check starts the same detection logic at `index +
 * 1`, which carries the walk to the next node.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctNodeBean
import org.json.JSONObject
import unnamed.QyAccSdkHelper

/**
 * 多跳节点UDP端口探测回调
 */
class NextHopDetectCallback(
    private val index: Int,
    private val nodeList: MutableList<QyAcctNodeBean.Node>,
    private val strategy: QyUnifiedProcessStrategy,
    private val node: QyAcctNodeBean.Node,
    private val nodeCallback: (QyAcctNodeBean.Node?, JSONObject?, Int?, String?) -> Unit,
    private val onComplete: () -> Unit
) : (Boolean, String?, MutableMap<Int, Float>?) -> Unit {

    /**
     * UDP端口探测结果处理
     *
     * @param isUdpPortDetectOk 是否探测成功
     * @param nodePathIp 节点路径IP
     * @param pathCanUseUdpPortMap 可用的UDP端口映射
     */
    fun onUdpPortDetected(
        isUdpPortDetectOk: Boolean,
        nodePathIp: String?,
        pathCanUseUdpPortMap: MutableMap<Int, Float>?
    ) {
        QyAccSdkHelper.getInstance().logMessage("===(${index + 1}/${nodeList.size})==udp端口探测结果==>isUdpPortDetectOk:$isUdpPortDetectOk,nodePathIp:$nodePathIp,pathCanUseUdpPortMap:$pathCanUseUdpPortMap")
        // These two writes come before the check call, so the check runs after the strategy fields
        // hold this probe's values. A later probe's callback replaces them.
        strategy.isUdpPortDetectOk = isUdpPortDetectOk
        strategy.pathCanUseUdpPortMap = pathCanUseUdpPortMap
        // The walk advances only if the check calls this trailing lambda. For example, with index
        // 0 of 3 nodes the log shows "(1/3)", and the next step handles index 1.
        strategy.detectMultiLinkHopZoneNodesRetCheck(node, nodeCallback) {
            QyAccSdkHelper.getInstance().logMessage("=====udp端口探测结果==>Ok:$index")
            // 检查下一个节点
            strategy.detectMultiLinkHopZoneNodesLogic(
                nodeList,
                index + 1,
                nodeCallback,
                onComplete
            )
        }
    }

    override fun invoke(
        isUdpPortDetectOk: Boolean,
        nodePathIp: String?,
        pathCanUseUdpPortMap: MutableMap<Int, Float>?
    ) {
        // Forwarding here lets the object be handed on as a plain function value.
        onUdpPortDetected(isUdpPortDetectOk, nodePathIp, pathCanUseUdpPortMap)
    }
}
