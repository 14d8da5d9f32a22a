/*
 * Carries the nullable captcha verification values, such as lot number, pass token and output, as
 * one value object.
 */
package com.melbezo.mobile.acclerater.model

data class VerifyCaptchaApiBodyBean(
    var captcha_id: String?,
    var lot_number: String?,
    var pass_token: String?,
    var gen_time: String?,
    var captcha_output: String?,
    var action: String? = "",
)
