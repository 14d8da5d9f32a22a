package com.melbezo.mobile.acclerater.tool

import tj.ApiService
import com.qy.net.requester.QyNetRequester

class IntegerIdRequest(private val id: Int?) :
    QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
        // The id may be null and is passed on unchanged.
        return retrofitService.getGameDetail(id);
    }
}
