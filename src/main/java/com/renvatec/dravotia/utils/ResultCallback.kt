/*
 * Converts the result of a node latency test into the caller's eight-value callback, and logs the
 * raw result first. A success that has a selected node is reported with that node's name, IP, UDP
 * port and protocol, with speed -1. If the test failed and isEmptyRandom is true, a random
 * non-null entry from nodes is reported as a success instead. In every other case the incoming
 * values are passed on unchanged. The second argument given to the callback is true on every path.
 */
package com.renvatec.dravotia.utils

import com.renvatec.dravotia.bean.QyAcctNodeBean
import java.util.Random

import unnamed.QyAccSdkHelper

internal class ResultCallback(private val isEmptyRandom: Boolean?, private val callback: Function8<Boolean, Boolean, String?, String?, Int?, String?, Float?, QyAcctNodeBean.Node?, Unit>?, private val nodes: List<QyAcctNodeBean.Node?>) :
    Function8<Boolean,String?, String?, Int?, String?,Float?, QyAcctNodeBean.Node?,List<String>?, Unit > {
    override fun invoke(
        p1: Boolean,
        p2: String?,
        p3: String?,
        p4: Int?,
        p5: String?,
        p6: Float?,
        p7: QyAcctNodeBean.Node?,
        p8: List<String>?
    ) {
        this.reportResult(p1,p2,p3,p4,p5,p6,p7,p8)
    }

    private fun reportResult(
        isSuccess: Boolean,
        nodeName: String?,
        nodeIp: String?,
        nodePort: Int?,
        nodeMode: String?,
        speedVal: Float?,
        selectNode: QyAcctNodeBean.Node?,
        myDomains: List<String>?,
    ) {

        QyAccSdkHelper.getInstance().logMessage("=======Node延迟测速最终结果=====>isSuccess:$isSuccess,isEmptyRandom:${isEmptyRandom},nodeName:$nodeName,nodeIp:$nodeIp,nodePort:$nodePort,nodeMode:$nodeMode,speedVal:$speedVal,selectNode:$selectNode")

        // 输出最终节点
        if (isSuccess && selectNode != null) {
            callback?.invoke(true, true, selectNode.node_name, selectNode.public_ip, selectNode.udpIngPort, selectNode.support_protocol, -1f,selectNode)
            return
        }else{
            //随机一个可用节点
            var index = if (!isSuccess && isEmptyRandom == true && nodes.isNotEmpty()) {
                // nodes is known to be non-empty here, so nextInt gets a bound of at least 1; with
                // 3 nodes the index is 0, 1 or 2.
                Random().nextInt(nodes.size)
            } else {
                -1
            }

            // An index of -1 fails this range check, and so does a picked entry that is null; both
            // cases fall through to passing on the original values.
            if (index in 0..nodes.size - 1 && nodes[index] != null) {
                val lastNode = nodes[index]
                callback?.invoke(true, true, lastNode!!.node_name, lastNode.public_ip, lastNode.udpIngPort, lastNode.support_protocol, -1f,lastNode)
            }else{

                // isSuccess is kept as given here, so a failed test with no random pick is still
                // reported as false.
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

}
