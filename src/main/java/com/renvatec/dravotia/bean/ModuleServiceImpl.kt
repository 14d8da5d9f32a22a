/*
 * Implements the Logger2 interface by turning string flags into values through when-lookups:
 * numeric codes, broadcast action and extra-key strings, and Android string and drawable resource
 * IDs. It also forwards a port-connection check and a progress notification to the QyAccelerator
 * instance, and forwards debug messages to QyAccSdkHelper. The class keeps no state of its own.
 * Each lookup falls back to a sentinel for unknown flags: -1 or an empty string.
 */
package com.renvatec.dravotia.bean

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import unnamed.Logger2
import unnamed.QyAccSdkHelper

class ModuleServiceImpl:Logger2 {

    /**
     * Flags must match exactly, including case. Any other string yields -1, which callers must
     * tell apart from the real codes 1000, 1100 and 290.
     */
    override fun getAccCodeValue(flag: String): Int {

        return when(flag){
            "QyCode_VpnAuthCheckFail"->1100 // 验证失败
            "QyCode_VpnAuthCheckPass"->1000 // 验证通过
            "QyCode_VpnAuthRefused"->290 // 授权被拒绝
            else -> -1
        }
    }

    override fun getAccKeyString(flag: String): String {
        // Most flags map to the same string. Only the three BroadCast flags map to different
        // action strings. An unknown flag gives an empty string, not null.
        return when(flag){
            "IsPureAccelerate"->"IsPureAccelerate"
            "NotifyParam"->"NotifyParam"

            "BroadCastVpnAction"->"com.qy.vpn.event.broadcast"

            "BroadCastAccAction"->"com.qy.acc.event.broadcast"

            "BroadCastLogAction"->"com.qy.log.event.broadcast"

            "VpnEnumExtraKey"->"VpnEnumExtraKey"

            "VpnEnumIndexKey"->"VpnEnumIndexKey"

            "VpnEnumNameKey"->"VpnEnumNameKey"

            "VpnEnumCodeKey"->"VpnEnumCodeKey"

            "VpnLogNameKey"->"VpnLogNameKey"

            "AccErrCodeKey"->"AccErrCodeKey"

            "AccErrMsgKey"->"AccErrMsgKey"
            else -> ""
        }
    }

    override fun getResourceStr(flag: String): Int { // 未知的 flag 返回 -1

        // Each branch returns a generated ID from R, so a new flag also needs a matching string
        // resource in this module.
        return when(flag){
            "msg_vpn_auth_check_fail"-> R.string.msg_vpn_auth_check_fail
            "msg_vpn_auth_refused"-> R.string.msg_vpn_auth_refused
            "msg_vpn_auth_check_pass"-> R.string.msg_vpn_auth_check_pass


            "tun_no_ip"-> R.string.tun_no_ip
            "dns_add_error"-> R.string.dns_add_error
            "notifcation_title"-> R.string.notifcation_title
            "route_rejected"-> R.string.route_rejected
            "ignore_broadcast_route"-> R.string.ignore_broadcast_route


            "level_vpn_auth"-> R.string.level_vpn_auth
            "level_vpn_start"-> R.string.level_vpn_start
            "level_vpn_level_auth_failed"-> R.string.level_vpn_level_auth_failed
            "level_vpn_tun"-> R.string.level_vpn_tun
            "level_vpn_acc_wait_text"-> R.string.level_vpn_acc_wait_text
            "level_vpn_disconnected"-> R.string.level_vpn_disconnected
            "level_vpn_connected"-> R.string.level_vpn_connected
            "level_vpn_level_not_connected"-> R.string.level_vpn_level_not_connected
            "level_vpn_force_offline"-> R.string.level_vpn_force_offline
            "level_vpn_exiting"-> R.string.level_vpn_exiting
            "level_vpn_timeout"-> R.string.level_vpn_timeout
            else -> -1
        }
    }

    override fun getDrawableIcon(flag: String): Int { // 未知的 flag 返回 -1

        return when(flag){
            "ic_stat_vpn"-> R.drawable.ic_stat_vpn
            "ic_stat_vpn_offline"-> R.drawable.ic_stat_vpn_offline
            "ic_stat_vpn_empty_halo"-> R.drawable.ic_stat_vpn_empty_halo
            "ic_stat_vpn_outline"-> R.drawable.ic_stat_vpn_outline
            else -> -1
        }

    }

    /**
     * This returns false when there is no accelerator instance, so a missing instance looks the
     * same as a disconnected port.
     */
    override fun isVpnPortConnected(): Boolean {
        return QyAccelerator.getInstanceOrNull()?.isVpnPortConnected() ?: false
    }

    override fun execStartVpnService() {
        // This sends progress 50 under the module tag. If getInstanceOrNull returns null, the call
        // is skipped without any error.
        QyAccelerator.getInstanceOrNull()?.handleNotifyOnAccAdditionalInfo(QyAccModuleServiceImplCallProgressTag,50)
    }

    override fun debugPrintln(msg: String?) {
        // Unlike the accelerator calls, this uses getInstance with no null check. A null msg is
        // passed on as it is.
        QyAccSdkHelper.getInstance().logMessage(msg)
    }

    companion object{
        public const val QyAccModuleServiceImplCallProgressTag="QyAccModuleServiceImplCallProgressTag" //确认执行到这个接口
    }


}
