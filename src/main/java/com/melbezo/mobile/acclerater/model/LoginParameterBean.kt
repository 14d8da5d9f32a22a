/*
 * Only csrf has a default; password and username must be passed explicitly.
 */
package com.melbezo.mobile.acclerater.model

data class LoginParameterBean(
    val csrf: String? = "YOUR_CSRF_TOKEN",
    val password: String?,
    val username: String?
)
