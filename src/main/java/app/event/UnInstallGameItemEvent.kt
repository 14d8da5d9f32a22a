/*
 * Carries one game item for an uninstall, as a BaseEvent that postEvent can send.
 */
package app.event

import com.melbezo.mobile.acclerater.model.GameListBean

data class UnInstallGameItemEvent(
    val game: GameListBean.Game
) : BaseEvent() {

    override fun toString(): String {
        return "UnInstallGameItemEvent(game=$game)"
    }
}
