package com.melbezo.mobile.acclerater.tool

import com.qy.req.requester.listener.QyReqRequesterAllCallback

/**
 * Adapts the requester's two-outcome callback into one (status, message) lambda, so callers branch
 * on the status alone.
 */
class RequestCallbackAdapter(
    private val callback: (Int, String?) -> Unit
) : QyReqRequesterAllCallback {
    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        // Passes the HTTP status, or errCode when the status is 200, so a library-level failure with
        // no response reaches the caller as whatever httpCode holds.
        callback(if (httpCode == 200) errCode else httpCode, errMsg)
        return false
    }

    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
        // Success is reported as a fixed 200 with no message; the response body is dropped.
        callback(200, null)
    }
}
