/*
 * Single-method callback told whether the permission check passed after requesting.
 */
package com.qy.target.permission

interface OnPermissionResult {

    fun permissionResult(isOpen: Boolean)

}
