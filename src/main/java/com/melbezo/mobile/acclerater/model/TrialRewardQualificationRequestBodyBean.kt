/*
 * Carries only a non-null device_id as the body of this qualification request.
 */
package com.melbezo.mobile.acclerater.model

data class TrialRewardQualificationRequestBodyBean(
    val device_id: String
)
