/*
 * Mutable action event whose action_time is set to the current epoch milliseconds when the object
 * is constructed.
 */
package com.melbezo.mobile.acclerater.model

data class BeanAppEventForAction(
    var action_name: String? = null,
    var action_extra_info: Any? = null,
    var action_time: Long? = System.currentTimeMillis()
) : BaseAppEventInfo()
