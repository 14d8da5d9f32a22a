/*
 * Supplies the translation dictionary call, which takes no arguments, to the network requester.
 */
package com.melbezo.mobile.acclerater.tool

import tj.ApiService
import com.qy.net.requester.QyNetRequester

class NoArgServiceRequest : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
        return retrofitService.getTranslateDict()
    }
}
