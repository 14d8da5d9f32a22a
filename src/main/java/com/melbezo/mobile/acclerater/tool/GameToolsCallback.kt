/*
 * Parses the raw string response into GameToolsBean with JsonUtils.fromJson and hands the result
 * to the callback.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.qy.net.requester.QyNetRequester

class GameToolsCallback(private val callback: (GameToolsBean?) -> Unit) :
    QyNetRequester.QyNetRequesterAllCallback<String?> {
    override fun onSuccess(data: String?, reqFlagParam: Any?) {
        val resultBean = JsonUtils.fromJson(data, GameToolsBean::class.java)
        // A null parse result and a request failure both reach the callback as null, so callers
        // see the two cases the same way.
        if (resultBean != null) {
            callback(resultBean)
        } else {
            callback(null)
        }
    }

    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        callback(null)
        return false
    }
}
