/*
 * Editor callback that only passes the shared model to AssistLineActions.saveConfigModelOf; it
 * does not redraw any adapter.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.model.GameAssistLinesAllConfigModel


internal class RefreshListAction(
    private val actions: AssistLineActions,
    private val model: GameAssistLinesAllConfigModel
) : Function0<Unit> {
    override fun invoke() {
        AssistLineActions.saveConfigModelOf(actions, model)
    }
}
