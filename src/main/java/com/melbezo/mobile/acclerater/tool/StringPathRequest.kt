/*
 * Supplies the IP info call to the network requester, passing the nullable path as is, so null can
 * reach the service method.
 */
package com.melbezo.mobile.acclerater.tool

import tj.ApiService
import com.qy.net.requester.QyNetRequester

class StringPathRequest(private val path: String?) :
    QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {

        return retrofitService.getIpInfo(path);
    }
}
