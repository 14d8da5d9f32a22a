/*
 * Wraps Gson and org.json behind helpers that never throw. Each parse method returns null for null
 * or empty input, and any exception during parsing or serialising is logged through logException
 * and becomes a null result.
 */
package com.melbezo.mobile.acclerater.tool

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    private val gson = Gson()
    /**
     * Takes a TypeToken so that generic targets such as lists keep their element type, which a
     * plain Class cannot carry.
     */
    fun <T> fromJson(json: String?, typeToken: TypeToken<T>): T? {
        if (json == null || json.isEmpty())
            return null
        var obj: T? = null
        try {
            obj = gson.fromJson<T>(json, typeToken.type)
        } catch (e: Exception) {
            e.logException()
        }
        return obj
    }
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json == null || json.isEmpty())
            return null
        var obj: T? = null
        try {

            // A String target returns the raw text unparsed, so abc comes back as abc rather than
            // failing as JSON; the match is by simple name only.
            if (clazz.simpleName == "String") {
                @Suppress("UNCHECKED_CAST")
                return json as T
            }

            obj = gson.fromJson(json, clazz)
        } catch (e: Exception) {
            e.logException()
        }
        return obj
    }


    /**
     * Also yields null when the text is valid JSON but not an array, such as an object.
     */
    fun parseJsonArray(json: String?): JSONArray? {
        if (json == null || json.isEmpty())
            return null
        var arr: JSONArray? = null
        try {
            arr = JSONArray(json)
        } catch (e: Exception) {
            e.logException()
        }

        return arr
    }

    fun parseJsonObject(json: String?): JSONObject? {
        if (json == null || json.isEmpty())
            return null
        var o: JSONObject? = null
        try {
            o = JSONObject(json)
        } catch (e: Exception) {
            e.logException()
        }

        return o
    }

    fun toJson(src: Any?): String? {
        // Strings pass through unchanged instead of being serialised, so a stays a rather than
        // becoming a quoted JSON string.
        if (src is String) {
            return src as? String
        }
        var json: String? = null
        try {
            json = gson.toJson(src)
        } catch (e: Exception) {
            e.logException()
        }

        return json
    }
}
