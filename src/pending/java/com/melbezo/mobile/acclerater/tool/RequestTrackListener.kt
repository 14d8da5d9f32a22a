package com.melbezo.mobile.acclerater.tool

import com.renvatec.dravotia.bean.QyReqTrackRequestBean
import com.renvatec.dravotia.utils.OnRequestTrackEventListener

class RequestTrackListener : OnRequestTrackEventListener {

    /**
     * Each tracked request is passed on for error handling; p0 is not used.
     */
    override fun onQyOnceRequestEvent(p0: String?, p1: QyReqTrackRequestBean?) {
        AppContext.handleRequestError(null, p1)
    }
}
