/*
 * Carries an optional message and status, neither of which has a default value.
 */
package com.melbezo.mobile.acclerater.model

data class GeneralStateBean(
    val msg: String?,
    val status: Int?
)
