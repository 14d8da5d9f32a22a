/*
 * Handles the client channel list response by finding the channel whose key equals the app's
 * platform tag and storing that channel's id in AppConfig.defaultLimit. It then reports success or
 * failure to an optional callback.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.AppConfig
import com.melbezo.mobile.acclerater.model.ChannelInfoBean
import com.qy.net.requester.QyNetRequester
import logging.AppLogger

class ChannelInfoCallback(private val callback: ((Boolean) -> Unit)?) :
    QyNetRequester.QyNetRequesterAllCallback<ChannelInfoBean> {
    override fun onSuccess(data: ChannelInfoBean?, reqFlagParam: Any?) {
        // The loop does not stop at a match, so with several matches the last one wins. With no
        // match, or a null or empty list, defaultLimit keeps its earlier value.
        data?.data?.takeIf { it.isNotEmpty() }?.forEach { channelInfo ->
            channelInfo?.channel_key?.takeIf { it == AppConfig.platformTag }?.let {
                AppConfig.defaultLimit = channelInfo.id
            }
        }
        AppLogger.log("===========initSetChannelId=======Final===>channelId:" + AppConfig.defaultLimit)
        callback?.invoke(true)
    }

    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        callback?.invoke(false)
        return false
    }

}
