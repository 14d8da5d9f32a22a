/*
 * Start-up event stamped at construction with the current epoch milliseconds, using
 * AppConfig.defaultLimit as its channel.
 */
package com.melbezo.mobile.acclerater.model

import com.melbezo.mobile.acclerater.AppConfig

data class BeanAppEventForStartUp(
    val launch_time: Long? = System.currentTimeMillis(), //毫秒
    val launch_channel_id: Int? = AppConfig.defaultLimit,
) : BaseAppEventInfo()
