package com.melbezo.mobile.acclerater.v

import com.melbezo.mobile.acclerater.tool.PerformanceTracer

/**
 * Runs when the first subscribe-page load was already measured: the later loads are timed under
 * their own trace.
 */
class SubscribeFirstCallback private constructor() : () -> Unit {
    override fun invoke() {
        PerformanceTracer.discardTrace("performance_subscribe_not_first")
        PerformanceTracer.startTrace("performance_subscribe_not_first")
    }

    companion object {
        val instance = SubscribeFirstCallback()
    }
}
