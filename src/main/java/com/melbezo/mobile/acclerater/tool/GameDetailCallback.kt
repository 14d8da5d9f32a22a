/*
 * Passes the inner data of a game detail response to the callback, and null on failure. The
 * callback therefore cannot tell a failed request from a response without data.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.model.GameDetailBean
import com.qy.net.requester.QyNetRequester

class GameDetailCallback(
    private val callback: (GameDetailBean.Data?) -> Unit
) : QyNetRequester.QyNetRequesterAllCallback<GameDetailBean?> {
    override fun onSuccess(data: GameDetailBean?, reqFlagParam: Any?) {
        callback(data?.data)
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
