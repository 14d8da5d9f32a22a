/*
 * Callback a drag uses to report a list's net reorder.
 */
package com.melbezo.mobile.acclerater.tool.gameTimerTool

/** Told when a drag in the timer list has reordered it. */
interface IMoveFinish {
    fun moveFinished(sourceIndex: Int, targetIndex: Int)
}
