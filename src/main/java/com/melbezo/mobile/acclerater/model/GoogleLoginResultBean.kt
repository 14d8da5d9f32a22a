/*
 * Holds four nullable login result fields, and each must be passed because none has a default.
 */
package com.melbezo.mobile.acclerater.model

data class GoogleLoginResultBean(
    val new_resgit: Int?,
    val is_bind: Int?,
    val login_credential: String?,
    val open_id: String?
)
