package com.melbezo.mobile.acclerater.tool

import app.event.RefreshGameItemEvent
import app.event.postEvent
import com.melbezo.mobile.acclerater.model.GameListBean

/**
 * Posts a refresh for this game's list item, tagged with a fixed source label.
 */
internal class AccRelatedReport(private val game: GameListBean.Game) : () -> Unit {
    override fun invoke() {
        postEvent(
            RefreshGameItemEvent(
                game,
                source = "AccRelatedUtil6"
            )
        )
    }
}
