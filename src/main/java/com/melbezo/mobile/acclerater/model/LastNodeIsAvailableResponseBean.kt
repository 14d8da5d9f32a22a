/*
 * Carries a nullable msg and status; neither has a default, so callers must supply both.
 */
package com.melbezo.mobile.acclerater.model

data class LastNodeIsAvailableResponseBean(
    val msg: String?,
    val status: Int?
)
