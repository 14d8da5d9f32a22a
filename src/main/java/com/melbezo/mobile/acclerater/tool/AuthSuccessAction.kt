/*
 * Runs after tool authorization succeeds: logs a once-only analytics event with the tool name, or
 * an empty name when it is null, then starts the assist lines for the position and passes the
 * callback on.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity

internal class AuthSuccessAction(
    private val toolName: String?,
    private val actions: AssistLineActions,
    private val activity: Activity,
    private val position: Int,
    private val callback: Function0<Unit>
) : Function0<Unit> {
    override fun invoke() {
        AnalyticsTracker.trackEventOnce(
            eventName = "tool_authorization_success",
            paramMap = mapOf("tool_name" to toolName.orEmpty())
        )
        AssistLineActions.startAssistLinesOf(actions, activity, position, callback)
    }
}
