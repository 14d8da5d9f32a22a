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
import unnamed.JsonHelper2
import unnamed.QyAccSdkHelper

/**
 * QyUnifiedProcessStrategy
 * zh-cn: 加速模式-统一进程模式策略类
 */
abstract class QyUnifiedProcessStrategy(
    internal val constantVariableBean: QyAccProcessStrategy.ConstantVariableBean
    , internal val qyAccStatistics: QyAccReportStatistics?
    , internal val checkHttpErrorCodeHint: ((code:Int,errorMsg:String) -> Boolean)
    , private val startGameAccForStartVpn: ((qyAccTransferBean: QyAccTransferBean, qyAcctNodeBean: QyAcctNodeBean.Node) -> Unit)? = null
) {

    enum class ZoneNodeCallTag {
        GetShowZoneNodes,
        GetAccZoneNodes,
        GetTestZoneNodes
    }

    private var debugTestAccIpStr: String? = null

    private var realAccGameId: Int? = null
    private var curUseExclusiveNode: Boolean = false
    private var accReTryNodeBean: QyAcctNodeBean.Node? = null
    private var accUsedNodeBean: QyAcctNodeBean.Node? = null
    private var accPackageNameList: ArrayList<String>? = null
    private var accFiveTupleBean: UnifiedTrafficLinkBean.FiveTupleConfig? = null
    internal var accCn2InfoBean: DomainSplitFlowConfig.Cn2Info.Server? = null
    private var accOtherMultiZoneNodeJsonAry: JSONArray? = null
    private var accStartDelayDetectionJson: String? = null
    private var accBootTimeConsuming: QyAccBootTimeConsuming? = null

    internal var isTcpPortDetectOk: Boolean? = null
    internal var isUdpPortDetectOk: Boolean? = null
    private var isRealNameAuth: Boolean? = null
    private var manualSelectAccNode: QyAcctNodeBean.Node? = null
    private var multiLinkMainAreaRealFlag: String? = null

    private var isDisableSetAccPkg: Boolean = false
    private var isCanUseIpAddress: Boolean = false
    private var hotSpotLastUsePort: Int? = null

    private var isHasAcctPermission: Boolean = true
    private var isEnableMultiLink: Boolean = true
    private var isCurAccGameMode: Boolean = true

    //服务器时间标记
    // 0：获取中
    // 1：已有正确的值
    // 其他：请求失败
    private var serverNtpTimeFlag: Int = 0

    //多链路探测的Udp端口
    internal var pathCanUseUdpPortMap: Map<Int, Float>? = null
    //多链路探测的TCP端口
    internal var pathCanUseTcpPortMap: Map<Int, Float>? = null

    private var gameConfigRemoveKeyAry: Array<String>? = null
    private var unifiedInitConfigBean: UnifiedInitConfigBean? = null
    private var unifiedAcctDetailBean: UnifiedAcctDetailBean? = null

    private var isHotUpdateOpened: Boolean = false
    private var useGeoIpDbFileFlag: Int? = 0   //0-正常  1-下载成功  其他-失败
    private var useGeoIpDbFilePath: String? = null
    private var isCurZoneLimitFree: Boolean = false
    private var isGlobalProxy: Boolean = false

    //多区关联加速节点缓存
    private var cacheSingleMultipleZoneNodeMap: Map<String, QyAcctNodeBean>? = null
    private var cacheMultiLinkHopAreaNodeMap: Map<String, ArrayList<MultiLinkHopResBean>>? = null

    /**
     * Picks a node for a multi-zone game. Failures are reported through useFailCallback with codes
     * 254, 255 and 256. A chosen node always comes back through useNodeCallback, possibly after
     * asynchronous work, so a return from this method does not mean selection is finished.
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
            val zoneList: List<String> = zoneNodeListMap.keys.toList()
            // Code 255 covers both a null or blank mainZoneFlag and a flag that is not a key of
            // zoneNodeListMap. In either case the map is serialized into originMsg so the
            // available zones can be seen.
            if (mainZoneFlag.isNullOrBlank() || !zoneList.contains(mainZoneFlag)) {
                //code:255-无法获取主区选择的关键访问区域
                useFailCallback?.invoke(255, QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                    R.string.msg_game_node_main_empty)
                    , JsonHelper2.toJson(zoneNodeListMap))
                return
            }
            val mainZoneList = zoneNodeListMap[mainZoneFlag]
            // A main zone whose key exists but whose list is null or empty is reported separately
            // as 256, before any state is changed.
            if (mainZoneList.isNullOrEmpty()) {
                //code:256-获取主区节点为空
                useFailCallback?.invoke(256, QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                    R.string.msg_game_node_main_err), JsonHelper2.toJsonString(mainZoneList))
                return
            }

            //重置专享线路标记并通知
            if (qyAccGameInfo != null) {
                // The exclusive-line flag is cleared and listeners are notified only when game
                // info is supplied. Without game info, the earlier flag and listeners are left
                // untouched.
                curUseExclusiveNode = false
                QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent(
                    "QyAccProcessStrategyCallExtraTag",
                    QyAccelerator.QyExtra.UsedExclusiveNode,
                    null,
                    constantVariableBean.curFocusAccGamePkgName,
                    constantVariableBean.curFocusAccGameZoneFlag
                )
            }

            val goNodeList: ArrayList<QyAcctNodeBean.Node> = java.util.ArrayList<QyAcctNodeBean.Node>()
            // Null entries are dropped. Each kept node is tagged in place with the main zone, so
            // the shared node objects in zoneNodeListMap are modified as well, not copied.
            mainZoneList.forEach { node: QyAcctNodeBean.Node? ->
                node?.let {
                    it.belongAreaName = mainZoneFlag
                    goNodeList.add(it)
                }
            }

            //执行本次选择节点的标识
            val curNodeInfo: QyAcctNodeBean.Node? = when (callTag) {
                // A test call always ignores manualSelectAccNode and forces a fresh speed test of
                // the main zone. The other tags reuse the cached manual node when one exists.
                ZoneNodeCallTag.GetTestZoneNodes -> {
                    //作为多区生效时，使用主区选出的最佳节点
                    null
                }
                else -> {
                    //作为多区生效时，使用保存的缓存节点
                    manualSelectAccNode
                }
            }
            QyAccSdkHelper.getSdkInstance().logMessage("handleUnifiedUsedMultipleZoneNode==>callTag:$callTag-->curManualNode: ${curNodeInfo?.node_id}(${curNodeInfo?.public_ip})-->mainZoneFlag:$mainZoneFlag")

            // With a node already chosen, statistics get -1 as the ping value instead of a
            // measured one, because no speed test runs on this path.
            if (curNodeInfo != null) {
                //有选定的节点时，直接使用该节点，并更新统计节点信息
                qyAccGameInfo?.let {
                    qyAccStatistics?.setAccMode(curNodeInfo.support_protocol)
                    qyAccStatistics?.reportNodePing(curNodeInfo.public_ip,
                        curNodeInfo.udpIngPort,
                        curNodeInfo.node_name,
                        -1f)
                }

                // Other-zone results are collected into this array through the filter callback.
                // Returning true keeps every result. The select task only starts from
                // filterNodesCallBack, so it receives the array after the checks have filled it.
                var otherNodeJsonArray = JSONArray()
                // checkTag 0 identifies this caller to the shared other-zone check.
                multiZoneOtherZonePingTestCheck(
                    checkTag = 0,
                    zoneNodeListMap = zoneNodeListMap,
                    zoneList = zoneList,
                    mainZoneFlag = mainZoneFlag,
                    nodeFilterJsonCallback = {
                        otherNodeJsonArray.put(it)
                        true
                    }, filterNodesCallBack = {
                        ZoneNodeSelectTask(
                            curNodeInfo,
                            otherNodeJsonArray,
                            this@QyUnifiedProcessStrategy,
                            callTag, qyAccGameInfo, zoneNodeListMap, zoneList, mainZoneFlag,
                            goNodeList, useNodeCallback, startGameAcc = false).start()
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

                // Only tunnel nodes are speed-tested here. Proxy nodes are handed to
                // VpnNodeSelectCallback, which decides what to do with them after the tunnel
                // result, for example when the tunnel list is empty or every node fails.
                execNodeListSpeedTestChooseNode(
                    vpnNodeList,
                    mainZoneFlag,
                    speedTestCallback = NodeSpeedTestCallback(
                        this@QyUnifiedProcessStrategy,
                    ),
                    chooseNodeCallback = VpnNodeSelectCallback(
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
            // Code 254 is the catch-all for any exception thrown while setting up selection.
            // Exceptions raised later inside asynchronous callbacks are not caught here.
            useFailCallback?.invoke(
                /*code=*/254,
                /*message=*/"[checkMultipleUse(${ex.message})]" + QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                    R.string.msg_game_node_err),
                /*originMsg=*/ex.message
            )
        }
    }

}
