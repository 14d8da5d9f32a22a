/*
 * Writes every message under one tag at debug, info or error level, and the other names are
 * aliases of those three. A null message, a null object or a null toString result is logged as the
 * text null.
 */
package logging

import android.util.Log

/** The app's log: one tag, the levels its callers use. */
object AppLogger {
    private const val TAG = "AppLogger"

    @JvmStatic
    fun log(msg: String?) {
        Log.d(TAG, msg ?: "null")
    }

    @JvmStatic
    fun d(msg: String?) = log(msg)

    @JvmStatic
    fun debug(msg: String?) = log(msg)

    @JvmStatic
    fun info(msg: String?) {
        Log.i(TAG, msg ?: "null")
    }

    @JvmStatic
    fun logInfo(msg: String?) = info(msg)

    @JvmStatic
    @JvmOverloads
    fun error(msg: String?, tr: Throwable? = null) {
        Log.e(TAG, msg ?: "null", tr)
    }

    @JvmStatic
    @JvmOverloads
    fun logError(msg: String?, tr: Throwable? = null) = error(msg, tr)

    @JvmStatic
    fun e(msg: String?) = error(msg)

    @JvmStatic
    fun logObject(obj: Any?) = log(obj?.toString())
}
