/*
 * Bundles a mobile number, a new password and an SMS code for a password reset.
 */
package com.melbezo.mobile.acclerater.model

data class ResetPwdByMobileApiBean(val mobile: String, val new_password: String, val sms_code: String)
