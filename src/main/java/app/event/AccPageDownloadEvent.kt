/*
 * Carries a nullable game and two flags, showThirdDialog and fromUpdate; it does not extend
 * BaseEvent, so the postEvent helper cannot post it.
 */
package app.event

import com.melbezo.mobile.acclerater.model.GameListBean

data class AccPageDownloadEvent(
    val data: GameListBean.Game?,
    val showThirdDialog: Boolean,
    val fromUpdate: Boolean
) {

    override fun toString(): String {
        return "AccPageDownloadEvent(data=$data, showThirdDialog=$showThirdDialog, fromUpdate=$fromUpdate)"
    }
}
