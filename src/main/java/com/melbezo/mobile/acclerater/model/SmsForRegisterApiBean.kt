package com.melbezo.mobile.acclerater.model

/**
 *@description:注册 获取验证码接口实体
 **/
data class SmsForRegisterApiBean(val mobile: String)
