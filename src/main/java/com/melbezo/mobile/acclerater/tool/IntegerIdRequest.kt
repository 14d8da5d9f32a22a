/*
 * Supplies the game detail call for the given integer id to the network requester.
 */
package com.melbezo.mobile.acclerater.tool

import tj.ApiService
import com.qy.net.requester.QyNetRequester

class IntegerIdRequest(private val id: Int) :
    QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
        return retrofitService.getGameDetail(id);
    }
}
