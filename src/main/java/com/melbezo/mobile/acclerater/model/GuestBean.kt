/*
 * All fields default to null, so any subset can be supplied.
 */
package com.melbezo.mobile.acclerater.model

data class GuestBean(
    val channel: String? = null,
    val client_type: String? = null,
    val is_enabled: Int? = null,
    val timestamp: Int? = null,
    val version: String? = null
)
