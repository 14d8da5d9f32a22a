/*
 * Adds an evaluation mark and a score source, both null by default, to NpsScoreBean.
 */
package com.melbezo.mobile.acclerater.model

data class BeanAppEventForAccScore(
    var evaluatemark: String? = null,
    var action_extra_info: ActionExtraInfo? = null
) : NpsScoreBean() {

    data class ActionExtraInfo(
        var score_source: String? = null
    )
}
