/*
 * Wraps a single game; unlike most events here it does not extend BaseEvent.
 */
package app.event

import com.melbezo.mobile.acclerater.model.GameListBean

data class AddIsNotInstallGame(
    val game: GameListBean.Game
){

    override fun toString(): String {
        return "AddIsNotInstallGame(game=$game)"
    }
}
