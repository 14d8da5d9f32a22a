/*
 * Adapts a node-selection result for the caller's node callback. On success it records mode and
 * ping statistics on the process and tags the node with the area name. On failure it passes a null
 * node plus an error code and a localized message.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctNodeBean.Node
import unnamed.QyAccSdkHelper

class NodeSelectCallback(
    private val process: QyPureAccelerateProcess,
    private val nodeCallback: (Node?, Int?, String?) -> Unit,
    private val belongAreaName: String?
) : (Boolean, Boolean, String?, String?, Int?, String?, Float?, Node?) -> Unit {
    override fun invoke(
        isSuccess: Boolean,
        isSpeedTest: Boolean,
        nodeName: String?,
        nodeIp: String?,
        nodePort: Int?,
        nodeMode: String?,
        speedVal: Float?,
        node: Node?
    ) {
        QyAccSdkHelper.getInstance().logMessage("===pureAcc===选择节点结果==>isSuccess:${isSuccess},isSpeedTest:${isSpeedTest},nodeIp:${nodeIp},nodePort:${nodePort},nodeMode:${nodeMode},speedVal:${speedVal}")
        var errCode: Int? = null
        var errMsg: String? = null
        // A success flag alone is not enough, because a null or blank IP also takes the error
        // branch.
        if (isSuccess && nodeIp?.isNotBlank() == true) {
            process.qyAccStatistics?.setAccMode(nodeMode)
            process.qyAccStatistics?.reportNodePing(nodeIp, nodePort, nodeName, speedVal)
            // The node is changed in place before it is handed on, so the caller sees
            // belongAreaName set; a null node is passed on as null.
            node?.belongAreaName = belongAreaName
            nodeCallback.invoke(node, errCode, errMsg)
        } else {
            // Speed-test failures report 253 and other failures report 257, so isSpeedTest false
            // gives 257; the message resource is chosen by the same flag.
            var errorCode = 253
            if (!isSpeedTest) {
                errorCode = 257
            }
            errMsg = QyAccelerator.getInstanceOrNull()
                ?.qyApplication?.getString(if (isSpeedTest) R.string.msg_speed_test_fail else R.string.msg_node_select_fail)
            nodeCallback.invoke(null, errorCode, errMsg)
        }
    }
}
