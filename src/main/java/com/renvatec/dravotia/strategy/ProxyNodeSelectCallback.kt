/*
 * Handles the second stage of multi-zone node selection: it takes the proxy node result and weighs
 * it against the VPN stage result held in its constructor fields. If neither stage gave a usable
 * node, it reports a failure through onResult and stops. Otherwise it picks one node and records
 * it in statistics when a game is attached. It then starts multiZoneOtherZonePingTestCheck with an
 * appender and an InnerZoneNodeSelectTask that share one JSONArray holder. The
 * VpnNodeSelectCallback fills speedTestEnabled with the VPN stage's success flag, fallbackNode
 * with its node and speedTestRequested with its speed-test flag.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import unnamed.QyAccSdkHelper

class ProxyNodeSelectCallback(
    private val tag: QyUnifiedProcessStrategy.ZoneNodeCallTag,
    private val gameInfo: QyAcctGameInfo?,
    private val speedTestEnabled: Boolean,
    private val fallbackNode: QyAcctNodeBean.Node?,
    private val fallbackSpeed: Float?,
    private val strategy: QyUnifiedProcessStrategy,
    private val fallbackMode: String?,
    private val fallbackIp: String?,
    private val fallbackPort: Int?,
    private val fallbackName: String?,
    private val zoneNodeMap: Map<String, List<QyAcctNodeBean.Node>>,
    private val zoneIds: List<String>,
    private val zoneName: String,
    private val onResult: ((Int, String?, String?) -> Unit)?,
    private val speedTestRequested: Boolean,
    private val allNodes: List<QyAcctNodeBean.Node>,
    private val onNodeAppend: (QyAcctNodeBean.Node?, QyAcctNodeBean.Node?, JSONArray?) -> Unit
) : (Boolean?, Boolean?, String?, String?, Int?, String?, Float?, QyAcctNodeBean.Node?) -> Unit {
    fun reportProxyNodeResult(
        isSuccess: Boolean,
        isSpeedTest: Boolean,
        nodeName: String?,
        nodeIp: String?,
        nodePort: Int?,
        nodeMode: String?,
        speedVal: Float?,
        node: QyAcctNodeBean.Node?
    ) {
        QyAccSdkHelper.getInstance().logMessage(
            "======[" + tag.name + "]" + ((if (gameInfo != null) "" else "(delayDetect)")) + "多区服选择主Proxy节点结果==>isSuccess:" + isSuccess + ",isSpeedTest:" + isSpeedTest + ",nodeName:" + nodeName + ",nodeIp:" + nodeIp + ",nodePort:" + nodePort + ",nodeMode:" + nodeMode + ",speedVal:" + speedVal
        )

        // Selection continues only if the VPN stage succeeded with a node or this proxy stage
        // succeeded with a non-null node.
        if (!(speedTestEnabled && fallbackNode != null || isSuccess && node != null)) {
            if (onResult != null) {
                // The code is 257 when neither stage ran a speed test and 253 otherwise. The third
                // argument holds VPN-stage fields, then "#@#", then proxy-stage fields, for
                // diagnosis.
                onResult(
                    if (!speedTestRequested && !isSpeedTest) 257 else 253,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(if (!speedTestRequested && !isSpeedTest) R.string.msg_node_select_fail else R.string.msg_speed_test_fail),
                    "" + this.speedTestEnabled + '-' + this.speedTestRequested + '-' + this.fallbackName + '-' + this.fallbackIp + '-' + this.fallbackPort + '-' + this.fallbackMode + '-' + this.fallbackSpeed + "#@#" + isSuccess + '-' + isSpeedTest + '-' + nodeName + '-' + nodeIp + '-' + nodePort + '-' + nodeMode + '-' + speedVal
                )
            }
            return
        }

        // A missing speed counts as 0, so a proxy result with a null speed beats any positive VPN
        // speed.
        val vpnSpeed = fallbackSpeed ?: 0.0f
        val proxySpeed = speedVal ?: 0.0f
        val prioritySelect = strategy.unifiedAcctDetailBean?.isTeldaRexNodePrioritySelect()
        // When both selections succeeded the server-side priority flag decides; otherwise the proxy node
        // is used if the first node failed or the proxy node has the lower speed value.
        val useProxyNode: Boolean
        if (prioritySelect != null && this.speedTestEnabled && isSuccess) {
            useProxyNode = prioritySelect
        } else {
            // If the VPN stage failed, the proxy node is used. If the VPN succeeded and the proxy
            // failed, the VPN node is kept. When both succeeded, speeds are compared: VPN 80 and
            // proxy 45 picks the proxy, and equal speeds keep the VPN node.
            useProxyNode = if (!this.speedTestEnabled || isSuccess) (!this.speedTestEnabled || this.speedTestEnabled && proxySpeed < vpnSpeed) else false
        }

        // Statistics are written only with a game attached; a null gameInfo marks the delayDetect
        // path in the log.
        if (this.gameInfo != null) {
            strategy.qyAccStatistics?.setAccMode(if (useProxyNode) nodeMode else this.fallbackMode)
            strategy.qyAccStatistics?.reportNodePing(if (useProxyNode) nodeIp else this.fallbackIp, if (useProxyNode) nodePort else this.fallbackPort, if (useProxyNode) nodeName else this.fallbackName, if (useProxyNode) speedVal else this.fallbackSpeed)
        }

        val selectedNode: QyAcctNodeBean.Node? = if (useProxyNode) node else fallbackNode
        // One ObjectRef is given to both the appender and the task, so both work on the same
        // JSONArray instance.
        val pingResults = Ref.ObjectRef<JSONArray>()
        pingResults.element = JSONArray()
        // zoneIds is passed as a fresh mutable copy, not the list held by this callback.
        this.strategy.multiZoneOtherZonePingTestCheck(this.zoneNodeMap, this.zoneIds.toMutableList(), this.zoneName, 0, InnerJsonObjectAppender(pingResults),
            InnerZoneNodeSelectTask(
                pingResults,
                strategy,
                zoneNodeMap,
                zoneIds,
                zoneName,
                speedTestEnabled,
                isSuccess,
                useProxyNode,
                node,
                fallbackNode,
                allNodes,
                tag,
                gameInfo,
                selectedNode,
                onNodeAppend
            )
        )
    }

    override fun invoke(isSuccess: Boolean?, isSpeedTest: Boolean?, nodeName: String?, nodeIp: String?, nodePort: Int?, nodeMode: String?, speedVal: Float?, node: QyAcctNodeBean.Node?) {
        // A null isSuccess or isSpeedTest throws NullPointerException here.
        reportProxyNodeResult(isSuccess!!, isSpeedTest!!, nodeName, nodeIp, nodePort, nodeMode, speedVal, node)
    }
}
