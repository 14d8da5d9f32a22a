package unnamed

import android.content.Context

/**
 * Flags and small values the SDK and the VPN service (in its own process) share through the app's
 * SharedPreferences: the stop flags, the active accFlags, the last notification id.
 */
object VpnEventStore {
    const val prefsName = "QyVpnEventStore"
    const val stopFlagKey = "stopFlagKey"
    const val pureStopFlagKey = "pureStopFlagKey"
    const val accFlagsKey = "accFlagsKey"

    private fun prefs(context: Context) =
        context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS)

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) =
        prefs(context).edit().putString(key, value).apply()

    @JvmStatic
    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    @JvmStatic
    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    /** Removes the key. */
    @JvmStatic
    fun clear(context: Context, key: String) = prefs(context).edit().remove(key).apply()
}
