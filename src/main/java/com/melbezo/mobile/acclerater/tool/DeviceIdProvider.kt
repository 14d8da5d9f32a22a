/*
 * Produces a per-install device identifier and fetches the advertising id, and keeps both in
 * memory on one shared instance obtained through getInstance. getDeviceId works the identifier out
 * once. It reads it from a private preferences file if one was stored, or else derives it from a
 * system identifier or a random UUID and saves it, so later runs return the same value.
 * getAdvertisingId answers from its cache when it can. Otherwise it queries the ads library on a
 * background thread and hands the result to the callback, which may therefore run off the caller's
 * thread.
 */
package com.melbezo.mobile.acclerater.tool

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.melbezo.mobile.acclerater.App
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.UUID
import kotlin.concurrent.thread

class DeviceIdProvider {
    private val prefsFileName = "device_id.xml"
    private val prefsKey = "device_id"
    /**
     * Null until a call to getDeviceId with a non-null context; after that it is returned directly
     * without reading preferences.
     */
    private var deviceUuid: UUID? = null

    /**
     * Set only after a lookup that returns a usable id; null results are not cached, so later
     * calls query again.
     */
    private var cachedAdId: String? = null

    companion object {
        private var instance: DeviceIdProvider? = null

        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        @Synchronized
        fun getInstance(): DeviceIdProvider {
            if (instance == null) {
                instance = DeviceIdProvider()
            }
            return instance!!
        }
    }

    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context?): String? {
        if (deviceUuid == null && context != null) {
            // The null check is repeated inside the lock so that two threads that both saw null
            // compute and store only one value.
            synchronized(DeviceIdProvider::class.java) {
                if (deviceUuid == null) {
                    val prefs = context.getSharedPreferences(
                        prefsFileName,
                        Context.MODE_PRIVATE
                    )
                    val id = prefs.getString(prefsKey, null)
                    if (id != null) {
                        // Use the ids previously computed and stored in the
                        // prefs file
                        deviceUuid = UUID.fromString(id)
                    } else {
                        val androidId =
                            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

                        // Use the Android ID unless it's broken, in which case
                        // fallback on deviceId,
                        // unless it's not available, then fallback on a random
                        // number which we store
                        // to a prefs file
                        deviceUuid = if (androidId != null && "9774d56d682e549c" != androidId) {
                            // nameUUIDFromBytes builds a name-based UUID, so the same id string
                            // always maps to the same UUID on every run.
                            UUID.nameUUIDFromBytes(androidId.toByteArray(StandardCharsets.UTF_8))
                        } else {
                            val deviceId =
                                (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
                            // A random UUID stays stable across runs only because it is written to
                            // the preferences file just below.
                            if (deviceId != null) UUID.nameUUIDFromBytes(deviceId.toByteArray(StandardCharsets.UTF_8)) else UUID.randomUUID()
                        }
                        // Write the value out to the prefs file
                        prefs.edit().putString(prefsKey, deviceUuid.toString()).apply()
                    }
                }
            }
        }
        // Returns null when called with a null context before any id has been computed.
        return deviceUuid?.toString()
    }

    fun getAdvertisingId(callback: (String?) -> Unit) {
        if (cachedAdId != null) {
            callback(cachedAdId)
            return
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getAdvertisingIdInfo blocks, so on N and above it runs on a new thread and the
                // callback is invoked from that thread.
                thread {
                    try {
                        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.getContext())
                        // An all-zero id means the user opted out of ad tracking
                        if (adInfo.id == "00000000-0000-0000-0000-000000000000") {
                            callback(null)
                        } else {
                            setCachedAdId(adInfo.id)
                            callback(adInfo.id)
                        }
                    } catch (e: Exception) {
                        e.logException()
                        callback(null)
                    }
                }
            } else {
                // Below N the callback receives null immediately on the caller's thread, and
                // nothing is cached.
                callback(null)
            }
        } catch (e: GooglePlayServicesNotAvailableException) {
            callback(null)
        } catch (e: IOException) {
            callback(null)
        } catch (e: Exception) {
            callback(null)
        }
    }

    protected fun setCachedAdId(value: String?) {
        cachedAdId = value
    }


}
