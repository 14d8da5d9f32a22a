/*
 * Function object that triggers the recorder's system share of the self log.
 */
package com.qy.log.recorder

internal class ShareSelfLogBySystemAction(
    private val recorder: QyLogRecorder
) : (() -> Unit) {
    override fun invoke() = recorder.shareSelfLogBySystem()
}
