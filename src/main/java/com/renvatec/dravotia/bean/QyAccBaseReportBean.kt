/*
 * Serializable base for report payloads, with snake_case fields and a nested value class for each
 * group. Defaults for app, client and device fields are read from the QyAccelerator instance when
 * a bean is built.
 */
package com.renvatec.dravotia.bean

import android.os.Build
import com.renvatec.dravotia.QyAccelerator
import java.io.Serializable
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper

/**
 * Defaults are evaluated on each construction, so a bean built before QyAccelerator exists keeps
 * fallback values.
 */
open class QyAccBaseReportBean(
    var networking_way: String? = null,
    var group_id: String? = null,
    var game: Int? = null,
    var client_to_frontnode: ClientToFrontNode? = null,
    var error_detail: ErrorDetail? = null,
    var speed_mode: SpeedMode? = null,
    var client_version: String? = null,
    var app_type: AppType = AppType(
        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appCode ?: -1,
        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType ?: ""
    ),
    var client_type: Int? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType,
    var device_info: DeviceInfo = DeviceInfo(
        Build.HARDWARE,
        Build.MODEL,
        QyAccSdkHelper.getInstance().macAddress,
        "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appOsType ?: NetworkUtils.getInstance().platformName}${Build.VERSION.RELEASE}",
        QyAccelerator.getInstanceOrNull()?.getDeviceUuid()
    ),
) : Serializable {
    data class ClientToFrontNode(
        var ip: String? = "0.0.0.0",
        var cn2_ip: String? = "0.0.0.0",
        var cn2_download_ip: String? = "0.0.0.0",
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

    data class DeviceInfo(
        val cpu: String? = null,
        val device_model: String? = null,
        val mac: String? = null,
        val os: String? = null,
        val sn: String? = null,
    ) : Serializable
}
