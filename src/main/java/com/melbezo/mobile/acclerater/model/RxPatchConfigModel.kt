package com.melbezo.mobile.acclerater.model

/**
 *@description:Rx补丁配置类
 **/
data class RxPatchConfigModel(val md5: String?, val url: String?)
