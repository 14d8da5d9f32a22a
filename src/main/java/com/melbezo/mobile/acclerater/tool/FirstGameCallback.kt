/*
 * Picks the first game of a list, adds it to GameStore's full list if absent and passes it on. A
 * null or empty list passes null.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.model.GameListBean

class FirstGameCallback(
    private val isVskService: Boolean,
    private val callback: (GameListBean.Game?) -> Unit
) : (MutableList<GameListBean.Game>?) -> Unit {

    override fun invoke(games: MutableList<GameListBean.Game>?) {
        if (games.isNullOrEmpty()) {
            callback(null)
            return
        }
        val game = games[0]
        if (isVskService) {
            game.is_virtual_game = true
            val currentId = game.game_id ?: 0
            // With isVskService, game_id 25 becomes 1000025 and a null id becomes 1000000.
            game.game_id = currentId + 1000000
        }
        GameStore.instance.addToAllGameListIfAbsent(game)
        callback(game)
    }
}
