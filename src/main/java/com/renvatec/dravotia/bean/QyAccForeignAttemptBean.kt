/*
 * Bundles connection, error, mode and device details for one run into a single Serializable data
 * class, with nested Serializable types grouping related values. Most fields default to null and
 * are filled in by the caller. The client, app and device fields instead read the QyAccelerator
 * singleton and Build values once, each time an instance is constructed.
 */
package com.renvatec.dravotia.bean

import android.os.Build
import com.renvatec.dravotia.QyAccelerator
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import java.io.Serializable

/**
 * If QyAccelerator.getInstanceOrNull() returns null, client_version and client_type stay null and
 * app_type gets code -1 with an empty name. Passing explicit values for these fields skips the
 * lookups.
 */
data class QyAccForeignAttemptBean(
    val try_time: TryTime?=null,
    val networking_way : String?=null,
    var group_id : String?=null,
    var game : Int?=null,
    var game_zone_id : Int?=null,
    var game_zone : String?=null,
    var client_to_frontnode : String?=null,
    val error_detail : ErrorDetail?=null,
    val speed_mode : SpeedMode?=null,
    val acct_app: AcctApp?=null,
    val speed_way : SpeedWayBean?=null,
    var is_success : Int?=null,
    val geoip : GeoIp? = GeoIp(),
    val client_version: String? =QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion,
    val app_type: AppType?= AppType(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appCode?:-1,QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType?:""),
    val client_type: Int? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType,
    // os falls back to the platform name when the config gives no os type
    val device_info: DeviceInfo? = DeviceInfo (
        Build.HARDWARE,
        Build.MODEL,
        QyAccSdkHelper.getInstance().macAddress,
        (QyAccelerator.getInstanceOrNull()
            ?.qyAccConfig?.appOsType?:NetworkUtils.getInstance().platformName) + Build.VERSION.RELEASE,QyAccelerator.getInstanceOrNull()?.getDeviceUuid()
    ),
    var member_name : String? = null,
    var report_use_tls:QyAccMobileAttemptBean. TlsOk?=null,
    var report_use_tls_failed:List<QyAccMobileAttemptBean.TlsErr>?=null,
    var multi_hop_ip_encry : String?=null,
    var try_extra_info:TryExtraInfo?=null,
    var subchannel : Int?=null
): Serializable {

    /**
     * try_time_millisecond has no default, so every TryTime must be given one, while start_time
     * and end_time may stay null.
     */
    data class TryTime(
        var start_time : Long? = null,
        var end_time : Long? = null,
        var try_time_millisecond : Long,
    ): Serializable

    /**
     * error_msg defaults to an empty string rather than null, unlike error_code.
     */
    data class ErrorDetail(
        var error_code : Int? = null,
        var error_msg : String?  = ""
    ):Serializable
    data class SpeedMode(
        var mode_code : Int? = null,
        var mode_name : String? = null
    ):Serializable
    data class AppType(
        val code: Int? = null,
        val name: String? = null
    ) : Serializable

    data class SpeedWayBean(
        val way_code : Int? = null,
        var way_name : String? = null
    ):Serializable

    /**
     * os joins the os type and Build.VERSION.RELEASE with no separator, so a type "A" and release
     * "13" give "A13". sn stays null when there is no QyAccelerator instance.
     */
    data class DeviceInfo(
        val cpu : String?=null,
        val device_model : String?=null,
        val mac : String? =null,
        val os: String?=null,
        val sn : String?=null
    ):Serializable



    data class AcctApp(
        var code : Int? = null,
        var name : String? = null
    ):Serializable

    data class MultiHopIp(
        var game_delay : Float? = null,
        var link_node : List<String?>? = null,
        var link_node_delay : List<Float>?=null
    ):Serializable

    /**
     * geoip defaults to a GeoIp with both fields null, so it is non-null unless a caller passes
     * null.
     */
    data class GeoIp(
        var source : Int? = null,
        var md5 : String? =null
    ):Serializable

    data class TryExtraInfo(
        var ping_result : String? =null,
    ):Serializable
}
