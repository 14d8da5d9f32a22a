/*
 * Groups client type, version, app type and device details into one mutable object in which every
 * field has a default value.
 */
package com.melbezo.mobile.acclerater.model

data class DeviceInfoModel(
    var client_type : Int = 0,
    var client_version : String? = null,
    var app_type : AppTypeBean = AppTypeBean(),
    var device_info : DeviceInfoBean = DeviceInfoBean()
){
    data class AppTypeBean(
        var code : Int = 0,
        var name : String? = null,
    )

    /**
     * Each device field starts null until it is set.
     */
    data class DeviceInfoBean(
        var sn : String? = null,
        var os : String? = null,
        var mac : String? = null,
        var cpu : String? = null,
        var device_model : String? = null,
    )
}
