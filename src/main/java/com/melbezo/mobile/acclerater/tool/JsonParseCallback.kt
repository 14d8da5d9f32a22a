/*
 * Turns the raw string response into a JSONObject through JsonUtils.parseJsonObject and hands it
 * to the callback. A failed request hands over null instead.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.QyNetRequester
import org.json.JSONObject

class JsonParseCallback(private val callback: (JSONObject?) -> Unit) :
    QyNetRequester.QyNetRequesterAllCallback<String?> {
    override fun onSuccess(data: String?, reqFlagParam: Any?) {
        callback.invoke(JsonUtils.parseJsonObject(data))
    }

    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        callback.invoke(null)
        return false
    }

}
