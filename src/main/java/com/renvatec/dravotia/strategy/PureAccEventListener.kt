/*
 * Bridges proxy event callbacks to the pure-acceleration process. Error and VPN events flagged as
 * pure acceleration are posted to the application's main looper. So are log events whose flag
 * matches the QyPure model name case-insensitively. There, error and VPN events are forwarded to
 * the process under two distinct broadcast action strings, and log events go to the SDK log.
 * Nothing is posted when no accelerator instance, application or looper is available.
 */
package com.renvatec.dravotia.strategy

import android.os.Handler
import com.renvatec.dravotia.QyAccelerator
import com.qy.library.common.QyAccModel
import unnamed.ProxyCallback
import unnamed.QyAccSdkHelper

class PureAccEventListener(
    private val process: QyPureAccelerateProcess
) : ProxyCallback.EventCallback() {
    override fun onAccError(
        accFlag: String?,
        isPureAccelerate: Boolean,
        accErrCodeKey: Int,
        accErrMsgKey: String?
    ) {
        // Events from other acceleration modes are dropped here and never reach the process.
        if(!isPureAccelerate){
            return
        }
        // Posting through a new main-looper Handler delivers the notification on the main thread,
        // whichever thread raised the callback.
        QyAccelerator.getInstanceOrNull()?.qyApplication?.mainLooper?.let { mainLooper ->
            Handler(mainLooper).post {
                notifyAccEvent(process, accErrCodeKey, accErrMsgKey)
            }
        }
    }

    override fun onPureLogEvent(accFlag: String?, vpnLogNameKey: String?) {
        // Both sides are lowercased, so a flag of "qypure" matches QyAccModel.QyPure; null or
        // blank flags are ignored.
        if (accFlag.isNullOrBlank()
            || accFlag.lowercase() != QyAccModel.QyPure.name.lowercase()
        ) {
            return
        }
        QyAccelerator.getInstanceOrNull()?.qyApplication?.mainLooper?.let { mainLooper ->
            Handler(mainLooper).post {
                logMessage(vpnLogNameKey)
            }
        }
    }

    override fun onVpnEvent(
        accFlag: String?,
        isPureAccelerate: Boolean,
        vpnEnumIndexKey: Int,
        vpnEnumNameKey: String?,
        vpnEnumCodeKey: Long,
        vpnEnumExtraKey: String?
    ) {
        if(!isPureAccelerate){
            return
        }
        QyAccelerator.getInstanceOrNull()?.qyApplication?.mainLooper?.let { mainLooper ->
            Handler(mainLooper).post {
                notifyVpnEvent(
                    process,
                    vpnEnumIndexKey,
                    vpnEnumNameKey,
                    vpnEnumCodeKey,
                    vpnEnumExtraKey
                )
            }
        }
    }

    companion object {
        private fun logMessage(msg: String?) {
            QyAccSdkHelper.getInstance().logMessage(msg)
        }

        /**
         * Passes the error code and message to the process under the acc event action, with no
         * extra-info arguments.
         */
        fun notifyAccEvent(
            process: QyPureAccelerateProcess,
            accErrCodeKey: Int,
            accErrMsgKey: String?
        ) {
            process.notifyOnVpnPureEventCallBack(
                "com.qy.acc.event.broadcast",
                accErrCodeKey,
                accErrMsgKey
            )
        }

        fun notifyVpnEvent(
            process: QyPureAccelerateProcess,
            vpnEnumIndexKey: Int,
            vpnEnumNameKey: String?,
            vpnEnumCodeKey: Long,
            vpnEnumExtraKey: String?
        ) {
            // The long VPN code and the extra string go in as named extra-info arguments next to
            // the index and name.
            process.notifyOnVpnPureEventCallBack(
                "com.qy.vpn.event.broadcast",
                vpnEnumIndexKey,
                vpnEnumNameKey,
                extraInfoCode = vpnEnumCodeKey,
                extraInfoMsg = vpnEnumExtraKey
            )
        }
    }
}
