package com.renvatec.dravotia

import android.app.Application
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.renvatec.dravotia.utils.QyAccConfig
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

// This file covers the accelerator's status fields and the path that reports
// the current accelerating progress.
// Members declared elsewhere in the class and used here:
// fun isCurAccSuccess(callTag: String? = null): Boolean
// fun notifyOnAccCurrentStatus(status: QyStatus, gamePkgName: String?, gameZoneFlag: String?, eventCode: Int, message: String?, node: QyAcctNodeBean.Node? = null)
// enum class QyToNormalStatusFlag
class QyAccelerator {
    enum class QyStatus {
        AccNormal,
        AccStarting,
        AccSuccess,
        AccFailure,
        AccOkStopping,
        AccErrStopping
    }


    var application: Application? = null
    /**
     * This is only set outside this file, and reading it before that throws.
     */
    lateinit var status: QyStatus
    var accelerateListeners: List<OnQyAccelerateListener>? = null
    var accNode: QyAcctNodeBean.Node? = null
    var accConfig: QyAccConfig? = null


    var isAccAllowed = true
    /**
     * This matches the event code sent with AccStarting, so a later AccNormal report can carry it
     * on if nothing else has set it.
     */
    var lastEventCode: Int = 104
    var normalStatusFlag = QyToNormalStatusFlag.FlagForWaitAcc
    var curGameInfo: QyAcctGameInfo? = null


    fun notifyOnAccCurrentProgress(
        progress: Int,
        gamePkgName: String?,
        gameZoneFlag: String?
    ) {
        // A progress of 0 while a game is set is dropped before the listeners or the status hear
        // of it, so a switch in progress is not reset to AccNormal.
        if (curGameInfo != null && progress == 0) {
            QyAccSdkHelper.getInstance()
                .logMessage("==notifyOnAccCurrentProgress==The current switch is accelerating. Ignore!")
            return
        }
        QyAccSdkHelper.getInstance()
            .logMessage("==notifyOnAccCurrentProgress==progress:$progress====curGamePkgName:$gamePkgName====curGameZoneFlag:$gameZoneFlag====onQyAccelerateListenerList:${accelerateListeners?.size}")
        // Every listener gets the raw progress before it is mapped to a status, including 100,
        // whose status change comes later.
        accelerateListeners?.forEach { listener ->
            listener?.onAccCurrentProgress(progress, gamePkgName, gameZoneFlag)
        }
        // Progress 0 maps to AccNormal, 100 to a delayed AccSuccess, and every other value,
        // negatives and values above 100 included, to AccStarting with event code 104.
        when (progress) {
            0 -> {
                // Acceleration is allowed again once the state falls back to normal, and the last
                // event code and the normal-status flag name are reported with it.
                isAccAllowed = true
                notifyOnAccCurrentStatus(
                    status = QyStatus.AccNormal,
                    gamePkgName = gamePkgName,
                    gameZoneFlag = gameZoneFlag,
                    eventCode = lastEventCode,
                    message = normalStatusFlag.name
                )
            }

            100 -> {
                // Report success only after the configured delay, if the connection is still up
                QyAccSdkHelper.getInstance().delayExecute(accConfig?.accOkEventDelayCallTime) {
                    val isCurAccSuccess = isCurAccSuccess("progress100")
                    // The success status is only reported if the state is still AccStarting when
                    // the delay ends, so a stop or failure that arrives during the delay is not
                    // turned back into success.
                    if (isCurAccSuccess && status == QyStatus.AccStarting) {
                        notifyOnAccCurrentStatus(
                            status = QyStatus.AccSuccess,
                            gamePkgName = gamePkgName,
                            gameZoneFlag = gameZoneFlag,
                            eventCode = 400,
                            message = application?.getString(R.string.msg_acc_success),
                            node = accNode
                        )
                    } else {
                        QyAccSdkHelper.getInstance()
                            .logMessage("==notifyOnAccEventCallBack==skip change to AccSuccess status, isCurAccSuccess:${this@QyAccelerator.isCurAccSuccess()}==>lastQyAccStatus:$status==>OnSysVpnCloseFlag:${
                                VpnEventStore.getBoolean(
                                    application,
                                    VpnEventStore.KEY_SYS_VPN_CLOSE
                                )
                            }==>OnSysPureCloseFlag:${
                                VpnEventStore.getBoolean(
                                    application,
                                    VpnEventStore.KEY_SYS_PURE_CLOSE
                                )
                            }")
                    }
                }
            }

            else -> {
                notifyOnAccCurrentStatus(
                    status = QyStatus.AccStarting,
                    gamePkgName = gamePkgName,
                    gameZoneFlag = gameZoneFlag,
                    eventCode = 104,
                    message = application?.getString(R.string.msg_boot_acc_waiting),
                    node = accNode
                )
            }
        }
    }


}
