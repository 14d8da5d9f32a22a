/*
 * Function object that runs the recorder's self-log commit when invoked.
 */
package com.qy.log.recorder

internal class CommitSelfLogAction(
    private val recorder: QyLogRecorder
) : (() -> Unit) {
    override fun invoke() = recorder.commitSelfLog()
}
