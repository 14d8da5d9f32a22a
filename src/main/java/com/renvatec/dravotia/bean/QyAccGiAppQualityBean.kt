/*
 * Holds one quality report for an acceleration session as a serializable tree of data classes:
 * timing, close reason, error, speed mode, app and device identity, per-link network measurements
 * and game delay. Several defaults are computed when the object is built, from the QyAccelerator
 * singleton, Build fields and helper singletons, so they capture state at that moment. Every
 * nested type implements Serializable, which Java serialization needs for the whole tree to
 * serialize.
 */
package com.renvatec.dravotia.bean

import android.os.Build
import com.renvatec.dravotia.QyAccelerator
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import java.io.Serializable

/**
 * When no QyAccelerator instance exists, app_type falls back to code -1 and an empty name,
 * client_type becomes null, and the device sn is null. The os string joins appOsType (or the
 * platform name) with Build.VERSION.RELEASE with no separator, so a type "x" and release "13" give
 * "x13". local_delay_val starts at -1f rather than null.
 */
data class QyAccGiAppQualityBean(
    val acct_time: QualityTime? = null,
    val networking_way: String? = null,
    var group_id: String? = null,
    var game: Int? = null,
    var game_zone: String? = null,
    var game_zone_id: Int? = null,
    var gameName: String? = null,
    var client_to_frontnode: ClientToFrontNode? = null,
    var close_way: CloseWay? = null,
    val error_detail: ErrorDetail? = null,
    val speed_mode: SpeedMode? = null,
    val client_version: String? = null,
    var common_stop_additional: Map<String, Any>? = null,
    var local_delay_val: Float? = -1f,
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
    var client_to_vpngateway: ClientToFrontNode? = null,
    val game_delay: GameDelay? = null,
    var game_delay_local: Float? = null,
    var subchannel: Int? = null,
    var multi_hop_ip_encry: String? = null,
    val dual_channel_acct_result: DualChannelAcctResult? = DualChannelAcctResult(),
    var isLibUploaded: Boolean? = false,
    var report_use_tls: QyAccGiAppAttemptBean.TlsOk? = null,
    var report_use_tls_failed: List<QyAccGiAppAttemptBean.TlsErr>? = null,
    var client_delay_json: String? = null
) : Serializable {

    // Both times default to -1 rather than null, so an unset time shows up as -1, not as a missing
    // value.
    data class QualityTime(
        var start_time: Long? = -1L,
        var end_time: Long? = -1L
    ) : Serializable

    data class CloseWay(
        var code: Int? = null,
        var name: String? = null

    ) : Serializable {
        /**
         * These are String constants, which suits the name field; the numeric code is set
         * separately.
         */
        companion object {
            const val CloseWayNormal = "NORMAL"
            const val CloseWayOffline = "OFFLINE"
        }
    }


    // error_msg defaults to an empty string, not null.
    data class ErrorDetail(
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

    data class DeviceInfo(
        val cpu: String? = null,
        val device_model: String? = null,
        val mac: String? = null,
        val os: String? = null,
        val sn: String? = null

    ) : Serializable

    // The ip list may itself be null and may also hold null entries.
    data class MultiHopIp(
        var ip: List<String?>? = null,
        var front_delay: Float? = null,
        var front_pack_loss: Float? = null
    ) : Serializable


    // The unit defaults to "ms" and priority_reception to 0.
    data class GameDelay(
        var value: Float? = null,
        var unit: String? = "ms",
        var priority_reception: Int? = 0
    ) : Serializable


    // Used for both client_to_frontnode and client_to_vpngateway. The three measurement beans are
    // created eagerly and held as val, so their references stay fixed while their fields can still
    // change.
    data class ClientToFrontNode(
        var ip: String? = "",
        var ping_times: Int? = null,
        var count: Int? = null,
        val network_shake: NetworkShake? = NetworkShake(),
        val delay: DelayBean? = DelayBean(),
        val pack_loss: PackLossBean? = PackLossBean()
    ) : Serializable {
        /**
         * The value defaults to 0 with a "%" unit.
         */
        data class NetworkShake(
            var value: Int? = 0,
            var unit: String? = "%",
            var times: Int? = 0
        ) : Serializable


        /**
         * The value defaults to 0 ms, and count stays null until it is set.
         */
        data class DelayBean(
            var value: Int? = 0,
            var unit: String? = "ms",
            var count: Int? = null
        ) : Serializable


        /**
         * Like NetworkShake it starts at 0 "%", and it adds a count that stays null until set.
         */
        data class PackLossBean(
            var value: Int? = 0,
            var unit: String? = "%",
            var times: Int? = 0,
            var count: Int? = null
        ) : Serializable

    }


}
