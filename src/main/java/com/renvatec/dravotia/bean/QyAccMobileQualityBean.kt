/*
 * Records the quality of one acceleration session: timing, account, game and zone, link
 * measurements to the front node and VPN gateway, how the session closed, errors, and device and
 * app identity. Nested data classes group each measured block, each with its own unit string and
 * zero or null defaults. Every type implements Serializable, so the whole tree can go through
 * java.io serialization. App type, client type and device info come from the QyAccelerator
 * instance when the object is built, so building it before that instance exists gives fallback
 * values.
 */
package com.renvatec.dravotia.bean

import android.os.Build
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.utils.QyAccConfig
import java.io.Serializable
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper

/**
 * Defaults for app_type, client_type and device_info are evaluated on each construction that omits
 * them, while copy() keeps the existing values. When getInstanceOrNull() returns null, app_type
 * gets code -1 and name "", client_type and sn are null, and os is platformName from NetworkUtils
 * joined directly to Build.VERSION.RELEASE with no separator.
 */
data class QyAccMobileQualityBean(//加速质量data
    val acct_time: QualityTime? = null,
    var acct_member: String? = null, //加速帐号
    val networking_way: String? = null, //组网方式
    var group_id: String? = null, //节点组ip,vpn流水号
    var groupid: String? = null, //分组ids
    var game: Int? = null, //游戏id
    var game_zone_id:Int? = null,
    var game_zone: String? = null, //游戏分区
    var client_to_frontnode: ClientToFrontNode? = null,
    var close_way: CloseWay? = null, //加速关闭方式
    val error_detail: ErrorDetail? = null, //错误信息
    val speed_mode: SpeedMode? = null,
    val client_version: String? = null, //版本号
    val game_delay: GameDelay? = null, //游戏延迟
    var game_delay_local: Float? = null, //本地游戏延迟
    var subchannel: Int? = null, //子渠道
    var multi_hop_ip_encry: String? = null,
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
    var client_to_vpngateway: ClientToFrontNode? = null,
    val speed_way: SpeedWayBean? = SpeedWayBean(),
    val member_rights: MemberRights? = MemberRights(),
    val dual_channel_acct_result: DualChannelAcctResult? = DualChannelAcctResult(),
    var isLibUploaded: Boolean? = false,
    var report_use_tls: QyAccMobileAttemptBean.TlsOk? = null,
    var report_use_tls_failed: MutableList<QyAccMobileAttemptBean.TlsErr>? = null,
    var client_delay_json: String? = null,
) : Serializable {
    //加速时间
    data class QualityTime(
        var start_time: Long? = null,
        var end_time: Long? = null
    ): Serializable

    //游戏延迟
    data class GameDelay(
        var value: Float? = null,
        var unit: String? = "ms",
        var priority_reception: Int? = 0,
    ): Serializable

    //客户端到前置节点
    data class ClientToFrontNode(
        var ip: String?="",
        var ping_times: Int? =null,
        var count: Int? =null,
        val network_shake: NetworkShake? = NetworkShake(),
        val delay: DelayBean? = DelayBean(),
        val pack_loss: PackLossBean? = PackLossBean()
    ):Serializable {
        data class NetworkShake(
            var value: Int? = 0,
            var unit: String? = "%",
            var times: Int? = 0
        ): Serializable

        /**
         * Value starts at 0 with unit "ms" while count stays null, so a fresh instance reports
         * zero delay instead of a missing one.
         */
        data class DelayBean(
            var value: Int? = 0,
            var unit: String? = "ms",
            var count: Int? = null,
        ): Serializable

        /**
         * Value is a percentage; times starts at 0 and count at null, the same split DelayBean
         * makes between a set default and an unset count.
         */
        data class PackLossBean(
            var value: Int? = 0,
            var unit: String? = "%",
            var times: Int? = 0,
            var count: Int? = null
        ): Serializable
    }

    //运行模式
    data class SpeedMode(
        var mode_code: Int?= null,
        var mode_name: String? = null
    ):Serializable

    //加速关闭方式
    data class CloseWay(
        var code: Int? = null,
        var name: String? = null
    ): Serializable{
        companion object{
            const val CloseWayOffline = "OFFLINE"
            const val CloseWayNormal = "NORMAL"
        }
    }

    //错误详情
    data class ErrorDetail(
        var error_code: Int? = null,
        var error_msg: String? = "",
    ): Serializable

    //应用类型
    data class AppType(
        val code: Int? = null,
        val name: String? = null
    ): Serializable

    //设备信息
    data class DeviceInfo(
        val cpu: String? = null,
        val device_model: String? = null,
        val mac: String? = null,
        val os: String? = null,
        val sn: String? = null,
    ):Serializable

    // Both fields are val, and speed_way is val too, so the default empty instance cannot be
    // filled in place and needs copy() or a new instance.
    data class SpeedWayBean(
        val way_code: Int? = null,
        val way_name: String? = null
    ): Serializable

    // Each right is an Int starting at 0, so a newly built quality bean reports 0 for every right
    // until a caller sets it.
    data class MemberRights(
        var avert_external_adv: Int? = 0,
        var point_member: Int? = 0,
        var unlimited_speedup: Int? = 0,
        var activity_center: Int? = 0,
        var priority_reception: Int? = 0,
    ) : Serializable

    // Both the ip list and its entries may be null.
    data class MultiHopIp(
        var ip: List<String?>? = null,
        var front_delay: Float? = null,
        var front_pack_loss: Float? = null,
    ) : Serializable
}
