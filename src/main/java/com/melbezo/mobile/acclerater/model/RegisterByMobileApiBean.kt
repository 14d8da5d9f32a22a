/*
 * Carries a mobile number, password and SMS code together as one immutable value.
 */
package com.melbezo.mobile.acclerater.model

data class RegisterByMobileApiBean(
    val mobile: String,
    val password: String,
    val sms_code: String
)
