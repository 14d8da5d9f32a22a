/*
 * Wraps a single non-null gRecaptchaResponse string, which must be supplied at construction.
 */
package com.melbezo.mobile.acclerater.model

data class GoogleVerifyApiBodyBean(
    val gRecaptchaResponse: String
)
