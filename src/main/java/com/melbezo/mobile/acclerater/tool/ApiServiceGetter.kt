/*
 * Supplies the requester with the call built by the service's getIddCode method, returned as Any.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.QyNetRequester
import tj.ApiService

class ApiServiceGetter : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
        return retrofitService.getIddCode()
    }
}
