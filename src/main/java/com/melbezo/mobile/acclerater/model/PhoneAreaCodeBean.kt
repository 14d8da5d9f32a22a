/*
 * Holds one country's dialing code entry; only titleFlag can be reassigned.
 */
package com.melbezo.mobile.acclerater.model

data class PhoneAreaCodeBean(
    val initials: String?,
    val country: String?,
    val code: String?,
    var titleFlag: Boolean?
)
