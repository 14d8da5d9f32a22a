/*
 * Per-node callback for multi-link probing: a non-null JSON result goes to the shared array and
 * its node, if any, to the list. Otherwise the ping code and message go into the shared refs.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctNodeBean
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.internal.Ref

internal class MultiLinkHopCollector(
    private val array: JSONArray,
    private val list: ArrayList<QyAcctNodeBean.Node>,
    private val codeRef: Ref.ObjectRef<Int?>,
    private val msgRef: Ref.ObjectRef<String?>
) : (QyAcctNodeBean.Node?, JSONObject?, Int?, String?) -> Unit {

    override fun invoke(
        node: QyAcctNodeBean.Node?,
        json: JSONObject?,
        pingCode: Int?,
        pingMsg: String?
    ) {
        if (json != null) {
            array.put(json)
            node?.let { list.add(it) }
        } else {
            // Each failure overwrites the code, so only the latest failure code survives.
            codeRef.element = pingCode
            // For example, a prior message "a" and pingMsg "b" give "a,b".
            val prev = msgRef.element
            // failure messages are collected as a comma-separated list
            msgRef.element = (if (!prev.isNullOrBlank()) "$prev," else "") + pingMsg
        }
    }
}
