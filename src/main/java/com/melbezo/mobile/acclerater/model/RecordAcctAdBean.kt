package com.melbezo.mobile.acclerater.model

/**
 * 广告ID,显示频率,上次显示时间戳
 */
class RecordAcctAdBean(
    var advId: Int,
    var showFrequency: String,
    var lastShowMill: Long,
    var notShowAgain: Boolean,
    var tempOriginBean: ClientAdDataBean.Data.AdData? = null
)
