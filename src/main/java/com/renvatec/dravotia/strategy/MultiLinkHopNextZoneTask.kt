/*
 * Finishes one zone of the multi-link hop walk. The zone's collected JSON nodes and node beans go
 * to collectCallback when at least one was gathered; otherwise a skip is logged. It then asks the
 * strategy to handle the zone at zoneIndex + 1 with the same callback and onDone.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctNodeBean
import org.json.JSONArray
import unnamed.QyAccSdkHelper

/**
 * 处理多线接力的当前战区结果后继续下一个战区
 */
class MultiLinkHopNextZoneTask(
    private val jsonArray: JSONArray,
    private val collectCallback: Function3<String?, JSONArray?, ArrayList<QyAcctNodeBean.Node>?, Unit>,
    private val zoneId: String,
    private val nodeList: ArrayList<QyAcctNodeBean.Node>,
    private val strategy: QyUnifiedProcessStrategy,
    private val nodeBeans: List<QyAcctNodeBean?>,
    private val zoneIndex: Int,
    private val onDone: Function0<Unit>
) : Function0<Unit> {

    override fun invoke() {
        if (jsonArray.length() > 0) {
            collectCallback.invoke(zoneId, jsonArray, nodeList)
        } else {
            QyAccSdkHelper.getInstance().logMessage("=====handle====multiLinkHop==other====skip=>$zoneId")
        }
        // Runs after either branch, so an empty zone never stops the walk over later zones.
        strategy.handleMultiLinkHopMultiZoneNodes(nodeBeans, zoneIndex + 1, collectCallback, onDone)
    }
}
