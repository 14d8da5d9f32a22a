package com.melbezo.mobile.acclerater.tool

import android.os.SystemClock

class ClickBurstDetector(count: Int? = 5, duration: Long? = 1000L) {

    private var windowSize: Int? = count

    private var windowMillis: Long? = duration

    private var timestamps: LongArray?

    init {
        if (count!! < 1) {
            windowSize = 1
        }

        // Allow at least 200 ms per tap when more than five taps are required
        if (windowSize!! > 5) {
            // With 10 taps this gives 10 / 5 * 1000 = 2000 ms, and it replaces windowMillis only
            // when that is longer.
            val windowSizeMillis = (windowSize!! / 5f * 1000).toLong()
            if (windowSizeMillis > windowMillis!!) {
                windowMillis = windowSizeMillis
            }
        }
        timestamps = LongArray(windowSize!!)
    }

    // Invokes the callback once the last windowSize taps all fall within windowMillis
    fun recordTap(triggerCallback: () -> Unit) {
        // Shifting every slot left drops the oldest tap, so the last slot is free for the new one.
        System.arraycopy(timestamps!!, 1, timestamps!!, 0, timestamps!!.size - 1)
        timestamps!![timestamps!!.size - 1] = SystemClock.uptimeMillis()
        val cutoffTime = timestamps!![timestamps!!.size - 1] - windowMillis!!
        if (timestamps!![0] >= cutoffTime) {
            // Clearing the history means the next trigger needs windowSize fresh taps again.
            reset()
            triggerCallback()
        }
    }

    fun reset() {
        timestamps = windowSize?.let { LongArray(it) }
    }
}
