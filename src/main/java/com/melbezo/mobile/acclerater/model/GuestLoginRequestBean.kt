/*
 * Pairs a nullable channel id with a nullable device id; neither has a default.
 */
package com.melbezo.mobile.acclerater.model

data class GuestLoginRequestBean(
    val channel_id: Int?,
    val device_id: String?
)
