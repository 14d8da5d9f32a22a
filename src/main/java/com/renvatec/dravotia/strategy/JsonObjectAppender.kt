/*
 * Appends each non-null JSON object it is called with to the array currently held by the shared
 * reference. If the reference is later given a new array, appends go there.
 */
package com.renvatec.dravotia.strategy

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class JsonObjectAppender(private val arrayRef: Ref.ObjectRef<JSONArray>) : Function1<JSONObject, Unit> {
    override fun invoke(p1: JSONObject) {
        appendJsonObject(p1)
    }

    private fun appendJsonObject(onceJsonObj: JSONObject) {
        arrayRef.element.put(onceJsonObj)
    }
}
