/*
 * Implements the track-event listeners of both request libraries. Each per-request event is
 * forwarded to AppServiceManager.handleRequestError, so events from either stack are handled in
 * one place.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.QyNetRequester
import com.qy.net.requester.bean.QyNetOnceRequestBean
import com.renvatec.dravotia.bean.QyReqTrackRequestBean
import com.renvatec.dravotia.utils.OnRequestTrackEventListener

// 网络请求内部事件监听
class RequestTrackListener : OnRequestTrackEventListener, QyNetRequester.QyNetRequesterTrackEventListener {

    override fun onQyOnceRequestEvent(p0: String?, p1: QyReqTrackRequestBean?) {
        // This library's event carries no URL, so null is passed in its place.
        AppServiceManager.handleRequestError(null, p1)
    }

    override fun onQyOnceRequestEvent(
        requestUrl: String?,
        qyNetOnceRequestBean: QyNetOnceRequestBean?,
        responseMap: Map<String, List<String>>?
    ) {
        AppServiceManager.handleRequestError(requestUrl, qyNetOnceRequestBean)
    }
}
