/*
 * Event name, string parameters and two integer flags, each defaulting to null.
 */
package com.melbezo.mobile.acclerater.model

data class FireBaseMobClickEvent(
    val isPerformance: Int? = null,
    val isStart: Int? = null,
    val eventName : String? = null,
    val param: Map<String, String>? = null
)
