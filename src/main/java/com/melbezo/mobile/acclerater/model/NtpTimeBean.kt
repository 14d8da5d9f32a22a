/*
 * Wraps one nullable Long timestamp.
 */
package com.melbezo.mobile.acclerater.model

data class NtpTimeBean(
    val timestamp: Long?
)
