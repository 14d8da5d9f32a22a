/*
 * Supplies the tool info call with the token. When flag is true, the virtual space version tag is
 * sent as the second argument; otherwise an empty string takes its place.
 */
package com.melbezo.mobile.acclerater.tool

import tj.ApiService
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.qy.net.requester.QyNetRequester

class TokenServiceRequest(private val token: String, private val flag: Boolean) :
    QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
        return retrofitService.getToolInfo(
            token,
            if (flag) VirtualSpaceTool.instance.getRayBoxVersionTag() else ""
        )
    }
}
