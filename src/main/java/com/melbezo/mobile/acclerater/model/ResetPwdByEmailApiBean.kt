/*
 * Bundles an email, a new password and an email code for a password reset.
 */
package com.melbezo.mobile.acclerater.model

data class ResetPwdByEmailApiBean(val email: String, val new_password: String, val email_code: String)
