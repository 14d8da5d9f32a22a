/*
 * Contract for custom notifications: the implementation builds a Notification for the given
 * accelerator status, title and content, then returns it with eight further settings through the
 * nine-argument callback.
 */
package com.renvatec.dravotia.utils

import android.app.Notification

import com.renvatec.dravotia.QyAccelerator


interface OnCustomizedNotifyBarListener {

    /**
     * 由实现类构建自定义通知，并通过[callback]返回通知及其相关配置
     * [status] 当前通知状态
     */
    fun onImplCustomizedNotification(
        status: QyAccelerator.QyAccNotifyStatus,
        title: String?,
        content: String?,
        callback: Function9<
                Notification, Int, String, String, Int, String, Boolean, Boolean, Boolean, Unit
                >
    )
}
