/*
 * Holds the settings for region selection and realtime translation as mutable properties with
 * defaults. The colors are ARGB Ints and the buttons are drawable resource ids, so any caller
 * holding the instance can change them after it is built.
 */
package com.elderix.floatTranslation.tools

import com.melbezo.mobile.acclerater.R

class RealtimeTranslateConfig(
    var regionSelectBorderColor:Int=0xFF18B482.toInt(),
    var regionSelectMaskColor:Int=0x4D000000.toInt(),
    var regionSelectCloseButton: Int = R.drawable.qyft_ic_close,
    var regionSelectRefreshButton: Int = R.drawable.qyft_ic_refresh,
    var regionSelectCheckButton: Int = R.drawable.qyft_ic_check,
    var regionSelectButtonsBgColor: Int = 0xFF10B982.toInt(),
    var regionStateBorderColor:Int = 0x4D000000.toInt(),
    var regionResultDragBgColor:Int = 0xFF888888.toInt(),
    var regionResultTextBgColor:Int=0xB3000000.toInt(),
    var realtimeTranslateInterval: Long= 2000L,
    var realtimeTranslateFixedInterval: Long= 100L
)
