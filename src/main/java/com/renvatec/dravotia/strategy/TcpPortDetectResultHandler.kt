/*
 * Handles one step of a sequential walk over nodes. After the TCP port probe for the node at index
 * finishes, it stores the outcome on the shared strategy and runs the multi-hop zone check for
 * that node. It hands that check a task that resumes the walk at index + 1.
 */
package com.renvatec.dravotia.strategy

import unnamed.QyAccSdkHelper
import com.renvatec.dravotia.bean.QyAcctNodeBean
import org.json.JSONObject

/**
 * 处理 TCP 端口探测结果，探测完成后调度多跳节点区域检测。
 */
internal class TcpPortDetectResultHandler(
    private val index: Int,
    private val nodes: List<QyAcctNodeBean.Node>,
    private val strategy: QyUnifiedProcessStrategy,
    private val node: QyAcctNodeBean.Node,
    private val callback: Function4<QyAcctNodeBean.Node?, JSONObject?, Int?, String?, Unit>,
    private val onDone: () -> Unit,
) : Function3<Boolean, String?, Map<Int, Float>?, Unit> {

    override fun invoke(isTcpPortDetectOk: Boolean, nodePathIp: String?, pathCanUseTcpPortMap: Map<Int, Float>?) {
        QyAccSdkHelper.getInstance().logMessage(
            "===(${index + 1}/${nodes.size})==tcp端口探测结果==>isTcpPortDetectOk:$isTcpPortDetectOk,nodePathIp:$nodePathIp,pathCanUseTcpPortMap:$pathCanUseTcpPortMap"
        )
        // The probe outcome goes into shared strategy fields rather than arguments, so these
        // writes must come before the check call below.
        strategy.isTcpPortDetectOk = isTcpPortDetectOk
        strategy.pathCanUseTcpPortMap = pathCanUseTcpPortMap
        strategy.detectMultiLinkHopZoneNodesRetCheck(
            node,
            callback,
            NextHopZoneDetectTask(index, strategy, nodes, callback, onDone)
        )
    }

    /**
     * 执行下一个节点的多跳区域检测。
     */
    private class NextHopZoneDetectTask(
        private val index: Int,
        private val strategy: QyUnifiedProcessStrategy,
        private val nodes: List<QyAcctNodeBean.Node>,
        private val callback: Function4<QyAcctNodeBean.Node?, JSONObject?, Int?, String?, Unit>,
        private val onDone: () -> Unit,
    ) : () -> Unit {

        override fun invoke() {
            QyAccSdkHelper.getInstance().logMessage("=====tcp端口探测结果==>Ok:$index")
            // Continues with the same list, callback and onDone; index + 1 can equal nodes.size
            // and is passed on unchanged.
            strategy.detectMultiLinkHopZoneNodesLogic(nodes, index + 1, callback, onDone)
        }
    }
}
