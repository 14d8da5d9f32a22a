/*
 * Supplies the games-by-ids call to the network requester, passing the given string through
 * unchanged.
 */
package com.melbezo.mobile.acclerater.tool

import tj.ApiService
import com.qy.net.requester.QyNetRequester

class StringArgRequest(private val value: String) :
    QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
        return retrofitService.getGameListByIds(value)
    }
}
