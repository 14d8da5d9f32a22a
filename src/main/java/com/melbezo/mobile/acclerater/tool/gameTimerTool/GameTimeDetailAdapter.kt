/*
 * Runs one CountDownTimer per timer object. Each timer records its remaining seconds in a map that
 * convert reads when it redraws the row. A row shows its remaining seconds while counting and its
 * full length otherwise. Ticks find their row again by identity before redrawing, and
 * cancelAllTimers stops every countdown at once.
 */
package com.melbezo.mobile.acclerater.tool.gameTimerTool

import android.os.CountDownTimer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.R
import java.util.IdentityHashMap

/**
 * The floating timer panel: a tap on a timer starts its countdown, a tap while it runs starts it
 * again from its full length. Each running countdown belongs to its timer object, so rows can
 * move or be removed while others keep counting.
 */
class GameTimeDetailAdapter(private val gameId: Int) :
    BaseQuickAdapter<GameTimeBean, BaseViewHolder>(R.layout.item_game_time) {

    /**
     * Identity maps are used because GameTimeBean is a data class: two timers with the same name
     * and length are equal, and equality-keyed maps would make them share a countdown.
     */
    private val timers = IdentityHashMap<GameTimeBean, CountDownTimer>()
    private val remaining = IdentityHashMap<GameTimeBean, Int>()

    init {
        // Tapping a row starts its timer, or restarts it from the full length if it is already
        // running.
        setOnItemClickListener { _, _, position -> startTimer(position) }
    }

    override fun convert(holder: BaseViewHolder, item: GameTimeBean) {
        holder.setText(R.id.timeName, item.name)
        val left = remaining[item] ?: (item.minute * 60 + item.sec)
        holder.setText(R.id.timeValue, GameTimeAdapter.formatTime(left))
    }

    private fun startTimer(position: Int) {
        val item = data.getOrNull(position) ?: return
        // Cancelling any earlier countdown first keeps at most one running per timer.
        timers.remove(item)?.cancel()
        val total = item.minute * 60 + item.sec
        remaining[item] = total
        // Redraws at once with the full length, since the first tick arrives only after the timer
        // starts.
        notifyItemChanged(position)
        val timer = object : CountDownTimer(total * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds so the display does not reach 0 before onFinish. For
                // example, 4,500 ms left shows as (4500 + 999) / 1000 = 5.
                remaining[item] = ((millisUntilFinished + 999) / 1000).toInt()
                refresh(item)
            }

            // Dropping both entries makes convert show the full length again.
            override fun onFinish() {
                timers.remove(item)
                remaining.remove(item)
                refresh(item)
            }
        }
        timers[item] = timer
        timer.start()
    }

    private fun refresh(item: GameTimeBean) {
        // Looks the row up by identity on each call, because rows may have moved since the
        // countdown started. A removed row is skipped.
        val index = data.indexOfFirst { it === item }
        if (index >= 0) notifyItemChanged(index)
    }

    /** Stops the countdown of the timer at this index and shows its full length again. */
    fun resetTimer(index: Int) {
        val item = data.getOrNull(index) ?: return
        timers.remove(item)?.cancel()
        remaining.remove(item)
    }

    /**
     * Cancelling every timer before clearing the maps keeps finished callbacks from redrawing
     * rows.
     */
    fun cancelAllTimers() {
        timers.values.forEach { it.cancel() }
        timers.clear()
        remaining.clear()
    }
}
