/*
 * Holds account data after a password reset, with every field nullable and defaulting to null.
 */
package com.melbezo.mobile.acclerater.model

data class ResetPwdApiResultBean(
        val acct_info: List<Any>? = null,
        val email: String? = null,
        val mobile: String? = null,
        val member_name: String? = null,
        val new_login_credential: String? = null,
        val uid: String? = null
)
