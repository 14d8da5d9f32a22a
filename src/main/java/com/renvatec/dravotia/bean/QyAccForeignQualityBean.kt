/*
 * Holds one acceleration quality report as a Java-serializable data class, built from small nested
 * value types for timing, node delay, loss, device and mode details. Every nested type also
 * implements Serializable, because Java serialization of the report fails if any non-null field
 * holds a non-serializable object. Most fields default to null. client_version, app_type,
 * client_type and device_info are filled when the report is constructed, from the QyAccelerator
 * instance's config, Build values and helper singletons. app_type falls back to code -1 and name
 * "" when that config is absent. The os string joins appOsType, or else the platform name, with
 * the Android release.
 */
package com.renvatec.dravotia.bean

import android.os.Build
import com.renvatec.dravotia.QyAccelerator
import java.io.Serializable
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper

/**
 * 加速质量上报数据bean对象
 */
data class QyAccForeignQualityBean (
    val acct_time: QualityTime? = null, // 某次加速统计时间(开始、结束时间戳)
    val networking_way: String? = null, // 前置与后置组网方式
    var group_id: String? = null, // 加速生效的组编号
    var game: Int? = null,// 加速游戏
    var game_zone_id: Int? = null,// 游戏大区ID
    var game_zone: String? = null,// 游戏大区标识
    var client_to_frontnode: ClientToFrontnode? = null,// 手机APP与前置服务器之间的连接信息
    var close_way: CloseWay? = null,// 加速关闭方式
    val error_detail: ErrorDetail? = null,// 错误详情
    val speed_mode: SpeedMode? = null,// 选择模式
    val acct_app: AcctApp? = null,// 加速app
    val speed_way: SpeedWayBean? = null,// 加速方式
    var game_zone_rec: Int? = -1, //是否推荐服务器
    var client_to_frontnode_snap: ArrayList<ClientToFrontNodeSnap>? = null,// 所有前置节点ip和延迟
    val client_version: String? = QyAccelerator.getInstance()?.qyAccConfig?.appVersion,
    val app_type: AppType? = AppType(QyAccelerator.getInstance()?.qyAccConfig?.appCode ?: -1, QyAccelerator.getInstance()?.qyAccConfig?.appType ?: ""),
    val client_type: Int? = QyAccelerator.getInstance()?.qyAccConfig?.clientType,// 客户端类型
    val device_info: DeviceInfo? = DeviceInfo(Build.HARDWARE, Build.MODEL, QyAccSdkHelper.getInstance().macAddress, (QyAccelerator.getInstance()?.qyAccConfig?.appOsType ?: NetworkUtils.getInstance().platformName) + android.os.Build.VERSION.RELEASE, QyAccelerator.getInstance()?.getDeviceUuid()),// 设备相关信息: cpu, 设备名称, mac地址, 操作系统, sn码
    var member_name: String? = null, //当前登录用户id
    val dual_channel_acct_result: DualChannelAcctResult? = DualChannelAcctResult(), //双通道加速结果
    var report_use_tls: QyAccMobileAttemptBean.TlsOk? = null, // TLS检测成功统计
    var report_use_tls_failed: List<QyAccMobileAttemptBean.TlsErr>? = null, // TLS检测失败统计
    val game_delay: GameDelay? = null,//游戏延时
    var game_delay_local: Float? = null,//本地实测延时
    var subchannel: Int? = null, // 代表连接的前置节点
    var multi_hop_ip_encry: String? = null, // 多跳ip，编码
    var isLibUploaded: Boolean? = false,  //是否已上传
    var client_delay_json: String? = null, //客户端到前置网络延迟(json)
) : Serializable {
    // Only acct_time_millisecond has no default, so every construction must pass a duration. It is
    // stored as given and is not derived from start_time and end_time.
    data class QualityTime(
        var start_time: Long? = null, //  开始时间戳
        var end_time: Long? = null, //  结束时间戳
        var acct_time_millisecond: Long, //  总加速时长(毫秒)
    ): Serializable

    // delay and pack_loss are required nested objects with no defaults. ip defaults to an empty
    // string and delay_fluctuations to 0 rather than to null.
    data class ClientToFrontnode(
        /* value: delay值, unit：ms-毫秒 */
        var delay: Delay,
        /* ip:手机app连接前置服务器ip */
        var ip: String? = "",
        var delay_fluctuations: Long? = 0,
        /* value: 百分比数值，单位为%, times： 丢包次数 */
        var pack_loss: PackLoss
    ): Serializable {
        /**
         * The delay is kept as a string with a separate unit, so a 35 ms reading is Delay(value =
         * "35"), and unit stays "ms" unless it is overridden.
         */
        data class Delay(
            var unit: String = "ms",
            var value: String? = "")
            : Serializable
        /**
         * value holds the loss percentage as a string and times holds the count of lost packets.
         * By default value is empty and times is zero.
         */
        data class PackLoss(
            var unit: String = "%",
            var value: String? = "",
            var times: Long? = 0
        ) : Serializable
    }

    /**
     * app类型
     */
    data class AppType(
        val code: Int? = null, //类型代码
        val name: String? = null, //类型名称
    ) : Serializable

    /**
     * 关闭方式
     */
    data class CloseWay(
        var code: Int? = null, //关闭方式代码
        var name: String? = null, //关闭方式名称
    ) : Serializable

    /**
     * 错误详情
     */
    data class ErrorDetail(
        var error_code: Int? = null, //异常码
        var error_msg: String? = "", //异常原因
    ) : Serializable

    /**
     * 设备信息
     */
    data class DeviceInfo(
        val cpu: String? = null, //手机cpu
        val device_model: String? = null, //设备名称
        val mac: String? = null, //mac地址
        val os: String? = null, //操作系统
        val sn: String? = null //设备sn码
    ) : Serializable

    /**
     * 选择模式
     */
    data class SpeedMode(
        var mode_code: Int? = null, //选择模式代码
        var mode_name: String? = null, //选择模式名称
    ) : Serializable

    /**
     * 终端加速app类型
     */
    data class AcctApp(
        var code: Int? = null, //加速app代码
        var name: String? = null, //加速app名称
    ) : Serializable

    /**
     * 加速方式
     */
    data class SpeedWayBean(
        val way_code: Int? = null, //加速方式代码
        var way_name: String? = null, //加速方式
    ) : Serializable

    // Each entry describes one front node in client_to_frontnode_snap, pairing its ip and node
    // name with an optional delay.
    data class ClientToFrontNodeSnap(
        var ip: String? = null, // 前置节点ip
        var nodename: String? = null, // 节点名称
        val delay: DelayBean? = null //前置节点延时信息
    ) : Serializable {
        /**
         * Building DelayBean() without a value gives "-1", which the field comment marks as
         * unreachable. A node with no measurement therefore reads as not connected rather than as
         * zero delay.
         */
        data class DelayBean(
            var value: String? = "-1",//代表不通
            val unit: String? = "ms",
        ) : Serializable
    }

    /**
     * 多跳ip
     */
    data class MultiHopIp(
        var ip: List<String?>? = null,
        var front_delay: Float? = null,
        var front_pack_loss: Float? = null,
    ) : Serializable

    // By default the unit is "ms" and priority_reception is 0, while value stays null until a
    // delay is set.
    data class GameDelay(
        var value: Float? = null,//延时值
        var unit: String? = "ms",//单位ms
        var priority_reception: Int? = 0,//优先上报方式
    ) : Serializable
}
