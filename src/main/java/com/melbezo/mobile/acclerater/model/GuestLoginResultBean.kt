/*
 * Holds five nullable strings; none has a default, so callers pass all five.
 */
package com.melbezo.mobile.acclerater.model

data class GuestLoginResultBean(
    val email: String?,
    val login_credential: String?,
    val member_name: String?,
    val mobile: String?,
    val uid: String?
)
