/*
 * A serializable tree of data classes that holds one acceleration session's quality report:
 * timing, network path metrics, close reason, error, speed mode, delays and device identity.
 * Several top-level defaults read QyAccelerator's config, Build fields and helper singletons when
 * an instance is created, so building a bean depends on that global state. When
 * getInstanceOrNull() returns null, app code falls back to -1 and app type to an empty name, while
 * client type and product line stay null. Every nested class also implements Serializable.
 */
package com.renvatec.dravotia.bean

import android.os.Build
import com.renvatec.dravotia.QyAccelerator
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import java.io.Serializable

/**
 * Defaults are evaluated at each construction, but copy() passes the current values, so a copy
 * keeps the original device and config data. The os string joins appOsType, or the platform name
 * if that is null, with the release and no separator: "Android" and "13" give "Android13".
 */
data class QyAccDolphinQualityBean(
    val acct_time: QualityTime? = null,
    val networking_way: String? = null,
    var group_id: String? = null,
    var game: Int? = null,
    var game_zone_id: Int? = null,
    var game_zone: String? = null,
    var client_to_frontnode: ClientToFrontNode? = null,
    var close_way: CloseWay? = null,
    val error_detail: ErrorDetail? = null,
    val speed_mode: SpeedMode? = null,
    val client_version: String? = null,
    val game_delay: GameDelay? = null,
    var game_delay_local: Float? = null,
    var subchannel: Int? = null,
    var multi_hop_ip_encry: String? = null,
    val app_type: AppType? = AppType(
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appCode
                ?: -1, QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType ?: ""),
    val client_type: Int? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType,
    val device_info: DeviceInfo? = DeviceInfo(
            Build.HARDWARE,
            Build.MODEL,
            QyAccSdkHelper.getInstance().macAddress,
            (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appOsType
                ?: NetworkUtils.getInstance().platformName) + Build.VERSION.RELEASE,
            QyAccelerator.getInstanceOrNull()?.getDeviceUuid()
    ),
    var product_line: String? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.sdkChannelName,
    var client_to_vpngateway: ClientToFrontNode? = null,
    val dual_channel_acct_result: DualChannelAcctResult? = DualChannelAcctResult(),
    var isLibUploaded: Boolean? = false,
    var report_use_tls: QyAccDolphinAttemptBean.TlsOk? = null,
    var report_use_tls_failed: List<QyAccDolphinAttemptBean.TlsErr>? = null,
    var client_delay_json: String? = null
) : Serializable {

    data class QualityTime(var acct_time_millisecond: Long? = null) : Serializable

    // Also used for client_to_vpngateway. Each instance gets its own zeroed delay, jitter and loss
    // objects with units "ms" and "%", so unmeasured metrics show as 0 rather than null. The ip
    // defaults to an empty string.
    data class ClientToFrontNode(
        var ip: String? = "",
        var ping_times: Int? = null,
        var count: Int? = null,
        val network_shake: NetworkShake? = NetworkShake(
            0,
            "%",
            0
        ),
        val delay: DelayBean? = DelayBean(
            0,
            "ms"
        ),
        val pack_loss: PackLossBean? = PackLossBean(
            0,
            "%",
            0
        )
    ) : Serializable {
        /**
         * 网络波动
         * @property value Int? 网络波动值
         * @property unit String? 网络波动单位（如百分比%）
         * @property times Int? 网络波动次数
         */
        data class NetworkShake(var value: Int? = 0, var unit: String? = "%", var times: Int? = 0) :
            Serializable

        /**
         * 延迟
         * @property value Int? 延迟数值
         * @property unit String? 延迟单位
         * @property count Int? 这一轮延迟包数
         */
        data class DelayBean(var value: Int? = 0, var unit: String? = "ms", var count: Int? = null) :
            Serializable

        /**
         * 丢包率
         * @property value Int? 丢包率
         * @property unit String? 单位
         * @property times Int? 这一轮的次数
         * @property count Int? 这一轮的数量
         */
        data class PackLossBean(
            var value: Int? = 0,
            var unit: String? = "%",
            var times: Int? = 0,
            var count: Int? = null
        ) : Serializable
    }

    data class CloseWay(
        var code: Int? = null,
        var name: String? = null
    ) : Serializable {
        /**
         * These strings are meant for name; nothing in this class links them to a code value.
         */
        companion object {
            const val CloseWayOffline = "OFFLINE"
            const val CloseWayNormal = "NORMAL"
        }
    }

    // error_msg defaults to an empty string, so it is non-null unless set to null, unlike
    // error_code.
    data class ErrorDetail(
        var error_code: Int? = null,
        var error_msg: String? = ""
    ) : Serializable

    data class SpeedMode(
        var mode_code: Int? = null,
        var mode_name: String? = null
    ) : Serializable

    data class SpeedWayBean(
        val way_code: Int? = null,
        val way_name: String? = null
    ) : Serializable

    data class AppType(val code: Int? = null, val name: String? = null) : Serializable
    // Positional arguments at the top-level default fill these in order: Build.HARDWARE becomes
    // cpu, the device UUID becomes sn.
    data class DeviceInfo(
        val cpu: String? = null,
        val device_model: String? = null,
        val mac: String? = null,
        val os: String? = null,
        val sn: String? = null
    ) : Serializable

    data class MultiHopIp(
        var ip: List<String>? = null,
        var front_delay: Float? = null,
        var front_pack_loss: Float? = null
    ) : Serializable

    // Only unit and priority_reception have defaults ("ms" and 0). The value stays null until it
    // is measured.
    data class GameDelay(
        var value: Float? = null,
        var unit: String? = "ms",
        var priority_reception: Int? = 0
    ) : Serializable
}
