/*
 * Has the same single device_id shape as the qualification body, but is a separate type.
 */
package com.melbezo.mobile.acclerater.model

data class TrialRewardRequestBodyBean(
    val device_id: String
)
