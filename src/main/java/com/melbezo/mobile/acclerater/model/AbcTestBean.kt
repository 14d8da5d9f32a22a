/*
 * Holds one optional group string, which defaults to null.
 */
package com.melbezo.mobile.acclerater.model

data class AbcTestBean(
    val group: String? = null
)
