/*
 * Assembles the shared fields of an app event; each default is evaluated per instance at
 * construction, so version, network type, build data and device id reflect that moment.
 */
package com.melbezo.mobile.acclerater.model

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.tool.DeviceIdProvider

open class BaseAppEventInfo(
    var app_type: AppType? = AppType(),
    var device_info: DeviceInfo? = DeviceInfo(),
    var client_type: Int? = 20,
    var client_version: String? = AppUtils.getAppVersionName(),//// APP version
    var networking_way: String? = NetworkUtils.getNetworkType().name//Network connection mode
) {
    data class AppType(
        var code: Int? = 2,
        var name: String? = "android"
    )

    /**
     * os concatenates the literal and the release with no separator, so release 13 yields
     * android13.
     */
    data class DeviceInfo(
        var cpu: String? = android.os.Build.HARDWARE,
        var device_model: String? = android.os.Build.MODEL,
        var os: String? = "android" + android.os.Build.VERSION.RELEASE,
        var sn: String? = DeviceIdProvider.getInstance().getDeviceId(App.context),
    )

}
