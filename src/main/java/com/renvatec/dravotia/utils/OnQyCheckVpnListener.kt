/*
 * Brackets a VPN permission check with a start call and an end call. The end call tells whether
 * permission is held, whether it was rejected, and gives any extra text.
 */
package com.renvatec.dravotia.utils

interface OnQyCheckVpnListener {
    fun onCheckAccVpnPermissionStart()

    /**
     * @param extraMsg vpn相关的附加信息
     * @param isRejectPermission vpn申请是否被拒绝
     */
    fun onCheckAccVpnPermissionEnd(
        isHasVpnPermission: Boolean,
        isRejectPermission: Boolean? = false,
        extraMsg: String? = null
    )
}
