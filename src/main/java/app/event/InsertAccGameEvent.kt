/*
 * Carries one game for insertion, as a BaseEvent that postEvent can send.
 */
package app.event

import com.melbezo.mobile.acclerater.model.GameListBean

data class InsertAccGameEvent(
    val game: GameListBean.Game
) : BaseEvent(){

    override fun toString(): String {
        return "InsertAccGameEvent(game=$game)"
    }
}
