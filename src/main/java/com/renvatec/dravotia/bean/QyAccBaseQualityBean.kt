/*
 * Extends the shared report fields with acceleration duration and the way the session closed, all
 * nullable.
 */
package com.renvatec.dravotia.bean

import java.io.Serializable

open class QyAccBaseQualityBean(
    var acct_time: QualityTime? = null,
    var close_way: CloseWay? = null,
    ) : QyAccBaseReportBean() {

    /**
     * Pairs a numeric code with a name; the two constants below supply name strings only.
     */
    data class CloseWay(
        var code: Int? = null,
        var name: String? = null,
    ) : Serializable
    {
        companion object
        {
            const val CloseWayNormal: String = "NORMAL"
            const val CloseWayOffline: String = "OFFLINE"
        }
    }

    data class QualityTime(
        /**
         * 加速时长 毫秒
         */
        var acct_time_millisecond: Long? = null
    ) : Serializable
}
