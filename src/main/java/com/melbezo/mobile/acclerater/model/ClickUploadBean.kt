package com.melbezo.mobile.acclerater.model

/**
 * 后台点击事件数据上报类
 */
data class ClickUploadBean(
    //额外信息 以便统计一级点击详情
    val action_extra_info: Map<String, Any>,

    ///一级点击名称
    val click_name: String,

    //主action 点击时间
    val click_time: Long,

    //客户端类型 安卓或者IOS 0(安卓),1（ios）
    val client_type: Int,

    //客户端版本号
    val client_version: String,

    //设备Mac信息
    val device_info: DeviceInfo,

    //应用类号(比如：[1, "kuro"]表示1是kuro的应用类号)
    var app_type: BeanUniversalSubmit.AppType? =
        BeanUniversalSubmit.AppType(),
) {
    /**
     * Wraps the MAC string so it serializes as a nested object under device_info rather than a
     * bare string field.
     */
    data class DeviceInfo(
        val mac: String
    )
}
