/*
 * Adapts the permission library's callback to one onResult(allGranted, errorMessage) function. The
 * message is null only when all requested permissions were granted.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.R
import com.hjq.permissions.OnPermissionCallback

/**
 * Permission result callback
 */
class PermissionResultCallback(
    private val onResult: (allGranted: Boolean, errorMessage: String?) -> Unit
) : OnPermissionCallback {

    /**
     * Every denial gives the same all-denied message, whether or not the user chose never to be
     * asked again.
     */
    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        val errorMessage = AppServiceManager.getStringRes(R.string.all_permissions_denied)
        onResult(false, errorMessage)
    }

    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
        if (allGranted) {
            onResult(true, null)
        } else {
            val errorMessage = AppServiceManager.getStringRes(R.string.some_permissions_denied)
            onResult(false, errorMessage)
        }
    }
}
