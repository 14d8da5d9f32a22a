/*
 * Feedback record whose defaults fill in client details: network type, app version, device id, OS
 * string and hardware. Its equals and hashCode cover all nine constructor fields in the same
 * order, so equal beans hash alike.
 */
package com.melbezo.mobile.acclerater.model

import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.tool.DeviceIdProvider
import com.melbezo.mobile.acclerater.tool.DeviceUtils

/**
 * Default expressions run on each construction, so networking_way and device_info reflect the
 * device at build time; os becomes "android12" for release "12", or "harmonyos12" when isHuawei().
 */
open class NpsScoreBean (
    var score:Int? = null,
    var content:String? = null,
    var selected_server:String? = "NPS",
    var networking_way:String? = NetworkUtils.getNetworkType().name,
    var client_type:Int? = 20,
    var app_type:AppType? = AppType(),
    var client_version:String? = AppUtils.getAppVersionName(),
    var device_info:DeviceInfo? = DeviceInfo(
        DeviceIdProvider.getInstance().getDeviceId(App.context),
        if (DeviceUtils.isHuawei()) "harmonyos" + Build.VERSION.RELEASE
        else "android" + Build.VERSION.RELEASE,
        Build.HARDWARE),
    var game:Int? = 0,
)
{
    /**
     * An open class cannot be a data class, so value equality is written out here; the !is check
     * also accepts subclass instances.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NpsScoreBean) return false

        if (score != other.score) return false
        if (client_type != other.client_type) return false
        if (game != other.game) return false
        if (content != other.content) return false
        if (selected_server != other.selected_server) return false
        if (networking_way != other.networking_way) return false
        if (app_type != other.app_type) return false
        if (client_version != other.client_version) return false
        if (device_info != other.device_info) return false

        return true
    }

    /**
     * Uses a 31-multiplier fold with null counted as 0; score=5, client_type=20 gives 31*5+20=175
     * after two steps.
     */
    override fun hashCode(): Int {
        var result = score ?: 0
        result = 31 * result + (client_type ?: 0)
        result = 31 * result + (game ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (selected_server?.hashCode() ?: 0)
        result = 31 * result + (networking_way?.hashCode() ?: 0)
        result = 31 * result + (app_type?.hashCode() ?: 0)
        result = 31 * result + (client_version?.hashCode() ?: 0)
        result = 31 * result + (device_info?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NpsScoreBean(score=$score, content=$content, selected_server=$selected_server, networking_way=$networking_way, client_type=$client_type, app_type=$app_type, client_version=$client_version, device_info=$device_info, game=$game)"
    }

    /**
     * Defaults to code 2 named "android".
     */
    data class AppType(
        var code: Int? = 2,
        var name: String? = "android",
    )

    data class DeviceInfo(
        var mac: String? = null,
        var os: String? = null,
        var cpu: String? = null
    )
}
