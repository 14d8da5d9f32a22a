package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.QyNetRequester
import com.qy.net.requester.bean.QyNetOnceRequestBean

// 网络请求内部事件监听
class RequestTrackListener : QyNetRequester.QyNetRequesterTrackEventListener {
    override fun onQyOnceRequestEvent(
        requestUrl: String?,
        qyNetOnceRequestBean: QyNetOnceRequestBean?,
        responseMap: Map<String, List<String>>?
    ) {
        // Runs for each single request attempt, not only once per logical request.
        AppContext.handleRequestError(requestUrl, qyNetOnceRequestBean)
    }
}
