/*
 * Supplies the game details call to the network requester, using the id from getRealGameId
 * converted to a string.
 */
package com.melbezo.mobile.acclerater.tool

import tj.ApiService
import com.melbezo.mobile.acclerater.model.GameListBean
import com.qy.net.requester.QyNetRequester

class GameDetailRequest(private val game: GameListBean.Game) :
    QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
        return retrofitService.getGameDetails(game.getRealGameId().toString())
    }
}
