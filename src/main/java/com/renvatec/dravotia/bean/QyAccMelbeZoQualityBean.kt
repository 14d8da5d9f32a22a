/*
 * Holds one serializable quality report for an acceleration session: duration, networking, front
 * node, close reason, error, mode, delay, extra stop fields and device details. The nested types
 * are all Serializable so the whole report can be serialized through java.io.Serializable.
 */
package com.renvatec.dravotia.bean

import android.os.Build
import com.renvatec.dravotia.QyAccelerator
import java.io.Serializable
import unnamed.NetworkUtils

/**
 * The client_version, client_type and device_info defaults are evaluated on every construction, so
 * a report built while QyAccelerator.getInstanceOrNull() returns null gets null version, type and
 * uuid.
 */
data class QyAccMelbeZoQualityBean(
    val acct_time: QualityTime? = null,//加速时长
    val networking_way: String? = null,// 组网方式
    var group_id: String? = null,
    var game: Int? = null,// 游戏代码
    var game_zone: String? = null, //游戏区域名称
    var game_zone_id: Int? = null,
    var client_to_frontnode: ClientToFrontNode? = null,
    var close_way: CloseWay? = null,//关闭方式code 名字
    val error_detail: ErrorDetail? = null,//错误信息
    val speed_mode: SpeedMode? = null,//加速模式

    val game_delay: GameDelay? = null,
    var common_stop_additional: Map<String, Any?>? = null,
    val client_version: String? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion,
    val client_type: Int? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType,
    val device_info: DeviceInfo? = DeviceInfo(
        Build.HARDWARE,
        Build.MODEL,
        (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appOsType ?: NetworkUtils.getInstance()
            .platformName) + "" + Build.VERSION.RELEASE,
        QyAccelerator.getInstanceOrNull()?.getDeviceUuid()
    ),
) : Serializable {
   /**
    * The duration has no default, so every QualityTime must be given one.
    */
   data class QualityTime(
       var acct_time_millisecond:Long):Serializable
    data class ClientToFrontNode(
        var ip: String? = null,
        var ipname: String? = null
    ) : Serializable
    data class CloseWay(
        var code: Int? = null,
        var name: String? = null
    ) : Serializable

    data class ErrorDetail(
        var error_code: Int? = null,
        var error_msg: String? = ""
    ) : Serializable

    data class SpeedMode(
        var mode_code: Int? = null,
        var mode_name: String? = null
    ) : Serializable


    /**
     * With unit defaulting to "ms", value is read as milliseconds unless unit is set.
     */
    data class GameDelay(
        var value: Int? = null,
        var unit: String? = "ms"
    ) : Serializable
    /**
     * Its default os joins appOsType, or NetworkUtils' platformName when that is null, with the
     * release string and no separator, so "X" and "13" give "X13".
     */
    data class DeviceInfo(
        val cpu: String? = null,
        val device_model: String? = null,
        val os: String? = null,
        val sn: String? = null
    ) : Serializable
}
