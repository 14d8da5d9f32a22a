/*
 * Handles a game's download-details response. Missing details produce a toast and an analytics
 * event. Otherwise the download address may be decoded first. The details are then attached to the
 * game, and the game is passed to onResult.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.DownloadDetailsResponseBean
import com.melbezo.mobile.acclerater.model.GameListBean
import com.qy.net.requester.QyNetRequester
import com.blankj.utilcode.util.StringUtils

class DownloadDetailCallback(
    private val game: GameListBean.Game,
    private val onResult: (GameListBean.Game) -> Unit
) :
    QyNetRequester.QyNetRequesterCallback<DownloadDetailsResponseBean?> {
    override fun onSuccess(data: DownloadDetailsResponseBean?, reqFlagParam: Any?) {
        // A null response and null details both stop here, so onResult is never called in either
        // case.
        if (data?.download_detail == null) {
            ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.not_support_download), 17)
            AnalyticsTracker.reportClickEvent("libraries_not_instal_click")
            return
        }
        // The address is decoded only when no popup is needed, using the game id as the first
        // argument, and surrounding whitespace is trimmed. An empty or null decoded result stops
        // with an error toast, and the game is left unchanged.
        if (!data.download_detail.isNeedShowPopup()) {
            data.download_detail.decodeDownloadAddress = CipherHelper.instance.decode(
                data.download_detail.game_id.toString(),
                data.download_detail.download_addr
            ).trimWhitespace()
            if (data.download_detail.decodeDownloadAddress.isNullOrEmpty()) {
                ToastHelper.showTextToast(
                    StringUtils.getString(R.string.download_address_error)
                )
                return
            }
        }
        game.downloadDetailModel = data.download_detail
        onResult.invoke(game)
    }
}
