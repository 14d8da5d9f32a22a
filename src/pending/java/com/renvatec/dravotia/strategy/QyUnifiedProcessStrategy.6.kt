package com.renvatec.dravotia.strategy

import callback.ComposableFunction
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAccBootTimeConsuming
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.UnifiedAcctDetailBean
import org.json.JSONArray
import unnamed.JsonHelper2
import unnamed.QyAccSdkHelper

abstract class QyUnifiedProcessStrategy {

    private val constantVariableBean = QyAccProcessStrategy.ConstantVariableBean()

    // 加速启动耗时统计（用于上报）
    var accBootTimeConsuming: QyAccBootTimeConsuming? = null
        private set

    // 用户手动选择的加速节点
    var manualSelectAccNode: QyAcctNodeBean.Node? = null
        private set

    // 统一接口返回的游戏账号详情：包括是否有权限获取账号、多链路节点数等
    var unifiedAcctDetailBean: UnifiedAcctDetailBean? = null
        private set

    /**
     * 是否有获取游戏账号的权限
     */
    private var isHasAcctPermission = false

    /**
     * 节点请求类型
     */
    enum class ZoneNodeCallTag {
        GetShowZoneNodes,  // 获取显示节点
        GetAccZoneNodes,   // 获取加速节点
        GetTestZoneNodes   // 获取测试节点
    }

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
                JsonHelper2.toJson(unifiedAcctDetailBean)
            )
            return
        }

        // 有获取账号权限时使用统一接口
        if (isHasAcctPermission && 1 == unifiedAcctDetailBean!!.game_acct_permission) { // 1：有权拉取账号数据
            try {
                handleUnifiedApiAcctDetails(qyAccGameInfo) { // 账号详情处理成功后，继续获取加速区域与节点
                    execUnifiedApiAccZoneTypeAndHandleNodes(qyAccGameInfo)
                }
            } catch (ex: Exception) {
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
                JsonHelper2.toJson(unifiedAcctDetailBean) + "($isHasAcctPermission)"
            )
        }
    }

    /**
     * 多链路多区域加速：加载主区域及其他区域的节点，并对主区域节点进行检测
     */
    private fun execUnifiedApiForMultiLinkHopMultiZone(
        qyAccGameInfo: QyAcctGameInfo,
        getNodesFailure: ComposableFunction<in Int?, in String?, in String?, Unit>?,
        singleAccelNodeLogic: ((QyAcctNodeBean.Node?, QyAcctNodeBean.Node?) -> Unit)?
    ) {
        execLoadUnifiedMultiLinkHopPaths(
            ZoneNodeCallTag.GetAccZoneNodes,
            getCurGameUseGameId(qyAccGameInfo),
            getCurGameUseZoneId(qyAccGameInfo),
            getNodesFailure
        ) { mainHopResBean, otherHopResBeanList ->
            // 每个区域最多使用的节点数，未配置时为1
            var multiLinkNum = unifiedAcctDetailBean?.multilink_num ?: -1
            // A missing limit becomes -1 and is then raised to 1, as is 0 or any negative value.
            // With a configured 3, each area keeps at most 3 nodes.
            if (multiLinkNum <= 0) {
                multiLinkNum = 1
            }
            QyAccSdkHelper.getInstance().logMessage("execUnifiedApiForMultiLinkHopMultiZone==>multiLinkNum:$multiLinkNum-->mainArea:${mainHopResBean?.area}-->otherAreaNum:${otherHopResBeanList?.size}")
            // This is set before any check below, so it keeps the returned main area even when
            // node loading later fails.
            multiLinkMainAreaRealFlag = mainHopResBean?.area

            var mainQyNodes: QyAcctNodeBean? = null
            // 其他可加速区域
            var otherQyNodesList: ArrayList<QyAcctNodeBean>? = null

            // 1、主区域
            // 2、其他区域
            mainHopResBean?.let {
                val multiLinkNodesList = ArrayList<QyAcctNodeBean.Node>()
                // 主区域节点
                val area = it.area
                val dataJsonObj = QyAcctNodeBean.AcctObject(area)
                mainQyNodes = QyAcctNodeBean(multiLinkNodesList, null, dataJsonObj)

                // 1、主区域加速节点：优先用户手动选择的节点，否则取第一个节点（没有路径则结束）
                val accelNode = manualSelectAccNode ?: run {
                    if (!it.nodes.isNullOrEmpty()) {
                        it.nodes[0]?.convertNodeBeanToQyAcctNodeBean()
                    } else {
                        null
                    }
                }

                // A null node counts as having no paths. Either case reports 245 and ends the
                // whole callback, so no area info is sent and no detection runs.
                if (accelNode?.paths.isNullOrEmpty()) {
                    getNodesFailure?.invoke(
                        245,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_multi_link_data_null),
                        "MultiLinkHopPathsRet:${JsonHelper2.toJson(accelNode)}"
                    )
                    return@execLoadUnifiedMultiLinkHopPaths
                }

                if (accelNode != null) {
                    mainQyNodes?.node_list!!.add(accelNode)
                }

                // 2、主区域其他可选节点：与加速节点同组，排序后取用
                val groupNo = accelNode?.group_no
                // With a manual choice, the full list is scanned and only the chosen id is
                // excluded. Otherwise index 0 is skipped because it is already the accelerating
                // node. The two branches sort with different comparators.
                val mainAcctNodeBeans = if (manualSelectAccNode != null) {
                    // Nodes from another group are dropped only when the accelerating node has a
                    // group number.
                    it.nodes?.filter { node -> node?.id != manualSelectAccNode?.node_id && (groupNo == null || node?.group_no == groupNo) }?.sortedWith(NodeDelayComparator())
                } else {
                    val nodeSize = it.nodes?.size ?: 0
                    if (nodeSize > 1) {
                        it.nodes?.subList(1, nodeSize)?.filter { node -> groupNo == null || node?.group_no == groupNo }?.sortedWith(NodeDelayComparatorAlt())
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
                            break
                        }
                        mainQyNodes?.node_list!!.add(nodeBean.convertNodeBeanToQyAcctNodeBean())
                    }
                }

                // 3、其他可加速区域
                otherHopResBeanList?.forEach { hopResBean ->
                    // 只保留有节点的区域
                    if (!hopResBean?.nodes.isNullOrEmpty()) {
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

            // This only fires when the main area was missing, because a missing accelerating node
            // already returned above.
            if (mainQyNodes?.node_list.isNullOrEmpty() || mainQyNodes?.node_list?.get(0) == null) {
                getNodesFailure?.invoke(
                    246,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_multi_link_main_null),
                    "MultiLinkHopMainArea:${JsonHelper2.toJson(mainQyNodes)}"
                )
                return@execLoadUnifiedMultiLinkHopPaths
            }

            QyAccelerator.getInstanceOrNull()?.handleNotifyOnAccAdditionalInfo(
                "QyAccModuleServiceImplCallProgressTag",
                31
            )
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
            // This holds the scan start time, not a duration.
            accBootTimeConsuming?.port_scan_dur = System.currentTimeMillis()
            // This is the reference point for the cost time in the log below.
            val requestFlagTag = System.currentTimeMillis()

            // 检测主区域节点
            val detectPortsArray = JSONArray()
            val detectResultList = ArrayList<QyAcctNodeBean.Node>()
            var detectErrCode: Int? = null
            var detectErrMsg: String? = null
            val qyNodesList = mainQyNodes!!.node_list!!
            // The per-node callback only collects results. Only the code and message of the most
            // recent failure survive.
            detectMultiLinkHopZoneNodesLogic(qyNodesList, 0, { node, isAvailable, errCode, errMsg ->
                // 记录单个节点的检测结果
                detectPortsArray.put(node.node_id)
                if (isAvailable) {
                    detectResultList.add(node)
                } else {
                    detectErrCode = errCode
                    detectErrMsg = errMsg
                }
            }) {
                // 所有节点检测结束
                QyAccSdkHelper.getInstance().logMessage("detectMultiLinkHopZoneNodesLogic==>mainArea:$multiLinkMainAreaRealFlag-->availableNum:${detectResultList.size}-->otherAreaNum:${otherQyNodesList?.size}-->costTime:${System.currentTimeMillis() - requestFlagTag}")
                // When no node passes, the last failure code is reported, and it may be null. The
                // caller's node logic is then not invoked.
                if (detectResultList.isEmpty()) {
                    getNodesFailure?.invoke(detectErrCode, detectErrMsg, "MultiLinkHopDetectPorts:$detectPortsArray")
                    return@detectMultiLinkHopZoneNodesLogic
                }
                // The main area's list is replaced by only the available nodes, kept in their
                // detection order.
                mainQyNodes?.node_list?.apply {
                    clear()
                    addAll(detectResultList)
                }
                // The first available node is primary and the second is the backup. The backup is
                // null when only one node passed.
                singleAccelNodeLogic?.invoke(detectResultList[0], detectResultList.getOrNull(1))
            }
        }
    }
}
