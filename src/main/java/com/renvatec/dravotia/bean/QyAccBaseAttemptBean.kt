/*
 * Adds time-to-success and an integer success flag, both nullable, to the shared report fields.
 */
package com.renvatec.dravotia.bean

import java.io.Serializable

open class QyAccBaseAttemptBean(
    var try_time: TryTime? = null,
    var is_success: Int? = null,
) : QyAccBaseReportBean() {
    data class TryTime(
        /**
         * 从启动到加速成功用时 毫秒
         */
        var try_time_millisecond: Long? = null,
    ) : Serializable
}
