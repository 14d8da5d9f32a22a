/*
 * Holds a token and timestamp, both defaulting to null.
 */
package com.melbezo.mobile.acclerater.model

/**
 * The defaults allow a no-argument constructor.
 */
data class TempTokenBean(
    val temp_token: String? = null, val timestamp: Int? = null
)
