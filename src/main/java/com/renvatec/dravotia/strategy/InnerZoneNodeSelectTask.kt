/*
 * Runs the last step of choosing a multi-zone node and reports the result through onSelected. When
 * the shared array is empty, it first lets the strategy's random fallback fill it. It then picks a
 * retry node, logs the outcome, and reports the array when gameInfo is present. Finally it tags
 * the node with the area name and marks it as coming from speed-test selection. The array sits in
 * a shared reference, so the fallback can swap in a new array that this task then reads.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy.ZoneNodeCallTag
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import unnamed.QyAccSdkHelper

class InnerZoneNodeSelectTask(
    private val arrayRef: Ref.ObjectRef<JSONArray>,
    private val strategy: QyUnifiedProcessStrategy,
    private val nodeMap: Map<String, List<QyAcctNodeBean.Node>>,
    private val zoneIds: List<String>,
    private val areaName: String,
    private val useSelectNodeSuccess: Boolean,
    private val useRecordNode: Boolean,
    private val useSelectNode: Boolean,
    private val useRecordNodeBean: QyAcctNodeBean.Node?,
    private val useSelectNodeBean: QyAcctNodeBean.Node?,
    private val nodes: List<QyAcctNodeBean.Node>,
    private val callTag: ZoneNodeCallTag,
    private val gameInfo: QyAcctGameInfo?,
    private val node: QyAcctNodeBean.Node?,
    private val onSelected: Function3<QyAcctNodeBean.Node, QyAcctNodeBean.Node?, JSONArray, Unit>
): Function0<Unit> {

    override fun invoke() {
        selectZoneNode()
    }

    private fun selectZoneNode() {
        //兜底，对没有选中节点的合区，在返回容灾信息之前增加随机选中节点逻辑
        if (arrayRef.element.length() <= 0) {
            // The fallback gets a setter rather than the array, so it can replace
            // arrayRef.element. Everything below reads the array through the reference, which
            // means it sees the replacement.
            strategy.multiZoneOtherZoneDefRandomSelect(nodeMap, zoneIds, areaName, JsonArraySetter(arrayRef))
        }

        //容灾节点：两个条件都满足时直接取记录/选中节点，否则取公网IP不同且加速模式与该节点重试模式一致的第一个节点
        val zoneJsonAry = arrayRef
        // Branch trace: if either useSelectNodeSuccess or useRecordNode is false, the first match
        // from nodes is used. If both are true and useSelectNode is false, the record bean is
        // used. If all three are true, the select bean is used. The result may be null.
        val accRetryNodeBean = when {
            !useSelectNodeSuccess || !useRecordNode -> nodes.firstOrNull { it.public_ip != node?.public_ip && it.accMode == node?.retryMode }
            !useSelectNode -> useRecordNodeBean
            else -> useSelectNodeBean
        }
        QyAccSdkHelper.getInstance().logMessage(
            "=======[${callTag.name}]${if (gameInfo == null) "(delayDetect)" else ""}" +
                "多区服选择最终结果==>useSelectNode:$node" +
                    "surplusMultipleZoneNodeJsonAry:${zoneJsonAry.element}" +
                    "==>accRetryNodeBean:${accRetryNodeBean}"
        )
        //处理多节点统计信息
        if (gameInfo != null) {
            // Only runs with gameInfo present. A null gameInfo adds the delayDetect tag to the log
            // line and skips this report.
            strategy.qyAccStatistics?.getParamBoolean(zoneJsonAry.element, QyAccReportStatistics.ParamKey.MultiZoneNodeJsonAry)
        }
        // The node must be non-null by now, or this throws after the log and report have already
        // run. The non-null assertion lets the next line use node directly.
        node!!.belongAreaName = areaName
        node.isFromSpeedTestSelect = true
        onSelected.invoke(node, accRetryNodeBean, zoneJsonAry.element)
    }

    /**
     * Replaces the referenced array with the one given instead of merging the two, so earlier
     * entries in the old array are no longer seen.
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
