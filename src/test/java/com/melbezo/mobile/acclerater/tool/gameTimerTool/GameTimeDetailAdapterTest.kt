/*
 * Tests the timer list adapter on Robolectric's paused main looper, where a countdown only moves
 * when advance idles simulated time. shown binds a fresh holder at a position, so the text
 * reflects the adapter's current state for that row. tap goes through the adapter's own click
 * listener, just as a real tap would. Each test gets a new adapter, because JUnit creates a new
 * instance per test.
 */
package com.melbezo.mobile.acclerater.tool.gameTimerTool

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The floating timer panel: a tap counts a timer down, reset and removal of other rows leave the rest right. */
@RunWith(RobolectricTestRunner::class)
class GameTimeDetailAdapterTest {

    /**
     * The constructor argument is passed as-is; the tests rely on nothing beyond it.
     */
    private val adapter = GameTimeDetailAdapter(7)
    private val parent = FrameLayout(RuntimeEnvironment.getApplication())

    /**
     * Uses a new holder on each call, so no text is left over from an earlier bind.
     */
    private fun shown(position: Int): String {
        val holder = adapter.onCreateViewHolder(parent, 0) as BaseViewHolder
        adapter.onBindViewHolder(holder, position)
        return holder.itemView.findViewById<TextView>(R.id.timeValue).text.toString()
    }

    /**
     * The listener must be one the adapter installs itself; !! fails the test if it has none.
     */
    private fun tap(position: Int) =
        adapter.getOnItemClickListener()!!.onItemClick(adapter, View(parent.context), position)

    /** A tenth of a second past the whole seconds, so the tick due at the last second has run. */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100))

    @Test
    fun aTappedTimerCountsDownAndResetShowsItsFullLengthAgain() {
        // A bean of (1, 0) shows as 1:00.
        adapter.setList(listOf(GameTimeBean("Ult", 1, 0)))
        assertEquals("1:00", shown(0))

        tap(0)
        advance(3)
        // Three one-second ticks take 60 seconds down to 57, shown as 0:57.
        assertEquals("0:57", shown(0))

        adapter.resetTimer(0)
        advance(2)
        // Two more seconds pass after the reset and it still shows 1:00, so the reset also stopped
        // the countdown.
        assertEquals("1:00", shown(0))
    }

    @Test
    fun aRunningTimerKeepsCountingWhenARowBeforeItIsRemovedAndEndsAtItsFullLength() {
        val first = GameTimeBean("Dash", 0, 10)
        val second = GameTimeBean("Heal", 0, 5)
        adapter.setList(listOf(first, second))

        // Starts the 5-second Heal timer at position 1.
        tap(1)
        advance(2)
        adapter.remove(first)
        advance(1)
        // Heal is now at position 0: 5 - 2 - 1 = 2 seconds, shown as 0:02, so the removal neither
        // stopped nor restarted it.
        assertEquals("0:02", shown(0))

        advance(3)
        // The countdown reaches zero two seconds later, and the row shows its full length, 0:05,
        // again.
        assertEquals("0:05", shown(0))
    }
}
