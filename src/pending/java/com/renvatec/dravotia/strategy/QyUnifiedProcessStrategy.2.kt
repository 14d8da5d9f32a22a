package com.renvatec.dravotia.strategy

import callback.ComposableFunction
import callback.OnceResultCallback
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.qy.library.common.QyAccModel
import org.json.JSONArray
import org.json.JSONObject
import unnamed.JsonHelper
import unnamed.QyAccSdkHelper

// The members below handle a single zone's nodes (exclusive node choice and fallback) and walk the
// multi-link hop nodes for port detection. Used here but declared elsewhere in this class:
//   fun execNodeListSpeedTestChooseNode(list, selectZoneFlag, b1: Boolean? = ..., preHandleNodeListInterface, nodeChooseCallback: NodeChooseCallback)
abstract class QyUnifiedProcessStrategy(
    val constantVariableBean: QyAccProcessStrategy.ConstantVariableBean,
    val qyAccStatistics: QyAccReportStatistics?
) {

    /**
     * The tag names the caller. Only GetTestZoneNodes changes behaviour, by ignoring the manual
     * node.
     */
    enum class ZoneNodeCallTag {
        GetShowZoneNodes,
        GetAccZoneNodes,
        GetTestZoneNodes,
    }

    /**
     * This flag is set only for calls that carry game info. It records whether the last such
     * choice used an exclusive node.
     */
    private var curUseExclusiveNode: Boolean = false

    private var manualSelectAccNode: QyAcctNodeBean.Node? = null

    /**
     * The method picks one node for the zone in this order: exclusive node, then manual node, then
     * the speed-tested VPN-mode node, then the speed-tested proxy-mode node. On success
     * useNodeCallback receives the chosen node and its retry node; on failure useFailCallback
     * receives an error code.
     */
    fun checkHandleUnifiedUsedSingleZoneNode(
        callTag: ZoneNodeCallTag,
        qyAccGameInfo: QyAcctGameInfo?,
        allNodeList: List<QyAcctNodeBean.Node?>?,
        selectZoneFlag: String?,
        useFailCallback: ComposableFunction<Int?, String?, String?, Unit>? = null,
        useNodeCallback: ComposableFunction<QyAcctNodeBean.Node?, QyAcctNodeBean.Node?, JSONArray?, Unit>
    ) {
        try {
            // A null or empty list fails with code 250 before any manual or exclusive choice is
            // made.
            if (allNodeList.isNullOrEmpty()) {
                useFailCallback?.invoke(
                    250,
                    "[singleUse]${QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_empty)}",
                    "allNodeList:${JsonHelper.jsonConverter.toJson(allNodeList)}"
                )
                return
            }
            // Test lookups ignore any manual selection, so they always go through the
            // exclusive-node or speed-test choice.
            val curManualNode = if (callTag == ZoneNodeCallTag.GetTestZoneNodes) {
                null
            } else manualSelectAccNode
            QyAccSdkHelper.get().logMessage(
                "handleUnifiedUsedSingleZoneNode==>callTag:" +
                        "$callTag-->curManualNode: " +
                        "${curManualNode?.node_id}" +
                        "(${curManualNode?.public_ip})-->selectZoneFlag:" +
                        selectZoneFlag
            )
            var curAccNode: QyAcctNodeBean.Node? = null
            // With no manual node, the first exclusive node in list order is used. A manual node
            // is used here only if it supports exclusive mode; otherwise it is handled further
            // down as a plain manual choice.
            if (curManualNode == null) {
                allNodeList.forEach { node ->
                    if (curAccNode == null && node?.isExclusiveNode == true) {
                        curAccNode = node
                    }
                }
            } else if (curManualNode.isExclusiveNode) {
                //当前手选的ip支持独享节点
                curAccNode = curManualNode
            }
            // The exclusive node is used only when the config enables it and the node has a
            // non-blank public_ip and a UDP port. If either is missing, the method falls through
            // to the normal choice.
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.let { config ->
                if (config.isUseExclusiveNode &&
                    !curAccNode?.public_ip.isNullOrBlank() && curAccNode?.udpIngPort != null
                ) {
                    // The retry node is the first node in list order whose ip differs from the
                    // chosen node and whose accMode equals the chosen node's retryMode. It is null
                    // when no node matches.
                    val retryNode = allNodeList.firstOrNull {
                        it?.public_ip != curAccNode?.public_ip &&
                                it?.accMode == curAccNode?.retryMode
                    }
                    QyAccSdkHelper.get().logMessage(
                        "======[${callTag.name}]${
                            if (qyAccGameInfo != null) {
                                ""
                            } else {
                                "(delayDetect)"
                            }
                        }" +
                                "单区服使用独享节点==>nodeIp:${curAccNode?.public_ip},nodePort:${curAccNode?.udpIngPort}," +
                                "nodeMode:${curAccNode?.support_protocol},accRetryNodeBean:${retryNode}"
                    )
                    // A null game info means a delay-detect call. Such calls still return the node
                    // but do not touch curUseExclusiveNode, statistics or the extra-info event.
                    if (qyAccGameInfo != null) {
                        curUseExclusiveNode = true
                        qyAccStatistics?.run {
                            setAccMode(curAccNode?.support_protocol)
                            reportNodePing(
                                curAccNode?.public_ip,
                                curAccNode?.udpIngPort,
                                curAccNode?.node_name,
                                -1f
                            )
                        }
                        QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent(
                            "QyAccProcessStrategyCallExtraTag",
                            QyAccelerator.QyExtra.UsedExclusiveNode,
                            curAccNode,
                            constantVariableBean.curFocusAccGamePkgName,
                            constantVariableBean.curFocusAccGameZoneFlag,
                        )
                    }
                    // The non-null assertion holds because the check above requires a non-blank
                    // public_ip, which cannot be true when curAccNode is null.
                    curAccNode!!.belongAreaName = selectZoneFlag
                    useNodeCallback.invoke(
                        curAccNode,
                        retryNode,
                        null
                    )
                    return
                }
            }
            // Sending a null node through the same event tells listeners that no exclusive node is
            // in use for this game.
            if (qyAccGameInfo != null) {
                curUseExclusiveNode = false
                QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent(
                    "QyAccProcessStrategyCallExtraTag",
                    QyAccelerator.QyExtra.UsedExclusiveNode,
                    null,
                    constantVariableBean.curFocusAccGamePkgName,
                    constantVariableBean.curFocusAccGameZoneFlag,
                )
            }
            // A manual node that is not exclusive is used as it is, with no speed test.
            if (curManualNode != null) {
                if (qyAccGameInfo != null) {
                    qyAccStatistics?.run {
                        setAccMode(curManualNode.support_protocol)
                        reportNodePing(
                            curManualNode.public_ip,
                            curManualNode.udpIngPort,
                            curManualNode.node_name,
                            -1f
                        )
                    }
                }
                val curManualRetryNode = allNodeList.firstOrNull {
                    it?.public_ip != curManualNode.public_ip &&
                            it?.accMode == curManualNode.retryMode
                }
                curManualNode.belongAreaName = selectZoneFlag
                useNodeCallback.invoke(
                    curManualNode,
                    curManualRetryNode,
                    null
                )
                return
            }
            // Nodes are split by accMode. Nodes with any other mode, and null entries, fall into
            // neither list.
            val vpnModeAccNodeList = mutableListOf<QyAcctNodeBean.Node?>()
            allNodeList.forEach {
                if (it?.accMode == QyAccModel.DravoTia) {
                    vpnModeAccNodeList.add(it)
                }
            }
            val proxyModeAccNodeList = mutableListOf<QyAcctNodeBean.Node?>()
            allNodeList.forEach {
                if (it?.accMode == QyAccModel.TeldaRex) {
                    proxyModeAccNodeList.add(it)
                }
            }
            // VPN-mode nodes are speed-tested first; proxy-mode nodes are the fallback
            execNodeListSpeedTestChooseNode(
                vpnModeAccNodeList,
                selectZoneFlag?.let {
                    if (it.isNotBlank()) {
                        selectZoneFlag
                    } else {
                        null
                    }
                },
                preHandleNodeListInterface = PreHandleNodeListAdapter(this),
                nodeChooseCallback = object : NodeChooseCallback {
                    override fun onNodeChoosed(vpnModeChosenNode: QyAcctNodeBean.Node?) {
                        if (vpnModeChosenNode != null) {
                            qyAccStatistics?.run {
                                setAccMode(vpnModeChosenNode.support_protocol)
                                reportNodePing(
                                    vpnModeChosenNode.public_ip,
                                    vpnModeChosenNode.udpIngPort,
                                    vpnModeChosenNode.node_name,
                                    -1f
                                )
                            }
                            if (vpnModeChosenNode.isMultiLinkHasHopNodes) {
                                ///逻辑说明：从服务器获取的多链路方案路径可能会存在某个或多个跳点不通的情况；
                                ///那么这种情况下，需要进行处理：入口节点需要去掉其对应的跳点信息；
                                var curIndex = 0
                                // Only the hop list is checked here. The entry node itself is not
                                // tested again, and the finish callback passes no retry node.
                                detectMultiLinkHopZoneNodesLogic(
                                    vpnModeChosenNode.multi_link_hops_nodes,
                                    curIndex,
                                    onceCallback = { node, mainNode, code, msg ->
                                        code?.let {
                                            QyAccSdkHelper.get().logMessage(
                                                "[MultiHopNodePingDetect]PingResult-->code:" +
                                                        "$code,msg:$msg"
                                            )
                                            // curIndex is never changed after it is set to 0, so
                                            // this lookup always targets the first hop's paths.
                                            vpnModeChosenNode.multi_link_hops_nodes?.apply {
                                                get(curIndex)?.paths?.apply {
                                                    find {
                                                        it?.ip == node?.public_ip
                                                    }?.run {
                                                        if (isUdpPortDetectOk == false) {
                                                            remove(this)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    },
                                    finishCallback = {
                                        vpnModeChosenNode.belongAreaName = selectZoneFlag
                                        useNodeCallback.invoke(
                                            vpnModeChosenNode,
                                            null,
                                            null
                                        )
                                    }
                                )
                            } else {
                                // A single-link node gets a retry node chosen by the same rule
                                // used for the exclusive and manual nodes.
                                val retryNode = allNodeList.firstOrNull {
                                    it?.public_ip != vpnModeChosenNode.public_ip &&
                                            it?.accMode == vpnModeChosenNode.retryMode
                                }
                                vpnModeChosenNode.belongAreaName = selectZoneFlag
                                useNodeCallback.invoke(
                                    vpnModeChosenNode,
                                    retryNode,
                                    null
                                )
                            }
                        } else {
                            // The proxy-mode list is only tried when the VPN-mode test chose no
                            // node.
                            execNodeListSpeedTestChooseNode(
                                proxyModeAccNodeList,
                                selectZoneFlag?.let {
                                    if (it.isNotBlank()) {
                                        selectZoneFlag
                                    } else {
                                        null
                                    }
                                },
                                preHandleNodeListInterface = PreHandleNodeListAdapter(this@QyUnifiedProcessStrategy),
                                nodeChooseCallback = object : NodeChooseCallback {
                                    override fun onNodeChoosed(proxyModeChosenNode: QyAcctNodeBean.Node?) {
                                        if (proxyModeChosenNode != null) {
                                            qyAccStatistics?.run {
                                                setAccMode(proxyModeChosenNode.support_protocol)
                                                reportNodePing(
                                                    proxyModeChosenNode.public_ip,
                                                    proxyModeChosenNode.udpIngPort,
                                                    proxyModeChosenNode.node_name,
                                                    -1f
                                                )
                                            }
                                            if (proxyModeChosenNode.isMultiLinkHasHopNodes) {
                                                ///逻辑说明：从服务器获取的多链路方案路径可能会存在某个或多个跳点不通的情况；
                                                ///那么这种情况下，需要进行处理：入口节点需要去掉其对应的跳点信息；
                                                var curIndex = 0
                                                detectMultiLinkHopZoneNodesLogic(
                                                    proxyModeChosenNode.multi_link_hops_nodes,
                                                    curIndex,
                                                    onceCallback = { node, mainNode, code, msg ->
                                                        code?.let {
                                                            QyAccSdkHelper.get().logMessage(
                                                                "[MultiHopNodePingDetect]" +
                                                                        "PingResult-->code:" +
                                                                        "$code,msg:$msg"
                                                            )
                                                            proxyModeChosenNode.multi_link_hops_nodes?.apply {
                                                                get(curIndex)?.paths?.apply {
                                                                    find {
                                                                        it?.ip == node?.public_ip
                                                                    }?.run {
                                                                        if (isUdpPortDetectOk == false) {
                                                                            remove(this)
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    },
                                                    finishCallback = {
                                                        proxyModeChosenNode.belongAreaName = selectZoneFlag
                                                        useNodeCallback.invoke(
                                                            proxyModeChosenNode,
                                                            null,
                                                            null
                                                        )
                                                    }
                                                )
                                            } else {
                                                val retryNode = allNodeList.firstOrNull {
                                                    it?.public_ip != proxyModeChosenNode.public_ip &&
                                                            it?.accMode == proxyModeChosenNode.retryMode
                                                }
                                                proxyModeChosenNode.belongAreaName = selectZoneFlag
                                                useNodeCallback.invoke(
                                                    proxyModeChosenNode,
                                                    retryNode,
                                                    null
                                                )
                                            }
                                        } else {
                                            // Failure is reported only after both the VPN and
                                            // proxy tests chose no node.
                                            useFailCallback?.invoke(
                                                QyConsts.ERR_CODE_INIT_SPEED_TEST_FAIL,
                                                "[singleUse]${QyAccelerator.getInstanceOrNull()
                                                    ?.qyApplication?.getString(
                                                        R.string.msg_game_node_err
                                                    )}",
                                                null
                                            )
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            )
        } catch (e: Exception) {
            // Only exceptions raised while this method itself runs reach this handler. Code inside
            // the speed-test callbacks runs when those callbacks fire.
            useFailCallback?.invoke(
                254,
                "[checkSingleUse(${e.message})]${QyAccelerator.getInstanceOrNull()
                    ?.qyApplication?.getString(R.string.msg_game_node_err)}",
                e.message
            )
        }
    }

    /**
     * These four fields are the rendezvous point for the two detections started on each hop.
     * Whichever of UDP or TCP reports second sees the other's flag as non-null and decides what
     * happens next. The first one to report only records its own result.
     */
    private var isUdpPortDetectOk: Boolean? = null
    private var pathCanUseUdpPortMap: MutableMap<Int, Float>? = null
    private var isTcpPortDetectOk: Boolean? = null
    private var pathCanUseTcpPortMap: MutableMap<Int, Float>? = null

    /**
     * Hops are walked one at a time through recursion on curIndex. The next hop starts only after
     * both detections on the current hop have reported, or after a failure callback decides to
     * move on.
     */
    private fun detectMultiLinkHopZoneNodesLogic(
        multiLinkHopNodes: MutableList<QyAcctNodeBean.Node?>?,
        curIndex: Int,
        onceCallback: OnceResultCallback<QyAcctNodeBean.Node?, JSONObject?, Int?, String?, Unit>,
        finishCallback: () -> Unit
    ) {
        // UDP and TCP detection share these four fields, so they are cleared at the start of every
        // hop. Without this, a result left over from the previous hop would be taken as one side
        // of the current hop's pair.
        isUdpPortDetectOk = null
        pathCanUseUdpPortMap = null
        isTcpPortDetectOk = null
        pathCanUseTcpPortMap = null
        // This check is what ends the walk: an index past the last hop, or an empty or null list,
        // calls finishCallback once and stops the recursion.
        if (!multiLinkHopNodes.isNullOrEmpty() && curIndex in multiLinkHopNodes.indices) {
            val curHopNode = multiLinkHopNodes[curIndex]
            val curMainNodeInfo = curHopNode?.paths?.find {
                it?.ip == curHopNode.public_ip
            }
            // A hop whose paths hold no entry matching its own public_ip is reported with code 246
            // and skipped. No port detection is started for it.
            if (curMainNodeInfo?.ip.isNullOrBlank()) {
                onceCallback(
                    null,
                    null,
                    246,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_multi_link_main_null)
                )
                detectMultiLinkHopZoneNodesLogic(
                    multiLinkHopNodes,
                    curIndex + 1,
                    onceCallback,
                    finishCallback,
                )
                return
            }
            // UDP and TCP detection are both started for the same main path, and either one may
            // call back first.
            QyAccSpeedTest.get().initUdpPortDelays(
                curMainNodeInfo,
                object : QyAccSpeedTest.PortDetectResultHandler {
                    // A UDP failure is reported through onceCallback before the shared state is
                    // updated.
                    override fun onFailSpeedTest(node: QyAcctNodeBean.Node?, msg: String?) {
                        onceCallback(
                            node,
                            null,
                            QyConsts.ERR_CODE_MAIN_NODE_PING_TEST_FAIL,
                            msg
                        )
                        isUdpPortDetectOk = false
                        pathCanUseUdpPortMap?.let {
                            pathCanUseUdpPortMap = null
                        }
                        // If TCP has already reported, both TCP fields are cleared and this
                        // callback does not advance to the next hop. If TCP has not reported yet,
                        // this callback advances right away, and the TCP result that arrives later
                        // finds the UDP flag set to false.
                        isTcpPortDetectOk?.let {
                            isTcpPortDetectOk = null
                            pathCanUseTcpPortMap = null
                        } ?: run {
                            detectMultiLinkHopZoneNodesLogic(
                                multiLinkHopNodes,
                                curIndex + 1,
                                onceCallback,
                                finishCallback,
                            )
                        }
                    }

                    override fun onCompleteSpeedTest(
                        node: QyAcctNodeBean.Node?,
                        canUsePortsMap: MutableMap<Int, Float>?
                    ) {
                        // The callback receives a table of usable ports. For example, a map {5000:
                        // 12.5} gives
                        // {"canUseTable":[{"multi_udp_out_ports":{"local_port":5000,"delay":12.5}}]}.
                        onceCallback(
                            node,
                            JSONObject().apply {
                                put("canUseTable", JSONArray().apply {
                                    canUsePortsMap?.forEach {
                                        put(JSONObject().apply {
                                            put(
                                                "multi_udp_out_ports",
                                                JSONObject().apply {
                                                    put("local_port", it.key)
                                                    put("delay", it.value)
                                                }
                                            )
                                        })
                                    }
                                })
                            },
                            QyConsts.SUCCESS,
                            null
                        )
                        isUdpPortDetectOk = true
                        pathCanUseUdpPortMap = canUsePortsMap
                        // This branch only acts when TCP has already reported, so the later of the
                        // two callbacks drives the walk. If either port map is null or empty, the
                        // walk moves on to the next hop. Only when both maps are non-empty does
                        // finishCallback run, which ends the walk without visiting the remaining
                        // hops.
                        isTcpPortDetectOk?.let {
                            when (pathCanUseUdpPortMap.isNullOrEmpty() ||
                                    pathCanUseTcpPortMap.isNullOrEmpty()
                            ) {
                                true -> {
                                    // Here `it` is the TCP flag. The hop's main path, the entry
                                    // whose ip equals the hop's public_ip, is removed only when
                                    // the TCP detection failed.
                                    if (!it) {
                                        curHopNode?.apply {
                                            paths?.remove(paths?.find { path -> path?.ip == public_ip })
                                        }
                                    }
                                    detectMultiLinkHopZoneNodesLogic(
                                        multiLinkHopNodes,
                                        curIndex + 1,
                                        onceCallback,
                                        finishCallback,
                                    )
                                }
                                else -> {
                                    finishCallback()
                                }
                            }
                        } ?: run {
                            //不处理
                        }
                    }
                }
            )
            // The TCP handler shares the hop-level fields with the UDP handler above, so its
            // outcome depends on which of the two reports first.
            QyAccSpeedTest.get().initTcpPortDelays(
                curMainNodeInfo,
                object : QyAccSpeedTest.PortDetectResultHandler {
                    // A TCP failure is reported through onceCallback before the shared state is
                    // updated.
                    override fun onFailSpeedTest(node: QyAcctNodeBean.Node?, msg: String?) {
                        onceCallback(
                            node,
                            null,
                            QyConsts.ERR_CODE_MAIN_NODE_PING_TEST_FAIL,
                            msg
                        )
                        isTcpPortDetectOk = false
                        pathCanUseTcpPortMap?.let {
                            pathCanUseTcpPortMap = null
                        }
                        // This is the same rule as the UDP failure path, with the two sides
                        // swapped.
                        isUdpPortDetectOk?.let {
                            isUdpPortDetectOk = null
                            pathCanUseUdpPortMap = null
                        } ?: run {
                            detectMultiLinkHopZoneNodesLogic(
                                multiLinkHopNodes,
                                curIndex + 1,
                                onceCallback,
                                finishCallback,
                            )
                        }
                    }

                    override fun onCompleteSpeedTest(
                        node: QyAcctNodeBean.Node?,
                        canUsePortsMap: MutableMap<Int, Float>?
                    ) {
                        onceCallback(
                            node,
                            JSONObject().apply {
                                put("canUseTable", JSONArray().apply {
                                    canUsePortsMap?.forEach {
                                        put(JSONObject().apply {
                                            put(
                                                "multi_tcp_out_ports",
                                                JSONObject().apply {
                                                    put("local_port", it.key)
                                                    put("delay", it.value)
                                                }
                                            )
                                        })
                                    }
                                })
                            },
                            QyConsts.SUCCESS,
                            null
                        )
                        isTcpPortDetectOk = true
                        pathCanUseTcpPortMap = canUsePortsMap
                        // This mirrors the UDP branch with the roles swapped. Here `it` is the UDP
                        // flag, and the main path is removed only when UDP detection failed.
                        isUdpPortDetectOk?.let {
                            when (pathCanUseUdpPortMap.isNullOrEmpty() ||
                                    pathCanUseTcpPortMap.isNullOrEmpty()
                            ) {
                                true -> {
                                    if (!it) {
                                        curHopNode?.apply {
                                            paths?.remove(paths?.find { path -> path?.ip == public_ip })
                                        }
                                    }
                                    detectMultiLinkHopZoneNodesLogic(
                                        multiLinkHopNodes,
                                        curIndex + 1,
                                        onceCallback,
                                        finishCallback,
                                    )
                                }
                                else -> {
                                    finishCallback()
                                }
                            }
                        } ?: run {
                            //不处理
                        }
                    }
                }
            )
        } else {
            finishCallback()
        }
    }
}
