package com.melbezo.mobile.acclerater.model

/**
 *@description:登录入口配置
 *0 关闭 1打开
 **/
data class SpaceEntryConfigBean(val is_open: Int, val google_account_show: String?)
