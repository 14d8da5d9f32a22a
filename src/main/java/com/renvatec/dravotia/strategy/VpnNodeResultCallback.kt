/*
 * Merges two node-selection results into a single chosen node. The first result comes in through
 * `invoke` and `handleVpnResult`. That method then runs the strategy's speed-test selection over
 * `nodeList` and receives a second result, called proxy here, in an anonymous callback. If either
 * side produced a node, one node is picked by this order: the last accelerated IP, then the
 * configured priority, then the speed value. Statistics are reported only when `gameInfo` is
 * present, a retry node is chosen, and `nodeSelectCallback` receives the result. Otherwise an
 * error code goes to `nodeErrorCallback`. A null `gameInfo` marks the delay-detect path in the
 * logs.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import org.json.JSONArray
import unnamed.QyAccSdkHelper

/**
 * VPN节点结果回调适配器
 */
class VpnNodeResultCallback(
    private val callTag: QyUnifiedProcessStrategy.ZoneNodeCallTag,
    private val gameInfo: QyAcctGameInfo?,
    private val strategy: QyUnifiedProcessStrategy,
    private val nodeList: MutableList<QyAcctNodeBean.Node>,
    private val zoneName: String?,
    private val nodeList2: List<QyAcctNodeBean.Node?>,
    private val nodeSelectCallback: (QyAcctNodeBean.Node, QyAcctNodeBean.Node?, JSONArray?) -> Unit,
    private val nodeErrorCallback: ((Int, String?, String) -> Unit)?
) : (Boolean, Boolean, String?, String?, Int?, String?, Float?, QyAcctNodeBean.Node?) -> Unit {

    /**
     * VPN节点结果回调
     *
     * @param isSuccess 是否成功
     * @param isSpeedTest 是否为测速
     * @param nodeName 节点名称
     * @param nodeIp 节点IP
     * @param nodePort 节点端口
     * @param nodeMode 节点模式
     * @param speedVal 速度值
     * @param node 选定的节点
     */
    fun handleVpnResult(
        isSuccess: Boolean, isSpeedTest: Boolean, nodeName: String?,
        nodeIp: String?, nodePort: Int?, nodeMode: String?,
        speedVal: Float?, node: QyAcctNodeBean.Node?
    ) {
        QyAccSdkHelper.getInstance().logMessage("======[${callTag.name}]${if (gameInfo==null) "(delayDetect)" else ""}单区服选择Vpn节点结果==>isSuccess:$isSuccess,isSpeedTest:$isSpeedTest,nodeName:$nodeName,nodeIp:$nodeIp,nodePort:$nodePort,nodeMode:$nodeMode,speedVal:$speedVal")
        // A blank or null `zoneName` is passed as null. The first result's values stay captured in
        // the closure until the second result arrives.
        strategy.execNodeListSpeedTestChooseNode(
            nodeList,
            zoneName.takeIf { !it.isNullOrBlank() },
            null,
            ZoneNodePreHandleAdapter(strategy),
            object :
                (Boolean?, Boolean?, String?, String?, Int?, String?, Float?, QyAcctNodeBean.Node?) -> Unit {
                override fun invoke(
                    proxySuccessArg: Boolean?,
                    proxySpeedTestArg: Boolean?,
                    proxyNodeName: String?,
                    proxyNodeIp: String?,
                    proxyNodePort: Int?,
                    proxyNodeMode: String?,
                    proxySpeedVal: Float?,
                    proxyNode: QyAcctNodeBean.Node?
                ) {
                    // Nullable flags from the speed test are normalised, so null counts as false.
                    val proxySuccess = proxySuccessArg == true
                    val proxySpeedTest = proxySpeedTestArg == true
                    QyAccSdkHelper.getInstance().logMessage("======[${callTag.name}]${if (gameInfo==null) "(delayDetect)" else ""}单区服选择Proxy节点结果==>isSuccess:$proxySuccess,isSpeedTest:$proxySpeedTest,nodeName:$proxyNodeName,nodeIp:$proxyNodeIp,nodePort:$proxyNodePort,nodeMode:$proxyNodeMode,speedVal:$proxySpeedVal")
                    // Because `&&` binds tighter than `||`, selection goes ahead when either side
                    // has both success and a non-null node.
                    if (isSuccess && node != null || proxySuccess && proxyNode != null) {
                        // A missing speed value counts as 0 in the comparison.
                        val vpnSpeed = speedVal ?: 0f
                        val proxySpeed = proxySpeedVal ?: 0f
                        val prioritySelect = strategy.unifiedAcctDetailBean?.isTeldaRexNodePrioritySelect()
                        // 优先沿用上次加速的节点, 其次按配置, 最后比较测速结果
                        val useProxy = if (isSuccess && gameInfo != null && strategy.getLastAccNodeIp(gameInfo) == node?.public_ip) {
                            false
                        } else if (proxySuccess && gameInfo != null && strategy.getLastAccNodeIp(gameInfo) == proxyNode?.public_ip) {
                            true
                        } else if (prioritySelect != null && isSuccess && proxySuccess) {
                            prioritySelect
                        } else if (isSuccess && !proxySuccess) {
                            false
                        } else {
                            !isSuccess || proxySpeed < vpnSpeed
                        }
                        // Mode and ping statistics are taken from whichever side was chosen, and
                        // only for a real game.
                        if (gameInfo != null) {
                            strategy.qyAccStatistics?.setAccMode(if (!useProxy) nodeMode else proxyNodeMode)
                            strategy.qyAccStatistics?.reportNodePing(
                                if (!useProxy) nodeIp else proxyNodeIp,
                                if (!useProxy) nodePort else proxyNodePort,
                                if (!useProxy) nodeName else proxyNodeName,
                                if (!useProxy) speedVal else proxySpeedVal
                            )
                        }
                        val selectedNode = if (useProxy) proxyNode else node
                        // If either side failed, the retry node is the first entry in `nodeList2`
                        // that has a different `public_ip` and whose `accMode` equals the chosen
                        // node's `retryMode`. It is null if no entry matches. If both sides
                        // succeeded, the retry node is the node from the side that was not chosen.
                        val retryNode = if (!isSuccess || !proxySuccess) {
                            nodeList2.firstOrNull {
                                it?.public_ip != selectedNode?.public_ip && it?.accMode == selectedNode?.retryMode
                            }
                        } else if (!useProxy) {
                            proxyNode
                        } else {
                            node
                        }
                        QyAccSdkHelper.getInstance().logMessage("=======[${callTag.name}]${if (gameInfo==null) "(delayDetect)" else ""}单区服选择最终结果==>useSelectNode:${selectedNode}==>accRetryNodeBean:${retryNode}")
                        // The chosen node is tagged with the zone and flagged as speed-test
                        // selected before it is handed on. The third callback argument is null in
                        // this call.
                        selectedNode!!.belongAreaName = zoneName
                        selectedNode.isFromSpeedTestSelect = true
                        nodeSelectCallback(selectedNode, retryNode, null)
                    } else {
                        // If no error callback was supplied, a failure is only logged.
                        nodeErrorCallback?.let { errorCallback ->
                            val errorCode = if (!isSpeedTest && !proxySpeedTest) 257 else 253
                            val errorMsg = QyAccelerator.getInstance()?.qyApplication?.getString(
                                if (!isSpeedTest && !proxySpeedTest) R.string.msg_node_select_fail else R.string.msg_speed_test_fail
                            )
                            // The detail string joins each side's fields with "-" and separates
                            // the VPN half from the proxy half with "#@#".
                            errorCallback(
                                errorCode,
                                errorMsg,
                                "$isSuccess-$isSpeedTest-$nodeName-$nodeIp-$nodePort-$nodeMode-$speedVal#@#$proxySuccess-$proxySpeedTest-$proxyNodeName-$proxyNodeIp-$proxyNodePort-$proxyNodeMode-$proxySpeedVal"
                            )
                        }
                    }
                }
            }
        )
    }

    override fun invoke(
        p1: Boolean,
        p2: Boolean,
        p3: String?,
        p4: String?,
        p5: Int?,
        p6: String?,
        p7: Float?,
        p8: QyAcctNodeBean.Node?
    ) {
        // Positional parameters are passed through unchanged.
        handleVpnResult(p1, p2, p3, p4, p5, p6, p7, p8)
    }
}
