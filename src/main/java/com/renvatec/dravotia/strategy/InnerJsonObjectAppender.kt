/*
 * Appends each JSON object it is called with, null included, to whichever array the shared
 * reference currently holds, so appends follow a replaced array.
 */
package com.renvatec.dravotia.strategy

import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class InnerJsonObjectAppender(private val arrayRef: Ref.ObjectRef<JSONArray>) : Function1<JSONObject?, Unit> {
    override fun invoke(p1: JSONObject?) {
        appendJsonObject(p1)
    }

    private fun appendJsonObject(onceJsonObj: JSONObject?) {
        arrayRef.element.put(onceJsonObj)
    }
}
