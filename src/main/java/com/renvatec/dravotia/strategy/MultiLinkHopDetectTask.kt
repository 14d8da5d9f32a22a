/*
 * When invoked, finishes the main multi-link hop probe. If the probe returned nodes, it takes the
 * main and retry nodes from mainNodeRef, records and reports whether an exclusive node is in use,
 * and caches the raw result. It then either walks the multi-zone nodes through the strategy,
 * collecting per-area nodes into a shared array and map that MultiLinkProbeFinisher later reads,
 * or closes timing and statistics at once and calls onResult. An empty probe result goes to
 * onError instead. The Ref holders are read only when invoke runs, so they must be filled before
 * then.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.melbezo.mobile.acclerater.tool.JsonUtils
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import java.io.File
import kotlin.jvm.internal.Ref
import org.json.JSONArray

class MultiLinkHopDetectTask(
    private val mainMultiLinkNodesJsonAry: JSONArray,
    private val strategy: QyUnifiedProcessStrategy,
    private val onError: ((Int, String?, String?) -> Unit)?,
    private val errCodeRef: Ref.ObjectRef<Int?>,
    private val errMsgRef: Ref.ObjectRef<String?>,
    private val mainNodeRef: Ref.ObjectRef<QyAcctNodeBean?>,
    private val multiZoneNodesRef: Ref.ObjectRef<ArrayList<QyAcctNodeBean>?>,
    private val allNodes: ArrayList<QyAcctNodeBean.Node>,
    private val startTime: Long,
    private val onResult: (main: QyAcctNodeBean.Node, retry: QyAcctNodeBean.Node?) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (mainMultiLinkNodesJsonAry.length() > 0) {
            // Requires mainNodeRef to hold a bean whose node_list has a non-null first entry;
            // otherwise the !! or the index access throws.
            val accMainNodeBean = mainNodeRef.element!!.node_list!![0]!!
            // Retry node: another public IP whose mode matches the main node's retry mode
            val accRetryNodeBean = mainNodeRef.element!!.node_list!!.find { it ->
                it?.public_ip != accMainNodeBean.public_ip &&
                        it?.accMode == accMainNodeBean.retryMode
            }
            QyAccSdkHelper.getInstance().logMessage("=====handle====multiLinkHop==main====ok=>mainMultiLinkNodesJsonAry: ${mainMultiLinkNodesJsonAry.toString()}=>accMainNodeBean: $accMainNodeBean=>accRetryNodeBean: $accRetryNodeBean")
            // This is true only when the config enables exclusive nodes and the main node is
            // exclusive; a missing accelerator instance makes it false.
            strategy.curUseExclusiveNode =
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isUseExclusiveNode == true && accMainNodeBean.isExclusiveNode
            QyAccelerator.getInstanceOrNull()?.notifyOnAccExtraInfoEvent(
                "QyAccProcessStrategyCallExtraTag",
                QyAccelerator.QyExtra.UsedExclusiveNode,
                if (strategy.curUseExclusiveNode) accMainNodeBean else null,
                strategy.constantVariableBean.curFocusAccGamePkgName,
                strategy.constantVariableBean.curFocusAccGameZoneFlag,
            )
            // Saves the raw probe result to the main multi-link cache file, replacing any earlier
            // content.
            NetworkUtils.getInstance().writeFile(
                File(
                    NetworkUtils.getInstance().getMainMultiLinkCacheConfigPath(
                        QyAccelerator.getInstanceOrNull()?.qyApplication
                    )
                ),
                mainMultiLinkNodesJsonAry.toString(),
            )

            // A null or empty multi-zone list falls through to the single-zone path in run.
            multiZoneNodesRef.element?.takeIf { it.isNotEmpty() }?.let {
                // 跳转：：读取多跳配置中各个地区包含的节点信息
                QyAccelerator.getInstanceOrNull()?.handleNotifyOnAccAdditionalInfo(
                    "QyAccModuleServiceImplCallProgressTag",
                    32
                )
                // These two accumulators are shared: each per-area AreaNodesCollector writes into
                // them, and the finisher reads the combined result.
                val areaNodesJsonAry = JSONArray()
                val areaNodesMap: HashMap<String, ArrayList<QyAcctNodeBean.Node>> = hashMapOf()

                // Indexing starts at the first zone; onceCallback fires for each area and
                // finishCallback fires after the last one.
                strategy.handleMultiLinkHopMultiZoneNodes(
                    multiLinkHopMultiZoneNodes = it,
                    curIndex = 0,
                    onceCallback = { area, nodesJsonAry, nodes -> AreaNodesCollector(areaNodesJsonAry, areaNodesMap)(area!!, nodesJsonAry!!, nodes!!) },
                    finishCallback = MultiLinkProbeFinisher(
                        array = areaNodesJsonAry,
                        strategy = strategy,
                        acctNodeRef = mainNodeRef,
                        list = allNodes,
                        map = areaNodesMap,
                        startTime = startTime,
                        function = { retryNode, mainNode -> onResult(mainNode, retryNode) },
                        firstNode = accRetryNodeBean,
                        secondNode = accMainNodeBean
                    )
                )
            } ?: run {
                // Before this point port_scan_dur holds a start timestamp, and here it is replaced
                // by the elapsed time. For example, a start of 1000 and a current time of 1750
                // store 750. Nothing changes if it is null.
                strategy.accBootTimeConsuming?.port_scan_dur?.let { qyAcctPortScanDur ->
                    strategy.accBootTimeConsuming?.port_scan_dur =
                        System.currentTimeMillis() - qyAcctPortScanDur
                }
                strategy.qyAccStatistics?.let { statistics ->
                    statistics.setMultiLinkHopNodes(
                        mainZoneName = mainNodeRef.element?.acct_object?.zone_flag,
                        detectMainMultiLinkHopNodes = allNodes
                    )
                }
                // Converts milliseconds to seconds for the log, e.g. 2500 ms logs as 2.5s.
                QyAccSdkHelper.getInstance()
                    .logMessage("=====多跳单区服探测总耗时=>${((System.currentTimeMillis() - startTime).toFloat() / 1000f)}s")
                onResult(accMainNodeBean, accRetryNodeBean)
            }
        } else {
            // The error path also turns the stored start timestamp into an elapsed duration before
            // reporting.
            strategy.accBootTimeConsuming?.port_scan_dur?.let { qyAcctPortScanDur ->
                strategy.accBootTimeConsuming?.port_scan_dur =
                    System.currentTimeMillis() - qyAcctPortScanDur
            }
            // Falls back to code -1 when no error code was recorded, and attaches the JSON of the
            // empty probe array as the origin message.
            onError?.invoke(
                errCodeRef.element ?: -1,
                errMsgRef.element,
                "MultiLinkHopMainDetectErr:${JsonUtils.toJson(mainMultiLinkNodesJsonAry)}"
            )
        }
    }

}
