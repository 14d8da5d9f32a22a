/*
 * Pairs an icon resource id and title with a status flag that can change after creation.
 */
package com.melbezo.mobile.acclerater.model

data class AccBootingProgress(
    val iconResId: Int,
    val title: String,
    var isStatusOk: Boolean
)
