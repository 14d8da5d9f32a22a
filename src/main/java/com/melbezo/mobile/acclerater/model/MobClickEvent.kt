/*
 * An event key plus an optional string map; both default to null.
 */
package com.melbezo.mobile.acclerater.model

data class MobClickEvent(
    val key: String? = null,
    // 事件包含多个参数时
    val param: Map<String, String>? = null
)
