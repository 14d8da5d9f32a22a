/*
 * Holds one record of an acceleration attempt as a Serializable data bean, with nested data
 * classes for each group of fields. Any argument left out at construction gets its default then,
 * and several defaults read the current QyAccelerator instance's config. When no instance exists,
 * they fall back to -1, an empty string or null instead of failing. Every nested type also
 * implements Serializable, so serializing the outer bean also serializes the values it holds.
 */
package com.renvatec.dravotia.bean

import android.os.Build
import com.renvatec.dravotia.QyAccelerator
import java.io.Serializable
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper

/**
 * Default expressions run again on each constructor call that omits them, so two beans built at
 * different moments can differ in device and config fields. copy() instead reuses this bean's
 * current values. app_type falls back to code -1 and name "" when no accelerator instance or
 * config is present.
 */
data class QyAccDolphinAttemptBean(
    val try_time: TryTime? = null,
    val networking_way: String? = null,
    var group_id: String? = null,
    var game: Int? = null,
    var game_zone_id: Int? = null,
    var game_zone: String? = null,
    var client_to_frontnode: ClientToFrontNode? = null,
    val error_detail: ErrorDetail? = null,
    val speed_mode: SpeedMode? = null,
    val client_version: String? = null,
    var multi_hop_ip_encry: String? = null,
    var is_success: Int? = null,
    var subchannel: Int? = null,
    val geoip: GeoIp? = GeoIp(),
    val app_type: AppType? = AppType(
        code = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appCode ?: -1,
        name = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType ?: ""
    ),
    val client_type: Int? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType,
    val device_info: DeviceInfo? = DeviceInfo(
        cpu = Build.HARDWARE,
        device_model = Build.MODEL,
        mac = QyAccSdkHelper.getInstance().macAddress,
        os = (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appOsType
            ?: NetworkUtils.getInstance().platformName) + Build.VERSION.RELEASE,//系统类型+版本号
        sn = QyAccelerator.getInstanceOrNull()?.getDeviceUuid()
    ),
    var product_line: String? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.sdkChannelName,
    val cn2_band: Cn2Band? = Cn2Band(),
    val has_abnormal_fluctuation: Int? = 0,

    var report_use_tls: TlsOk? = null,

    var report_use_tls_failed: List<TlsErr>? = null
) : Serializable {

    data class TryTime(
        var try_time_millisecond: Long? = null,
    ) : Serializable

    data class ClientToFrontNode(
        var ip: String? = "0.0.0.0",
        var cn2_ip: String? = "0.0.0.0",
        var cn2_download_ip: String? = "0.0.0.0"
    ) : Serializable

    data class ErrorDetail(
        var api_code: Int? = null,
        var error_code: Int? = null,
        var error_msg: String? = "",
    ) : Serializable

    data class SpeedMode(
        var mode_code: Int? = null,
        var mode_name: String? = null,
    ) : Serializable

    data class AppType(
        val code: Int? = null,
        val name: String? = null,
    ) : Serializable

    data class SpeedWayBean(
        val way_code: Int? = null,
        val way_name: String? = null,
    ) : Serializable

    // The outer default builds os from appOsType, or from NetworkUtils' platform name when that is
    // null, then appends the release with no separator. For example, platform P and release 13
    // give "P13". sn is null without an accelerator instance.
    data class DeviceInfo(
        val cpu: String? = null,
        val device_model: String? = null,
        val mac: String? = null,
        val os: String? = null,
        val sn: String? = null,
    ) : Serializable

    // Flags default to 0 and bandwidths to -1f, so an unmeasured band reads as -1 rather than
    // null.
    data class Cn2Band(
        var is_loadtransit: Int? = 0,
        var loadband: Float? = -1f,
        var is_downtransit: Int? = 0,
        var downband: Float? = -1f,
    ) : Serializable

    data class MultiHopIp(
        /**游戏报文延迟*/
        var game_delay: Float? = null,
        var link_node: MutableList<String>? = null,
        var link_node_delay: MutableList<Float>? = null,
    ) : Serializable

    data class GeoIp(
        var source: Int? = null,
        var md5: String? = null,
    ) : Serializable

    // The outer bean stores one TlsOk in report_use_tls and a list of TlsErr in
    // report_use_tls_failed.
    data class TlsOk(
        var type: String? = null,
        var eventName: String? = null,
        var errorCode: Int? = null,
        var address: String? = null,
    ) : Serializable

    data class TlsErr(
        var errorMessage: String? = null,
        var eventName: String? = null,
        var errorCode: Long? = null,
        var JYErrorCode: Long? = null,
        var SNI: String? = null,
    ) : Serializable
}
