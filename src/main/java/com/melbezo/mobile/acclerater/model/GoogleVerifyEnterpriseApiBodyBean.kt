/*
 * Holds an action name and a reCAPTCHA response; neither has a default, so both must be passed.
 */
package com.melbezo.mobile.acclerater.model

data class GoogleVerifyEnterpriseApiBodyBean(
    val action_name: String?,
    val recaptcha_response: String?
)
