/*
 * One permission entry with a mutable granted flag; onClick receives the item itself.
 */
package com.melbezo.mobile.acclerater.widget

data class PermissionItem(
    val id: String,
    val title: String,
    val desc: String,
    var granted: Boolean,
    val onClick: (PermissionItem) -> Unit,
)
