/*
 * Holds a qualification flag and trail_hour, both non-nullable, unlike TrialRewardBean.
 */
package com.melbezo.mobile.acclerater.model

data class TrialRewardQualificationBean(
    val qualification: Boolean,
    val trail_hour: Int
)
