package logging

import android.util.Log

/**
 * The app's log helper, imported across the tree under several made-up packages
 * (logging., logger., log., e9., app.log.): debug lines, info lines and errors with an
 * optional throwable, all written to Logcat under one tag.
 */
object AppLogger {

    private const val TAG = "AppLogger"

    @JvmStatic
    fun log(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    @JvmStatic
    fun d(msg: String?) = log(msg)

    @JvmStatic
    fun debug(msg: String?) = log(msg)

    @JvmStatic
    fun c(msg: String?) = log(msg)

    @JvmStatic
    fun i(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    @JvmStatic
    fun info(msg: String?) = i(msg)

    @JvmStatic
    fun logInfo(msg: String?) = i(msg)

    @JvmStatic
    fun logObject(obj: Any?) = log(obj.toString())

    @JvmStatic
    @JvmOverloads
    fun e(msg: String?, tr: Throwable? = null) {
        Log.e(TAG, msg.toString(), tr)
    }

    @JvmStatic
    @JvmOverloads
    fun error(msg: String?, tr: Throwable? = null) = e(msg, tr)

    @JvmStatic
    @JvmOverloads
    fun logError(msg: String?, tr: Throwable? = null) = e(msg, tr)

    @JvmStatic
    fun f(msg: String?, tr: Throwable?) = e(msg, tr)
}
