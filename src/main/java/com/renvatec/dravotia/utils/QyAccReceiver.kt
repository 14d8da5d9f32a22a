/*
 * Looks up the receivers that match the incoming intent and continues only if this class is among
 * them and belongs to this app's package. It also needs non-null extras and an existing
 * QyAccelerator instance. It then dispatches on the action. VPN and acceleration events both go to
 * notifyOnVpnEventCallBack, with different argument slots filled. Log broadcasts go to
 * QyAccSdkHelper. Any Exception is printed and never leaves onReceive.
 */
package com.renvatec.dravotia.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.renvatec.dravotia.QyAccelerator

import unnamed.QyAccSdkHelper

/**
 * 接收底层VPN、加速及日志事件广播，并转发给[QyAccelerator]；只处理发给本接收器的广播
 */
class QyAccReceiver : BroadcastReceiver() {

    /**
     * Senders must use these action strings and extra keys. A value under any other key is read as
     * the Bundle default.
     */
    companion object {
        const val QY_VPN_EVENT_BROADCAST = "com.qy.vpn.event.broadcast"
        const val QY_VPN_EVENT_ENUM_INDEX_KEY = "VpnEnumIndexKey"
        const val QY_VPN_EVENT_ENUM_NAME_KEY = "VpnEnumNameKey"
        const val QY_VPN_EVENT_ENUM_CODE_KEY = "VpnEnumCodeKey"
        const val QY_VPN_EVENT_ENUM_EXTRA_KEY = "VpnEnumExtraKey"

        const val QY_ACC_EVENT_BROADCAST = "com.qy.acc.event.broadcast"
        const val QY_ACC_EVENT_ERR_CODE_KEY = "AccErrCodeKey"
        const val QY_ACC_EVENT_ERR_MSG_KEY = "AccErrMsgKey"

        const val QY_PURE_ACCELERATE_KEY = "IsPureAccelerate"

        const val QY_TLOG_NOTIFY_BROADCAST = "com.qy.log.event.broadcast"
        const val QY_TLOG_EVENT_NAME_KEY = "VpnLogNameKey"
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            // Resolution goes through the package manager's receivers; if this one is not among
            // them, the broadcast is dropped.
            val intentInfo = context.packageManager.queryBroadcastReceivers(intent, 0)
                .firstOrNull { it.activityInfo.name == QyAccReceiver::class.java.name }?.activityInfo ?: return
            // The package check stops a same-named receiver in another app from passing. The name
            // comparison repeats the filter above.
            if (intentInfo.packageName != context.packageName || intentInfo.name != QyAccReceiver::class.java.name) {
                return
            } else {
                // Bundle getters below return 0, 0L, null or false for absent keys. For example, a
                // VPN broadcast without a code extra forwards 0L.
                val extras = intent.extras ?: return
                // This check also gates the log branch, even though that branch does not use the
                // accelerator.
                QyAccelerator.getInstanceOrNull() ?: return
                when (intent.action) {
                    QY_VPN_EVENT_BROADCAST -> {
                        // VPN events fill the index, name, Long code and extra text slots. The two
                        // nulls after the name are left empty here. action!! holds because the
                        // action just matched a constant.
                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(intent.action!!, extras.getInt(QY_VPN_EVENT_ENUM_INDEX_KEY), extras.getString(QY_VPN_EVENT_ENUM_NAME_KEY), null, null, extras.getLong(QY_VPN_EVENT_ENUM_CODE_KEY), extras.getString(QY_VPN_EVENT_ENUM_EXTRA_KEY), extras.getBoolean(QY_PURE_ACCELERATE_KEY))
                    }
                    QY_ACC_EVENT_BROADCAST -> {
                        // Acceleration events put the error code in the index slot and the message
                        // in the name slot. The code and extra slots are null.
                        QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(intent.action!!, extras.getInt(QY_ACC_EVENT_ERR_CODE_KEY), extras.getString(QY_ACC_EVENT_ERR_MSG_KEY), null, null, null, null, extras.getBoolean(QY_PURE_ACCELERATE_KEY))
                    }
                    // Log broadcasts are passed straight to QyAccSdkHelper.
                    QY_TLOG_NOTIFY_BROADCAST -> QyAccSdkHelper.getInstance().logMessage(extras.getString(QY_TLOG_EVENT_NAME_KEY))
                    else -> { }
                }
            }
        } catch (e: Exception) {
            // Only Exception subclasses are caught here; an Error still propagates.
            e.printStackTrace()
        }
    }
}
