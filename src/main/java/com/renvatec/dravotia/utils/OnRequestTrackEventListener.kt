/*
 * Reports a tracked request's URL with its tracking bean; either may be null.
 */
package com.renvatec.dravotia.utils

import com.renvatec.dravotia.bean.QyReqTrackRequestBean

interface OnRequestTrackEventListener {
    fun onQyOnceRequestEvent(requestUrl: String?, qyReqTrackRequestBean: QyReqTrackRequestBean?)
}
