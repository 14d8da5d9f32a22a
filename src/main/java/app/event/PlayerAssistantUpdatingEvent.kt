/*
 * Carries one game for the PlayerAssistant updating notice, as a BaseEvent.
 */
package app.event

import com.melbezo.mobile.acclerater.model.GameListBean

data class PlayerAssistantUpdatingEvent(
    val game: GameListBean.Game
) : BaseEvent(){

    override fun toString(): String {
        return "PlayerAssistantUpdatingEvent(game=$game)"
    }
}
