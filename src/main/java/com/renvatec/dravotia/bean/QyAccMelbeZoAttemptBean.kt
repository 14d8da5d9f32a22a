/*
 * Holds one acceleration-attempt record as a Serializable data class whose fields are all
 * nullable, with nested value classes for timing, errors, mode, node, device, multi-hop, geo and
 * extra data. Version, app type, client type and device info default from the QyAccelerator
 * config. Those defaults are read when each instance is constructed, with fallbacks if no instance
 * exists. Every nested class is also Serializable, so Java serialization of the whole record
 * works.
 */
package com.renvatec.dravotia.bean

import android.os.Build
import com.renvatec.dravotia.QyAccelerator
import java.io.Serializable
import unnamed.NetworkUtils

/**
 * When no QyAccelerator instance exists, client_version and client_type are null, and app_type
 * falls back to code -1 and type "". The os value joins the OS type and Build.VERSION.RELEASE with
 * no separator, so "X" and "13" give "X13".
 */
data class QyAccMelbeZoAttemptBean(
        val try_time: TryTime? = null,
        val networking_way: String? = null,//网络通路
        var group_id: String? = null,
        var game:Int? = null,
        var game_zone: String? = null,
        var game_zone_id: Int? = null,//区id
        var client_to_frontnode: ClientToFrontNode? = null,
        val error_detail: ErrorDetail? = null,//错误码、错误信息
        val speed_mode: SpeedMode? = null,//加速模式
        var multi_hop_ip_encry: String? = null,
        var is_success: Int? = null,//最终成功与失败
        var subchannel: Int? = null,//子渠道标识
        val geoip: GeoIp? = GeoIp(),
        var ping_dur: QyAccBootTimeConsuming? = null,//延迟感知数据
        var try_extra_info: TryExtraInfo? = null,//附加信息

        var report_use_tls: QyAccMobileAttemptBean.TlsOk? = null,//基础加速服务器连接成功tls详情
        var report_use_tls_failed: MutableList<QyAccMobileAttemptBean.TlsErr>? = null,//基础加速服务器连接失败信息

        val client_version: String? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion,
        val app_type:QyAccMobileAttemptBean.AppType? = QyAccMobileAttemptBean.AppType(
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appCode ?: -1, QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType ?: ""),
        var client_type: Int? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType,

        val device_info: DeviceInfo? = DeviceInfo(
                Build.HARDWARE,
                Build.MODEL,
                (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appOsType ?: NetworkUtils.getInstance().platformName) + Build.VERSION.RELEASE,
                QyAccelerator.getInstanceOrNull()?.getDeviceUuid()

        )

): Serializable {

    // The attempt time is stored in milliseconds; it stays null when not set.
    data class TryTime(
            var try_time_millisecond:Long?= null
    ): Serializable

    // error_msg starts as "" rather than null.
    data class ErrorDetail(
        var error_code: Int? = null,
        var error_msg: String? = ""
    ): Serializable

    data class SpeedMode(
        var mode_code: Int? = null,//模式
        var mode_name: String? = null
    ): Serializable

    data class ClientToFrontNode(
            var ip: String? = "",
            var client_to_frontnodename: String? = null
    ): Serializable

    // sn is taken from getDeviceUuid and is null without an accelerator instance.
    data class DeviceInfo(
            val cpu: String? = null,
            val device_model: String? = null,
            val os: String? = null,
            val sn: String? = null
    ): Serializable

    // Nothing here ties the length of link_node_delay to the length of link_node.
    data class MultiHopIp(
        var game_delay:Float? = null,
        var link_node: List<String?>? = null,
        var link_node_delay: List<Float>? = null
    ): Serializable

    // The outer bean defaults geoip to an empty GeoIp rather than to null.
    data class GeoIp(
        var source: Int? = null,
        var md5: String? = null
    ): Serializable

    data class TryExtraInfo(
        var ping_result: String? = null
    ): Serializable
}
