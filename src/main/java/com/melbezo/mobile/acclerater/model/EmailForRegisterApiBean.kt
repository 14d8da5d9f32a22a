package com.melbezo.mobile.acclerater.model

/**
 *@description:注册/重置密码 获取邮箱验证码接口实体
 **/
data class EmailForRegisterApiBean(val email: String)
