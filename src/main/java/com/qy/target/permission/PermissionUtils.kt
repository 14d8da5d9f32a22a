/*
 * Checks whether the app may draw over other apps and, when it may not, opens the system settings
 * page where the user grants that for this package.
 */
package com.qy.target.permission

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * 悬浮窗权限: 检查, 以及跳转系统设置页申请 (结果由 PermissionFragment 以请求码 199 接收)
 */
object PermissionUtils {

    @JvmStatic
    fun checkPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    @JvmStatic
    fun requestPermission(fragment: Fragment) {
        // A fragment not attached to an activity gives no package name for the settings URI, so
        // nothing is started.
        val activity: Activity = fragment.activity ?: return
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        fragment.startActivityForResult(intent, 199)
    }
}
