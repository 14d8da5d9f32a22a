/*
 * Holds the log recorder's settings in one data class, so instances compare by value and copy()
 * can build variants.
 */
package com.qy.log.recorder

import java.util.ArrayList

/**
 * Only the first three flags are required. The rest have defaults but are mostly nullable, so
 * readers must still handle null. isLogEncryptEnable is the only var.
 */
data class QyLogConfigs(
    val isDebug: Boolean,
    val isShowUploadFloatBall: Boolean,
    val isPreRecordLog: Boolean,
    var isLogEncryptEnable: Boolean = true,
    val limitMemorySize: Int? = 200,
    val eachLogFileMaxByte : Float? = 7864320f,
    val loopMaxFileCount: Int? = 0,
    val userCustomInfo: String? = null,
    val logFolder: String? = "LogSdk",
    val shareLogFileName: String? = "QyShareLog",
    val commitServerHost: String? = null,
    val commitServerAddr: String? = null,
    val isInitCanRecord: Boolean? = false,
    val isInitResetLog: Boolean? = true,
    val filterFloatBallShowActNameList : ArrayList<String>? = null,
    val onLogSilentUploadCallback: OnLogSilentUploadCallback? = null
)
