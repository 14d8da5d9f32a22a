/*
 * Handles the first stage of multi-zone node selection, the VPN node result. It logs that result,
 * then starts a speed-test selection over nodeList. A ProxyNodeSelectCallback receives the outcome
 * and carries this stage's result forward for comparison. The zone map, zone ids, result callback
 * and node-append callback are passed through unchanged.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import org.json.JSONArray
import unnamed.QyAccSdkHelper

class VpnNodeSelectCallback(
    private val tag: QyUnifiedProcessStrategy.ZoneNodeCallTag,
    private val gameInfo: QyAcctGameInfo?,
    private val strategy: QyUnifiedProcessStrategy,
    private val nodeList: List<QyAcctNodeBean.Node?>?,
    private val zoneName: String,
    private val zoneNodeMap: Map<String, List<QyAcctNodeBean.Node>>,
    private val zoneIds: List<String>,
    private val onResult: ((Int, String?, String?) -> Unit)?,
    private val allNodes: List<QyAcctNodeBean.Node>,
    private val onNodeAppend: (QyAcctNodeBean.Node?, QyAcctNodeBean.Node?, JSONArray?) -> Unit
) : (Boolean?, Boolean?, String?, String?, Int?, String?, Float?, QyAcctNodeBean.Node?) -> Unit {
    fun reportVpnNodeResult(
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
            "======[" + tag.name + "]" + ((if (gameInfo != null) "" else "(delayDetect)")) + "多区服选择主Vpn节点结果==>isSuccess:" + isSuccess + ",isSpeedTest:" + isSpeedTest + ",nodeName:" + nodeName + ",nodeIp:" + nodeIp + ",nodePort:" + nodePort + ",nodeMode:" + nodeMode + ",speedVal:" + speedVal
        )

        // Null entries are removed from nodeList, while a null list stays null. The VPN success
        // flag becomes the proxy callback's speedTestEnabled and isSpeedTest becomes its
        // speedTestRequested; mode, ip, port and name are passed in that order, matching its
        // constructor.
        strategy.execNodeListSpeedTestChooseNode(this.nodeList?.filterNotNull(), this.zoneName, null, PreHandleNodeListAdapter(strategy), ProxyNodeSelectCallback(
            tag,
            gameInfo,
            isSuccess,
            node,
            speedVal,
            strategy,
            nodeMode,
            nodeIp,
            nodePort,
            nodeName,
            zoneNodeMap,
            zoneIds,
            zoneName,
            onResult,
            isSpeedTest,
            allNodes,
            onNodeAppend
        ))
    }

    override fun invoke(isSuccess: Boolean?, isSpeedTest: Boolean?, nodeName: String?, nodeIp: String?, nodePort: Int?, nodeMode: String?, speedVal: Float?, node: QyAcctNodeBean.Node?) {

        // A null isSuccess or isSpeedTest throws NullPointerException here.
        reportVpnNodeResult(isSuccess!!, isSpeedTest!!, nodeName, nodeIp, nodePort, nodeMode, speedVal, node)
    }
}
