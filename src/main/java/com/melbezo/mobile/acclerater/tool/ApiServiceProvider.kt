/*
 * Hands the requester the call produced by the service's getClientConfig method, typed as Any to
 * match the interface.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.QyNetRequester
import tj.ApiService

class ApiServiceProvider : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
        return retrofitService.getClientConfig()
    }
}
