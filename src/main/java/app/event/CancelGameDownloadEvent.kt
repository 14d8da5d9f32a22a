/*
 * Carries one game for a download cancellation, as a BaseEvent that postEvent can send.
 */
package app.event

import com.melbezo.mobile.acclerater.model.GameListBean

data class CancelGameDownloadEvent(
    val game: GameListBean.Game
) : BaseEvent(){
    override fun toString(): String {
        return "CancelGameDownloadEvent(game=$game)"
    }
}
