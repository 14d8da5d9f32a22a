/*
 * Both fields are nullable, so callers must check finished and trail_hour before use.
 */
package com.melbezo.mobile.acclerater.model

data class TrialRewardBean(
    val finished: Boolean?,
    val trail_hour: Int?
)
