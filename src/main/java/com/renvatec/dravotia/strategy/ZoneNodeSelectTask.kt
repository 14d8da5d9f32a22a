/*
 * Finishes a multi-zone node choice for a non-null node. An empty shared array is first filled by
 * the strategy's random fallback through a setter that may replace it. The task then picks a retry
 * node, logs, and reports the array when gameInfo is present. It sets the node's area name and
 * passes node, retry node and array to onSelected.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy.ZoneNodeCallTag
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import unnamed.QyAccSdkHelper

class ZoneNodeSelectTask(
    private val arrayRef: Ref.ObjectRef<JSONArray>,
    private val strategy: QyUnifiedProcessStrategy,
    private val nodeMap: Map<String, List<QyAcctNodeBean.Node>>,
    private val zoneIds: List<String>,
    private val areaName: String,
    private val nodes: List<QyAcctNodeBean.Node>,
    private val callTag: ZoneNodeCallTag,
    private val gameInfo: QyAcctGameInfo?,
    private val onSelected: Function3<QyAcctNodeBean.Node, QyAcctNodeBean.Node?, JSONArray, Unit>,
    private val node: QyAcctNodeBean.Node
): Function0<Unit> {

    override fun invoke() {
        selectZoneNode()
    }

    private fun selectZoneNode() {
        //兜底，对没有选中节点的合区，在返回容灾信息之前增加随机选中节点逻辑
        if (arrayRef.element.length() <= 0) {
            strategy.multiZoneOtherZoneDefRandomSelect(nodeMap, zoneIds, areaName, JsonArraySetter(arrayRef))
        }

        //容灾节点：公网IP不同且加速模式与该节点重试模式一致的第一个节点
        val zoneJsonAry = arrayRef
        // Example: node has ip A and retryMode M, and nodes holds (A,M), (B,N), (C,M). The result
        // is (C,M). If nothing matches, the result is null.
        val accRetryNodeBean = nodes.firstOrNull {
            it.public_ip != node.public_ip && it.accMode == node.retryMode
        }
        QyAccSdkHelper.getInstance().logMessage(
            "=======[${callTag.name}]${if (gameInfo == null) "(delayDetect)" else ""}" +
                    "多区服选择最终结果==>surplusMultipleZoneNodeJsonAry:${zoneJsonAry.element}" +
                    "==>accRetryNodeBean:${accRetryNodeBean}"
        )
        //处理多节点统计信息
        if (gameInfo != null) {
            // Skipped when gameInfo is null, which the log above marks as delayDetect.
            strategy.qyAccStatistics?.getParamBoolean(zoneJsonAry.element, QyAccReportStatistics.ParamKey.MultiZoneNodeJsonAry)
        }
        node.belongAreaName = areaName
        onSelected.invoke(node, accRetryNodeBean, zoneJsonAry.element)
    }

    /**
     * Swaps the array held by the reference, so selectZoneNode reads the fallback's array instead
     * of the empty one.
     */
    private class JsonArraySetter(private val arrayRef: Ref.ObjectRef<JSONArray>) : Function1<JSONArray, Unit> {
        override fun invoke(p1: JSONArray) {
            setArray(p1)
        }

        private fun setArray(array: JSONArray) {
            arrayRef.element = array
        }
    }
}
