/*
 * Posts a RefreshGameItemEvent for the held game on the default EventBus each time it is invoked,
 * tagged with a fixed source string.
 */
package com.melbezo.mobile.acclerater.tool

import app.event.RefreshGameItemEvent
import com.melbezo.mobile.acclerater.model.GameListBean
import org.greenrobot.eventbus.EventBus

internal class AccRelatedReport(private val game: GameListBean.Game) : () -> Unit {
    override fun invoke() {
        EventBus.getDefault().post(
            RefreshGameItemEvent(
                game,
                source = "AccRelatedUtil6"
            )
        )
    }
}
