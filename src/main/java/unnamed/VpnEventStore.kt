/*
 * Each accessor looks the preferences file up again in multi-process mode on every call and chains
 * Kotlin safe calls, so a null context ends the chain at once. Writes use apply, so they return
 * before the file is written. Several constants are aliases holding the same key string, so a flag
 * written under one name reads back under the other. Flags are read as strings: getBoolean accepts
 * YES or true in any case, so a flag is set through putString.
 */
package unnamed

import android.content.Context

/**
 * Flags and small values the SDK and the VPN service (in its own process) share through the app's
 * SharedPreferences: the stop flags, the active accFlags, the last notification id.
 * The SDK's context may still be null before init: then reads give null/false/-1 and writes do nothing.
 */
object VpnEventStore {
    const val prefsName = "QyVpnEventStore"
    const val stopFlagKey = "stopFlagKey"
    const val pureStopFlagKey = "pureStopFlagKey"
    const val accFlagsKey = "accFlagsKey"

    /** 加速停止标记(VPN服务被撤销或强制下线时写入) */
    const val KEY_SYS_VPN_CLOSE = stopFlagKey
    /**
     * Same string as pureStopFlagKey; keyFirst and keySecond below are two more aliases for the
     * two stop keys.
     */
    const val KEY_SYS_PURE_CLOSE = pureStopFlagKey
    const val keyFirst = stopFlagKey
    const val keySecond = pureStopFlagKey
    /** 加速进程已退出时残留的VPN进程标记 */
    const val MERGE_VPN_STATE_KEY = "mergeVpnStateKey"
    const val UDP_VPN_STATE_KEY = "udpVpnStateKey"
    const val ACC_FAILURE_KEY = "accFailureKey"
    const val pureAccOkKey = "pureAccOkKey"
    const val accCheckFlag = "accCheckFlag"

    /**
     * Not cached: every accessor calls this again, and a null context gives null here, which each
     * caller turns into a no-op or its default.
     */
    private fun prefs(context: Context?) =
        context?.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS)

    @JvmStatic
    fun putString(context: Context?, key: String, value: String?) {
        prefs(context)?.edit()?.putString(key, value)?.apply()
    }

    @JvmStatic
    fun getString(context: Context?, key: String): String? = prefs(context)?.getString(key, null)

    @JvmStatic
    fun putInt(context: Context?, key: String, value: Int) {
        prefs(context)?.edit()?.putInt(key, value)?.apply()
    }

    /** 未保存过时返回 -1 */
    @JvmStatic
    fun getInt(context: Context?, key: String): Int = prefs(context)?.getInt(key, -1) ?: -1

    @JvmStatic
    fun putLong(context: Context?, key: String, value: Long) {
        prefs(context)?.edit()?.putLong(key, value)?.apply()
    }

    /** 未保存过时返回 null */
    @JvmStatic
    fun getLong(context: Context?, key: String): Long? =
        prefs(context)?.takeIf { it.contains(key) }?.getLong(key, -1L)

    /** 标记值: 服务写入的 "YES" 或 "true" 为真 */
    @JvmStatic
    fun getBoolean(context: Context?, key: String): Boolean =
        prefs(context)?.getString(key, null).let { "YES".equals(it, true) || "true".equals(it, true) }

    /**
     * A null context gives false, because the safe call yields null and null == true is false.
     */
    @JvmStatic
    fun hasKey(context: Context?, key: String): Boolean = prefs(context)?.contains(key) == true

    /** Removes the key. */
    @JvmStatic
    fun clear(context: Context?, key: String) {
        prefs(context)?.edit()?.remove(key)?.apply()
    }

    @JvmStatic
    fun removeKeys(context: Context?, vararg keys: String) {
        // A null context returns before any editor exists, so nothing is removed.
        val editor = prefs(context)?.edit() ?: return
        keys.forEach { editor.remove(it) }
        // One apply covers every removal, so they reach the file as a single edit.
        editor.apply()
    }
}
