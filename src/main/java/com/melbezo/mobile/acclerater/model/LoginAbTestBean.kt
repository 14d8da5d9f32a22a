/*
 * Data holder of five nullable fields, each defaulting to null.
 */
package com.melbezo.mobile.acclerater.model

data class LoginAbTestBean(
    val acct_info: List<String>? = null,
    val group: String? = null,
    val login_credential: String? = null,
    val member_name: String? = null,
    val uid: String? = null
)
