package unnamed

import android.content.Context

/*
 * The SDK's side of VpnEventStore: the same SharedPreferences file, read and written from the SDK,
 * whose context may still be null before init (then reads give null/false and writes do nothing).
 */

/** 加速停止标记(VPN服务被撤销或强制下线时写入) */
val VpnEventStore.KEY_SYS_VPN_CLOSE get() = VpnEventStore.stopFlagKey
val VpnEventStore.KEY_SYS_PURE_CLOSE get() = VpnEventStore.pureStopFlagKey
val VpnEventStore.keyFirst get() = VpnEventStore.stopFlagKey
val VpnEventStore.keySecond get() = VpnEventStore.pureStopFlagKey
/** 加速进程已退出时残留的VPN进程标记 */
val VpnEventStore.MERGE_VPN_STATE_KEY get() = "mergeVpnStateKey"
val VpnEventStore.UDP_VPN_STATE_KEY get() = "udpVpnStateKey"
val VpnEventStore.ACC_FAILURE_KEY get() = "accFailureKey"
val VpnEventStore.pureAccOkKey get() = "pureAccOkKey"
val VpnEventStore.accCheckFlag get() = "accCheckFlag"

private fun prefsOf(context: Context?) =
    context?.getSharedPreferences(VpnEventStore.prefsName, Context.MODE_MULTI_PROCESS)

fun VpnEventStore.getString(context: Context?, key: String): String? = prefsOf(context)?.getString(key, null)

fun VpnEventStore.putString(context: Context?, key: String, value: String?) {
    prefsOf(context)?.edit()?.putString(key, value)?.apply()
}

/** 未保存过时返回 -1 */
fun VpnEventStore.getInt(context: Context?, key: String): Int = prefsOf(context)?.getInt(key, -1) ?: -1

fun VpnEventStore.putInt(context: Context?, key: String, value: Int) {
    prefsOf(context)?.edit()?.putInt(key, value)?.apply()
}

/** 未保存过时返回 null */
fun VpnEventStore.getLong(context: Context?, key: String): Long? =
    prefsOf(context)?.takeIf { it.contains(key) }?.getLong(key, -1L)

fun VpnEventStore.putLong(context: Context?, key: String, value: Long) {
    prefsOf(context)?.edit()?.putLong(key, value)?.apply()
}

/** 标记值: 服务写入的 "YES" 或 "true" 为真 */
fun VpnEventStore.getBoolean(context: Context?, key: String): Boolean =
    prefsOf(context)?.getString(key, null).let { "YES".equals(it, true) || "true".equals(it, true) }

fun VpnEventStore.hasKey(context: Context?, key: String): Boolean = prefsOf(context)?.contains(key) == true

fun VpnEventStore.clear(context: Context?, key: String) {
    prefsOf(context)?.edit()?.remove(key)?.apply()
}

fun VpnEventStore.removeKeys(context: Context?, vararg keys: String) {
    val editor = prefsOf(context)?.edit() ?: return
    keys.forEach { editor.remove(it) }
    editor.apply()
}
