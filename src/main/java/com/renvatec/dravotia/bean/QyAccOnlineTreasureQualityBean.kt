/*
 * A Serializable quality report for one acceleration session: session times, game and zone, close
 * reason, errors, delay and loss readings, device and app identity, and TLS reuse results. Most
 * fields are nullable with defaults, so a caller builds the report with named arguments and fills
 * the mutable fields later. Java serialization needs every non-null value it reaches to be
 * serializable, which is why each nested bean implements Serializable; values put in
 * common_stop_additional must be too.
 */
package com.renvatec.dravotia.bean

import android.os.Build
import com.renvatec.dravotia.QyAccelerator
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import java.io.Serializable

/**
 * Defaults for app_type, client_type and device_info are evaluated on every constructor call that
 * omits them. When the accelerator instance or its config is missing, app_type falls back to code
 * -1 with an empty name, and client_type stays null.
 */
data class QyAccOnlineTreasureQualityBean(
    val acct_time: QualityTime? = null,//本次加速时长
    val networking_way: String? = null,//组网方式
    var group_id: String? = null,//加速分组
    var game: Int? = null,//游戏id
    var game_zone: String? = null,//游戏区服
    var game_zone_id: Int? = null,//游戏区服id
    var gameName: String? = null,//游戏护航名称
    var client_to_frontnode: String? = "",//客户端到前中继节点延迟
    var close_way: CloseWay? = null,//关闭加速方式
    val error_detail: ErrorDetail? = null,//异常信息
    val speed_mode: SpeedMode? = null,//加速模式
    val client_version: String? = null,//客户端版本
    var common_stop_additional: Map<String, Any>? = null,//通用结束字段扩展
    var local_delay_val: Float? = -1F,//本地延迟值
    val app_type: AppType? = AppType(
        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appCode ?: -1,
        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType ?: ""
    ),
    var client_type: Int? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType,
    val device_info: DeviceInfo? = DeviceInfo(
        Build.HARDWARE, // 设备的硬件名称
        Build.MODEL, // 设备的型号
        QyAccSdkHelper.getInstance()?.macAddress,
        "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appOsType ?: NetworkUtils.getInstance()?.platformName}${Build.VERSION.RELEASE}",
        QyAccelerator.getInstanceOrNull()?.getDeviceUuid(),
    ),
    var client_to_vpngateway: ClientToFrontNode? = null,//客户端到前中继节点信息
    val game_delay: GameDelay? = null,//游戏延迟信息
    var game_delay_local: Float? = null,//本地游戏延迟信息
    var subchannel: Int? = null,//线下发包通道
    var multi_hop_ip_encry: String? = null,//多跳游戏IP列表
    val dual_channel_acct_result: DualChannelAcctResult? = DualChannelAcctResult(),//双通道延迟结果

    /** 本次加速日志是否已上传. */
    var isLibUploaded: Boolean? = false,
    /** TLS会话复用结果. */
    var report_use_tls: QyAccOnlineTreasureAttemptBean.TlsOk? = null,
    /** TLS复用失败 id 和异常. */
    var report_use_tls_failed: List<QyAccOnlineTreasureAttemptBean.TlsErr>? = null,
    var client_delay_json: String? = null,//客户端延迟包的json字符串
) : Serializable {
    // Both bounds default to -1, which marks a time not yet recorded.
    data class QualityTime(
        var start_time: Long? = -1,
        var end_time: Long? = -1
    ) : Serializable

    data class CloseWay(
        var code: Int? = null,
        var name: String? = null
    ) : Serializable {
        /**
         * These constants are Strings, so they match the name field rather than the Int code.
         */
        companion object {
            const val CloseWayNormal = "NORMAL"
            const val CloseWayOffline = "OFFLINE"
        }
    }

    data class ErrorDetail(
        var error_code: Int? = null,
        var error_msg: String? = ""
    ) : Serializable

    data class SpeedMode(
        var mode_code: Int? = null,//加速模式code
        var mode_name: String? = null//加速模式名称
    ) : Serializable

    data class AppType(
        val code: Int? = null,
        val name: String? = null
    ) : Serializable

    // By default cpu comes from Build.HARDWARE and device_model from Build.MODEL. os joins
    // appOsType, or the platform name when that is null, directly to Build.VERSION.RELEASE with no
    // separator. sn holds the accelerator's device UUID.
    data class DeviceInfo(
        val cpu: String? = null,
        val device_model: String? = null,
        val mac: String? = null,
        val os: String? = null,
        val sn: String? = null
    ) : Serializable

    data class MultiHopIp(
        var ip: List<String>? = null,
        var front_delay: Float? = null,//客户端到多跳线路第一个节点的延迟
        var front_pack_loss: Float? = null//客户端到多跳线路第一个节点的丢包率
    ) : Serializable

    // The unit defaults to "ms" and priority_reception to 0 when the caller gives neither.
    data class GameDelay(
        var value: Float? = null,//游戏延迟值
        var unit: String? = "ms",//延迟单位
        var priority_reception: Int? = 0,//游戏延迟优先收包
    ) : Serializable

    // The shake, delay and loss beans are created eagerly with value 0. A report built without
    // measurements therefore still serializes these sub-objects, each with its unit.
    data class ClientToFrontNode(
        var ip: String? = "",
        var ping_times: Int? = null,//ping次数
        var count: Int? = null,
        val network_shake: NetworkShake? = NetworkShake(),//抖动
        val delay: DelayBean? = DelayBean(),//延迟
        val pack_loss: PackLossBean? = PackLossBean()//丢包
    ) : Serializable {
        data class NetworkShake(
            var value: Int? = 0,
            var unit: String? = "%",
            var times: Int? = 0
        ) : Serializable

        data class DelayBean(
            var value: Int? = 0,
            var unit: String? = "ms",
            var count: Int? = null
        ) : Serializable

        /**
         * times and value start at 0, while count stays null until set.
         */
        data class PackLossBean(
            var value: Int? = 0,
            var unit: String? = "%",
            var times: Int? = 0,
            var count: Int? = null
        ) : Serializable
    }
}
