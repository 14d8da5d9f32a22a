/*
 * Caches Build fields once on first access; only the brand is visible outside this object.
 */
package com.melbezo.mobile.acclerater.tool

import android.os.Build

object DeviceInfo {
    val brand = Build.BRAND
    private val manufacturer = Build.MANUFACTURER
    private val model = Build.MODEL
    private val osVersion = Build.VERSION.RELEASE
    private val sdkInt = Build.VERSION.SDK_INT
}
