/*
 * Receives a game list response and passes on only the games whose game_status is 2. A failure, a
 * null response or an empty list all give the callback null.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.model.GameListBean
import com.qy.net.requester.QyNetRequester
import logging.AppLogger

class GameListFilterCallback(private val callback: (List<GameListBean.Game>?) -> Unit) :
    QyNetRequester.QyNetRequesterAllCallback<GameListBean?> {
    override fun onSuccess(data: GameListBean?, reqFlagParam: Any?) {
        AppLogger.log("=====>getGameDetailByGameId result:" + data)
        if (data?.games.isNullOrEmpty()) {
            callback.invoke(null)
            return
        }
        val retGameList = ArrayList<GameListBean.Game>()
        // If no game has status 2, the callback gets an empty list rather than null. Callers can
        // therefore tell this case apart from a failed or empty response.
        data.games?.forEach { item ->
            if (item.game_status == 2) {
                retGameList.add(item)
            }
        }
        AppLogger.log("=====>getGameDetailByGameId retGameList:" + retGameList)
        callback.invoke(retGameList)
    }

    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        callback.invoke(null)
        return false
    }
}
