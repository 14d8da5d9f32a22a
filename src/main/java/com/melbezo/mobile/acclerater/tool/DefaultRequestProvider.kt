/*
 * Request provider that has the network requester call getVirtualSpaceGameLib on the given
 * ApiService and return its result.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.QyNetRequester
import tj.ApiService

class DefaultRequestProvider : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
        return retrofitService.getVirtualSpaceGameLib()
    }
}
