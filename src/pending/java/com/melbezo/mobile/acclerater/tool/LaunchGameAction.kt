package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import com.melbezo.mobile.acclerater.model.GameListBean

/**
 * Function object that runs the acceleration flow for one game on the given activity.
 */
internal class LaunchGameAction(
    private val manager: AccAccelerateManager,
    private val activity: Activity,
    private val game: GameListBean.Game
) : () -> Unit {
    override fun invoke() {
        manager.startAccWithSource(game, act = activity)
    }
}
