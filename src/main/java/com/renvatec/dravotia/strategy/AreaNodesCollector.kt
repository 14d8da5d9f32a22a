/*
 * Callback that records one area's multi-link result in two shared containers: it appends an
 * {area, multiLink} object to the array and stores the area's hop nodes in the map under its name.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctNodeBean
import org.json.JSONArray
import org.json.JSONObject

internal class AreaNodesCollector(
    private val array: JSONArray,
    private val map: HashMap<String, ArrayList<QyAcctNodeBean.Node>>
) : (String, JSONArray, ArrayList<QyAcctNodeBean.Node>) -> Unit {

    override fun invoke(
        areaName: String,
        multiLinkNodesJsonAry: JSONArray,
        reportMultiLinkHopNodes: ArrayList<QyAcctNodeBean.Node>
    ) {
        val areaMultiLinkObj = JSONObject()
        areaMultiLinkObj.put("area", areaName)
        areaMultiLinkObj.put("multiLink", multiLinkNodesJsonAry)
        array.put(areaMultiLinkObj)
        // A repeated area name replaces the earlier node list in the map, while the array keeps
        // both entries.
        map[areaName] = reportMultiLinkHopNodes
    }
}
