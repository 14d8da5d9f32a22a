/*
 * Holds one acceleration attempt as a Serializable record with snake_case property names. Callers
 * fill the top-level class through its constructor or its var properties. Nested data classes
 * group related values: timing, front-node addresses, errors, device details and TLS outcomes.
 * Several defaults read the QyAccelerator singleton and QyAccSdkHelper at construction, so they
 * reflect the configuration present at that moment. Every nested type is also Serializable, which
 * Java serialization needs for the whole object graph.
 */
package com.renvatec.dravotia.bean

import android.os.Build
import com.renvatec.dravotia.QyAccelerator
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import java.io.Serializable

/**
 * Default arguments run on each construction that omits them. With no QyAccelerator instance,
 * app_type becomes AppType(-1, "") and client_type and device_info.sn become null. The os value
 * joins the prefix and the release with no separator, so a prefix "abc" and release "13" give
 * "abc13".
 */
data class QyAccMobileAttemptBean(
    val try_time: TryTime? = null,
    val acct_member: String? = null,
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
    val app_type: AppType? = AppType(
        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appCode ?: -1,
        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType ?: ""
    ),
    var client_type: Int? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType,
    val device_info: DeviceInfo? = DeviceInfo(
        Build.HARDWARE,
        Build.MODEL,
        QyAccSdkHelper.getInstance().macAddress,
        (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appOsType
            ?: NetworkUtils.getInstance().platformName) + Build.VERSION.RELEASE,
        QyAccelerator.getInstanceOrNull()?.getDeviceUuid()
    ),
    var member_name: String? = null,
    val speed_way: SpeedWayBean? = SpeedWayBean(),

    val cn2_band: Cn2Band? = Cn2Band(),
    val member_rights: MemberRights? = MemberRights(),
    val has_abnormal_fluctuation: Int? = 0,
    val geoip: GeoIp? = GeoIp(),
    var report_use_tls: TlsOk? = null,
    var report_use_tls_failed: List<TlsErr>? = null,


    ) : Serializable {

    // Both bounds stay null until the caller sets them.
    data class TryTime(
        var start_time: Long? = null,
        var end_time: Long? = null
    ) : Serializable


    data class ClientToFrontNode(
        var ip: String? = "0.0.0.0",
        var cn2_ip: String? = "0.0.0.0",
        var cn2_download_ip: String? = "0.0.0.0"
    ) : Serializable

    // 加速失败信息
    data class ErrorDetail(
        var api_code: Int? = null,
        var error_code: Int? = null,
        var error_msg: String? = ""
    ) : Serializable

    data class SpeedMode(
        var mode_code: Int? = null,
        var mode_name: String? = null
    ) : Serializable

    data class AppType(
        val code: Int? = null,
        val name: String? = null
    ) : Serializable

    // 加速线路类型
    data class SpeedWayBean(
        val way_code: Int? = null,
        val way_name: String? = null
    ) : Serializable

    // 设备信息
    data class DeviceInfo(
        val cpu: String? = null,
        val device_model: String? = null,
        val mac: String? = null,
        val os: String? = null,
        val sn: String? = null
    ) : Serializable

    // Transit flags start at 0 and bands at -1f, so an unset band differs from a measured 0.
    data class Cn2Band(
        var is_loadtransit: Int? = 0,
        var loadband: Float? = -1f,
        var is_downtransit: Int? = 0,
        var downband: Float? = -1f
    ) : Serializable

    /**
     * 会员权益数据类
     * 每个字段的默认值为0
     */
    data class MemberRights(
        var avert_external_adv: Int? = 0,
        var point_member: Int? = 0,
        var unlimited_speedup: Int? = 0,
        var activity_center: Int? = 0,
        var priority_reception: Int? = 0
    ) : Serializable

    data class MultiHopIp(
        var game_delay: Float? = null,// 此段线路延迟
        var link_node: List<String>? = null,// 此段线路节点
        var link_node_delay: List<Float>? = null, // 此段线路节点延迟
    ) : Serializable


    data class GeoIp(
        var source: Int? = null,
        var md5: String? = null,
    ) : Serializable


    // report_use_tls holds one success record, while report_use_tls_failed takes a list, so one
    // attempt can carry several failures.
    data class TlsOk(
        var type: String? = null,
        var eventName: String? = null,
        var errorCode: Int? = null,
        var address: String? = null,
    ) : Serializable

    // Both error codes are Long, wider than the Int errorCode in TlsOk.
    data class TlsErr(
        var errorMessage: String? = null,
        var eventName: String? = null,
        var errorCode: Long? = null,
        var JYErrorCode: Long? = null,
        var SNI: String? = null,
    ) : Serializable


}
