package com.melbezo.mobile.acclerater.tool

import com.google.firebase.perf.metrics.Trace
import java.util.concurrent.ConcurrentHashMap
import com.google.firebase.perf.FirebasePerformance

/**
 * Running traces keyed by name; a name maps to at most one started trace.
 */
object PerformanceTracer {
    private val traces = ConcurrentHashMap<String, Trace>()

    /**
     * 辅助函数，创建、启动并返回一个 Trace。
     * 确保了 trace 总是被启动。
     */
    private fun newStartedTrace(
        name: String,
        attributes: Map<String, String>?
    ): Trace {
        val trace = FirebasePerformance.getInstance().newTrace(name)

        // 添加属性
        attributes?.forEach { (key, value) ->
            if (isValidAttribute(key, value)) {
                // Invalid keys or values are left off the trace instead of being passed to it.
                trace.putAttribute(key, value)
            } else {
                "Invalid attribute [$key: $value] skipped."
            }
        }

        trace.start()
        return trace
    }

    private fun isValidAttribute(key: String, value: String): Boolean {
        // Keys must be 1 to 32 letters, digits or underscores and not start with an underscore;
        // values hold at most 100 characters.
        return key.isNotBlank() &&
                !key.startsWith("_") &&
                key.length <= 32 &&
                key.matches(Regex("^[A-Za-z0-9_]*$")) &&
                value.length <= 100
    }

    fun discardTrace(name: String?) {
        if (name == null) {
            return
        }

        // Drops the trace without stopping it, so it is never reported.
        traces.remove(name)
    }

    fun startTrace(name: String?, attributes: Map<String, String>? = null) {
        if (name.isNullOrBlank()) {
            return
        }

        try {
            // Any null or IllegalStateException from getInstance makes the call a silent no-op.
            if (FirebasePerformance.getInstance() == null) {
                return
            }
        } catch (e: IllegalStateException) {
            return
        }


        // A trace is built and started even when the name is taken; putIfAbsent then keeps the
        // running one and the new trace is dropped unstopped.
        val existingTrace = traces.putIfAbsent(name, newStartedTrace(name, attributes))
        if (existingTrace == null) {
            "Trace [$name] started with attributes: $attributes"
        } else {
            "Trace [$name] is already running."
        }
    }

    fun stopTrace(name: String?) {
        if (name.isNullOrBlank()) {
            return
        }

        try {
            if (FirebasePerformance.getInstance() == null) {
                return
            }
        } catch (e: IllegalStateException) {
            return
        }

        // Removing before stopping means a second stop for the same name finds nothing and does
        // nothing.
        traces.remove(name)?.let {
            it.stop()
            "Trace [$name] stopped."
        } ?: "No running Trace found for [$name]."
    }
}
