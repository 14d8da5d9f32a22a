/*
 * Measures the time between paired start and stop calls for an event and reports the duration,
 * with filtered parameters, through AnalyticsTracker. startTrace records
 * SystemClock.elapsedRealtime and the parameters under a key made from the event ID and an
 * optional unique ID. stopTrace removes that entry, computes the duration and reports it, while
 * cancelTrace removes it without reporting. All three build the key the same way, so stop and
 * cancel must pass the same uniqueId as the matching start. Every map change happens inside a
 * synchronized block on the shared map, so the check-then-insert in startTrace cannot race with
 * another start.
 */
package com.melbezo.mobile.acclerater.tool

import android.os.SystemClock
import logging.AppLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * 事件耗时打点工具
 */
object EventTimer {

    // 缓存埋点事件和对应的开始时间（线程安全）
    private val activeTraces = ConcurrentHashMap<String, EventData>()

    // 缓存已注册事件
    private val registeredEvents = mutableSetOf<String>()

    /**
     * 生成唯一的缓存 Key
     */
    private fun buildKey(eventID: String, uniqueId: String?): String {
        // A blank uniqueId falls back to the bare event ID, so ("load", null) and ("load", " ")
        // share key "load", while ("load", "42") becomes "load#42".
        return if (uniqueId.isNullOrBlank()) eventID else "$eventID#$uniqueId"
    }

    private fun isValidEventId(eventID: String?): Boolean {
        if (eventID.isNullOrBlank() || eventID.length > 1024) return false
        // The ID must start with a letter and contain only letters, digits, underscore, hyphen or
        // plus, so "page_load" passes while "1load" and "load.time" are rejected.
        return eventID.matches(Regex("^[A-Za-z][A-Za-z0-9_\\-+]*$"))
    }

    private fun isValidParam(key: String, value: Any): Boolean {
        // A bad entry is dropped on its own and the trace still starts with the remaining
        // parameters.
        if (key.isBlank() || key.startsWith("_") || key.length > 4096) {
            AppLogger.info("BiPmtTools Invalid param key: $key, skipped.")
            return false
        }
        // Only these numeric and String types are kept; a Boolean or a nested Map value is dropped
        // with a log line.
        val ok = value is String || value is Long || value is Int || value is Float || value is Double || value is Short
        if (!ok) AppLogger.info("BiPmtTools Invalid param value type for key=$key: ${value.javaClass.name}")
        return ok
    }

    /**
     * 主动取消埋点打点（不会上报任何数据）
     */
    fun cancelTrace(eventID: String?, uniqueId: String? = null) {
        if (eventID.isNullOrBlank()) return
        val cacheKey = buildKey(eventID, uniqueId)
        synchronized(activeTraces) {
            activeTraces.remove(cacheKey)
            AppLogger.d("BiPmtTools Trace [$cacheKey] removed without reporting.")
        }
    }

    /**
     * 开始记录打点
     */
    fun startTrace(eventID: String?, paramMap: Map<String, Any>? = null, clear: Boolean = false, uniqueId: String? = null) {
        if (!isValidEventId(eventID)) {
            AppLogger.e("BiPmtTools startTrace failed: Invalid eventID: $eventID")
            return
        }
        // With clear set, any running trace under the same key is removed first, so the new start
        // time replaces it instead of being skipped below.
        if (clear) cancelTrace(eventID, uniqueId)
        val cacheKey = buildKey(eventID!!, uniqueId)
        synchronized(activeTraces) {
            // A repeated start keeps the original start time, so the reported duration runs from
            // the first call.
            if (activeTraces.containsKey(cacheKey)) {
                AppLogger.info("BiPmtTools startTrace skipped: [$cacheKey] is already running.")
                return
            }
            val safeParams = paramMap?.filter { (k, v) -> isValidParam(k, v) }?.toMap()
            // elapsedRealtime keeps counting through deep sleep and is unaffected by wall-clock
            // changes, so durations stay consistent.
            activeTraces[cacheKey] = EventData(SystemClock.elapsedRealtime(), safeParams)
            AppLogger.d("BiPmtTools Trace [$cacheKey] started with params: $safeParams")
        }
    }

    /**
     * 结束打点
     */
    fun stopTrace(eventID: String?, uniqueId: String? = null) {
        if (!isValidEventId(eventID)) {
            AppLogger.e("BiPmtTools stopTrace failed: Invalid eventID: $eventID")
            return
        }
        val cacheKey = buildKey(eventID!!, uniqueId)
        synchronized(activeTraces) {
            // The entry is removed before reporting, so a second stopTrace for the same key finds
            // nothing and the event is reported once.
            val data = activeTraces.remove(cacheKey)
            if (data != null) {
                // For example, a start at 10000 ms and a stop at 10350 ms give a duration of 350.
                val duration = SystemClock.elapsedRealtime() - data.startTime
                try {
                    val json = JsonUtils.toJson(data.params)
                    val logMap = mapOf(
                        "duration" to duration,
                        "data" to (json ?: "")
                    )
                    AnalyticsTracker.reportClickEvent(eventID,logMap)

                    AppLogger.d("BiPmtTools Trace [$cacheKey] stopped. duration=${duration}ms , params=${data.params}")
                } catch (e: Exception) {
                    // Reporting errors are logged and swallowed; the trace is already removed, so
                    // it is not retried.
                    AppLogger.error("BiPmtTools MobclickAgent.onEventObject failed for [$eventID]", e)
                }
            } else {
                AppLogger.info("BiPmtTools No active trace found for [$cacheKey].")
            }
        }
    }

    /**
     * Holds the start timestamp and the filtered parameters, which are null when no map was
     * passed.
     */
    private data class EventData(
        val startTime: Long,
        val params: Map<String, Any>?
    )
}
