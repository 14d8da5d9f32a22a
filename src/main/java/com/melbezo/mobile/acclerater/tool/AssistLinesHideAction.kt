package com.melbezo.mobile.acclerater.tool

internal class AssistLinesHideAction(
    private val actions: AssistLineActions
) : () -> Unit {
    override fun invoke() {
        // Only clears the ready flag; the listened flag set by the layout listener is left as it
        // is.
        actions.setLayoutReadyOf(false)
    }
}
