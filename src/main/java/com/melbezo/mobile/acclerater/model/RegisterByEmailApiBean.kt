/*
 * Carries an email, password and email code together as one immutable value.
 */
package com.melbezo.mobile.acclerater.model

data class RegisterByEmailApiBean(
    val email: String,
    val password: String,
    val email_code: String
)
