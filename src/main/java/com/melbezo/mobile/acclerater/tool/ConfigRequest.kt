/*
 * Supplies the client channel list call to the network requester, which passes in the service and
 * runs the returned call.
 */
package com.melbezo.mobile.acclerater.tool

import tj.ApiService
import com.qy.net.requester.QyNetRequester

class ConfigRequest : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
        return retrofitService.getClientChannelList()
    }
}
