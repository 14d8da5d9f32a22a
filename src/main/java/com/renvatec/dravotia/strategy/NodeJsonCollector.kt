/*
 * Accumulates results into the JSONArray and node list it shares with its creator, appending each
 * non-null JSON object and its node when that node is non-null.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctNodeBean
import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

/**
 * 收集节点的json对象及对应节点
 */
class NodeJsonCollector(
    private val jsonArray: JSONArray,
    private val nodeList: ArrayList<QyAcctNodeBean.Node>
) : Lambda<Unit>(4),
    Function4<QyAcctNodeBean.Node?, JSONObject?, Int?, String?, Unit> {

    fun collectNode(node: QyAcctNodeBean.Node?, jsonObject: JSONObject?, i: Int?, errMsg: String?) {
        // Calls with null JSON are dropped, and the Int and errMsg arguments are ignored; a null
        // node with non-null JSON makes the two lists differ in length.
        if (jsonObject != null) {
            jsonArray.put(jsonObject)
            if (node != null) {
                nodeList.add(node)
            }
        }
    }

    override fun invoke(
        node: QyAcctNodeBean.Node?,
        jsonObject: JSONObject?,
        i: Int?,
        errMsg: String?
    ) {
        this.collectNode(node, jsonObject, i, errMsg)
    }
}
