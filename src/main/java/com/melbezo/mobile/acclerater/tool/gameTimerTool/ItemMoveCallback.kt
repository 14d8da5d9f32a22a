/*
 * Lets a RecyclerView's timers be dragged left or right. Each step of a drag swaps neighbours in
 * the adapter's data at once, while the first source and last target positions are kept. When the
 * drag is released, clearView reports the net move once and then resets both positions.
 */
package com.melbezo.mobile.acclerater.tool.gameTimerTool

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/** Long-press drag to reorder the home timer list sideways; the listener is told once the drag ends. */
class ItemMoveCallback(
    private val adapter: GameTimeAdapter,
    private val moveFinish: IMoveFinish
) : ItemTouchHelper.Callback() {
    /**
     * -1 means no drag is in progress. Both fields are set by onMove and reset in clearView.
     */
    private var sourceIndex = -1
    private var targetIndex = -1

    /**
     * Swipe flags are 0, so onSwiped is never called.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        // A holder awaiting layout has position -1, so that step is refused rather than swapping
        // with a bad index.
        if (from < 0 || to < 0) return false
        // Only the first step sets the source. For example, dragging A from index 0 across B and C
        // swaps 0 with 1, then 1 with 2; the result is reported as (0, 2) and the list reads B, C,
        // A.
        if (sourceIndex < 0) sourceIndex = from
        targetIndex = to
        Collections.swap(adapter.data, from, to)
        adapter.notifyItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Dragging an item back to where it started reports nothing.
        if (sourceIndex >= 0 && targetIndex >= 0 && sourceIndex != targetIndex) {
            moveFinish.moveFinished(sourceIndex, targetIndex)
        }
        sourceIndex = -1
        targetIndex = -1
    }
}
