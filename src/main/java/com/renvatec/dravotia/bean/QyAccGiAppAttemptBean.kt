/*
 * Holds one report of a game-server connection attempt as a Serializable data record, with nested
 * Serializable classes for timing, addresses, error detail, speed mode, device, bandwidth, GeoIp
 * and TLS results. Most fields start as null or a sentinel such as -1, and the var fields are set
 * after construction. The app_type, client_type and device_info defaults are evaluated on each
 * constructor call that omits them. They read the QyAccelerator instance when one exists and fall
 * back to -1, an empty string or null when it does not, while device info also takes values from
 * Build and the helper singletons.
 */
package com.renvatec.dravotia.bean

import android.os.Build
import com.renvatec.dravotia.QyAccelerator
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import java.io.Serializable

/**
 * @description 游戏服尝试连接
 */
data class QyAccGiAppAttemptBean(
    val try_time: TryTime? = null,
    val networking_way: String? = null,
    var group_id: String? = null,
    var game: Int? = null,
    var game_zone: String? = null,
    var game_zone_id: Int? = null,
    var gameName: String? = null,
    var client_to_frontnode: ClientToFrontNode? = null, //客户端到前置节点的IP地址
    val error_detail: ErrorDetail? = null,
    val speed_mode: SpeedMode? = null,
    val client_version: String? = null,
    var client_to_frontport: Int? = -1,
    var local_delay_val: Float? = -1.0f,
    var is_success: Int? = null,
    var config_version: String? = null,
    val app_type: AppType? = AppType(
        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appCode ?: -1,
        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType ?: "",
    ),
    var client_type: Int? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType,
    val device_info: DeviceInfo? = DeviceInfo(
        Build.HARDWARE, //cpu
        Build.MODEL, //device_model
        QyAccSdkHelper.getInstance().macAddress, //mac
        (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appOsType
            ?: NetworkUtils.getInstance().platformName) + Build.VERSION.RELEASE, //os
        QyAccelerator.getInstanceOrNull()?.getDeviceUuid()
    ),
    val cn2_band: Cn2Band? = Cn2Band(),
    val has_abnormal_fluctuation: Int? = 0,
    var multi_hop_ip_encry: String? = null,
    var subchannel: Int? = null,
    val geoip: GeoIp? = GeoIp(),
    var report_use_tls: TlsOk? = null,
    var report_use_tls_failed: List<TlsErr>? = null,
) : Serializable {
    // Wraps the attempt time in milliseconds. It stays null unless a caller sets it, because the
    // outer record's try_time default is null.
    data class TryTime(
        var try_time_millisecond: Long? = null
    ) : Serializable

    /**
     * @description ip地址
     */
    data class ClientToFrontNode(
        var ip: String? = "0.0.0.0",
        var cn2_ip: String? = "0.0.0.0",
        var cn2_download_ip: String? = "0.0.0.0",
    ) : Serializable

    /**
     * @description 异常信息
     */
    data class ErrorDetail(
        var error_code: Int? = null,
        var error_msg: String? = ""
    ) : Serializable

    /**
     * @description 加速模式
     */
    data class SpeedMode(
        var mode_code: Int? = null,
        var mode_name: String? = null
    ) : Serializable

    /**
     * @description 加速类型
     */
    data class AppType(
        val code: Int? = null,
        val name: String? = null
    ) : Serializable

    /**
     * @description 加速方式
     */
    data class SpeedWayBean(
        val way_code: Int? = null,
        val way_name: String? = null
    ) : Serializable

    /**
     * @description 设备信息
     */
    data class DeviceInfo(
        val cpu: String? = null,
        val device_model: String? = null,
        val mac: String? = null,
        val os: String? = null,
        val sn: String? = null
    ) : Serializable

    // The outer record builds a default instance. A report that never touches it therefore carries
    // both expansion flags as 0 and both bandwidth values as -1.0f.
    data class Cn2Band(
        /**
         * 上行带宽是否已经扩充
         */
        var is_loadtransit: Int? = 0,

        /**
         * 上行带宽数据
         */
        var loadband: Float? = -1.0f,


        /**
         * 下行带宽是否已经扩充
         */
        var is_downtransit: Int? = 0,

        /**
         * 下行带宽数据
         */
        var downband: Float? = -1.0f,
    ) : Serializable


    /**
     * @description 多跳加速
     */
    data class MultiHopIp(
        var game_delay: Float? = null,
        var link_node: List<String?>? = null,
        var link_node_delay: List<Float>? = null,
    ) : Serializable


    /**
     *  GeoIp 数据
     */
    data class GeoIp(
        var source: Int? = null, // 获取到的geoip来源
        var md5: String? = null, // GeoIp 数据的本地的md5
    ) : Serializable

    // The outer record holds at most one of these, in report_use_tls, and every field starts as
    // null. Its errorCode is an Int, while the error codes in TlsErr are Long.
    data class TlsOk(
        /**
         * 验证类型
         */
        var type: String? = null,

        /**
         * 事件名称
         */
        var eventName: String? = null,

        /**
         * 错误代码
         */
        var errorCode: Int? = null,

        /**
         * 地址
         */
        var address: String? = null,

        ) : Serializable


    // The outer record keeps these in a list, report_use_tls_failed, so one attempt can carry
    // several TLS failures. Each one has two Long error codes and an SNI, and all of them default
    // to null.
    data class TlsErr(
        /**
         * 错误信息
         */
        var errorMessage: String? = null,
        /**
         * 事件名称
         */
        var eventName: String? = null,
        /**
         * 错误码
         */
        var errorCode: Long? = null,
        /**
         * 错误码
         */
        var JYErrorCode: Long? = null,
        /**
         * SNI
         */
        var SNI: String? = null,

        ) : Serializable
}
