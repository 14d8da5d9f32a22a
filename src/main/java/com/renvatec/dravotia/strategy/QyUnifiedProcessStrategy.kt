/*
 * Drives the unified acceleration start sequence, plus the node, split-flow and detection helpers
 * it needs. Progress is shared through mutable instance fields rather than return values.
 * startUnifiedAccProcess fills in the login credential and requests the account detail. The detail
 * handlers then decrypt the member password, fill the cn2, five-tuple and delay-detection fields,
 * and pick nodes through either the multi-link hop path or the single/multiple-zone path. The
 * picked nodes land in accUsedNodeBean and accReTryNodeBean; execUnifiedApiAccSplitFlow fetches
 * and caches the routing config, and finalStartGameAccForStartVpn packs everything into a
 * QyAccTransferBean for the constructor's start callback. Most failures along the chain are
 * reported through QyAccelerator's event callbacks with a numeric code, and reporting one stops
 * that chain.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.bean.MultiLinkHopResBean
import com.renvatec.dravotia.bean.QyAccBootTimeConsuming
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.UnifiedAcctDetailBean
import com.renvatec.dravotia.bean.UnifiedInitConfigBean
import com.renvatec.dravotia.bean.UnifiedTrafficLinkBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.library.common.QyAccModel
import org.json.JSONArray
import com.melbezo.mobile.acclerater.tool.JsonUtils
import unnamed.QyAccSdkHelper
import com.renvatec.dravotia.utils.QyAccSpeedTest
import org.json.JSONObject
import java.util.ArrayList
import com.renvatec.dravotia.utils.QyMultiLinkHop
import com.renvatec.dravotia.utils.QyMd5Util
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import java.io.File
import unnamed.AesDecryptor
import unnamed.GeoIpManager
import unnamed.NetworkUtils
import unnamed.VpnEventStore
import com.renvatec.dravotia.bean.QyAcctDualChannel
import com.renvatec.dravotia.bean.UnifiedUserInfoBean
import java.util.Random
import com.google.gson.reflect.TypeToken
import com.renvatec.dravotia.bean.QyGameInfoBean
import org.json.JSONException
import unnamed.AppPackageUtil
import com.renvatec.dravotia.bean.QyAccDomesticNodeSuccessRecord
import com.renvatec.dravotia.bean.QyGameCategoryListBean
import com.renvatec.dravotia.bean.QyRankingListBean
import com.renvatec.dravotia.bean.TopType
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics.ParamKey

/**
 * QyUnifiedProcessStrategy
 * zh-cn: 加速模式-统一进程模式策略类
 */
abstract class QyUnifiedProcessStrategy(
    internal val constantVariableBean: QyAccProcessStrategy.ConstantVariableBean
    , internal val qyAccStatistics: QyAccReportStatistics?
    , internal val checkHttpErrorCodeHint: ((code:Int,errorMsg:String?) -> Boolean)
    , private val startGameAccForStartVpn: ((qyAccTransferBean: QyAccTransferBean, qyAcctNodeBean: QyAcctNodeBean.Node?) -> Unit)? = null
) {

    /**
     * Selects how the node loaders treat their cache and the manual node. GetShowZoneNodes drops
     * the cached entry for the game-zone key, and the single-zone loader then stores the fresh
     * response under that key. GetAccZoneNodes answers from that cache whenever it holds data.
     * GetTestZoneNodes neither reads nor clears the cache, and it makes both node pickers ignore
     * manualSelectAccNode.
     */
    enum class ZoneNodeCallTag {
        GetShowZoneNodes,
        GetAccZoneNodes,
        GetTestZoneNodes
    }

    /**
     * When non-blank, overwrites the public_ip of the chosen node in finalStartGameAccForStartVpn
     * just before the transfer bean is built, so every later step sees this address instead of the
     * server's.
     */
    var debugTestAccIpStr: String? = null

    /**
     * Takes priority over the game info's own id in getCurGameUseGameId. Through that method it
     * also becomes the zone id fallback when the game info carries no zone id.
     */
    var realAccGameId: Int? = null
    /**
     * Set to true only by the single-zone exclusive-node branch when game info is present, and
     * reset to false by every other branch that has game info. Its value is written into the
     * split-flow config as "isExclusiveNode".
     */
    var curUseExclusiveNode: Boolean = false
    /**
     * Second node handed to the start callback next to the transfer bean. It is null when no
     * candidate matched the chosen node's retryMode, and for hop-detected nodes chosen in the
     * single-zone path.
     */
    var accReTryNodeBean: QyAcctNodeBean.Node? = null
    /**
     * Node that acceleration starts with. finalStartGameAccForStartVpn stops with code 250 when
     * this is still null.
     */
    var accUsedNodeBean: QyAcctNodeBean.Node? = null
    /**
     * Package names appended last to extraAccPkgNames, after the game's own package and the login
     * package list; null entries are skipped.
     */
    var accPackageNameList: ArrayList<String>? = null
    /**
     * Cleared on every account detail pass and filled from traffic_link only when the config's
     * isFiveTuple is true. When non-null it is serialized as "haProxy" in the split-flow config.
     */
    var accFiveTupleBean: UnifiedTrafficLinkBean.FiveTupleConfig? = null
    /**
     * Created in handleUnifiedApiAcctDetails from the member name and decrypted password, then
     * completed with cn2 addresses, ports and check flags. It is serialized under "cn2", which is
     * removed from the logged copy because it carries those credentials.
     */
    internal var accCn2InfoBean: DomainSplitFlowConfig.Cn2Info.Server? = null
    /**
     * Other-zone entries shaped as {"address","port","area"}, written as "areaServerAddress" into
     * the split-flow config when non-empty. The multi-link path sets it to null, so only the
     * single/multiple-zone path contributes entries.
     */
    var accOtherMultiZoneNodeJsonAry: JSONArray? = null
    /**
     * DELAY_DETECT_PARAM value from the init config, with its "area" key replaced by the account's
     * delay_detect_ping_zones; it is passed unchanged into the transfer bean.
     */
    var accStartDelayDetectionJson: String? = null
    /**
     * Its interface_dur map first stores a start timestamp under each API path; the matching
     * success or failure handler then overwrites it with the elapsed milliseconds. Example: put
     * 5000 at request time, response at 5320 → 320.
     */
    var accBootTimeConsuming: QyAccBootTimeConsuming? = null

    /**
     * Three-state TCP result for the hop being detected: null means not reported yet, and each hop
     * in detectMultiLinkHopZoneNodesLogic resets it to null.
     */
    internal var isTcpPortDetectOk: Boolean? = null
    /**
     * UDP counterpart of isTcpPortDetectOk, reset at each hop. Whichever of the two results
     * arrives second reads the other flag to decide whether to move on.
     */
    internal var isUdpPortDetectOk: Boolean? = null
    /**
     * Becomes the split-flow "is_open" parameter: "1" for true and "0" for false. When null the
     * parameter is left out.
     */
    var isRealNameAuth: Boolean? = null
    /**
     * Node chosen by the user. The node pickers use it directly instead of speed testing, except
     * for GetTestZoneNodes calls, and the multi-link path makes it the first main-area node.
     */
    var manualSelectAccNode: QyAcctNodeBean.Node? = null
    /**
     * Area of the main hop returned by the multi-link load. It is cleared before each zone-type
     * pass and becomes selectZoneFlag when the account is a multi-link zone and isEnableMultiLink
     * is on.
     */
    var multiLinkMainAreaRealFlag: String? = null

    /**
     * Passed straight through into QyAccTransferBean.isDisableSetAccPkg.
     */
    var isDisableSetAccPkg: Boolean = false
    /**
     * Passed as the second argument to getIpAddress when building the "local" section of the
     * split-flow config.
     */
    var isCanUseIpAddress: Boolean = false
    /**
     * When non-null in hotspot mode, replaces ns_server.http_server_port in the divert config,
     * either at the top level or in route[0].
     */
    var hotSpotLastUsePort: Int? = null

    /**
     * Local gate combined with the server flag: the account is used only when this is true and
     * game_acct_permission equals 1; otherwise code 220 is reported.
     */
    var isHasAcctPermission: Boolean = true
    /**
     * Must be true, together with the account's isMultiLinkZone(), for the multi-link hop path,
     * for multiLinkMainAreaRealFlag as the zone flag, and for the multi-link branch of delay
     * detection.
     */
    var isEnableMultiLink: Boolean = true
    /**
     * Chooses between the "gameAcc"/"appAcc" and "gameLineList"/"appLineList" suffixes in the
     * zone-error track-point flag.
     */
    var isCurAccGameMode: Boolean = true

    //服务器时间标记
    // 0：获取中
    // 1：已有正确的值
    // 其他：请求失败
    var serverNtpTimeFlag: Int = 0

    //多链路探测的Udp端口
    internal var pathCanUseUdpPortMap: Map<Int, Float>? = null
    //多链路探测的TCP端口
    internal var pathCanUseTcpPortMap: Map<Int, Float>? = null

    /**
     * Keys deleted from the teldarex_game_config JSON before it goes into the transfer bean; keys
     * that are absent are ignored.
     */
    var gameConfigRemoveKeyAry: Array<String>? = null
    /**
     * Init config response, null after a failed init. Its global_extra_attr list is searched by
     * key for TLS_SNI, MUTI_TUNNEL_CONFIG, DELAY_DETECT_PARAM, ENABLE_LWIP_STACK and
     * PING_FULL_LINK, and its global_route_file drives the GeoIp download.
     */
    var unifiedInitConfigBean: UnifiedInitConfigBean? = null
    /**
     * Account detail response, replaced on each detail request and set to null when that request
     * fails. execUnifiedApiAcctDetailsCore dereferences it with !!, so it must only run after a
     * successful parse.
     */
    var unifiedAcctDetailBean: UnifiedAcctDetailBean? = null

    /**
     * Refreshed from isHotUpdateEnable() on every account pass. The cn2 upload and download check
     * flags can only become 1 while this is true, except for the random-pick statistics.
     */
    var isHotUpdateOpened: Boolean = false
    /**
     * Reset to 0 at init when GeoIp is used. It becomes 1 when exactly one cached .db file is
     * found and 2 when the server md5 equals that file's md5; the value is handed to setFileMd5.
     */
    var useGeoIpDbFileFlag: Int? = 0   //0-正常  1-下载成功  其他-失败
    /**
     * Absolute path of the single cached .db file found at init. It is written as "mmdbPath" only
     * if that file still exists when the split-flow config is built.
     */
    var useGeoIpDbFilePath: String? = null
    /**
     * When true, getCurGameUseZoneId (with its check flag) and the transfer bean's realAccZoneId
     * use the account's real_zone_id.
     */
    var isCurZoneLimitFree: Boolean = false
    /**
     * Passed straight through into QyAccTransferBean.isGlobalProxy.
     */
    var isGlobalProxy: Boolean = false

    //多区关联加速节点缓存
    var cacheSingleMultipleZoneNodeMap: MutableMap<String, QyAcctNodeBean>? = null
    /**
     * Cache keyed "gameId-zoneId". execLoadUnifiedMultiLinkHopPaths drops the entry on
     * GetShowZoneNodes and, on GetAccZoneNodes, answers from it: element 0 is the main hop and the
     * rest are the other areas.
     */
    var cacheMultiLinkHopAreaNodeMap: MutableMap<String, ArrayList<MultiLinkHopResBean>>? = null

    /**
     * Picks the main-zone node when the node map has several zones. A manual node is used
     * directly, after the other zones are pinged one by one and their results collected for
     * ZoneNodeSelectTask. Without a manual node, the main zone's DravoTia nodes are speed tested
     * and VpnNodeSelectCallback receives the TeldaRex list, the zone map and both caller
     * callbacks. Failures arrive as codes 255, 256 or 254.
     */
    internal fun checkHandleUnifiedUsedMultipleZoneNode(
        callTag: ZoneNodeCallTag,
        qyAccGameInfo: QyAcctGameInfo?,
        zoneNodeListMap: Map<String, List<QyAcctNodeBean.Node>>,
        mainZoneFlag: String?,
        useFailCallback: ((useCode: Int, useMessage: String?, originMsg: String?) -> Unit)? = null,
        useNodeCallback: ((
            node: QyAcctNodeBean.Node?,
            vpNode: QyAcctNodeBean.Node?,
            filterNodes: JSONArray?) -> Unit),
    ) {
        try {
            // Key order of the map is the order in which other zones are later pinged.
            val zoneList: List<String> = zoneNodeListMap.keys.toList()
            // The main flag must be one of the map's keys. Example: keys ["a","b"] with
            // mainZoneFlag "c" → code 255 with the whole map serialized as the origin message.
            if (mainZoneFlag.isNullOrBlank() || !zoneList.contains(mainZoneFlag)) {
                //code:255-无法获取主区选择的关键访问区域
                useFailCallback?.invoke(255, QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                    R.string.msg_game_node_main_empty)
                    , JsonUtils.toJson(zoneNodeListMap))
                return
            }
            // Null and empty lists both give code 256. The serialized list, possibly "null", goes
            // along as the origin message.
            val mainZoneList = zoneNodeListMap[mainZoneFlag]
            if (mainZoneList.isNullOrEmpty()) {
                //code:256-获取主区节点为空
                useFailCallback?.invoke(256, QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                    R.string.msg_game_node_main_err), JsonUtils.toJson(mainZoneList))
                return
            }

            //重置专享线路标记并通知
            if (qyAccGameInfo != null) {
                // Only runs when game info is present. The single-zone path logs calls without
                // game info as delay detection, and those leave the exclusive flag and its
                // notification alone.
                curUseExclusiveNode = false
                QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent(
                    "QyAccProcessStrategyCallExtraTag",
                    QyAccelerator.QyExtra.UsedExclusiveNode,
                    null,
                    constantVariableBean.curFocusAccGamePkgName,
                    constantVariableBean.curFocusAccGameZoneFlag
                )
            }

            // Copies the non-null main-zone nodes and stamps each with belongAreaName. These are
            // the same node objects held in the caller's map, so the stamp is visible there too.
            val goNodeList: ArrayList<QyAcctNodeBean.Node> = java.util.ArrayList<QyAcctNodeBean.Node>()
            mainZoneList.forEach { node: QyAcctNodeBean.Node? ->
                node?.let {
                    it.belongAreaName = mainZoneFlag
                    goNodeList.add(it)
                }
            }

            //执行本次选择节点的标识
            val curNodeInfo: QyAcctNodeBean.Node? = when (callTag) {
                // Test calls always speed test, even when the user has chosen a node.
                ZoneNodeCallTag.GetTestZoneNodes -> {
                    //作为多区生效时，使用主区选出的最佳节点
                    null
                }
                else -> {
                    //作为多区生效时，使用保存的缓存节点
                    manualSelectAccNode
                }
            }
            QyAccSdkHelper.getInstance().logMessage("handleUnifiedUsedMultipleZoneNode==>callTag:$callTag-->curManualNode: ${curNodeInfo?.node_id}(${curNodeInfo?.public_ip})-->mainZoneFlag:$mainZoneFlag")

            // The manual node skips speed testing, so statistics receive -1f as its ping value.
            if (curNodeInfo != null) {
                //有选定的节点时，直接使用该节点，并更新统计节点信息
                qyAccGameInfo?.let {
                    qyAccStatistics?.setAccMode(curNodeInfo.support_protocol)
                    qyAccStatistics?.reportNodePing(curNodeInfo.public_ip,
                        curNodeInfo.udpIngPort,
                        curNodeInfo.node_name,
                        -1f)
                }

                // Collects one JSON entry per other zone that produced a node. It is wrapped in an
                // ObjectRef when handed to ZoneNodeSelectTask.
                var otherNodeJsonArray = JSONArray()
                // the other-zone check starts at zone index 0.
                multiZoneOtherZonePingTestCheck(
                    zoneNodeListMap = zoneNodeListMap,
                    multiZoneNameList = zoneList.toMutableList(),
                    mainZoneFlag = mainZoneFlag,
                    curPingZoneIndex = 0,
                    onceZoneNodePingResultCallback = {
                        otherNodeJsonArray.put(it)
                    }, finishCallback = {
                        ZoneNodeSelectTask(
                            kotlin.jvm.internal.Ref.ObjectRef<JSONArray>().also { it.element = otherNodeJsonArray },
                            this@QyUnifiedProcessStrategy,
                            zoneNodeListMap, zoneList, mainZoneFlag, goNodeList,
                            callTag, qyAccGameInfo, useNodeCallback, curNodeInfo).invoke()
                    })

            } else {
                //无选定的节点时，对主区节点按加速模式（隧道/代理）分类测速选择
                val vpnNodeList = ArrayList<QyAcctNodeBean.Node>()
                // Main-zone nodes are split by acceleration mode. Nodes whose mode is neither
                // DravoTia nor TeldaRex fall into neither list and are never candidates.
                goNodeList.forEach {
                    if (it.accMode == QyAccModel.DravoTia) {
                        vpnNodeList.add(it)
                    }
                }
                val proNodeList = java.util.ArrayList<QyAcctNodeBean.Node>()
                goNodeList.forEach {
                    if (it.accMode == QyAccModel.TeldaRex) {
                        proNodeList.add(it)
                    }
                }

                // Null is passed for isEmptyRandom and preHandleNodeList, unlike the single-zone
                // path, which passes a PreHandleNodeListAdapter.
                execNodeListSpeedTestChooseNode(
                    vpnNodeList,
                    mainZoneFlag,
                    isEmptyRandom = null,
                    preHandleNodeList = null,
                    callBack = VpnNodeSelectCallback(
                        callTag,
                        qyAccGameInfo,
                        this@QyUnifiedProcessStrategy,
                        proNodeList,
                        mainZoneFlag,
                        zoneNodeListMap,
                        zoneList,
                        useFailCallback,
                        goNodeList, useNodeCallback
                    )
                )
            }
        } catch (ex: Exception) {
            // Only exceptions raised while this method runs land here; the message is prefixed
            // with "[checkMultipleUse(...)]" and the origin message is the exception text.
            useFailCallback?.invoke(
                /*code=*/254,
                /*message=*/"[checkMultipleUse(${ex.message})]" + QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                    R.string.msg_game_node_err),
                /*originMsg=*/ex.message
            )
        }
    }

    /**
     * Picks the node when the zone has one node list. The order of preference is: an exclusive
     * node (if the config enables them), the manual node, the fastest DravoTia node, then the
     * fastest TeldaRex node. useNodeCallback gets the node, an optional retry node and a null JSON
     * array. Failures arrive as codes 250, QyCode_GameSpeedTestFail or 254.
     */
    fun checkHandleUnifiedUsedSingleZoneNode(
        callTag: ZoneNodeCallTag,
        qyAccGameInfo: QyAcctGameInfo?,
        allNodeList: List<QyAcctNodeBean.Node?>?,
        selectZoneFlag: String?,
        useFailCallback: Function3<Int?, String?, String?, Unit>? = null,
        useNodeCallback: Function3<QyAcctNodeBean.Node?, QyAcctNodeBean.Node?, JSONArray?, Unit>
    ) {
        try {
            // Null and empty lists give code 250, with the list serialized into the origin
            // message.
            if (allNodeList.isNullOrEmpty()) {
                useFailCallback?.invoke(
                    250,
                    "[singleUse]${QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_empty)}",
                    "allNodeList:${JsonUtils.toJson(allNodeList)}"
                )
                return
            }
            // Test calls ignore the manual node and go straight to exclusive-node lookup or speed
            // testing.
            val curManualNode = if (callTag == ZoneNodeCallTag.GetTestZoneNodes) {
                null
            } else manualSelectAccNode
            QyAccSdkHelper.getInstance().logMessage(
                "handleUnifiedUsedSingleZoneNode==>callTag:" +
                        "$callTag-->curManualNode: " +
                        "${curManualNode?.node_id}" +
                        "(${curManualNode?.public_ip})-->selectZoneFlag:" +
                        selectZoneFlag
            )
            var curAccNode: QyAcctNodeBean.Node? = null
            // Without a manual node, the first node flagged isExclusiveNode is taken. A manual
            // node counts only if it is exclusive itself; otherwise curAccNode stays null and the
            // manual branch below handles it.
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
            // The exclusive node is used only when the config's isUseExclusiveNode is true and the
            // node has a non-blank public_ip and a udpIngPort. Otherwise control falls through to
            // the manual and speed-test branches.
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.let { config ->
                if (config.isUseExclusiveNode &&
                    !curAccNode?.public_ip.isNullOrBlank() && curAccNode?.udpIngPort != null
                ) {
                    // Retry node is the first entry with a different public_ip whose accMode
                    // equals the chosen node's retryMode. Example: chosen A (retryMode TeldaRex),
                    // list [A DravoTia, B DravoTia, C TeldaRex] → C; with no match it is null.
                    val retryNode = allNodeList.firstOrNull {
                        it?.public_ip != curAccNode?.public_ip &&
                                it?.accMode == curAccNode?.retryMode
                    }
                    QyAccSdkHelper.getInstance().logMessage(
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
                    // With game info the exclusive choice is recorded: flag set, statistics
                    // updated with a -1f ping, and UsedExclusiveNode sent with the node itself.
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
                    // curAccNode is non-null here because the condition above required a non-blank
                    // public_ip on it.
                    curAccNode!!.belongAreaName = selectZoneFlag
                    useNodeCallback.invoke(
                        curAccNode,
                        retryNode,
                        null
                    )
                    return
                }
            }
            // Every non-exclusive outcome with game info clears the flag and sends
            // UsedExclusiveNode with a null node.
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
            // The manual node is used as is, with no speed test, and its retry node is found by
            // the same retryMode rule.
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
            // Null entries survive the split but are removed by filterNotNull before testing.
            // Nodes whose mode is neither DravoTia nor TeldaRex are never tested.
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
                vpnModeAccNodeList.filterNotNull(),
                selectZoneFlag?.let {
                    // A blank zone flag is turned into null before it is handed to the speed test.
                    if (it.isNotBlank()) {
                        selectZoneFlag
                    } else {
                        null
                    }
                },
                isEmptyRandom = null,
                preHandleNodeList = PreHandleNodeListAdapter(this),
                callBack = { _, _, _, _, _, _, _, vpnModeChosenNode: QyAcctNodeBean.Node? ->
                    run {
                        // Only the eighth callback argument, the chosen node, is used. A null
                        // choice moves on to the proxy-mode list.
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
                            // A node with hop nodes is detected hop by hop before use. It is
                            // always handed on with a null retry node, after paths whose UDP
                            // detection failed have been removed from the hops.
                            if (vpnModeChosenNode.isMultiLinkHasHopNodes) {
                                ///逻辑说明：从服务器获取的多链路方案路径可能会存在某个或多个跳点不通的情况；
                                ///那么这种情况下，需要进行处理：入口节点需要去掉其对应的跳点信息；
                                var curIndex = 0
                                // Detection always starts at hop 0.
                                detectMultiLinkHopZoneNodesLogic(
                                    vpnModeChosenNode.multi_link_hops_nodes,
                                    curIndex,
                                    onceCallback = { node, mainNode, code, msg ->
                                        code?.let {
                                            QyAccSdkHelper.getInstance().logMessage(
                                                "[MultiHopNodePingDetect]PingResult-->code:" +
                                                        "$code,msg:$msg"
                                            )
                                            // Every hop's paths are searched, and the matching path
                                            // is removed when its UDP detection failed.
                                            vpnModeChosenNode.multi_link_hops_nodes?.forEach { hop ->
                                                (hop?.paths as? MutableList<QyAcctNodeBean.Node.Path?>)?.apply {
                                                    // The path is matched by the reported node's
                                                    // public_ip. Only the UDP-empty code removes it, and
                                                    // if a hop's paths are not a MutableList the cast
                                                    // yields null and nothing is removed.
                                                    find {
                                                        it?.ip == node?.public_ip
                                                    }?.run {
                                                        if (code == QyAccelerator.QyCode_GameMultiLinkUdpEmpty) {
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
                                // Without hops, the retry node follows the same retryMode rule as
                                // the exclusive branch.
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
                            // Reached only when the DravoTia list produced no node. The TeldaRex
                            // list is tested with the same zone flag and pre-handler.
                            execNodeListSpeedTestChooseNode(
                                proxyModeAccNodeList.filterNotNull(),
                                selectZoneFlag?.let {
                                    if (it.isNotBlank()) {
                                        selectZoneFlag
                                    } else {
                                        null
                                    }
                                },
                                isEmptyRandom = null,
                                preHandleNodeList = PreHandleNodeListAdapter(this@QyUnifiedProcessStrategy),
                                callBack = { _, _, _, _, _, _, _, proxyModeChosenNode: QyAcctNodeBean.Node? ->
                                    run {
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
                                            // Same hop detection and path pruning as the DravoTia
                                            // branch, applied to the proxy-mode node.
                                            if (proxyModeChosenNode.isMultiLinkHasHopNodes) {
                                                ///逻辑说明：从服务器获取的多链路方案路径可能会存在某个或多个跳点不通的情况；
                                                ///那么这种情况下，需要进行处理：入口节点需要去掉其对应的跳点信息；
                                                var curIndex = 0
                                                detectMultiLinkHopZoneNodesLogic(
                                                    proxyModeChosenNode.multi_link_hops_nodes,
                                                    curIndex,
                                                    onceCallback = { node, mainNode, code, msg ->
                                                        code?.let {
                                                            QyAccSdkHelper.getInstance().logMessage(
                                                                "[MultiHopNodePingDetect]" +
                                                                        "PingResult-->code:" +
                                                                        "$code,msg:$msg"
                                                            )
                                                            // Every hop's path list is searched, not only the
                                                            // hop that reported.
                                                            proxyModeChosenNode.multi_link_hops_nodes?.forEach { hop ->
                                                                (hop?.paths as? MutableList<QyAcctNodeBean.Node.Path?>)?.apply {
                                                                    find {
                                                                        it?.ip == node?.public_ip
                                                                    }?.run {
                                                                        if (code == QyAccelerator.QyCode_GameMultiLinkUdpEmpty) {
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
                                                // Without hops, the proxy node gets a retry node by
                                                // the same retryMode rule.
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
                                            // Both mode lists yielded no node; the origin message
                                            // is null.
                                            useFailCallback?.invoke(
                                                QyAccelerator.QyCode_GameSpeedTestFail,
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
            // Only exceptions raised while this method runs land here, with a
            // "[checkSingleUse(...)]" prefix.
            useFailCallback?.invoke(
                254,
                "[checkSingleUse(${e.message})]${QyAccelerator.getInstanceOrNull()
                    ?.qyApplication?.getString(R.string.msg_game_node_err)}",
                e.message
            )
        }
    }

    /**
     * Walks the hop list one index at a time. For each hop it finds the path whose ip equals the
     * hop's public_ip and starts UDP and TCP port detection on it. The result that arrives second
     * decides the next step. If both port maps are non-empty the whole walk ends through
     * finishCallback, and later hops are not tested. If either map is empty the walk moves to the
     * next hop. Running past the last index also ends the walk.
     */
    internal fun detectMultiLinkHopZoneNodesLogic(
        multiLinkHopNodes: List<QyAcctNodeBean.Node?>?,
        curIndex: Int,
        onceCallback: Function4<QyAcctNodeBean.Node?, JSONObject?, Int?, String?, Unit>,
        finishCallback: () -> Unit
    ) {
        // Cleared for every hop, including the recursive calls, so each hop's decision sees only
        // its own two results. detectMultiLinkHopZoneNodesRetCheck and the multi-link main-area
        // callback also read these four fields.
        isUdpPortDetectOk = null
        pathCanUseUdpPortMap = null
        isTcpPortDetectOk = null
        pathCanUseTcpPortMap = null
        // A null or empty list, or an index past the end, finishes at once. Example: two hops →
        // indices 0 and 1 are tried, and index 2 finishes.
        if (!multiLinkHopNodes.isNullOrEmpty() && curIndex in multiLinkHopNodes.indices) {
            val curHopNode = multiLinkHopNodes[curIndex]
            // The hop's main path is the path entry whose ip equals the hop's own public_ip.
            val curMainNodeInfo = curHopNode?.paths?.find {
                it?.ip == curHopNode.public_ip
            }
            // A hop without a main path reports code 246 with a null node and JSON, then moves
            // straight on to the next hop.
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
            // UDP and TCP detection are both started on the same main path. Each handler checks
            // whether the other protocol has reported yet.
            QyAccSpeedTest.get().initUdpPortDelays(
                curMainNodeInfo,
                object : QyAccSpeedTest.PortDetectResultHandler {
                    override fun onFailSpeedTest(node: QyAcctNodeBean.Node?, msg: String?) {
                        // Reports the node given by the speed test, not curHopNode, with the
                        // UDP-empty code.
                        onceCallback(
                            node,
                            null,
                            QyAccelerator.QyCode_GameMultiLinkUdpEmpty,
                            msg
                        )
                        // The flag is set after onceCallback runs, so the callback sees the state
                        // from before this result.
                        isUdpPortDetectOk = false
                        pathCanUseUdpPortMap?.let {
                            pathCanUseUdpPortMap = null
                        }
                        // If TCP has already reported, this callback advances to the next hop. If
                        // TCP has not reported yet, the TCP result that arrives later finds the
                        // UDP flag set to false and advances instead.
                        isTcpPortDetectOk?.let {
                            detectMultiLinkHopZoneNodesLogic(
                                multiLinkHopNodes,
                                curIndex + 1,
                                onceCallback,
                                finishCallback,
                            )
                        }
                    }

                    // Success reports the hop node with a JSON table. Example: ports {5000: 12.5f}
                    // →
                    // {"canUseTable":[{"multi_udp_out_ports":{"local_port":5000,"delay":12.5}}]},
                    // sent with QyCode_AccAsyncContinueCallback.
                    override fun onCompleteSpeedTest(
                        node: QyAcctNodeBean.Node?,
                        canUsePortsMap: MutableMap<Int, Float>?
                    ) {
                        onceCallback(
                            curHopNode,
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
                            QyAccelerator.QyCode_AccAsyncContinueCallback,
                            null
                        )
                        // The map is stored even when it is empty. An empty map is still treated
                        // as unusable by the check below.
                        isUdpPortDetectOk = true
                        pathCanUseUdpPortMap = canUsePortsMap
                        // If TCP has not reported yet, nothing happens here and the TCP handler
                        // makes the decision later.
                        isTcpPortDetectOk?.let {
                            // Either map empty → move to the next hop; both non-empty → finish the
                            // whole walk at this hop. Example: UDP {5000}, TCP {} → next hop.
                            when (pathCanUseUdpPortMap.isNullOrEmpty() ||
                                    pathCanUseTcpPortMap.isNullOrEmpty()
                            ) {
                                true -> {
                                    // The TCP flag is false only when TCP failed. In that case the
                                    // hop's main path is removed before moving on; an empty TCP
                                    // map alone keeps the path.
                                    if (!it) {
                                        curHopNode?.apply {
                                            (paths as? MutableList<QyAcctNodeBean.Node.Path?>)?.remove(paths?.find { path -> path?.ip == public_ip })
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
                                    // Ends the walk at the first hop where both protocols found
                                    // ports; later hops keep their paths untested.
                                    finishCallback()
                                }
                            }
                        } ?: run {
                            //不处理
                        }
                    }
                }
            )
            // TCP mirror of the UDP detection above, with the roles of the two flags and maps
            // swapped.
            QyAccSpeedTest.get().initTcpPortDelays(
                curMainNodeInfo,
                object : QyAccSpeedTest.PortDetectResultHandler {
                    override fun onFailSpeedTest(node: QyAcctNodeBean.Node?, msg: String?) {
                        // Reports the speed test's node with the TCP-empty code.
                        onceCallback(
                            node,
                            null,
                            QyAccelerator.QyCode_GameMultiLinkTcpEmpty,
                            msg
                        )
                        // Set after onceCallback, as in the UDP failure handler.
                        isTcpPortDetectOk = false
                        pathCanUseTcpPortMap?.let {
                            pathCanUseTcpPortMap = null
                        }
                        // If UDP has already reported, this failure moves on to the next hop
                        // without removing any path.
                        isUdpPortDetectOk?.let {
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
                        // Same table shape as the UDP success, under the key
                        // "multi_tcp_out_ports".
                        onceCallback(
                            curHopNode,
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
                            QyAccelerator.QyCode_AccAsyncContinueCallback,
                            null
                        )
                        // Both flag and map are stored before the UDP flag is checked.
                        isTcpPortDetectOk = true
                        pathCanUseTcpPortMap = canUsePortsMap
                        // If UDP has not reported yet, the UDP handler makes the decision later.
                        isUdpPortDetectOk?.let {
                            when (pathCanUseUdpPortMap.isNullOrEmpty() ||
                                    pathCanUseTcpPortMap.isNullOrEmpty()
                            ) {
                                true -> {
                                    // The UDP flag is false only when UDP failed. The hop's main
                                    // path is then removed before moving on.
                                    if (!it) {
                                        curHopNode?.apply {
                                            (paths as? MutableList<QyAcctNodeBean.Node.Path?>)?.remove(paths?.find { path -> path?.ip == public_ip })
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
                                    // Both port maps are non-empty, so the walk ends here.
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
            // Reached for an empty list or when the index has moved past the last hop.
            finishCallback()
        }
    }

    /**
     * 检测多链路的跳转区域节点集合返回检查
     */
    fun detectMultiLinkHopZoneNodesRetCheck(
        multiLinkHopNode: QyAcctNodeBean.Node,
        onceCallback: Function4<QyAcctNodeBean.Node?, JSONObject?, Int?, String?, Unit>,
        continueCallback: () -> Unit,
    ) {
        // Turns the current detection fields into one result. When both protocols found ports it
        // builds {"server","delay","port","path"}; otherwise it reports code 247 or 248. In every
        // case that passes the flag checks, onceCallback runs once and then continueCallback runs.
        QyAccSdkHelper.getInstance().logMessage("=====detectMultiLinkHopZoneNodesRetCheck=>isUdpPortDetectOk:$isUdpPortDetectOk,isTcpPortDetectOk:$isTcpPortDetectOk")
        // If either protocol has not reported yet, the method returns without invoking either
        // callback.
        val rsIsUdpOk = isUdpPortDetectOk ?: return
        val rsIsTcpOk = isTcpPortDetectOk ?: return

        var node: QyAcctNodeBean.Node? = null
        var code: Int? = null
        var msg: String? = null
        var resObj: JSONObject? = null
        // Success needs UDP ok with a non-empty UDP map and TCP ok with a non-empty TCP map.
        // Example: UDP ok {5000}, TCP failed → the else branch.
        if ((rsIsUdpOk && !(pathCanUseUdpPortMap.isNullOrEmpty()
                    || !rsIsTcpOk || pathCanUseTcpPortMap.isNullOrEmpty()))
        ) {
            // The result names the hop node. delay is delaySum converted to an integer.
            node = multiLinkHopNode
            resObj = JSONObject().apply {
                put("server", multiLinkHopNode.public_ip)
                put("delay", multiLinkHopNode.delaySum?.toInt())
            }
            var ary = JSONArray()
            var hostPathObj: JSONObject? = null
            //host node ports set
            kotlin.run {
                var cIdx = 0
                val arr = ArrayList<Int>()
                // "port" is the first key in the TCP map's iteration order. Example: map {443,
                // 8080} iterated in that order → port 443 and arr [443, 8080].
                pathCanUseTcpPortMap!!.forEach { (k, _) ->
                    // only the first usable tcp port is reported as "port"
                    if (cIdx == 0) {
                        resObj.put("port", k)
                    }
                    arr.add(k)
                    cIdx++
                }

                //host node 'path' set
                hostPathObj = JSONObject(
                    JsonUtils.toJson(
                        QyAcctNodeBean.Node.Path(
                            multiLinkHopNode.public_ip, arr, pathCanUseUdpPortMap!!.keys.toList(), "tcp"
                        )
                    ) ?: ""
                )
                // The serialized Path carries tcpPorts and udpPorts; they are renamed to tcp_port
                // and udp_port, and the host path becomes the first array entry.
                hostPathObj?.let { hpo ->
                    hpo.put("tcp_port", hpo["tcpPorts"])
                    hpo.put("udp_port", hpo["udpPorts"])
                    hpo.remove("tcpPorts")
                    hpo.remove("udpPorts")
                    ary.put(hpo) //host node added
                }
            }
            // All other paths follow the host path, keeping their own ports and proc, with the
            // same key renaming.
            multiLinkHopNode.paths?.run {
                filter { path -> path?.ip != multiLinkHopNode.public_ip }.forEach { otherPath ->
                    if (otherPath != null) {
                        JSONObject(
                            JsonUtils.toJson(
                                QyAcctNodeBean.Node.Path(
                                    otherPath.ip,
                                    otherPath.tcpPorts, otherPath.udpPorts, otherPath.proc
                                )
                            ) ?: ""
                        ).apply {
                            put("tcp_port", get("tcpPorts"))
                            put("udp_port", get("udpPorts"))
                            remove("tcpPorts")
                            remove("udpPorts")
                        }.run {
                            ary.put(this)
                        }
                    }
                }
            }
            // The path array always starts with the host node, followed by the other paths.
            resObj.put("path", ary)
        } else {
            // UDP failure gives 247. Any other failure, including a UDP success with an empty map,
            // gives 248 with the TCP message.
            if (!rsIsUdpOk) {
                msg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                    R.string.msg_multi_link_udp_empty
                )
                code = 247
            } else {
                msg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                    R.string.msg_multi_link_tcp_empty
                )
                code = 248
            }
        }
        // On failure, node and resObj stay null and only code and msg are filled.
        onceCallback.invoke(
            node,
            resObj,
            code,
            msg,
        )
        continueCallback.invoke()
    }

    /**
     * 延时检测参数的组装设置
     */
    internal fun execDelayDetectParamAssembleSet(
        exDelayDetectJsonObj: JSONObject?,
        notMultiLinkMainJsonObj: JSONObject? = null,
        notMultiLinkOtherJsonAry: JSONArray? = null,
        multiLinkHopMainJsonAry: JSONArray? = null,
        multiLinkHopOtherJsonAry: JSONArray? = null
    ) {
        // Without a source detection object nothing is assembled and no config is set.
        if (exDelayDetectJsonObj == null) return
        // Only link_ping_enable, link_ping_count and link_ping_dest are copied into
        // "delay_dectect", and only when present. Other keys of the source object are dropped.
        val newExDelayDetectJsonObj = JSONObject().apply {
            put("delay_dectect", JSONObject().apply {
                exDelayDetectJsonObj?.run {
                    if (has("link_ping_enable")) {
                        put("link_ping_enable", opt("link_ping_enable"))
                    }
                    if (has("link_ping_count")) {
                        put("link_ping_count", opt("link_ping_count"))
                    }
                    if (has("link_ping_dest")) {
                        put("link_ping_dest", opt("link_ping_dest"))
                    }
                }
            })
            // Null arguments and empty arrays are omitted, so each key appears only with content.
            if (notMultiLinkMainJsonObj != null) {
                put("server", notMultiLinkMainJsonObj)
            }
            if (notMultiLinkOtherJsonAry != null && notMultiLinkOtherJsonAry!!.length() > 0) {
                put("areaServerAddress", notMultiLinkOtherJsonAry)
            }
            if (multiLinkHopMainJsonAry != null && multiLinkHopMainJsonAry!!.length() > 0) {
                put("multiLink", multiLinkHopMainJsonAry)
            }
            if (multiLinkHopOtherJsonAry != null && multiLinkHopOtherJsonAry!!.length() > 0) {
                put("multiAreaLink", multiLinkHopOtherJsonAry)
            }
        }
        // The assembled object replaces the "delayDetection" config directly.
        QyAccelerator.getInstanceOrNull()?.setConfigProcessingByDirectly(
            "delayDetection",
            newExDelayDetectJsonObj
        )
    }

    //执行分流获取
    internal fun execUnifiedApiAccSplitFlow(qyAccGameInfo: QyAcctGameInfo) {
        // Runs only when the config's isNeedSplitFlow is true. Otherwise acceleration starts with
        // no split-flow config.
        if(true == QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isNeedSplitFlow){ //如果游戏分流开启
            // The cache keys are built from these ids. Example: game 10, zone 20 → the version key
            // ends with "10-20SplitFlowVersion".
            val gameUseId = getCurGameUseGameId(qyAccGameInfo)
            val gameZoneUseId = getCurGameUseZoneId(qyAccGameInfo)
            //分流版本号key
            val spuSplitFlowVerKey = "QyAccLagoMobileStrategy$gameUseId-${gameZoneUseId}SplitFlowVersion"
            //分流内容key
            val spuSplitFlowConfigKey = "QyAccLagoMobileStrategy${getCurGameUseGameId(qyAccGameInfo)}-${getCurGameUseZoneId(qyAccGameInfo)}SplitFlowContent"

            // With no application context, both cached values are null.
            val curSplitFlowVer = QyAccelerator.getInstanceOrNull()?.qyApplication?.let { ctx ->
                VpnEventStore.getString(ctx, spuSplitFlowVerKey)
            }
            val cacheContent = QyAccelerator.getInstanceOrNull()?.qyApplication?.let { ctx ->
                VpnEventStore.getString(ctx, spuSplitFlowConfigKey)
            }

            // 验证缓存是否有效（版本存在且内容存在）
            val cachedSplitFlowVer = if (!curSplitFlowVer.isNullOrBlank() && !cacheContent.isNullOrBlank()) {
                // A version is sent only when both version and content are cached; otherwise
                // conf_version is an empty string.
                curSplitFlowVer
            } else {
                ""
            }

            // 获取分流列表
            val accSplitFlowParams: MutableMap<String, String?> = mutableMapOf(
                Pair("app_no", getCurGameUseGameId(qyAccGameInfo)?.toString()),  // 游戏ID
                Pair("app_type", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType), // App类型
                Pair("client_type", getAccClientType()?.toString()), // 客户端类型
                Pair("split_flow_flag", qyAccGameInfo.sdkUseGameAccZone?.split_flag), // 分流标识
                Pair("conf_version", cachedSplitFlowVer) // 本地配置版本号
            )

            // A null flag leaves is_open out entirely.
            if(null!=isRealNameAuth) {
                if(isRealNameAuth==true){
                    accSplitFlowParams["is_open"] = "1"
                }else{
                    accSplitFlowParams["is_open"] = "0"
                }
            }

            //客户端耗时处理
            accBootTimeConsuming?.interface_dur?.put("/api/accelerate_bff/v1/acct_object/split_flow", System.currentTimeMillis())

            // Null parameter values are filtered out before the request. The gateway or normal GET
            // is chosen by isGateWayUnifiedApi().
            QyReqRequester.instance.execReqApiRequest(
                urlStr = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/accelerate_bff/v1/acct_object/split_flow",
                reqNetType = if(isGateWayUnifiedApi()) QyReqRequester.ReqNetType.GetByGateWay else QyReqRequester.ReqNetType.GetByNormal,
                curParamMap = @Suppress("UNCHECKED_CAST") (accSplitFlowParams.filterValues { it != null } as Map<String, Any>),
                selfSaasConfig = QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
                isSelfLoadingShow = false,
                curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                    // The timing entry is converted to elapsed ms before anything else.
                    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                        //客户端耗时处理
                        accBootTimeConsuming?.interface_dur?.get("/api/accelerate_bff/v1/acct_object/split_flow")?.let { startTime->
                            accBootTimeConsuming?.interface_dur?.put("/api/accelerate_bff/v1/acct_object/split_flow", System.currentTimeMillis() - startTime)
                        }

                        QyAccSdkHelper.getInstance().logMessage("=====load====flow====err=>($httpCode)${errMsg}")
                        // When the HTTP hint handler takes the error, nothing else is reported.
                        if(checkHttpErrorCodeHint.invoke(httpCode, errMsg)) return false
                        // Code 271; the raw error message goes along as extra data.
                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack("QyAccProcessStrategyCallBackTag", 271, QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_fail), constantVariableBean.curFocusAccGamePkgName, constantVariableBean.curFocusAccGameZoneFlag, null, null, null, errMsg)
                        return false
                    }

                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        //客户端耗时处理
                        accBootTimeConsuming?.interface_dur?.get("/api/accelerate_bff/v1/acct_object/split_flow")?.let { startTime->
                            accBootTimeConsuming?.interface_dur?.put("/api/accelerate_bff/v1/acct_object/split_flow", System.currentTimeMillis() - startTime)
                        }

                        // A body that does not parse as JSON reports 270 together with the raw
                        // data.
                        val root = JsonUtils.parseJsonObject(data)
                        if (root == null) {
                            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack("QyAccProcessStrategyCallBackTag",
                                270,
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_null),
                                constantVariableBean.curFocusAccGamePkgName,
                                constantVariableBean.curFocusAccGameZoneFlag,
                                null, null, null, data
                            )
                            return
                        }

                        // status stays null when the key is missing. In that case the cached
                        // branch cannot be taken.
                        val status = if (root.has("status")) root.optInt("status") else null
                        var finalResultData: String?

                        if (cachedSplitFlowVer.isNotBlank() && status != null && -2 == status) {
                            // 使用缓存分流
                            finalResultData = cacheContent ?: ""
                            // The cached content is used only when a cached version was sent and
                            // status is -2. The version reported to statistics is the stored one.
                            qyAccStatistics?.getParamBoolean(curSplitFlowVer, QyAccReportStatistics.ParamKey.UpdateUsedSplitFlowVer) // 统计缓存分流配置版本
                            QyAccSdkHelper.getInstance().logMessage("========>使用缓存分流配置，版本号为:${curSplitFlowVer}")
                        } else{
                            // 取最新分流：提取加密的分流内容
                            val encryptedSplitFlow = if (root.has("split_flow")) root.optString("split_flow") else null
                            // A missing or blank split_flow reports 272 with the whole response.
                            if (encryptedSplitFlow.isNullOrBlank()) {
                                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack("QyAccProcessStrategyCallBackTag",
                                    272,
                                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_empty),
                                    constantVariableBean.curFocusAccGamePkgName,
                                    constantVariableBean.curFocusAccGameZoneFlag,null, null, null, root.toString())
                                return
                            }

                            // AES 解密
                            finalResultData = AesDecryptor.getInstance().decrypt(
                                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.aesDecryptPwd,
                                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.aesDecryptIvS,
                                root.optString("split_flow")
                            )

                            // The new version and content are cached only when conf_version is
                            // non-blank; a response without it is used but not stored.
                            val splitFlowVersion = if (root.has("conf_version")) root.optString("conf_version") else null
                            qyAccStatistics?.getParamBoolean(splitFlowVersion, QyAccReportStatistics.ParamKey.UpdateUsedSplitFlowVer) // 统计分流配置版本

                            if (!splitFlowVersion.isNullOrBlank()) {
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.let { ctx ->
                                    VpnEventStore.putString(ctx, spuSplitFlowVerKey, splitFlowVersion)
                                    VpnEventStore.putString(ctx, spuSplitFlowConfigKey, finalResultData)
                                    QyAccSdkHelper.getInstance().logMessage("========>分流配置已保存到缓存，版本号为:${splitFlowVersion}")
                                }
                            }
                        }

                        // 解析最终使用的分流内容
                        var domainSplitFlowConfig: DomainSplitFlowConfig? = null

                        // The content has its control characters trimmed and is then parsed. A
                        // parse exception keeps its message for the 273 report.
                        var parseErrMsg: String? = null
                        val divertObj = try {
                            QyAccSdkHelper.getInstance().trimAsciiControl(finalResultData)?.let { trimmed ->
                                JSONObject(trimmed)
                            }
                        } catch (e: Exception) {
                            parseErrMsg = e.message
                            QyAccSdkHelper.getInstance().logMessage("====分流Json转换异常====>:${parseErrMsg}")
                            null
                        }

                        // The 273 report carries the parse message, or the content itself when
                        // parsing produced null without an exception.
                        if (divertObj == null) {
                            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack("QyAccProcessStrategyCallBackTag", 273, QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_err), constantVariableBean.curFocusAccGamePkgName,constantVariableBean.curFocusAccGameZoneFlag, null, null, null, parseErrMsg ?: finalResultData)
                            return
                        }

                        // 收集 DNS 日志
                        val listDNSLog = QyAccSdkHelper.getInstance().getDnsServers(QyAccelerator.getInstanceOrNull()?.qyApplication)

                        // 将分流配置转换为 JSON 字符串并存储（在日志打印前创建完整的本地配置 JSON）
                        val configJson = JSONObject().apply {
                            (put("isExclusiveNode", curUseExclusiveNode))
                            // 使用解析后的 Divert JSON 对象，而不是原始字符串，以便后续可以修改
                            put("divert", divertObj)

                            // With a local GeoIp request, the manager's file is used. setFileMd5
                            // gets 0 for no file, 2 for a remote path and 1 otherwise. mmdbPath is
                            // added only when the file exists.
                            if(GeoIpManager.getInstance().isLocalRequested()){
                                val geoIpFile: File? = GeoIpManager.getInstance().getUserGeoIpDbFile()
                                geoIpFile?.let{
                                    if (true == geoIpFile?.exists()){
                                        put("mmdbPath", geoIpFile?.absolutePath)
                                    }
                                }

                                // 记录当前使用目录文件的md5
                                qyAccStatistics?.setFileMd5(if(geoIpFile == null) {0} else {if(GeoIpManager.getInstance().isRemotePath(geoIpFile?.absolutePath)) 2 else 1}, geoIpFile?.absolutePath) //追加 md5
                            }else {
                                // Otherwise the db path found at init is used if its file still
                                // exists, and setFileMd5 gets useGeoIpDbFileFlag.
                                if(null != useGeoIpDbFilePath && !useGeoIpDbFilePath.isNullOrBlank() && File(useGeoIpDbFilePath!!).exists()) {
                                    put("mmdbPath", useGeoIpDbFilePath)
                                }
                                // 记录当前使用目录文件的md5
                                qyAccStatistics?.setFileMd5(useGeoIpDbFileFlag, useGeoIpDbFilePath) //追加 md5
                            }

                            // 为其他运营商服务器添加地址信息
                            if(this@QyUnifiedProcessStrategy.accOtherMultiZoneNodeJsonAry != null && accOtherMultiZoneNodeJsonAry!!.length() > 0){
                                // The other-zone node entries are written only when there is at
                                // least one.
                                this.put("areaServerAddress", this@QyUnifiedProcessStrategy.accOtherMultiZoneNodeJsonAry)
                            }

                            // 为 CN2 添加信息
                            JsonUtils.toJson(DomainSplitFlowConfig.Cn2Info(server=this@QyUnifiedProcessStrategy.accCn2InfoBean))?.let {
                                // cn2 is always written, even when accCn2InfoBean is null, because
                                // the Cn2Info wrapper itself serializes.
                                this.put("cn2", JSONObject(it))
                            }

                            // 为本地信息生成 JSON 对象（localInfo）
                            JsonUtils.toJson(DomainSplitFlowConfig.LocalInfo(server = DomainSplitFlowConfig.LocalInfo.Server(QyAccSdkHelper.getInstance().getIpAddress(true, isCanUseIpAddress), if (listDNSLog.isNotEmpty()) { listDNSLog.get(0) } else { "" }, listDNSLog,
                                24
                            )))?.let {
                                // The DNS field holds the first DNS server, or "" when none is
                                // known, followed by the whole list.
                                this.put("local", JSONObject(it))
                            }

                            // 为五元组生成Json对象
                            if(accFiveTupleBean!=null) {
                                // haProxy is written only when the five-tuple config was loaded
                                // for this account.
                                JsonUtils.toJson(DomainSplitFlowConfig.HaProxy(accFiveTupleBean?.node_list, accFiveTupleBean?.exclusive_node_list))?.let {
                                    this.put("haProxy", JSONObject(it))
                                }
                            }

                            // 为多跳模式添加 clientDivert 字段
                            QyMultiLinkHop.buildIpJsonObject()?.let { clientDivert ->
                                this.put("clientDivert", clientDivert)
                            }
                        }.toString()
                        // The log copy drops cn2 because it holds the member name and decrypted
                        // password.
                        QyAccSdkHelper.getInstance().logMessage("=======saveAccSplitFlowConfigJson====>:${JSONObject(configJson).apply { remove("cn2") }}")
                        // The file is written before the hotspot port replacement below, so the
                        // cached file keeps the server's http_server_port.
                        NetworkUtils.getInstance().writeFile(File(NetworkUtils.getInstance().getSplitFlowCacheConfigPath(QyAccelerator.getInstanceOrNull()?.qyApplication)), configJson)

                        // Only hotspot mode parses a DomainSplitFlowConfig; in other modes it
                        // stays null.
                        if(isCurHotSpotAccType()){
                            QyAccSdkHelper.getInstance().logMessage("=======isHotSpotAccType====>execGetDomainSplitFlowConfig")
                            // V2版本：直接从 ns_server 读取
                            if (divertObj.has("ns_server")) {
                                //替换缓存的配置端口号
                                val nsServerObj = divertObj.optJSONObject("ns_server")
                                // The last used hotspot port replaces the server's port only when
                                // both the ns_server object and the port exist.
                                if( nsServerObj != null && hotSpotLastUsePort != null ){ //将有用户上次访问过的端口替换
                                    nsServerObj.remove("http_server_port")
                                    nsServerObj.put("http_server_port",hotSpotLastUsePort)
                                    divertObj.remove("ns_server")
                                    divertObj.put("ns_server", nsServerObj)
                                }
                                // The whole divert object is parsed as the config.
                                domainSplitFlowConfig = JsonUtils.fromJson(divertObj.toString(),DomainSplitFlowConfig::class.java)
                            } else {
                                // 兼容处理：如果单独 Divert 中没有，再尝试从 route[0] 读取
                                val routeArr = if (divertObj.has("route")) divertObj.optJSONArray("route") else null
                                QyAccSdkHelper.getInstance().logMessage("=======兼容读取的v2分流配置内容====>:${routeArr?.length()}")

                                // Fallback for configs without a top-level ns_server. route[0] is
                                // parsed on its own, and an empty or missing route leaves the
                                // config null.
                                if(routeArr != null && routeArr.length() > 0){
                                    val curSingleRouteObj = routeArr.get(0) as JSONObject?
                                    if( curSingleRouteObj != null){
                                        //替换缓存的配置端口号
                                        val nsServerObj = curSingleRouteObj.optJSONObject("ns_server")
                                        if( nsServerObj != null && hotSpotLastUsePort != null ){ //将有用户上次访问过的端口替换
                                            nsServerObj.remove("http_server_port")
                                            nsServerObj.put("http_server_port",hotSpotLastUsePort)
                                            curSingleRouteObj.remove("ns_server")
                                            curSingleRouteObj.put("ns_server", nsServerObj)
                                        }
                                    }
                                    routeArr.remove(0)
                                    routeArr.put(0,curSingleRouteObj)
                                    divertObj.remove("route")
                                    divertObj.put("route", routeArr)
                                    // Only route[0] becomes the config; any further routes are
                                    // ignored.
                                    domainSplitFlowConfig = JsonUtils.fromJson(curSingleRouteObj.toString(),DomainSplitFlowConfig::class.java)
                                }
                            }
                        }

                        // Runs for every parsed divert object. domainSplitFlowConfig is non-null
                        // only in hotspot mode.
                        finalStartGameAccForStartVpn(qyAccGameInfo, domainSplitFlowConfig)
                    }
                }
            )
        }else{
            QyAccSdkHelper.getInstance().logMessage("=====load====flow====off=>")
            finalStartGameAccForStartVpn(qyAccGameInfo)
        }
    }

    private fun execUnifiedApiAccZoneTypeAndHandleNodes(gameInfo: QyAcctGameInfo) {
        // Cleared before each pass so that a single-zone run never reuses a stale area.
        multiLinkMainAreaRealFlag = null
        // The hop-path flow runs only when the account is a multi-link zone and multi-link is
        // enabled locally.
        val isMultiLinkZone = unifiedAcctDetailBean?.isMultiLinkZone() == true
        if (isEnableMultiLink && isMultiLinkZone) {
            execUnifiedApiForMultiLinkHopMultiZone(
                gameInfo,
                { code, msg, extra ->
                    code?.let {
                        // A null code skips the notification entirely.
                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                            "QyAccProcessStrategyCallBackTag",
                            it, msg, constantVariableBean.curFocusAccGamePkgName, constantVariableBean.curFocusAccGameZoneFlag, null, null, null, extra
                        )
                    }
                },
                { usedNodeBean, reTryNodeBean ->
                    accUsedNodeBean = usedNodeBean
                    // Multi-link runs never carry other-zone entries into the split-flow config.
                    accReTryNodeBean = reTryNodeBean
                    accOtherMultiZoneNodeJsonAry = null
                    // The continuation hands the game info on through ApiAccSplitFlowAction once
                    // the after-nodes hook runs it.
                    execUnifiedApiAccHandleNodesAfter(gameInfo, ApiAccSplitFlowAction(this, gameInfo))
                },
            )
        } else {
            // Single/multiple-zone flow for acceleration; the account's acct mode string is sent
            // as acct_mode.
            execUnifiedApiForSingleOrMultipleZone(
                ZoneNodeCallTag.GetAccZoneNodes, getCurGameUseGameId(gameInfo), getCurGameUseZoneId(gameInfo), unifiedAcctDetailBean?.getAcctModeStr(), gameInfo,
                { code, msg, extra ->
                    code?.let {
                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                            "QyAccProcessStrategyCallBackTag",
                            it, msg, constantVariableBean.curFocusAccGamePkgName, constantVariableBean.curFocusAccGameZoneFlag, null, null, null, extra
                        )
                    }
                },
                EmptyStringConsumer,
                { usedNodeBean, reTryNodeBean, otherMultiZoneNodeJsonAry ->
                    accUsedNodeBean = usedNodeBean
                    accReTryNodeBean = reTryNodeBean
                    // The other-zone array from the multiple-zone picker is kept for the
                    // split-flow config.
                    accOtherMultiZoneNodeJsonAry = otherMultiZoneNodeJsonAry
                    execUnifiedApiAccHandleNodesAfter(gameInfo, AcctSplitFlowAction(this, gameInfo))
                }
            )
        }
    }

    /**
     * Requests the account detail for the current game and zone. Before the request it can force a
     * dual channel and fill in its config. A parsed response goes first to the AccDetailInfo
     * listener and then to execUnifiedApiAcctDetailsCore; a missing or failed response reports 221
     * or 222.
     */
    private fun execUnifiedApiAcctDetails(gameInfo: QyAcctGameInfo) {
        //去加载账号消息
        qyAccStatistics?.reportApiCode(211)

        //强制使用双通道
        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.let { qyAccConfigNotNull ->
            if (qyAccConfigNotNull.isForceDualChannel == true) {
                // Forcing a dual channel creates an empty object when the game info has none.
                if (gameInfo.dualChannel == null) {
                    gameInfo.dualChannel = QyAcctDualChannel()
                }
                gameInfo.dualChannel!!.isAutoDualChannel = true
            }
        }

        //自动双通道时，缺少配置则补全
        if (gameInfo.dualChannel != null && gameInfo.dualChannel!!.isAutoDualChannel == true) {
            // An automatic dual channel without its own config takes the MUTI_TUNNEL_CONFIG value
            // from the init config.
            if (gameInfo.dualChannel?.dualChannelConfigJson.isNullOrBlank() == true) {
                gameInfo.dualChannel?.dualChannelConfigJson = getDualChannelConfigJson()
            }
        }

        // Null ids and client type are filtered out before sending. crypto_method is always
        // "AES-ECB".
        val params : MutableMap<String, String?> = mutableMapOf(
            "app_no" to getCurGameUseGameId(gameInfo)?.toString(),
            "accelerate_object_no" to getCurGameUseZoneId(gameInfo)?.toString(),
            "client_type" to getAccClientType()?.toString(),
            "crypto_method" to "AES-ECB"
        )

        //添加免费账号的标识
        if (gameInfo.sdkUseGameAccInfo?.is_limit_free_acct != null) {
            // The flag is sent only when is_limit_free_acct is set: true → "1", false → "0".
            params["free_acct_flag"] = if(gameInfo.sdkUseGameAccInfo?.is_limit_free_acct == true) "1" else "0"
        }

        //P2P-Stream开启时带上标识
        if (gameInfo.sdkUseGameAccInfo?.isP2pStreamOn == true) {
            // Sent only when P2P stream is on; off leaves the key out.
            params["p2p_stream_on"] = "1"
        }

        //统计加速启动耗时
        val acctDetailAllApi = "/api/accelerate_bff/v1/mobile/acct_object/acct_detail_all"
        // Stores the start time; both response handlers replace it with the elapsed time.
        accBootTimeConsuming?.interface_dur?.put(acctDetailAllApi, System.currentTimeMillis())

        // Positional call; apart from URL, net type, parameters, SaaS config and callback, only
        // the false flag is set.
        QyReqRequester.getInstance().execReqApiRequest(
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + acctDetailAllApi,
            if (isGateWayUnifiedApi()) QyReqRequester.ReqNetType.GetByGateWay else QyReqRequester.ReqNetType.GetByNormal,
            @Suppress("UNCHECKED_CAST") (params.filterValues { it != null } as Map<String, Any>),
            null,
            QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
            null, null, null, null, null, null, null, null, null,
            false, null, null,
            object : QyReqRequesterAllCallback {
                // The timing is converted first, then the body is parsed into
                // unifiedAcctDetailBean.
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {

                    //统计加速启动耗时
                    accBootTimeConsuming?.interface_dur?.get(acctDetailAllApi)?.let {
                        accBootTimeConsuming?.interface_dur?.put(acctDetailAllApi, System.currentTimeMillis() - it)
                    }

                    // A body that fails to parse leaves the field null and leads to code 221.
                    unifiedAcctDetailBean = JsonUtils.fromJson(data, UnifiedAcctDetailBean::class.java)
                    unifiedAcctDetailBean?.let {
                        // Any non-null reply from the listener stops the flow here. A positive
                        // eventCode is reported as a failure; any other code only logs a reminder
                        // that the asynchronous callback must resume the flow.
                        val qyAccExtraData = QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent(
                            "QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.AccDetailInfo, JsonUtils.toJson(unifiedAcctDetailBean),
                            constantVariableBean.curFocusAccGamePkgName, constantVariableBean.curFocusAccGameZoneFlag,
                            PreFrontFailureHandler(this@QyUnifiedProcessStrategy, gameInfo)
                        )
                        // A non-null reply always returns. Only a null reply reaches the core step
                        // below.
                        qyAccExtraData?.let { qyAccExtraDataNotNull -> //前置步骤校验失败
                            if (qyAccExtraDataNotNull.eventCode > 0) {
                                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                                    "QyAccProcessStrategyCallBackTag",
                                    qyAccExtraDataNotNull.eventCode, qyAccExtraDataNotNull.eventMsg?.takeIf { eventNotNull -> eventNotNull.isNotBlank() }
                                        ?: QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_not_passed),
                                    constantVariableBean.curFocusAccGamePkgName, constantVariableBean.curFocusAccGameZoneFlag
                                )
                            } else {
                                QyAccSdkHelper.getInstance().logMessage("=========>QyAccelerator.QyExtra.AccDetailInfo返回Code为${qyAccExtraDataNotNull.eventCode}，请在异步回调asyncCallback处理，否则加速卡住")
                            }
                            return
                        }
                        // A null listener reply means nothing intercepted the detail, so the flow
                        // continues synchronously.
                        execUnifiedApiAcctDetailsCore(gameInfo)
                    } ?: QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag", 221,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_null),
                        constantVariableBean.curFocusAccGamePkgName, constantVariableBean.curFocusAccGameZoneFlag, null, null, null, data
                    )
                }

                // A failed request clears any previous account detail, so later steps cannot reuse
                // it.
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {

                    //统计加速启动耗时
                    accBootTimeConsuming?.interface_dur?.get(acctDetailAllApi)?.let {
                        accBootTimeConsuming?.interface_dur?.put(acctDetailAllApi, System.currentTimeMillis() - it)
                    }

                    unifiedAcctDetailBean = null
                    QyAccSdkHelper.getInstance().logMessage("=====load====expire====err=>($httpCode)$errMsg")
                    // When the hint handler takes the HTTP error, code 222 is not reported.
                    if (checkHttpErrorCodeHint(httpCode, errMsg)) return false
                    QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag", 222,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_fail),
                        constantVariableBean.curFocusAccGamePkgName, constantVariableBean.curFocusAccGameZoneFlag, null, null, null, errMsg
                    )
                    return false
                }
            })
    }

    /**
     * Checks the account permission. Only when the server returns 1 and isHasAcctPermission is
     * true does it process the detail and then continue to zone and node selection. A null
     * permission reports 224, and any other value reports 220.
     */
    internal fun execUnifiedApiAcctDetailsCore(
        qyAccGameInfo: QyAcctGameInfo
    ) {
        // 未返回账号权限
        if (unifiedAcctDetailBean!!.game_acct_permission == null) {
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag",
                224,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_power_null),
                constantVariableBean.curFocusAccGamePkgName,
                constantVariableBean.curFocusAccGameZoneFlag, null, null, null,
                JsonUtils.toJson(unifiedAcctDetailBean)
            )
            return
        }

        // 有获取账号权限时使用统一接口
        if (isHasAcctPermission && 1 == unifiedAcctDetailBean!!.game_acct_permission) { // 1：有权拉取账号数据
            // Only exceptions thrown while handleUnifiedApiAcctDetails runs are turned into code
            // 240.
            try {
                // The zone and node step runs only after the account detail checks have all
                // passed.
                handleUnifiedApiAcctDetails(qyAccGameInfo) { // 账号详情处理成功后，继续获取加速区域与节点
                    execUnifiedApiAccZoneTypeAndHandleNodes(qyAccGameInfo)
                }
            } catch (ex: Exception) {
                // The message joins the account-empty text with the exception message in
                // parentheses.
                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag", 240,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_acct_empty) + "(" + ex.message + ")",
                    constantVariableBean.curFocusAccGamePkgName,
                    constantVariableBean.curFocusAccGameZoneFlag, null, null, null, ex.message
                )
            }
        } else {
            // 无权拉取游戏账号
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag", 220,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_acc_per_expire),
                constantVariableBean.curFocusAccGamePkgName,
                constantVariableBean.curFocusAccGameZoneFlag, null, null, null,
                JsonUtils.toJson(unifiedAcctDetailBean) + "($isHasAcctPermission)"
            )
        }
    }

    /**
     * 多链路多区域加速：加载主区域及其他区域的节点，并对主区域节点进行检测
     */
    private fun execUnifiedApiForMultiLinkHopMultiZone(
        qyAccGameInfo: QyAcctGameInfo,
        getNodesFailure: Function3<in Int?, in String?, in String?, Unit>?,
        singleAccelNodeLogic: ((QyAcctNodeBean.Node?, QyAcctNodeBean.Node?) -> Unit)?
    ) {
        // Builds the main area and the other areas from the loaded hop paths. Each area is capped
        // at multilink_num nodes. The areas are published, the main area's nodes are port
        // detected, and the first usable node is passed on as the used node with the second as
        // retry.
        execLoadUnifiedMultiLinkHopPaths(
            ZoneNodeCallTag.GetAccZoneNodes,
            getCurGameUseGameId(qyAccGameInfo),
            getCurGameUseZoneId(qyAccGameInfo),
            getNodesFailure
        ) { mainHopResBean, otherHopResBeanList ->
            // 每个区域最多使用的节点数，未配置时为1
            var multiLinkNum = unifiedAcctDetailBean?.multilink_num ?: -1
            // A missing or non-positive multilink_num becomes 1. Example: null → -1 → 1; 3 stays
            // 3.
            if (multiLinkNum <= 0) {
                multiLinkNum = 1
            }
            QyAccSdkHelper.getInstance().logMessage("execUnifiedApiForMultiLinkHopMultiZone==>multiLinkNum:$multiLinkNum-->mainArea:${mainHopResBean?.area}-->otherAreaNum:${otherHopResBeanList?.size}")
            // Recorded before any checks, so it is set even when the main area later fails.
            multiLinkMainAreaRealFlag = mainHopResBean?.area

            var mainQyNodes: QyAcctNodeBean? = null
            // 其他可加速区域
            var otherQyNodesList: ArrayList<QyAcctNodeBean>? = null

            // 1、主区域
            // 2、其他区域
            mainHopResBean?.let {
                // The main area starts with an empty list that the accel node and its group peers
                // fill.
                val multiLinkNodesList = ArrayList<QyAcctNodeBean.Node>()
                // 主区域节点
                val area = it.area
                val dataJsonObj = QyAcctNodeBean.AcctObject(area)
                mainQyNodes = QyAcctNodeBean(multiLinkNodesList, null, dataJsonObj)

                // 1、主区域加速节点：优先用户手动选择的节点，否则取第一个节点（没有路径则结束）
                val accelNode = manualSelectAccNode ?: run {
                    // Without a manual node, the first server node of the main area is converted
                    // and used.
                    if (!it.nodes.isNullOrEmpty()) {
                        it.nodes[0]?.convertNodeBeanToQyAcctNodeBean()
                    } else {
                        null
                    }
                }

                // The chosen accel node must have paths; otherwise code 245 ends the load.
                if (accelNode?.paths.isNullOrEmpty()) {
                    getNodesFailure?.invoke(
                        245,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_multi_link_data_null),
                        "MultiLinkHopPathsRet:${JsonUtils.toJson(accelNode)}"
                    )
                    return@execLoadUnifiedMultiLinkHopPaths
                }

                if (accelNode != null) {
                    // The accel node is always the first entry of the main list.
                    mainQyNodes?.node_list!!.add(accelNode)
                }

                // 2、主区域其他可选节点：与加速节点同组，排序后取用
                val groupNo = accelNode?.group_no
                // With a manual node, every node except it in the same group is sorted with
                // NodeDelayComparator. Otherwise the nodes after the first are sorted with
                // NodeDelayComparatorAlt. A null group_no accepts every group.
                val mainAcctNodeBeans = if (manualSelectAccNode != null) {
                    it.nodes?.filter { node -> node?.id != manualSelectAccNode?.node_id && (groupNo == null || node?.group_no == groupNo) }?.sortedWith(NodeDelayComparator<MultiLinkHopResBean.Node?>())
                } else {
                    val nodeSize = it.nodes?.size ?: 0
                    // A single-node area has no peers to add.
                    if (nodeSize > 1) {
                        it.nodes?.subList(1, nodeSize)?.filter { node -> groupNo == null || node?.group_no == groupNo }?.sortedWith(NodeDelayComparatorAlt<MultiLinkHopResBean.Node?>())
                    } else {
                        null
                    }
                }

                mainAcctNodeBeans?.let { nodeBeans ->
                    for (nodeBean in nodeBeans) {
                        if (nodeBean == null) {
                            continue
                        }
                        // 主区域节点数达到上限
                        if (mainQyNodes?.node_list!!.size >= multiLinkNum) {
                            // The accel node counts toward the cap. Example: multilink_num 2 → the
                            // accel node plus one peer.
                            break
                        }
                        mainQyNodes?.node_list!!.add(nodeBean.convertNodeBeanToQyAcctNodeBean())
                    }
                }

                // 3、其他可加速区域
                otherHopResBeanList?.forEach { hopResBean ->
                    // 只保留有节点的区域
                    if (!hopResBean?.nodes.isNullOrEmpty()) {
                        // Areas without nodes are left out entirely. Each kept area takes its
                        // first non-null nodes up to the cap.
                        val otherNodesList = ArrayList<QyAcctNodeBean.Node>()
                        // 区域信息
                        val otherDataJsonObj = QyAcctNodeBean.AcctObject(hopResBean?.area)

                        val otherQyNodes = QyAcctNodeBean(otherNodesList, null, otherDataJsonObj)
                        hopResBean?.nodes?.let { nodeList ->
                            for (_node in nodeList) {
                                if (_node != null) {
                                    // 每个区域的节点数不超过上限
                                    if (otherQyNodes.node_list!!.size < multiLinkNum) {
                                        otherQyNodes.node_list!!.add(_node.convertNodeBeanToQyAcctNodeBean())
                                    } else {
                                        break
                                    }
                                }
                            }
                        }

                        // 初始化 并加入可切换列表
                        if (otherQyNodesList == null) {
                            otherQyNodesList = arrayListOf()
                        }
                        otherQyNodesList!!.add(otherQyNodes)
                    }
                }
            }

            // An empty main list gives code 246 before any detection starts.
            if (mainQyNodes?.node_list.isNullOrEmpty() || mainQyNodes?.node_list?.get(0) == null) {
                getNodesFailure?.invoke(
                    246,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_multi_link_main_null),
                    "MultiLinkHopMainArea:${JsonUtils.toJson(mainQyNodes)}"
                )
                return@execLoadUnifiedMultiLinkHopPaths
            }

            QyAccelerator.getInstanceOrNull()?.handleNotifyOnAccAdditionalInfo(
                "QyAccModuleServiceImplCallProgressTag",
                31
            )
            // The published list has the main area first, followed by the other areas in server
            // order.
            QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent(
                "QyAccProcessStrategyCallExtraTag",
                QyAccelerator.QyExtra.AccMultiLinkHopAreaInfos,
                arrayListOf(mainQyNodes).apply {
                    if (!otherQyNodesList.isNullOrEmpty()) {
                        addAll(otherQyNodesList!!)
                    }
                },
                constantVariableBean.curFocusAccGamePkgName,
                constantVariableBean.curFocusAccGameZoneFlag
            )
            // Stores the absolute start time of the port scan; it is not converted to a duration
            // in this method.
            accBootTimeConsuming?.port_scan_dur = System.currentTimeMillis()
            val requestFlagTag = System.currentTimeMillis()

            // 检测主区域节点
            val detectPortsArray = JSONArray()
            val detectResultList = ArrayList<QyAcctNodeBean.Node>()
            var detectErrCode: Int? = null
            var detectErrMsg: String? = null
            val qyNodesList = mainQyNodes!!.node_list!!
            // Every report appends the node id, null for failures without a node. The appended ids
            // are sent with the failure if no node turns out usable.
            detectMultiLinkHopZoneNodesLogic(qyNodesList, 0, { node, isAvailable, errCode, errMsg ->
                // 记录单个节点的检测结果
                detectPortsArray.put(node?.node_id)
                if (node != null && isAvailable != null) {
                    // A node counts as available only on the second report for its hop, when the
                    // other protocol already produced usable ports and this one did too.
                    if ((!pathCanUseUdpPortMap.isNullOrEmpty() || !pathCanUseTcpPortMap.isNullOrEmpty())
                        && (isAvailable.optJSONArray("canUseTable")?.length() ?: 0) > 0) {
                        detectResultList.add(node)
                    }
                } else {
                    // Only the latest failure code and message are kept; earlier ones are
                    // overwritten.
                    detectErrCode = errCode
                    detectErrMsg = errMsg
                }
            }) {
                // 所有节点检测结束
                QyAccSdkHelper.getInstance().logMessage("detectMultiLinkHopZoneNodesLogic==>mainArea:$multiLinkMainAreaRealFlag-->availableNum:${detectResultList.size}-->otherAreaNum:${otherQyNodesList?.size}-->costTime:${System.currentTimeMillis() - requestFlagTag}")
                // No usable node reports the last recorded code. If that code is null, the
                // caller's handler skips notifying.
                if (detectResultList.isEmpty()) {
                    getNodesFailure?.invoke(detectErrCode, detectErrMsg, "MultiLinkHopDetectPorts:$detectPortsArray")
                    return@detectMultiLinkHopZoneNodesLogic
                }
                // The main area is reduced to the nodes that passed, in the order their results
                // arrived.
                mainQyNodes?.node_list?.apply {
                    clear()
                    addAll(detectResultList)
                }
                // The first usable node becomes the used node and the second, if any, the retry
                // node.
                singleAccelNodeLogic?.invoke(detectResultList[0], detectResultList.getOrNull(1))
            }
        }
    }

    /**
    *   此方法为对接新统一接口中，单一与多线路代理区服节点的处理逻辑: callTag -> ZoneNodeCallTag
    */
    private fun execUnifiedApiForSingleOrMultipleZone(callTag: ZoneNodeCallTag,
                                                      gameId: Int?,
                                                      zoneId: Int?,
                                                      accModeStr: String?,
                                                      qyAccGameInfo: QyAcctGameInfo? = null,
                                                      useFailCallback: Function3<Int?, String?, String?, Unit>? = null,
                                                      mainZoneCallback: ((String?) -> Unit)? = null,
                                                      useNodeCallback: Function3<QyAcctNodeBean.Node?, QyAcctNodeBean.Node?, JSONArray?, Unit>?,
                                                      ) {
        // Statistics are touched only when game info is present; test and display calls leave them
        // alone.
        if(qyAccGameInfo != null) {
            qyAccStatistics?.reportApiCode(221)
            qyAccStatistics?.setAccMode(accModeStr)
        }
        // 有加速游戏信息时带上上次加速节点ip
        execLoadUnifiedSingleOrMultipleZoneNode(callTag, gameId, zoneId, accModeStr, if(qyAccGameInfo != null) getLastAccNodeIp(qyAccGameInfo) else null, useFailCallback,
            ZoneNodeMapHandler(mainZoneCallback, this, callTag, qyAccGameInfo, useFailCallback, useNodeCallback)
        )
    }

    /**
    *   多线路实现多区服（多节点）列表加速的处理逻辑
    */
    internal fun handleMultiLinkHopMultiZoneNodes(multiLinkHopMultiZoneNodes: List<QyAcctNodeBean?>?, curIndex: Int, onceCallback: Function3<String?, JSONArray?, ArrayList<QyAcctNodeBean.Node>?, Unit>, finishCallback: () -> Unit) {
        // Visits the multi-link areas one index at a time. Each area's node list goes through
        // detectMultiLinkHopZoneNodesLogic, and MultiLinkHopNextZoneTask receives the collected
        // JSON and nodes. finishCallback runs once the index leaves the list.
        if(multiLinkHopMultiZoneNodes == null || curIndex < 0 || curIndex >= multiLinkHopMultiZoneNodes.size) {
            finishCallback.invoke()
            return
        }
        val curZoneFlag = multiLinkHopMultiZoneNodes[curIndex]?.acct_object?.zone_flag
        // Areas without a zone flag are skipped without detection.
        if (curZoneFlag.isNullOrBlank()) {
            handleMultiLinkHopMultiZoneNodes(multiLinkHopMultiZoneNodes, curIndex + 1, onceCallback, finishCallback)
            return
        }
        val zoneNodesJson = JSONArray()
        val nodeList = arrayListOf<QyAcctNodeBean.Node>()
        // Fresh collectors are created per area, so results from different areas never mix.
        detectMultiLinkHopZoneNodesLogic(multiLinkHopMultiZoneNodes[curIndex]?.node_list, 0,
            NodeJsonCollector(zoneNodesJson, nodeList),
            MultiLinkHopNextZoneTask(zoneNodesJson,
                onceCallback,
                curZoneFlag,nodeList,this,
                multiLinkHopMultiZoneNodes,curIndex,
                finishCallback))

    }

    /**
    *   选择加速该区服节点的逻辑
    */
    private fun finalStartGameAccForStartVpn(qyAccGameInfo: QyAcctGameInfo, domainSplitFlowConfig: DomainSplitFlowConfig? = null) {
        // Without a chosen node nothing starts, and code 250 is reported with the serialized null
        // node.
        if(accUsedNodeBean == null) {
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(tag = "QyAccProcessStrategyCallBackTag", code = 250,
                msg = "[finalUse]${QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_empty)}", accPkgName = constantVariableBean.curFocusAccGamePkgName, curFocusAccGameZoneFlag = constantVariableBean.curFocusAccGameZoneFlag,
                errData = "accUsedNodeBean:${JsonUtils.toJson(accUsedNodeBean)}")
            return
        }
        // The debug address replaces the node's address in place, so the stored node object
        // changes as well.
        if (!debugTestAccIpStr.isNullOrBlank()) {
            accUsedNodeBean!!.public_ip = debugTestAccIpStr
        }
        // Order: the game's own package, the account's login packages, then accPackageNameList.
        // Duplicates are kept, and the list is set only when non-empty.
        val extraAccPkgNames = ArrayList<String>()
        val accPackageName = qyAccGameInfo.sdkUseGameAccInfo?.package_name
        accPackageName?.let {
            extraAccPkgNames.add(it)
        }
        unifiedAcctDetailBean?.login_app_package_name_list?.let {
            it.forEach { arrItem ->
                arrItem?.let {arrItemItem ->
                    extraAccPkgNames.add(arrItemItem)
                }
            }
        }
        if(!accPackageNameList.isNullOrEmpty()) {
            accPackageNameList!!.forEach {
                it?.let {item ->
                    extraAccPkgNames.add(item)
                }
            }
        }
        if(extraAccPkgNames.isNotEmpty()) {
            qyAccGameInfo.sdkUseGameAccInfo?.extraAccPkgNameList = extraAccPkgNames
        }
        var formatedCustomConfig: String?= null

        try {
            // custom_config is serialized and reparsed so its teldarex_game_config entry can be
            // read whether it is stored as a string or as a nested object.
            val customConfigValObj = JsonUtils.toJson(unifiedAcctDetailBean?.custom_config)?.let {
                JSONObject(it)
            }
            // A string value is used as is and any other value is converted with toString; a
            // missing key gives null.
            formatedCustomConfig = customConfigValObj?.run {
                if(has("teldarex_game_config")){
                    when (val gameConfigVal = opt("teldarex_game_config")) {
                        null -> null
                        is String -> {
                            gameConfigVal
                        }
                        else -> {
                            gameConfigVal.toString()
                        }
                    }
                }else{
                    null
                }
            }
            // 按gameConfigRemoveKeyAry删除qyproxy_game_config中的指定key
            if(formatedCustomConfig.isNullOrBlank() == false && !gameConfigRemoveKeyAry.isNullOrEmpty()) {
                // The extracted value must parse as a JSON object. A parse failure leaves
                // formatedCustomConfig as extracted, with no keys removed.
                val cacheJsonObject = JSONObject(formatedCustomConfig)
                for (gameConfigRemoveKey in gameConfigRemoveKeyAry!!) {
                    if(cacheJsonObject.has(gameConfigRemoveKey)) {
                        cacheJsonObject.remove(gameConfigRemoveKey)
                    }
                }
                formatedCustomConfig = cacheJsonObject.toString()
                QyAccSdkHelper.getInstance().logMessage("=====finalStartGameAccForStartVpn==handleGameConfigRemoveKeyAry==>${formatedCustomConfig}")
            }
        } catch (e: Exception) {
            // Custom config problems are only logged; acceleration still starts.
            QyAccSdkHelper.getInstance().logMessage("=====finalStartGameAccForStartVpn==parseCustomConfig==err=>${e.message}")
        }

        try {

            // Does nothing when no start callback was given. In hotspot mode, DravoTia becomes
            // QyHotSpotVpn and every other mode becomes QyHotSpotProxy.
            startGameAccForStartVpn?.invoke(
                QyAccTransferBean(qyAccGameInfo =  qyAccGameInfo,
                    selectNode =  accUsedNodeBean!!,
                    accMode = if(isCurHotSpotAccType()) if(QyAccModel.DravoTia == accUsedNodeBean!!.accMode)QyAccModel.QyHotSpotVpn else QyAccModel.QyHotSpotProxy else accUsedNodeBean!!.accMode, // 热点加速类型下按节点模式切换为热点Vpn或热点代理模式
                    hotSpotFlowRoute = domainSplitFlowConfig?.ns_server,

                    isForceLocalFlag = unifiedAcctDetailBean?.run{ true == is_force_local_flag }?: false,
                    // 多线路区服使用多线路真实区标记，否则依次使用split_flow_flag、acct_flag，均为空时为tunnel
                    selectZoneFlag = (if(isEnableMultiLink && unifiedAcctDetailBean != null && true == unifiedAcctDetailBean?.isMultiLinkZone()) multiLinkMainAreaRealFlag else unifiedAcctDetailBean?.run { if(split_flow_flag.isNullOrBlank()) acct_flag else split_flow_flag }) ?: "tunnel",

                    teldaRexGameConfigJson = formatedCustomConfig,
                    qyGameAreaChannel = unifiedAcctDetailBean?.select_acct_flag,
                    tlsSniList = getParseTlsSniConfigList(),
                    realAccZoneId =  if(isCurZoneLimitFree && unifiedAcctDetailBean != null) { // 真正的免费区的区服id
                        // A null real_zone_id is passed on as null.
                        unifiedAcctDetailBean!!.real_zone_id
                    } else {
                        null
                    },
                    accUserInfoBean = constantVariableBean.qyUserInfoBean,
                    isGlobalProxy = isGlobalProxy, // 全局代理
                    startDelayDetectionJson = accStartDelayDetectionJson,
                    isPingFullLink =  isConfigPingFullLink(),
                    isEnableLwip = isConfigEnableLwip(),
                    isDisableSetAccPkg = isDisableSetAccPkg
                ),
                accReTryNodeBean
            )
        } catch (e: Exception) {
            // An exception from building the bean or from the start callback is reported as code
            // 282.
            QyAccSdkHelper.getInstance().logMessage("=====finalStartGameAccForStartVpn==invokeStartGameAccForStartVpn==err=>${e.message}")
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(tag = "QyAccProcessStrategyCallBackTag", code = 282, msg = "[${e.message}]${QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_acc_service_boot_err)}",
                accPkgName = constantVariableBean.curFocusAccGamePkgName, curFocusAccGameZoneFlag = constantVariableBean.curFocusAccGameZoneFlag,
                errData = e.message)
        }
    }

    /**
     * Sends a track point only for non-positive zone ids. Under GetAccZoneNodes the flag is null
     * when a manual node exists; the other tags always produce a flag.
     */
    private fun handleNodeZoneErrTrackPointInfo(callTag: ZoneNodeCallTag, zoneId: Int, extraInfo: Any? = null) {
        if(zoneId > 0) return
        // zoneId不大于0时上报埋点信息
        val isShowLogMode = manualSelectAccNode == null
        QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.TrackPointInfo.apply {
            flag = when (callTag) {
                ZoneNodeCallTag.GetAccZoneNodes -> {
                    if(isShowLogMode) {
                        "accObjectNoEmpty_event_${if (isCurAccGameMode) "gameAcc" else "appAcc"}"
                    } else {
                        null
                    }
                }
                ZoneNodeCallTag.GetShowZoneNodes -> {
                    "accObjectNoEmpty_event_${if (isCurAccGameMode) "gameLineList" else "appLineList"}"
                }
                ZoneNodeCallTag.GetTestZoneNodes -> {
                    "accObjectNoEmpty_event_multiCompare"
                }
            }
        }, extraInfo = extraInfo, curGamePkgName = constantVariableBean.curFocusAccGamePkgName, curGameZoneFlag = constantVariableBean.curFocusAccGameZoneFlag)
    }

    /**
     * Folder "geoIp" under the app's files directory; null when there is no application or its
     * path is blank.
     */
    private fun getGeoIpCacheFolder(): String? {
        val parentAbsolutePath = QyAccelerator.getInstanceOrNull()?.qyApplication?.filesDir?.absolutePath
        return if (parentAbsolutePath.isNullOrBlank()) {
            null
        } else {
            parentAbsolutePath + File.separator + "geoIp"
        }
    }

    //处理账号详情
    private fun handleUnifiedApiAcctDetails(
        qyAccGameInfo: QyAcctGameInfo,
        continueCallback: () -> Unit
    ) {
        // The operator location is reported before any account check, so listeners get it even
        // when the checks below fail.
        QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag",
            QyAccelerator.QyExtra.NetOperator,
            JsonUtils.toJson(unifiedAcctDetailBean?.location),
            constantVariableBean.curFocusAccGamePkgName,
            constantVariableBean.curFocusAccGameZoneFlag)//通知sdk客户，请求的运营商信息

        // A detail without auth reports 231 and stops the flow.
        if (null == unifiedAcctDetailBean?.auth) {//不存在账号信息即无法进行加速
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag",
                231,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_user_null),
                constantVariableBean.curFocusAccGamePkgName,
                constantVariableBean.curFocusAccGameZoneFlag,
                curAccResponseBody = JsonUtils.toJson(unifiedAcctDetailBean)
            )
            return
        }
        // A blank encrypted password reports 230.
        unifiedAcctDetailBean?.auth?.account_pwd.also { account_pwd ->
            if (account_pwd.isNullOrBlank()) {//账号信息字段异常
                QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag",
                    230,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_user_empty),
                    constantVariableBean.curFocusAccGamePkgName,
                    constantVariableBean.curFocusAccGameZoneFlag,
                    curAccResponseBody = JsonUtils.toJson(unifiedAcctDetailBean)
                )
                return
            }
            // The password is decrypted with the user's uid, or with auth.member_id when uid is
            // null. Without a user info bean nothing is decrypted, so the check below reports 233.
            constantVariableBean.qyUserInfoBean?.let {
                //用uid（没有则用member_id）解出账号密码
                it.member_pwd = AesDecryptor.getInstance().decrypt(
                    constantVariableBean.qyUserInfoBean?.uid ?: unifiedAcctDetailBean?.auth?.member_id,
                    unifiedAcctDetailBean!!.auth!!.account_pwd
                )
            }
            // Code 233 covers both a missing user bean and a decryption that yielded a blank
            // password.
            constantVariableBean.qyUserInfoBean?.member_pwd.also { member_pwd ->
                if (member_pwd.isNullOrBlank()) {//账号pwd字段异常
                    QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag",
                        233,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_user_err),
                        constantVariableBean.curFocusAccGamePkgName,
                        constantVariableBean.curFocusAccGameZoneFlag,
                        curAccResponseBody = JsonUtils.toJson(unifiedAcctDetailBean)
                    )
                    return
                }
                //找到一个成功的账号，然后开始加速
                if (!unifiedAcctDetailBean!!.auth!!.account_name.isNullOrBlank()) {//账号有名称则加载名称到对应用户信息内
                    // A blank account name keeps the user's existing member_name.
                    constantVariableBean.qyUserInfoBean?.member_name =
                        unifiedAcctDetailBean!!.auth!!.account_name
                }

                //然后通知重点关注的sdk客户内容
                QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent(
                    "QyAccProcessStrategyCallExtraTag",
                    QyAccelerator.QyExtra.UserInfoBean,
                    constantVariableBean.qyUserInfoBean,
                    constantVariableBean.curFocusAccGamePkgName,
                    constantVariableBean.curFocusAccGameZoneFlag
                )//通知sdk客户，请求返回的账号详情

                //检测是否含有线路配置，有则加载cn2节点， 然后开始加速
                val trafficLink = unifiedAcctDetailBean?.traffic_link
                // Acceleration needs traffic_link even when cn2 is off; without it, 260 is
                // reported.
                if (trafficLink == null) {
                    QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                        "QyAccProcessStrategyCallBackTag",
                        260,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_cn2_null),
                        constantVariableBean.curFocusAccGamePkgName,
                        constantVariableBean.curFocusAccGameZoneFlag,
                        curAccResponseBody = JsonUtils.toJson(unifiedAcctDetailBean)
                    )
                    return
                }
                // Stored on the zone so that the split-flow request sends it as split_flow_flag.
                qyAccGameInfo.sdkUseGameAccZone?.split_flag =
                    unifiedAcctDetailBean!!.split_flow_flag//保存对应域名分流标识
                isHotUpdateOpened =
                    unifiedAcctDetailBean?.isHotUpdateEnable() == true
                // Stored for handleDelayDetectParamAssembleSet, which matches it against the
                // delay_dectect zone table.
                unifiedAcctDetailBean?.curAccZoneId = getCurGameUseZoneId(qyAccGameInfo)
                // The cn2 server starts with just the member credentials; the fields below are
                // added only when cn2 is enabled.
                accCn2InfoBean = DomainSplitFlowConfig.Cn2Info.Server(
                    constantVariableBean.qyUserInfoBean?.member_name,
                    constantVariableBean.qyUserInfoBean?.member_pwd,
                )

                // With cn2 on, a missing cn2_config reports the same 260 code and message as a
                // missing traffic_link.
                if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isNeedCn2 == true) {
                    qyAccStatistics?.reportApiCode(222)

                    if (trafficLink.cn2_config == null) {
                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                            "QyAccProcessStrategyCallBackTag",
                            260,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_cn2_null),
                            constantVariableBean.curFocusAccGamePkgName,
                            constantVariableBean.curFocusAccGameZoneFlag,
                            curAccResponseBody = JsonUtils.toJson(unifiedAcctDetailBean)
                        )
                        return
                    }
                    // Null address lists leave the previous values on the cn2 bean.
                    trafficLink.cn2_config!!.cn2_load_ip?.let { cn2_load_ip ->
                        accCn2InfoBean?.cn2Addrs = cn2_load_ip
                    }
                    trafficLink.cn2_config!!.cn2_down_ip?.let { cn2_down_ip ->
                        accCn2InfoBean?.cn2DownloadAddrs = cn2_down_ip
                    }
                    trafficLink.cn2_config!!.cn2_bgp_ip?.let { cn2_bgp_ip ->
                        accCn2InfoBean?.bgpAddrs = cn2_bgp_ip
                    }
                    // The port list comes from the entry named "tun2socks"; if several match, the
                    // last one wins.
                    trafficLink.cn2_config!!.proxy_port_list?.forEach { proxy_port ->
                        if (proxy_port?.proxy_name == "tun2socks") {
                            accCn2InfoBean?.portList = proxy_port.port
                        }
                    }
                    // The upload test runs first and starts the download test from its listener.
                    // continueCallback at the end does not wait for either listener.
                    if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isSpeedCn2 == true) {
                        //先对cn2上传节点测速，结束后再测下载节点
                        QyAccSpeedTest.getInstance().testCn2Speed(trafficLink.cn2_config,
                            isBandwidth = false,
                            continents = 0,
                            httpCheck = { httpErrorCode, errMsg ->
                                checkHttpErrorCodeHint(httpErrorCode, errMsg)
                            },
                            listener = { isSuccess, cn2Ip, speedVal ->
                                QyAccSdkHelper.getInstance()
                                    .logMessage("======cn2测速Load结果==>isSuccess:$isSuccess,cn2Ip:$cn2Ip,speedVal:$speedVal")

                                accCn2InfoBean?.cn2Check =
                                    if (isHotUpdateOpened && isSuccess) 1 else 0
                                if (isSuccess && !cn2Ip.isNullOrEmpty()) {
                                    // Only a successful test with a non-empty address sets
                                    // server_addr; a failed test leaves the bean's previous
                                    // address.
                                    accCn2InfoBean?.server_addr = cn2Ip
                                    qyAccStatistics?.setQyAcctStatisticsCn2NodeInfo(
                                        cn2LoadIp = cn2Ip
                                    )
                                }
                                qyAccStatistics?.setQyAcctStatisticsCn2SpeedInfo(
                                    isLoadTransit = accCn2InfoBean?.cn2Check,
                                    loadBand = speedVal.toFloat()
                                )

                                QyAccSpeedTest.getInstance().testCn2Speed(
                                    trafficLink.cn2_config,
                                    isBandwidth = true,
                                    continents = 0,
                                    httpCheck = { httpErrorCode, errMsg ->
                                        checkHttpErrorCodeHint(httpErrorCode, errMsg)
                                    },
                                    listener = { isDnSuccess, cn2DnIp, dnSpeedVal ->
                                        QyAccSdkHelper.getInstance()
                                            .logMessage("======cn2测速Download结果==>isSuccess:$isDnSuccess,cn2Ip:$cn2DnIp,speedVal:$dnSpeedVal")

                                        accCn2InfoBean?.cn2DnCheck =
                                            if (isHotUpdateOpened && isDnSuccess) 1 else 0
                                        if (isDnSuccess && !cn2DnIp.isNullOrEmpty()) {
                                            // The download address follows the same rule as the
                                            // upload address.
                                            accCn2InfoBean?.download_server_addr = cn2DnIp
                                            qyAccStatistics?.setQyAcctStatisticsCn2NodeInfo(
                                                cn2DownIp = cn2DnIp
                                            )
                                        }
                                        qyAccStatistics?.setQyAcctStatisticsCn2SpeedInfo(
                                            isLoadTransit = accCn2InfoBean?.cn2Check,
                                            loadBand = speedVal.toFloat(),
                                            isDownTransit = accCn2InfoBean?.cn2DnCheck
                                        )
                                        qyAccStatistics?.reportApiCode(223)
                                    }
                                )
                            })
                    } else {
                        //不测速时随机选取cn2节点
                        QyAccSdkHelper.getInstance()
                            .logMessage("======cn2LoadNode==>cn2_load_ip:" + trafficLink.cn2_config!!.cn2_load_ip)
                        // Without speed tests, one upload address is picked at random. Example: 3
                        // addresses → index 0, 1 or 2.
                        if (!trafficLink.cn2_config!!.cn2_load_ip.isNullOrEmpty()) {
                            // 随机选取上传节点(Up)
                            val cn2IpIndex =
                                Random().nextInt(trafficLink.cn2_config!!.cn2_load_ip!!.size)
                            QyAccSdkHelper.getInstance()
                                .logMessage("======cn2LoadNode==>cn2IpIndex:$cn2IpIndex")
                            if (cn2IpIndex < trafficLink.cn2_config!!.cn2_load_ip!!.size) {
                                // The random pick counts as checked only when hot update is open.
                                accCn2InfoBean?.cn2Check = if (isHotUpdateOpened) 1 else 0
                                val cn2LoadNode = trafficLink.cn2_config!!.cn2_load_ip!!.get(
                                    cn2IpIndex
                                )
                                if (cn2LoadNode != null) {
                                    accCn2InfoBean?.server_addr = cn2LoadNode
                                    qyAccStatistics?.setQyAcctStatisticsCn2NodeInfo(
                                        cn2LoadIp = cn2LoadNode
                                    )
                                }
                                // Statistics always record the upload transit as 1, whether or not
                                // hot update is open.
                                qyAccStatistics?.setQyAcctStatisticsCn2SpeedInfo(
                                    isLoadTransit = 1
                                )
                            }
                        }
                        QyAccSdkHelper.getInstance()
                            .logMessage("======cn2DownNode==>cn2_down_ip:" + trafficLink.cn2_config!!.cn2_down_ip)
                        if (!trafficLink.cn2_config!!.cn2_down_ip.isNullOrEmpty()) {
                            // 随机选取下载节点(Down)
                            val cn2IpIndex =
                                Random().nextInt(trafficLink.cn2_config!!.cn2_down_ip!!.size)
                            QyAccSdkHelper.getInstance()
                                .logMessage("======cn2DownNode==>cn2DnIpIndex:$cn2IpIndex")
                            if (cn2IpIndex < trafficLink.cn2_config!!.cn2_down_ip!!.size) {
                                accCn2InfoBean?.cn2DnCheck = if (isHotUpdateOpened) 1 else 0
                                val cn2DownNode = trafficLink.cn2_config!!.cn2_down_ip!!.get(
                                    cn2IpIndex
                                )
                                if (cn2DownNode != null) {
                                    accCn2InfoBean?.download_server_addr = cn2DownNode
                                    qyAccStatistics?.setQyAcctStatisticsCn2NodeInfo(
                                        cn2DownIp = cn2DownNode
                                    )
                                }
                                qyAccStatistics?.setQyAcctStatisticsCn2SpeedInfo(
                                    isDownTransit = 1
                                )
                            }
                        }
                        // Reported as soon as the random picks finish. In the speed-test branch
                        // this code comes from the download listener instead.
                        qyAccStatistics?.reportApiCode(223)
                    }

                    // Having BGP addresses counts as checked when hot update is open. Example: hot
                    // update off → the flag stays 0 even with BGP addresses.
                    if (accCn2InfoBean?.cn2Check != 1 && !accCn2InfoBean?.bgpAddrs.isNullOrEmpty()) {
                        accCn2InfoBean?.cn2Check = if (isHotUpdateOpened) 1 else 0
                    }
                    if (accCn2InfoBean?.cn2DnCheck != 1 && !accCn2InfoBean?.bgpAddrs.isNullOrEmpty()) {
                        accCn2InfoBean?.cn2DnCheck = if (isHotUpdateOpened) 1 else 0
                    }
                } else {
                    // With cn2 off, both checks are forced to 0 while the cn2 bean keeps its
                    // credentials.
                    QyAccSdkHelper.getInstance().logMessage("=====load====cn2====off=>")
                    accCn2InfoBean?.cn2Check = 0
                    accCn2InfoBean?.cn2DnCheck = 0
                }

                // Cleared first so that a config without five-tuple support never keeps the
                // previous account's list.
                accFiveTupleBean = null
                qyAccStatistics?.reportApiCode(224)
                if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isFiveTuple == true) {
                    qyAccStatistics?.reportApiCode(225)
                    accFiveTupleBean = trafficLink.five_tuple_config
                } else {
                    QyAccSdkHelper.getInstance()
                        .logMessage("=====load====five==tuple====off=>")
                }

                //处理心跳关联域名解析及ping区id合并的键值对
                accStartDelayDetectionJson = getStartDelayDetectionJson()

                //保存新增的ping对应的分区信息
                JsonUtils.parseJsonObject(accStartDelayDetectionJson)?.let { delayDetectionJson ->
                    if (delayDetectionJson.has("area")) {
                        // The configured "area" is always removed and replaced only by a non-empty
                        // delay_detect_ping_zones array. Example: no ping zones → the area key is
                        // dropped.
                        delayDetectionJson.remove("area")
                    }
                    unifiedAcctDetailBean?.delay_detect_ping_zones?.let { pingZones ->
                        JsonUtils.toJson(pingZones).let { pingZonesJson ->
                            if (!pingZonesJson.isNullOrBlank()) {
                                // The ping zones are serialized and re-read as a JSON array; an
                                // empty array leaves "area" out.
                                val tcpArrays = JSONArray(pingZonesJson)
                                if (tcpArrays.length() > 0) {
                                    delayDetectionJson.put("area", tcpArrays)
                                }
                            }
                        }
                    }
                    //保存完成更新
                    accStartDelayDetectionJson = delayDetectionJson.toString()
                }

                //明确所有账号正常，回到相应流程
                continueCallback.invoke()
            }
        }
    }

    /**
     * Callback shape for the game library load; the defaults give a success code of 0 and "OK".
     */
    interface OnLoadQyGameLibraryDataCallBack {
        fun loadQyGameLibraryData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameLibraryList: List<QyGameInfoBean.Game>? = null
        )
    }

    /**
     * Callback shape for the node library load; extraInfo carries optional extra data.
     */
    interface OnLoadQyNodeLibraryDataCallBack {
        fun loadQyNodeLibraryData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            nodeInfoList: List<QyAcctNodeBean.Node>? = null,
            extraInfo: Any? = null
        )
    }

    /**
     * Callback shape for the game zone load; zones are grouped in a map of zone lists.
     */
    interface OnLoadQyGameZoneDataCallBack {
        fun loadQyGameZoneData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameZoneMap: MutableMap<String, MutableList<QyGameInfoBean.Game.ZoneInfo>?>? = null
        )
    }

    /**
     * 处理统一接口初始化前的详细步骤
     */
    private fun handleUnifiedApiInitDetails(
        isUseGeoIpAddress: Boolean?,
        geoIpCacheFolderFile: File?,
        oldGeoIpDbFileMd5: String?,
        geoIpCacheDbFileList: List<File>?,
        continueCallback: () -> Unit
    ) {
        //处理GeoIp数据库
        if (isUseGeoIpAddress == true && !GeoIpManager.getInstance().isLocalRequested()) {
            // The download runs only when GeoIp use is requested and not served locally. The md5
            // and url must be non-blank and the cache folder must be an existing directory;
            // otherwise the skip is logged. continueCallback always runs right away and does not
            // wait for a download.
            unifiedInitConfigBean?.global_route_file?.let {
                val md5Val: String? = it.md5
                val urlVal: String? = it.url
                //配置符合条件才执行接下来的操作
                if (!md5Val.isNullOrBlank()
                    && !urlVal.isNullOrBlank()
                    && geoIpCacheFolderFile != null
                ) {
                    // The folder was created during init if missing; this check covers the case
                    // where that failed.
                    if (geoIpCacheFolderFile.exists() && geoIpCacheFolderFile.isDirectory) {
                        // A missing or different local md5 triggers the download through
                        // GeoIpDownloadCallback, which receives the folder, the file info and the
                        // old file list.
                        if (oldGeoIpDbFileMd5.isNullOrBlank()
                            || (oldGeoIpDbFileMd5 != it.md5)
                        ) {
                            //首次安装，或者没有md5或者md5有更新时，执行查询下载操作
                            QyReqRequester.getInstance().execReqApiRequest(
                                it.url!!,
                                QyReqRequester.ReqNetType.Download,
                                selfSaasConfig = QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
                                curReqRequesterResultCallback = GeoIpDownloadCallback(
                                    geoIpCacheFolderFile,
                                    it,
                                    this,
                                    geoIpCacheDbFileList
                                )
                            )
                        } else {
                            //同版本时，直接使用已安装的数据库文件
                            if (!useGeoIpDbFilePath.isNullOrBlank()) {
                                // Flag 2 marks the db already installed with a matching md5,
                                // provided a path was found at init.
                                useGeoIpDbFileFlag = 2
                            }
                            QyAccSdkHelper.getInstance().logMessage(
                                "=====geoIp====ok=>oldGeoIpDbFileMd5:${oldGeoIpDbFileMd5},md5Val:${it.md5},useGeoIpDbFilePath:${useGeoIpDbFilePath}"
                            )
                        }
                    } else {
                        QyAccSdkHelper.getInstance().logMessage(
                            "=====geoIp====skip=>exists:${geoIpCacheFolderFile.exists()},isDirectory:${geoIpCacheFolderFile.isDirectory}"
                        )
                    }
                } else {
                    QyAccSdkHelper.getInstance().logMessage(
                        "=====geoIp====skip=>md5Val:${it.md5},urlVal:${it.url},geoIpCacheFolderFile:${geoIpCacheFolderFile}"
                    )
                }
            }
        }
        //继续操作
        continueCallback.invoke()
    }

    /**
     * Posts the encrypted ping results and decrypts the area_nodes answer into hop area beans.
     * When five-tuple multi-hop is enabled, forbidden_nodes is also decrypted, reshaped and
     * written to the five-tuple cache file. callback gets null on any failure.
     */
    internal fun loadCalcUnifiedMultiLinkHopPaths(
        gameId: Int?,
        zoneId: Int?,
        icmpPingRetNodeListJson: String?,
        callback: (ArrayList<MultiLinkHopResBean?>?, String) -> Unit
    ) {
        // The path gains "/mobile" only for gateway requests, e.g.
        // "/api/accelerate_bff/v2/mobile/multi_hop_shortest_path".
        val apiPathApi: String =
            "/api/accelerate_bff/v2${if (isGateWayUnifiedApi()) "/mobile" else ""}/multi_hop_shortest_path"

        // The same start time is stored under the path and replaced with the elapsed time in
        // either handler.
        val startTimer = System.currentTimeMillis()
        accBootTimeConsuming?.interface_dur?.put(
            apiPathApi,
            startTimer
        )

        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}${apiPathApi}",
            if (isGateWayUnifiedApi()) QyReqRequester.ReqNetType.PostByGateWay else QyReqRequester.ReqNetType.PostByNormal,
            @Suppress("UNCHECKED_CAST") (mutableMapOf<String, Any?>(
                Pair("game_id", gameId?.toString()),
                Pair("zone_id", zoneId?.toString()),
                //指定加密方式
                Pair("crypto_method", "AES-ECB"),
                //指定加密icmp检测延迟数据
                Pair(
                    "crypto_delay_info", AesDecryptor.getInstance().encrypt(
                        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                        icmpPingRetNodeListJson
                    )
                ),
                Pair(
                    "client_type",
                    if ("QyAccLagoMobileStrategy" == QyAccelerator.QyAccStrategy.OnlineTreasure.value) {
                        // client_type is 20 only when the OnlineTreasure strategy value equals
                        // this literal; otherwise it comes from getAccClientType().
                        20
                    } else {
                        getAccClientType()
                    }
                )
            ).apply {
                QyAccelerator.getInstanceOrNull()?.run {
                    qyAccConfig?.run {
                        //启用五元组多跳时，指定source_type
                        if (isFiveTupleForMultiHop) {
                            // "source_type" is "all" only with five-tuple multi-hop enabled; null
                            // values are filtered before sending.
                            put(
                                "source_type", "all"
                            )
                        }
                    }
                }
            }.filterValues { it != null } as Map<String, Any>),
            selfSaasConfig = QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                // Failure passes a null list and the error message, or a fixed text when there is
                // none.
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    accBootTimeConsuming?.interface_dur?.run {
                        this[apiPathApi]?.let { startTime ->
                            accBootTimeConsuming?.interface_dur?.put(
                                apiPathApi,
                                System.currentTimeMillis() - startTime
                            )
                        }
                    }
                    callback.invoke(null, errMsg ?: "multi_hop_shortest_path load fail")
                    return false
                }

                @Throws(JSONException::class)
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    accBootTimeConsuming?.interface_dur?.run {
                        this[apiPathApi]?.let { startTime ->
                            accBootTimeConsuming?.interface_dur?.put(
                                apiPathApi,
                                System.currentTimeMillis() - startTime
                            )
                        }
                    }

                    // Missing or blank area_nodes, or an unparsable body, falls through to the
                    // null callback at the end.
                    JsonUtils.parseJsonObject(data)?.run {
                        if (has("area_nodes")) {
                            optString("area_nodes")?.takeIf { it.isNotBlank() }?.let { multiLinkHopJsonStr ->
                                val decryptMultiLinkHopJson =
                                    NetworkUtils.getInstance().trim(
                                        AesDecryptor.getInstance().decrypt(
                                            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                                            multiLinkHopJsonStr
                                        )
                                    )
                                QyAccSdkHelper.getInstance().logMessage(
                                    "execCalcMultiZonePaths---->decryptMultiLinkHopJson: $decryptMultiLinkHopJson"
                                )
                                //支持五元组时，解析禁用节点数据
                                val decryptForbiddenNodesJson =
                                    if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isFiveTupleForMultiHop == true
                                        && has("forbidden_nodes")
                                    ) {
                                        // Forbidden nodes are decrypted only with five-tuple
                                        // multi-hop enabled and the key present; otherwise the
                                        // value is null.
                                        optString("forbidden_nodes")?.takeIf { it.isNotBlank() }
                                            ?.let { multiLinkHopForbiddenNodesStr ->
                                                NetworkUtils.getInstance().trim(
                                                    AesDecryptor.getInstance().decrypt(
                                                        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                                                        multiLinkHopForbiddenNodesStr
                                                    )
                                                )
                                            }
                                    } else {
                                        null
                                    }
                                //输出结果转换为大区node格式字符串
                                JsonUtils.fromJson<ArrayList<MultiLinkHopResBean?>>(
                                    decryptForbiddenNodesJson,
                                    object : TypeToken<ArrayList<MultiLinkHopResBean?>>() {}
                                )?.run {
                                    // Areas with nodes become {"area", "multiLink":[nodes]}. The
                                    // array is filled as a side effect of map, whose returned list
                                    // is not used.
                                    var forbiddenAreaJsonArr: JSONArray? = null
                                    filter {
                                        !it?.nodes.isNullOrEmpty()
                                    }.map { multiLinkHopResBean ->
                                        JSONObject().apply {
                                            put("area", multiLinkHopResBean?.area)
                                            val forbiddenAreaNodesJsonArr = JSONArray().apply {
                                                multiLinkHopResBean?.nodes?.map { node ->
                                                    node?.convertToLibNodeJsonObject()?.run {
                                                        if (has("des")) {
                                                            remove("des")
                                                        }
                                                        if (has("port")) {
                                                            remove("port")
                                                        }
                                                        put(this)
                                                    }
                                                }
                                            }
                                            put("multiLink", forbiddenAreaNodesJsonArr)
                                            if (forbiddenAreaJsonArr == null) {
                                                forbiddenAreaJsonArr = JSONArray()
                                            }
                                            forbiddenAreaJsonArr?.put(this)
                                        }
                                    }
                                    val multiLinkJsonObj = forbiddenAreaJsonArr?.toString()
                                    QyAccSdkHelper.getInstance().logMessage(
                                        "execCalcMultiZonePaths---->decryptForbiddenNodesJson: $decryptForbiddenNodesJson---->forbiddenAreaJsonStr: $multiLinkJsonObj"
                                    )
                                    //保存路由跳转缓存数据到指定文件
                                    NetworkUtils.getInstance().apply {
                                        // The string is written even when it is null, which
                                        // happens when no forbidden area had nodes.
                                        writeFile(
                                            File(
                                                getFiveTupleCacheConfigPath(
                                                    QyAccelerator.getInstanceOrNull()?.qyApplication
                                                )
                                            ),
                                            multiLinkJsonObj
                                        )
                                    }
                                }
                                // The callback gets the area list from the main answer,
                                // independent of the forbidden-node handling above.
                                callback.invoke(
                                    JsonUtils.fromJson<ArrayList<MultiLinkHopResBean?>>(
                                        decryptMultiLinkHopJson,
                                        object : TypeToken<ArrayList<MultiLinkHopResBean?>>() {}
                                    ),
                                    "multi_hop_shortest_path result: $data"
                                )
                                return
                            }
                        }
                    }
                    // Reached when area_nodes is missing or blank, or the body did not parse.
                    callback.invoke(null, "multiLinkHopJsonObj area_nodes is null")
                }
            }
        )
    }

    /**
     * 执行多区服其他区服使用随机节点
     */
    internal fun multiZoneOtherZoneDefRandomSelect(
        zoneNodeListMap: Map<String, List<QyAcctNodeBean.Node?>?>,
        multiZoneNameList: List<String>,
        mainZoneFlag: String?,
        finishCallback: (JSONArray) -> Unit
    ) {
        // Picks one random node per non-main zone, without any speed test. Each pick becomes
        // {"address","port","area"} using the configured multi-zone port, and the finished array
        // is returned through finishCallback.
        QyAccSdkHelper.getInstance().logMessage(
            "=======多区服执行随机选取其余区服节点==>multiZoneNameList:${multiZoneNameList}==>mainZoneFlag:${mainZoneFlag}"
        )
        val multiZoneJsonArr = JSONArray()
        // The main zone is excluded by name; every other name is kept in its original order.
        val randomMultiZoneNameList = mutableListOf<String>().apply {
            multiZoneNameList.map { multiZoneName ->
                if (multiZoneName != mainZoneFlag) {
                    add(multiZoneName)
                }
            }
        }
        randomMultiZoneNameList.map { multiZoneName ->
            //随机获取节点
            zoneNodeListMap[multiZoneName]?.takeIf { it.isNotEmpty() }?.let { nodeList ->
                //随机选取
                val randomIndex = Random().nextInt(nodeList.size)
                // nextInt(size) always yields 0 to size-1. Example: 4 nodes → index 0 to 3.
                if (randomIndex < nodeList.size) {
                    // A picked node without public_ip adds nothing for that zone; no other node is
                    // tried.
                    nodeList[randomIndex]?.public_ip?.let { publicIp ->
                        multiZoneJsonArr.put(JSONObject().apply {
                            put("address", publicIp)
                            put("port", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.accMultiZonePort)
                            put("area", multiZoneName)
                        })
                    }
                }
            }
        }
        //返回结果
        finishCallback.invoke(multiZoneJsonArr)
    }

    /**
     * 其它区服延时测试 => 统计延时信息
     *
     * @param zoneNodeListMap Map<String, List<Node?>>                                  所有要做延时测试的区服和节点信息表数据
     * @param multiZoneNameList MutableList<String>                                     所有要做延时测试的区服名列表
     * @param mainZoneFlag String                                                       主区服的标志
     * @param curPingZoneIndex Int                                                      当前操作区服的索引
     * @param onceZoneNodePingResultCallback Function1<JSONObject?, Unit>               当前区服节点延时结果的回调
     * @param finishCallback Function0<Unit>                                            所有区服节点延时测试完成的回调
     */
    internal fun multiZoneOtherZonePingTestCheck(
        zoneNodeListMap: Map<String, List<QyAcctNodeBean.Node?>>,
        multiZoneNameList: MutableList<String>,
        mainZoneFlag: String,
        curPingZoneIndex: Int,
        onceZoneNodePingResultCallback: (JSONObject?) -> Unit,
        finishCallback: () -> Unit
    ) {
        // Pings the zones one at a time, skipping the main zone. Each zone's fastest node is
        // passed out, and finishCallback runs after the last index.
        QyAccSdkHelper.getInstance().logMessage(
            "======multiZoneOtherZonePingTestCheck==>" +
                    "nodePingZoneSum:${multiZoneNameList.size},curPingZoneIndex:$curPingZoneIndex"
        )
        // Example: 3 zones → indices 0, 1 and 2 are handled, and index 3 finishes.
        if (curPingZoneIndex >= multiZoneNameList.size) {//已完成所有区服的延时测试
            finishCallback()
            return
        }
        val curZoneName = multiZoneNameList[curPingZoneIndex]
        // The main zone is skipped without any test.
        if (curZoneName == mainZoneFlag) {//当主区服跳过ping测试
            //优先测试其它区
            multiZoneOtherZonePingTestCheck(
                zoneNodeListMap,
                multiZoneNameList,
                mainZoneFlag,
                curPingZoneIndex + 1,
                onceZoneNodePingResultCallback,
                finishCallback
            )
            return
        }
        //取当前区的节点信息列表数据
        val nodeList = zoneNodeListMap[curZoneName]?.filter { it != null }?.toMutableList() ?: mutableListOf()
        // Nulls are removed before the test; an empty list is still handed to the speed test.
        this.execNodeListSpeedTestChooseNode(
            gameNodes = nodeList.filterNotNull(),
            udPingZoneName = curZoneName,
            isEmptyRandom = null,
            // No preprocessing is applied: the list is passed straight through unchanged.
            preHandleNodeList = null,
            callBack = { isSuccess, _, _, nodeIp, _, _, _, curZoneNode ->
                // The zone's chosen node is reported as one entry of the multi-zone array; a zone
                // with no reachable node adds nothing.
                if (isSuccess == true && curZoneNode != null) {
                    // The address is the node IP given by the speed test result, not the node's
                    // public_ip field.
                    onceZoneNodePingResultCallback(JSONObject().apply {
                        put("address", nodeIp)
                        put("port", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.accMultiZonePort)
                        put("area", curZoneName)
                    })
                }
                // Zones are tested one after another, never in parallel.
                //优先继续其它区测试
                multiZoneOtherZonePingTestCheck(
                    zoneNodeListMap,
                    multiZoneNameList,
                    mainZoneFlag,
                    curPingZoneIndex + 1,
                    onceZoneNodePingResultCallback,
                    finishCallback
                )
            }
        )
    }

    /**
     * 与服务实间同步服务时间及与本地时间的时差
     *
     * @param curServerDiffMills Long 待更新的时间差（毫秒）方便以为更新失败导致的应用不可用
     * @param requestUrl String 服务时间校验URL
     * @param callBack             Function1<Long, Unit> 结果返回（与服务端的时间差）
     */
    fun checkExecServerNtpCorrect(curServerDiffMills: Long, requestUrl: String, callBack: (Long) -> Unit) {
        // Syncs the server-to-local clock offset once. Flag 1 means a request is in flight and 2
        // means a valid offset was obtained; both make further calls return at once. A failure
        // resets the flag to 0 so a later call can retry.
        if (this.serverNtpTimeFlag == 1 || this.serverNtpTimeFlag == 2) {
            return
        }
        // Marked in flight before the request, so overlapping calls return early.
        this.serverNtpTimeFlag = 1
        //请求时间同步校准
        var serverDiffMills = curServerDiffMills
        QyReqRequester.getInstance().execReqApiRequest(
            requestUrl, QyReqRequester.ReqNetType.GetByNormal,//请求通道类型
            curParamMap = hashMapOf(
                "AppId" to (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appId ?: ""),
            ),
            selfSaasConfig = QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    // A failed request reuses the offset the caller passed in and still reports
                    // it.
                    serverNtpTimeFlag = 0
                    QyAccSdkHelper.getInstance()
                        .logMessage("=====load====ntp====err=>(${httpCode})${errMsg}")
                    QyReqRequester.getInstance()
                        .serverLocalTimeDiffVal = serverDiffMills
                    callBack(serverDiffMills)//返回当前时间差值
                    //不处理错误
                    return false
                }

                override fun onSuccess(
                    data: String?,
                    reqFlagParam: Any?,
                    resExtendData: Any?,
                ) {
                    val mapResData = JsonUtils.parseJsonObject(data)
                    // Reset first; only a successfully read timestamp sets the flag to 2.
                    serverNtpTimeFlag = 0
                    if (mapResData != null) {
                        if (mapResData.has("timestamp")) {
                            try {
                                val serverTimeSec = mapResData.getLong("timestamp")
                                // The server sends seconds. Example: server 1000 s, local clock
                                // 999500 ms → offset 1000000 - 999500 = 500 ms.
                                serverDiffMills = serverTimeSec * 1000 - System.currentTimeMillis()
                                serverNtpTimeFlag = 2//只有有效值才处理
                            } catch (e: Exception) {
                                // An unreadable timestamp gives an offset of 0, not the caller's
                                // value.
                                serverDiffMills = 0
                                QyAccSdkHelper.getInstance().logMessage(
                                    "=====load====ntp====field=>exception:" + e.message
                                )
                            }
                            QyAccSdkHelper.getInstance()
                                .logMessage("=====load====ntp====serverDiffMills:${serverDiffMills}")
                        } else {
                            QyAccSdkHelper.getInstance()
                                .logMessage("=====load====ntp====field=>null")
                        }
                    } else {
                        QyAccSdkHelper.getInstance()
                            .logMessage("=====load====ntp====json=>null")
                    }
                    // The offset is stored on the requester even when the response had no usable
                    // timestamp.
                    QyReqRequester.getInstance()
                        .serverLocalTimeDiffVal = serverDiffMills
                    callBack(serverDiffMills)
                }
            }
        )
    }

    /**
     * 加载统一代理的多链跳相关数据
     *
     * @param callTag         ZoneNodeCallTag 当前调用类型
     * @param gameId           Int? 当前数据绑定区服（应用ID）
     * @param zoneId           Int? 当前数据绑定区服（用户区ID）
     * @param loadFailCallback Function3<Int, String?, String, Unit>? 加载失败时回调
     * @param loadOkCallback   Function2<MultiLinkHopResBean?, ArrayList<MultiLinkHopResBean>?, Unit> 加载成功时回调
     */
    fun execLoadUnifiedMultiLinkHopPaths(
        callTag: ZoneNodeCallTag,
        gameId: Int?,
        zoneId: Int?,
        loadFailCallback: ((Int?, String?, String) -> Unit)?,
        loadOkCallback: (MultiLinkHopResBean?, ArrayList<MultiLinkHopResBean>?) -> Unit,
    ) {
        QyAccSdkHelper.getInstance()
            .logMessage(
                "loadUnifiedMultiLinkHopPaths==>" +
                    "callTag:${callTag}-->gameId: ${gameId}-->zoneId: $zoneId"
            )
        // Both ids are required; either missing reports 245 with "tag-gameId-zoneId" as extra
        // data.
        if (gameId == null || zoneId == null) {
            loadFailCallback?.invoke(
                245,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_multi_link_data_null),
                "${callTag}-${gameId}-${zoneId}"
            )
            return
        }
        // Same "gameId-zoneId" key form as the single/multiple-zone cache.
        val curZoneKey = "${gameId}-${zoneId}"
        this.handleNodeZoneErrTrackPointInfo(
            callTag = callTag,
            zoneId = zoneId,
            extraInfo = curZoneKey
        )
        when (callTag) {
            // Display calls drop the cached hop areas so that the reload below is fresh.
            ZoneNodeCallTag.GetShowZoneNodes -> {//获取显示区节点
                //清除对应缓存节点信息
                cacheMultiLinkHopAreaNodeMap?.remove(curZoneKey)
            }

            ZoneNodeCallTag.GetAccZoneNodes -> {//获取加速区节点
                val cacheMultiLinkHopAreaNodeList = cacheMultiLinkHopAreaNodeMap?.get(curZoneKey)
                QyAccSdkHelper.getInstance()
                    .logMessage("loadUnifiedMultiLinkHopPaths==>getCacheMultiLinkHopAreaNodeList: ${cacheMultiLinkHopAreaNodeList}")
                // A non-empty cache answers directly, without calling the loader.
                if (cacheMultiLinkHopAreaNodeList?.isNotEmpty() == true) {
                    //返回首跳与其它跳的信息
                    loadOkCallback.invoke(//有缓存节点则直接返回
                        cacheMultiLinkHopAreaNodeList[0],//首跳的信息
                        if (cacheMultiLinkHopAreaNodeList.size > 1)//多条时才有值
                            ArrayList(
                                cacheMultiLinkHopAreaNodeList.subList(
                                    1,
                                    cacheMultiLinkHopAreaNodeList.size
                                )
                            )//其它跳的信息数据
                        else null
                    )
                    // Example: cache [A, B, C] → main A, others [B, C]; a single entry gives null
                    // for the others.
                    return
                }
            }

            else -> {}
        }
        // Uncached calls continue through MultiLinkHopStatusCallback, which receives the key and
        // both callbacks.
        QyMultiLinkHop.checkMultiLinkHopLoadStatus(
            MultiLinkHopStatusCallback(
                callTag,
                this,
                gameId,
                zoneId,
                loadFailCallback,
                curZoneKey,
                loadOkCallback
            )
        )
    }

    /**
     * 加载加速游戏的统一单或多区域的节点
     */
    fun execLoadUnifiedSingleOrMultipleZoneNode(
        callTag: ZoneNodeCallTag,
        gameId: Int?,
        zoneId: Int?,
        accModeStr: String?,
        lastAccIpStr: String?,
        errCallback: ((Int?, String?, String?) -> Unit)?,
        loadOkCallback: (QyAcctNodeBean) -> Unit
    ) {
        // Loads the zone-to-nodes map for a game zone. Both ids are required (254).
        // GetAccZoneNodes answers from the cache first; otherwise the node API is called and
        // failures arrive as 405, 252, 251 or 250.
        QyAccSdkHelper.getInstance().logMessage("loadUnifiedSingleOrMultipleZoneNode==>callTag:$callTag-->gameId: $gameId-->zoneId: $zoneId")
        if (gameId == null || zoneId == null) {
            errCallback?.invoke(
                254, QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_err), "${callTag}-${gameId}-${zoneId}"
            )
            return
        }
        val recordKey = "${gameId}-${zoneId}"
        // Track points are sent only for non-positive zone ids.
        handleNodeZoneErrTrackPointInfo(callTag, zoneId, recordKey)
        // 获取切换区域的缓存Bean对象
        when (callTag) {
            ZoneNodeCallTag.GetShowZoneNodes -> {
                // 移除缓存map数据的Bean
                cacheSingleMultipleZoneNodeMap?.remove(recordKey)
            }

            ZoneNodeCallTag.GetAccZoneNodes -> {
                // 缓存map数据的Bean
                val cacheSingleMultipleZoneNodeListObj = cacheSingleMultipleZoneNodeMap?.get(recordKey)
                QyAccSdkHelper.getInstance().logMessage("loadUnifiedSingleOrMultipleZoneNode==>getCacheSingleMultipleZoneNodeListObj: $cacheSingleMultipleZoneNodeListObj")
                // Only a cached bean with a non-empty node_map is reused; an empty map falls
                // through to a new request.
                if (!cacheSingleMultipleZoneNodeListObj?.node_map.isNullOrEmpty()) {
                    cacheSingleMultipleZoneNodeListObj!!.let {
                        loadOkCallback.invoke(it)
                    }
                    return
                }
            }

            // Test calls always request fresh nodes and never touch the cache.
            ZoneNodeCallTag.GetTestZoneNodes -> {
            }
        }
        val paramsMap = hashMapOf(
            "app_no" to gameId.toString(),// 游戏ID
            "accelerate_object_no" to zoneId.toString(),
            "acct_mode" to accModeStr,
            "client_type" to getAccClientType()?.toString()
        )
        // node_ip is sent only when the last successful address is known.
        if (lastAccIpStr != null) {
            paramsMap["node_ip"] = lastAccIpStr // 上次加速的IP
        }
        // Start time of the node request; both handlers convert it to the elapsed time.
        accBootTimeConsuming?.interface_dur?.put("/api/accelerate_bff/v2/acct_object/node", System.currentTimeMillis())
        // execReqApiRequest
        QyReqRequester.getInstance().execReqApiRequest(
            urlStr = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + "/api/accelerate_bff/v2/acct_object/node",
            reqNetType = if (isGateWayUnifiedApi()) QyReqRequester.ReqNetType.GetByGateWay else QyReqRequester.ReqNetType.GetByNormal,
            curParamMap = @Suppress("UNCHECKED_CAST") (paramsMap.filterValues { it != null } as Map<String, Any>),
            selfSaasConfig = QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?
                ): Boolean {
                    val startTime = accBootTimeConsuming?.interface_dur?.get("/api/accelerate_bff/v2/acct_object/node")
                    if (startTime != null) {
                        accBootTimeConsuming?.interface_dur?.put("/api/accelerate_bff/v2/acct_object/node", System.currentTimeMillis() - startTime)
                    }
                    QyAccSdkHelper.getInstance().logMessage("=====load====node====err=>($httpCode)$errMsg")
                    if (checkHttpErrorCodeHint(httpCode, errMsg)) {
                        return false
                    }
                    // Error code -6 is reported as 405 with the banned message; every other error
                    // becomes 252.
                    val isAccBanned = -6 == errCode // res-code: -6, res-msg: 客户被封号
                    errCallback?.invoke(
                        if (isAccBanned) 405 else 252,
                        if (isAccBanned) QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_node_banned_fail)
                        else QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_fail),
                        errMsg
                    )
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    val startTime = accBootTimeConsuming?.interface_dur?.get("/api/accelerate_bff/v2/acct_object/node")
                    if (startTime != null) {
                        accBootTimeConsuming?.interface_dur?.put("/api/accelerate_bff/v2/acct_object/node", System.currentTimeMillis() - startTime)
                    }
                    val acctNodeBean = JsonUtils.fromJson(
                        data,
                        QyAcctNodeBean::class.java
                    )
                    // A body that does not parse reports 251 with the raw data.
                    if (acctNodeBean == null) {
                        errCallback?.invoke(
                            251,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_null),
                            data
                        )
                    } else if (acctNodeBean.node_map == null || acctNodeBean.node_map!!.isEmpty() || acctNodeBean.node_map?.keys?.toList().isNullOrEmpty()) {
                        errCallback?.invoke(
                            250,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_empty),
                            "acctNodeBean:${JsonUtils.toJson(acctNodeBean)}"
                        )
                    } else {
                        // Only display calls store the response. Acceleration calls therefore
                        // reuse what the last display call loaded for the same key.
                        if (callTag == ZoneNodeCallTag.GetShowZoneNodes) {
                            if (cacheSingleMultipleZoneNodeMap == null) {
                                cacheSingleMultipleZoneNodeMap = HashMap()
                            }
                            cacheSingleMultipleZoneNodeMap?.put(recordKey, acctNodeBean)
                        }
                        // Reached only with a non-empty node_map.
                        loadOkCallback.invoke(acctNodeBean)
                    }
                }
            }
        )
    }

    /**
     * 启动游戏节点列表测试-并选择最小延时的节点
     */
    open fun execNodeListSpeedTestChooseNode(
        gameNodes: List<QyAcctNodeBean.Node>?,
        udPingZoneName: String?,
        isEmptyRandom: Boolean?,
        preHandleNodeList: ((List<QyAcctNodeBean.Node>, kotlin.Boolean) -> List<QyAcctNodeBean.Node>?)?,
        callBack: ((kotlin.Boolean?, kotlin.Boolean?, kotlin.String?, kotlin.String?, kotlin.Int?, String?, kotlin.Float?, QyAcctNodeBean.Node?) -> Unit)?
    ) {
        // Delegates the whole test and choice to findMinimumDelayNode. Subclasses can override it
        // to change how nodes are chosen.
        QyAccSpeedTest.SpeedTestCompanion.getInstance().findMinimumDelayNode(gameNodes, udPingZoneName, isEmptyRandom, preHandleNodeList, callBack)
    }

    /**
     * 处理Node加速初始化后回调处理
     */
    open fun execUnifiedApiAccHandleNodesAfter(qyAccGameInfo: QyAcctGameInfo, continueCallback: (() -> Unit)) {
        // By default the continuation runs immediately with no extra step.
        continueCallback.invoke()
    }

    /**
     * 调用启动初始化通用的接口
     */
    fun execUnifiedApiInitConfig(useGeoIpDb: kotlin.Boolean?, finishedCallback: (errMsg: String) -> Unit) {
        // 处理对于加速客户端的geo_ip.db文件
        var geoIpCacheDbFileHash: String? = null
        // Holds the cached .db files found at init; it is handed to the GeoIp download callback
        // later.
        var geoIpCacheDbFileList: MutableList<File>? = null
        val useGeoIpCache = getGeoIpCacheFolder()?.isNotBlank() == true

        // The folder is resolved twice through getGeoIpCacheFolder; both calls read the same files
        // directory.
        val geoIpCacheFolder = if (useGeoIpCache) File(getGeoIpCacheFolder()!!) else null
        // Cache scanning happens only when GeoIp is requested and not served locally; both fields
        // are reset first.
        if (useGeoIpDb == true && !GeoIpManager.getInstance().isLocalRequested()) {
            useGeoIpDbFileFlag = 0
            useGeoIpDbFilePath = null
            if (geoIpCacheFolder?.let {
                    if (!it.exists()) {
                        it.mkdirs()
                    }
                    it.exists() && it.isDirectory
                } == true) {
                // Only files ending in ".db" are considered.
                geoIpCacheDbFileList = geoIpCacheFolder.listFiles()?.filter { it?.absolutePath?.endsWith(".db") == true }?.toMutableList()
                // Exactly one file is accepted: its md5 becomes the old md5 and the flag becomes
                // 1. Example: 0 or 2 files → every .db file is deleted and the flag stays 0.
                if (geoIpCacheDbFileList?.size == 1) {
                    geoIpCacheDbFileHash = geoIpCacheDbFileList!![0]?.let { QyMd5Util.getInstance().fileMd5(it.absolutePath) }
                    useGeoIpDbFileFlag = 1
                    useGeoIpDbFilePath = geoIpCacheDbFileList!![0]?.absolutePath
                } else {
                    geoIpCacheDbFileList?.apply {
                        forEach { it?.apply { if (exists()) delete() } }
                    }
                    // 统计下大小
                    QyAccSdkHelper.getInstance().logMessage("=====geoIp====del=>geoIpCacheDbFileListSize:${geoIpCacheDbFileList?.size}")
                }
            }
        }
        // execReqApiRequest
        QyReqRequester.getInstance().execReqApiRequest(
            urlStr = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + "/api/accelerate_bff/v1/accelerate/init/config",
            reqNetType = if (isGateWayUnifiedApi()) QyReqRequester.ReqNetType.GetByGateWay else QyReqRequester.ReqNetType.GetByNormal,
            curParamMap = @Suppress("UNCHECKED_CAST") (hashMapOf(
                "client_type" to (if ("QyAccLagoMobileStrategy" == QyAccelerator.QyAccStrategy.OnlineTreasure.value) "ljb_android" else QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType),
            ).filterValues { it != null } as Map<String, Any>),
            selfSaasConfig = QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?
                ): Boolean {
                    // A failed init clears the previous config, so later lookups of extra
                    // attributes return nothing.
                    unifiedInitConfigBean = null
                    QyAccSdkHelper.getInstance().logMessage("=====execUnifiedApiInitConfig====>err:($httpCode)$errMsg")
                    // The message is taken from "msg" when the error text is JSON containing it;
                    // otherwise a fixed text is used.
                    finishedCallback.invoke(JsonUtils.parseJsonObject(errMsg)?.takeIf { it.has("msg") }?.optString("msg") ?: "Init config data failure")
                    return false
                }

                // An unparsable body leaves the config null, and GeoIp handling then has no file
                // info.
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    unifiedInitConfigBean = JsonUtils.fromJson(
                        data, UnifiedInitConfigBean::class.java
                    )
                    // An empty string passed to finishedCallback marks success.
                    handleUnifiedApiInitDetails(useGeoIpDb, geoIpCacheFolder, geoIpCacheDbFileHash, geoIpCacheDbFileList) {
                        finishedCallback.invoke("")
                    }
                }
            }
        )
    }

    /**
     * Comes straight from the config; subclasses can override it to send another client type.
     */
    open fun getAccClientType(): Int? {
        return QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType
    }

    // 用于判断是否加速器初始化成功
    @Volatile
    var isUnifiedInitSuccessFlag = false

    /**
     * 可验证当前服务器的ntpTime校准时间 是否是国外
     */
    var isQyOverseaServerCountryFlag = false

    // 客户端获取用户信息
    fun loadQyAcctUserInfoData(isSuccess: Boolean, errCode: Int?, errMsg: String?, data: UnifiedUserInfoBean?) {

    }

    /**
     * 获取线路备份数据后调用方法
     */
    open fun afterGetAccLineInfo() {

    }

    /**
     * Reads the TLS_SNI attribute as a JSON array of strings, only when the config's isNeedTls is
     * true. A non-string element makes the cast throw; the exception is logged, and the strings
     * read before it are kept. Example: ["x","y"] → [x, y]; a missing or empty array → null.
     */
    open fun getParseTlsSniConfigList(): ArrayList<String>? {
        var result: ArrayList<String>? = null
        val sharedInstanceOrNull = QyAccelerator.getInstanceOrNull()
        if (null != sharedInstanceOrNull) {
            if (sharedInstanceOrNull.qyAccConfig?.isNeedTls == true) {
                try {
                    val tlsSniConfigJson = JsonUtils.parseJsonArray(unifiedInitConfigBean?.global_extra_attr
                        ?.firstOrNull { it?.key == "TLS_SNI" }?.value)
                    if (null != tlsSniConfigJson && tlsSniConfigJson.length() > 0) {
                        for (index in 0 until tlsSniConfigJson.length()) {
                            (tlsSniConfigJson.opt(index) as String?)?.let {
                                if (null == result) result = ArrayList()
                                result?.add(it)
                            }
                        }
                    }
                } catch (e: Exception) {
                    QyAccSdkHelper.getInstance().logMessage("=====getParseTlsSniConfigList====err=>" + e.message)
                }
            }
        }
        return result
    }

    /**
     * Example: realAccGameId 5 with game info id 9 → 5; realAccGameId null → 9.
     */
    fun getCurGameUseGameId(qyAccGameInfo: QyAcctGameInfo): Int? {
        return realAccGameId ?: qyAccGameInfo.sdkUseGameAccInfo?.id
    }

    fun getCurGameUseZoneId(qyAccGameInfo: QyAcctGameInfo, isCheckZoneLimitFree: Boolean = false): Int? {
        // A zone without an id falls back to the game id, including the realAccGameId override.
        val realZoneId = if (null != qyAccGameInfo.sdkUseGameAccZone?.id) {
            qyAccGameInfo.sdkUseGameAccZone!!.id
        } else {
            getCurGameUseGameId(qyAccGameInfo)
        }
        // When both flags are true the result is real_zone_id, which may be null, and it is
        // reported to statistics.
        return if (isCheckZoneLimitFree && isCurZoneLimitFree) {
            val result = unifiedAcctDetailBean?.real_zone_id
            QyAccSdkHelper.getInstance().logMessage("=====getCurGameUseZoneId====realZoneId=====>" + result)
            qyAccStatistics?.getParamBoolean(result, QyAccReportStatistics.ParamKey.UpdateZoneId)
            result
        } else{
            realZoneId
        }
    }

    /**
     * 获取上次连接的节点IP
     */
    open fun getLastAccNodeIp(qyAccGameInfo: QyAcctGameInfo): String? {
        // Looks up the last successful address for the resolved game and zone ids.
        return QyAccDomesticNodeSuccessRecord.checkGetAccSuccessInfo(getCurGameUseGameId(qyAccGameInfo), getCurGameUseZoneId(qyAccGameInfo))

    }

    /**
     * 获取双通道建连配置参数
     */
    open fun getDualChannelConfigJson(): String? {
        // Value of the MUTI_TUNNEL_CONFIG attribute, or null when the init config or the attribute
        // is missing.
        return unifiedInitConfigBean?.global_extra_attr
            ?.firstOrNull { it?.key == "MUTI_TUNNEL_CONFIG" }?.value
    }

    /**
     * 获取启动延迟检测的配置参数
     */
    open fun getStartDelayDetectionJson(): String? {
        // Value of the DELAY_DETECT_PARAM attribute, or null when the init config or the attribute
        // is missing.
        return unifiedInitConfigBean?.global_extra_attr
            ?.firstOrNull { it?.key == "DELAY_DETECT_PARAM" }?.value
    }

    /**
     * 游戏分类tag下的游戏列表
     *
     * @param tagId 子类tag的id
     */
    open fun getGameCategoryList(
        tagId: Int,
        page: Int,
        pageSize: Int,
        onGameCategoryListCallBack: OnGameCategoryListCallBack?
    ) {
        // The default always reports failure: 5100 when the SDK context is initialized, 5000
        // otherwise.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            onGameCategoryListCallBack?.loadQyGamesData(
                isSuccess = false,
                errCode = 5100,
                errMsg = "Return game category data is empty, please try again!"
            )
        } else {
            onGameCategoryListCallBack?.loadQyGamesData(
                isSuccess = false,
                errCode = 5000,
                errMsg = "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
        }
    }

    /**
     * 游戏榜单数据
     */
    open fun getGameRankingList(
        topType: TopType,
        onGameRankingListCallBack: OnGameRankingListCallBack?
    ) {
        // The default always reports failure: 6100 when initialized, 6000 otherwise.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            onGameRankingListCallBack?.loadQyGamesData(
                isSuccess = false,
                errCode = 6100,
                errMsg = "Return game ranking data is empty, please try again!"
            )
        } else {
            onGameRankingListCallBack?.loadQyGamesData(
                isSuccess = false,
                errCode = 6000,
                errMsg = "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
        }
    }

    /**
     * 获取游戏列表
     */
    open fun getGameInfoList(gameKeyStr: String?, onGameListCallBack: OnGameInfoListCallBack?) {
        // The default always reports failure: 8100 when initialized, 8000 otherwise.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            onGameListCallBack?.loadQyGamesData(
                isSuccess = false,
                errCode = 8100,
                errMsg = "Return get game data is empty, please try again!"
            )
        } else {
            onGameListCallBack?.loadQyGamesData(
                isSuccess = false,
                errCode = 8000,
                errMsg = "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
        }
    }

    /**
     * 用于客户端重新获取账号后，重新设置是否禁用异常节点过期时间的上报
     */
    open fun updateDoNotUseErrorNodeExpTime(userData: UnifiedUserInfoBean) {}

    /**
     * 账号数据重置后的回调方法
     */
    open fun loadQyAccMultipleData() {}

    /**
     * Callback shape for a category page of games.
     */
    interface OnGameCategoryListCallBack {
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            data: QyGameCategoryListBean? = null
        )
    }

    /**
     * Callback shape for ranking list data.
     */
    interface OnGameRankingListCallBack {
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            data: QyRankingListBean? = null
        )
    }

    /**
     * Callback shape for a game info list.
     */
    interface OnGameInfoListCallBack {
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameList: List<QyGameInfoBean.Game>? = null
        )
    }

    /**
     * 延迟探测参数组装：仅在代理模式下，根据custom_config中delay_dectect配置找到当前加速分区对应的待探测分区，
     * 再获取其节点或多线路径后组装延迟探测参数。
     */
    fun handleDelayDetectParamAssembleSet() {
        try {
            // 只有在QyProxy和QyHotSpotProxy模式下，才进行延迟探测参数组装设置
            QyAccSdkHelper.getInstance().logMessage("handleDelayDetectParamAssembleSet-->enter:${QyAccelerator.getInstanceOrNull()?.getCurAccOkMode()}")
            // Only TeldaRex and QyHotSpotProxy modes continue; every other current mode returns at
            // once.
            if (QyAccelerator.getInstanceOrNull()?.getCurAccOkMode() !in listOf(QyAccModel.TeldaRex, QyAccModel.QyHotSpotProxy)) {
                return
            }
            // 获取appNo和当前分区ID
            val appNo = unifiedAcctDetailBean?.app_no ?: return
            // The zone id is the one stored by the account detail handling; without it nothing is
            // assembled.
            val curAccZoneId = unifiedAcctDetailBean?.curAccZoneId ?: return
            // 尝试获取custom_config字段配置的延迟探测参数
            val customConfigObj = JSONObject(JsonUtils.toJson(unifiedAcctDetailBean?.custom_config) ?: return)
            // The config key is spelled "delay_dectect", and lookups must use that spelling.
            val delayDetectObj = (if (customConfigObj.has("delay_dectect")) {
                customConfigObj.optJSONObject("delay_dectect")
            }else {
                null
            }) ?: return
            val delayDetectZoneInfoArr = (if (delayDetectObj.has("zone_info")) {
                delayDetectObj.optJSONArray("zone_info")
            } else {
                null
            }) ?: return
            // Multi-link counts only when the account is a multi-link zone and multi-link is
            // enabled locally.
            val isCurMultiLinkAcct = (unifiedAcctDetailBean?.isMultiLinkZone() ?: false) && isEnableMultiLink
            // 多线数量，未配置或不大于0时按1处理
            var multiLinkNum = unifiedAcctDetailBean?.multilink_num ?: -1
            // A missing or non-positive multilink_num becomes 1 before it is handed to
            // DelayDetectParamCallback.
            if (multiLinkNum <= 0) {
                multiLinkNum = 1
            }
            var waitDetectZoneId: Int? = null
            var waitDetectZoneFlag: String? = null
            // 查找与当前加速分区ID对应的待探测分区ID与标识
            for (i in 0 until delayDetectZoneInfoArr.length()) {
                val zoneInfoObj = delayDetectZoneInfoArr.optJSONObject(i)
                // A multi-link account matches on zone_id_multi and detects zone_id_old, and the
                // reverse otherwise. Example: multi-link, current zone 12, entry
                // {zone_id_multi:12, zone_id_old:7} → detect 7.
                if (zoneInfoObj != null && zoneInfoObj.optInt(if (isCurMultiLinkAcct) "zone_id_multi" else "zone_id_old") == curAccZoneId) {
                    // A missing target key reads as 0, so the target is 0 rather than null, and
                    // the loaders then send a track point for it.
                    waitDetectZoneId = zoneInfoObj.optInt(if (isCurMultiLinkAcct) "zone_id_old" else "zone_id_multi")
                    waitDetectZoneFlag = zoneInfoObj.optString("zone_flag")
                    break
                }
            }
            QyAccSdkHelper.getInstance().logMessage("handleDelayDetectParamAssembleSet-->isCurMultiLinkAcct:$isCurMultiLinkAcct-->waitDetectZoneId:$waitDetectZoneId-->waitDetectZoneFlag:$waitDetectZoneFlag-->curAccZoneId:$curAccZoneId")
            // No matching entry means nothing is detected.
            if (waitDetectZoneId == null) {
                return
            }
            // 设置统计中的多线分区ID与原分区ID
            qyAccStatistics?.setZoneIds(
                if (isCurMultiLinkAcct) waitDetectZoneId else curAccZoneId,
                if (isCurMultiLinkAcct) curAccZoneId else waitDetectZoneId
            )
            // A multi-link account loads the old zone's plain nodes; otherwise the multi-link
            // zone's hop paths are loaded.
            if (isCurMultiLinkAcct) {
                execUnifiedApiForSingleOrMultipleZone(ZoneNodeCallTag.GetTestZoneNodes,
                    appNo, waitDetectZoneId, unifiedAcctDetailBean?.getAcctModeStr(),
                    useNodeCallback = { saveNode: QyAcctNodeBean.Node?, _: QyAcctNodeBean.Node?, pathArray: JSONArray? ->
                        if (saveNode != null) {
                            // The chosen node becomes "server", and the picker's JSON array
                            // becomes "areaServerAddress".
                            execDelayDetectParamAssembleSet(delayDetectObj, JSONObject().apply {
                                put("address", saveNode.public_ip)
                                put("port", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.accMultiZonePort)
                                put("area", saveNode.belongAreaName)
                            }, pathArray)
                        }
                    })
            }else {
                // Load errors are only logged; no delay detection config is set for them.
                execLoadUnifiedMultiLinkHopPaths(ZoneNodeCallTag.GetTestZoneNodes,
                    appNo, waitDetectZoneId, { _, errMsg, _ ->
                        QyAccSdkHelper.getInstance().logMessage("handleDelayDetectParamAssembleSet-->error:$errMsg")
                    }, loadOkCallback = { mainHopResBean, otherHopResBeanList ->
                        DelayDetectParamCallback(kotlin.jvm.internal.Ref.IntRef().also { it.element = multiLinkNum }, this@QyUnifiedProcessStrategy, delayDetectObj).handleDelayDetectParams(mainHopResBean, otherHopResBeanList)
                    })
            }
        }catch (e: Exception) {
            // Any exception, including bad custom_config JSON, is logged and leaves the delay
            // config as it was.
            QyAccSdkHelper.getInstance().logMessage("handleDelayDetectParamAssembleSet-->error:${e.message}")
        }
    }

    //统一加速流程-获取当前客户端的所有游戏列表数据
    open fun loadQyGameLibraryData(packageNameStr: String?,
                                   onLoadQyGameLibraryDataCallBack: OnLoadQyGameLibraryDataCallBack?) {
        // The default always reports failure: 1100 when initialized, 1000 otherwise.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            onLoadQyGameLibraryDataCallBack?.loadQyGameLibraryData(
                false, 1100, "Return game library data is empty, please try again!")
            return
        }
        onLoadQyGameLibraryDataCallBack?.loadQyGameLibraryData(
            false, 1000, "The SDK is not initialized, please call init in Application to initialize the SDK")
    }

    //统一加速流程-获取当前应用的所有游戏分区数据
    open fun loadQyGameZoneData(packageNameStr: String?,
                                onLoadQyGameZoneDataCallBack: OnLoadQyGameZoneDataCallBack?) {
        // The default always reports failure: 910 for a missing or blank user token, 920 with a
        // token, 900 when not initialized.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (QyAccelerator.getInstanceOrNull()?.qyUserToken.isNullOrBlank()) {
                onLoadQyGameZoneDataCallBack?.loadQyGameZoneData(
                    false, 910,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_user_token_empty))
                return
            }
            onLoadQyGameZoneDataCallBack?.loadQyGameZoneData(
                false, 920, "Return game zone data is empty, please try again!")
            return
        }
        onLoadQyGameZoneDataCallBack?.loadQyGameZoneData(
            false, 900, "The SDK is not initialized, please call init in Application to initialize the SDK")
    }

    //统一加速流程-获取当前应用分区的所有加速节点列表数据
    open fun loadQyNodeLibraryData(gameInfo: QyGameInfoBean.Game?,
                                   onLoadQyNodeLibraryDataCallBack: OnLoadQyNodeLibraryDataCallBack?) {
        // The default always reports failure: 3100 for a missing or blank token, 3300 with a
        // token, 3000 when not initialized.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (QyAccelerator.getInstanceOrNull()?.qyUserToken.isNullOrBlank()) {
                onLoadQyNodeLibraryDataCallBack?.loadQyNodeLibraryData(
                    false, 3100,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_user_token_empty))
                return
            }
            onLoadQyNodeLibraryDataCallBack?.loadQyNodeLibraryData(
                false, 3300, "Return node library data is empty, please try again!")
            return
        }
        onLoadQyNodeLibraryDataCallBack?.loadQyNodeLibraryData(
            false, 3000, "The SDK is not initialized, please call init in Application to initialize the SDK")
    }

    /**
     * Subclasses return true for hotspot acceleration, which switches the start mode and the
     * split-flow port handling.
     */
    open fun isCurHotSpotAccType() = false

    /**
     * Subclasses return true to send requests through the gateway types, which also adds "/mobile"
     * to the hop path API.
     */
    open fun isGateWayUnifiedApi() = false

    /**
     * Tri-state: null when the config, the attribute or its value is missing; true only for the
     * value "1"; false for anything else.
     */
    open fun isConfigEnableLwip(): Boolean? {
        val globalExtraList = unifiedInitConfigBean?.global_extra_attr ?: return null
        val enableLwipStackAttr = globalExtraList.firstOrNull { it?.key == "ENABLE_LWIP_STACK" } ?: return null
        return "1" == (enableLwipStackAttr.value ?: return null)
    }

    /**
     * 当前统一加速是否以连接所有线路的模式进行加速，即支持全线路连接并进行ping的加速模式
     */
    open fun isConfigPingFullLink(): Boolean {
        // Same lookup as isConfigEnableLwip, except every missing case gives false.
        val globalExtraList = unifiedInitConfigBean?.global_extra_attr ?: return false
        val enableLwipStackAttr = globalExtraList.firstOrNull { it?.key == "PING_FULL_LINK" } ?: return false
        return "1" == (enableLwipStackAttr.value ?: return false)
    }

    /**
     * Callback shape for search results.
     */
    interface OnSearchGameCallBack {
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameList: List<QyGameInfoBean.Game>? = null
        )
    }

    /**
     * Callback shape for scanned installed games.
     */
    interface OnScanQyGameCallBack {
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameList: List<QyGameInfoBean.Game>? = null
        )
    }

    /**
     * Callback shape for the result of a game report, without data.
     */
    interface OnReportGameListCallBack {
        fun reportQyGamesData(
            isSuccess: Boolean, errCode: Int?, errMsg: String?
        )
    }

    /**
     * Tag enum with a single constant.
     */
    enum class IntegratedParamTag {
        DelayDetectParamAssembleSet
    }

    /**
     * 获取用户的加速到期时间
     */
    open fun loadQyUserAccExpiredDate(
        onLoadQyUserAccExpiredDateCallBack: OnLoadQyUserAccExpiredDateCallBack?
    ) {
        // Reports 2000 when not initialized, 2100 for a missing or blank token, and otherwise
        // 2300; it never succeeds by default.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() != true) {
            onLoadQyUserAccExpiredDateCallBack?.loadQyUserAccExpiredDate(
                false,
                2000,
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
            return
        }
        val userToken = QyAccelerator.getInstanceOrNull()?.qyUserToken
        // True when the token is null or blank.
        if (userToken?.isBlank() != false) {
            onLoadQyUserAccExpiredDateCallBack?.loadQyUserAccExpiredDate(
                false,
                2100,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                    R.string.msg_user_token_empty
                )
            )
            return
        }
        onLoadQyUserAccExpiredDateCallBack?.loadQyUserAccExpiredDate(
            false,
            2300,
            "The user\u2019s accelerated expiration time information is empty!"
        )
    }

    /**
     * 预处理节点列表，默认原样返回
     */
    open fun preHandleNodeList(
        gameNodes: List<QyAcctNodeBean.Node>?, isEmptyRandom: Boolean?
    ): List<QyAcctNodeBean.Node>? {
        // isEmptyRandom is applied after the speed test, by its result callback.
        return gameNodes
    }

    /**
     * The default always reports failure: 9000 when not initialized, 9100 otherwise.
     */
    open fun reportGameInfoList(
        gameInfoList: List<QyGameInfoBean.Game>?, onReportGameListCallBack: OnReportGameListCallBack?
    ) {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() != true) {
            onReportGameListCallBack?.reportQyGamesData(
                false,
                9000,
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
            return
        }
        onReportGameListCallBack?.reportQyGamesData(
            false,
            9100,
            "Return report game data is empty, please try again!"
        )
    }

    /**
     * 扫描手机中可加速的游戏
     */
    open fun scanQyGames(onScanQyGameCallBack: OnScanQyGameCallBack?) {
        // The default always reports failure: 4000 when not initialized, 4100 otherwise.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() != true) {
            onScanQyGameCallBack?.loadQyGamesData(
                false,
                4000,
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
            return
        }
        onScanQyGameCallBack?.loadQyGamesData(
            false,
            4100,
            "Return game data is empty, please try again!"
        )
    }

    /**
     * 根据搜索关键词获取游戏列表
     */
    open fun searchGame(searchKey: String?, onSearchGameCallBack: OnSearchGameCallBack?) {
        // The default always reports failure: 7000 when not initialized, 7100 otherwise.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() != true) {
            onSearchGameCallBack?.loadQyGamesData(
                false,
                7000,
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
            return
        }
        onSearchGameCallBack?.loadQyGamesData(
            false,
            7100,
            "Return search game data is empty, please try again!"
        )
    }

    /**
     * @param paramVal: value.
     * @param paramKey: key.
     * @return 设置加速公参（此处仅记录选点耗时的起止），始终返回 null
     */
    open fun setAccCommonlyParam(
        paramVal: Any?, paramKey: ParamKey?
    ): Boolean? {
        // START stores the current time; END replaces it with the elapsed time. Example: start
        // 10000, end 10350 → 350. END without a start leaves the field null.
        when (paramKey) {
            ParamKey.SELECT_NODE_TIME_CONSUME_START -> {
                accBootTimeConsuming?.apply {
                    connection_node_dur = System.currentTimeMillis()
                }
            }
            ParamKey.SELECT_NODE_TIME_CONSUME_END -> {
                accBootTimeConsuming?.apply {
                    connection_node_dur?.let {
                        connection_node_dur = System.currentTimeMillis() - it.toLong()
                    }
                }
            }
            else -> {}
        }
        // Always null, whichever key is given.
        return null
    }

    /**
     * 启动统一加速-游戏启动加速流程
     *
     * @param qyAccGameInfo: The information object uploaded by the accelerated game.
     *
     * 用户信息为空时通知事件并结束；登录凭证为空时使用SDK中的用户Token
     */
    fun startUnifiedAccProcess(
        qyAccGameInfo: QyAcctGameInfo
    ) {
        // A missing user bean reports 226 and returns before any request is made.
        if (null == constantVariableBean.qyUserInfoBean) QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
            "QyAccProcessStrategyCallBackTag",
            226,
            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                R.string.msg_game_expire_user_empty
            ), constantVariableBean.curFocusAccGamePkgName,
            constantVariableBean.curFocusAccGameZoneFlag, null, null, null,
            JsonUtils.toJson(constantVariableBean.qyUserInfoBean)
        ).also { return }
        with(constantVariableBean.qyUserInfoBean) {
            // A null or blank credential is replaced by the SDK's user token.
            if (this?.login_credential?.isBlank() != false) {
                this?.login_credential = QyAccelerator.getInstanceOrNull()?.qyUserToken
            }
        }
        // Statistics receive the user after the credential has been filled in.
        qyAccStatistics?.setUserInfo(constantVariableBean.qyUserInfoBean)
        // The rest of the flow continues from the account detail request.
        execUnifiedApiAcctDetails(qyAccGameInfo)
    }

    /**
     * 请求用户会员到期时间回调结构
     */
    interface OnLoadQyUserAccExpiredDateCallBack {

        /**
         * 用户会员到期时间获取回调
         *
         * @param isSuccess                     是否成功
         * @param errCode                       业务返回码 Int类
         *
         * @param errMsg                        业务返回信息 String类
         *
         * @param userCanAccMills               会员可加速时长 Long类
         *
         * @param userAccExpiredMills           会员到期时间 Long类
         *
         * @param userAccExpiredDate            会员到期时间 String类
         */
        fun loadQyUserAccExpiredDate(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            userCanAccMills: Long? = -1,
            userAccExpiredMills: Long? = -1,
            userAccExpiredDate: String? = null,
        )
    }
}
