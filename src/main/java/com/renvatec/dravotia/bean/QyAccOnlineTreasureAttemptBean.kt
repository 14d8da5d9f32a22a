/*
 * Serializable data holders record one connection attempt: timing, route addresses, error, speed
 * mode, app and device details, bandwidth, geoip and TLS reporting results. Each group is its own
 * nested Serializable data class, so the whole object serializes as one tree. Several defaults are
 * computed when the object is constructed, from QyAccelerator.getInstance() and Build. They
 * therefore reflect the configuration present at that moment.
 */
package com.renvatec.dravotia.bean

import android.os.Build
import com.renvatec.dravotia.QyAccelerator
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import java.io.Serializable

/**
 * When QyAccelerator.getInstance() or its qyAccConfig is null, app_type falls back to code -1 and
 * an empty name, and client_type stays null. The os field of device_info joins appOsType, or
 * NetworkUtils' platformName when that is null, with Build.VERSION.RELEASE: a platform X with
 * release 13 gives "X13". client_to_frontport and local_delay_val default to -1 rather than null.
 */
data class QyAccOnlineTreasureAttemptBean(
    val try_time: TryTime? = null,
    val networking_way: String? = null,
    var group_id: String? = null,
    var game: Int? = null,
    var game_zone: String? = null,
    var game_zone_id: Int? = null,
    var gameName: String?=null,
    var client_to_frontnode: ClientToFrontNode? = null,
    val error_detail: ErrorDetail? = null,
    val speed_mode: SpeedMode? = null,
    val client_version: String? = null,
    var client_to_frontport: Int? = -1,
    var local_delay_val: Float? = -1f,
    var is_success: Int? = null,
    var config_version: String? = null,
    val app_type: AppType? = AppType(QyAccelerator.getInstance()?.qyAccConfig?.appCode ?: -1,QyAccelerator.getInstance()?.qyAccConfig?.appType ?: ""),
    var client_type: Int? = QyAccelerator.getInstance()?.qyAccConfig?.clientType,
    val device_info: DeviceInfo? = DeviceInfo(Build.HARDWARE, Build.MODEL,QyAccSdkHelper.getInstance().macAddress , (QyAccelerator.getInstance()?.qyAccConfig?.appOsType ?: NetworkUtils.getInstance().platformName)+Build.VERSION.RELEASE, QyAccelerator.getInstance()?.getDeviceUuid()),
    val cn2_band: Cn2Band? = Cn2Band(),
    val has_abnormal_fluctuation: Int? = 0,
    var multi_hop_ip_encry: String? = null,
    var subchannel: Int? = null,
    val geoip: GeoIp? = GeoIp(),
    var report_use_tls: TlsOk? = null,
    var report_use_tls_failed: List<TlsErr>? = null,
) : Serializable {


    data class TryTime(
        var try_time_millisecond: Long? = null,

    ) : Serializable

    data class ClientToFrontNode(
        var ip: String? = "0.0.0.0",
        var cn2_ip: String? = "0.0.0.0",
        var cn2_download_ip: String? = "0.0.0.0",

        ) : Serializable

    data class ErrorDetail(
        var error_code: Int? = null,
        var error_msg: String? = "",
    ) : Serializable

    data class SpeedMode(
        var mode_code: Int? = null,
        var mode_name: String? = null,
    ) : Serializable

    data class AppType(
        val code:Int? = null,
        val name: String? = null,
    ):Serializable

    data class SpeedWayBean(
        val way_code: Int? = null,
        val way_name: String? = null,
    ) : Serializable

    data class DeviceInfo(
        val cpu: String? = null,
        val device_model: String? = null,
        val mac: String? = null,
        val os: String? = null,
        val sn: String? = null
    ) : Serializable

    /**
     * Both bands default to -1f and both is_ flags to 0.
     */
    data class Cn2Band(
        var is_loadtransit: Int? = 0,
        var loadband: Float? = -1f,
        var is_downtransit: Int? = 0,
        var downband: Float? = -1f,
    ) : Serializable

    //multi_hop_ip
    data class MultiHopIp(
        var game_delay: Float? = null,
        var link_node: List<String>? = null,
        var link_node_delay: List<Float>? = null,
    ) : Serializable

    data class GeoIp(
        var source: Int? = null,
        var md5: String? = null,
    ) : Serializable

    data class TlsOk(
        var type: String? = null,
        var eventName: String? = null,
        var errorCode: Int? = null,
        var address:String? = null,
    ) : Serializable

    /**
     * report_use_tls holds a single TlsOk, while report_use_tls_failed holds a list of these. Here
     * the error codes are Long, whereas TlsOk uses Int.
     */
    data class TlsErr(
        var errorMessage: String? = null,
        var eventName: String? = null,
        var errorCode: Long? = null,
        var JYErrorCode: Long? = null,
        var SNI: String? = null,
    ) : Serializable
}
