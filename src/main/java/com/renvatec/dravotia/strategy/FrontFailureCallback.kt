/*
 * Handles the outcome of a pre-acceleration check on the shared process: event code 0 continues
 * game acceleration, and any other code is reported through notifyPureAccEvent with the currently
 * focused game's package and zone.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AccPreFrontFailureBean
import com.renvatec.dravotia.bean.QyAcctGameInfo

class FrontFailureCallback(
    private val process: QyPureAccelerateProcess,
    private val info: QyAcctGameInfo
) : (AccPreFrontFailureBean) -> Unit {
    override fun invoke(bean: AccPreFrontFailureBean) {
        if (bean.eventCode == 0) {
            // 前置检测通过，继续游戏加速流程
            process.processGameAcct(info)  
        } else {
            var accErrCodeKey = bean.eventCode
            var accErrMsgKey = bean.eventMsg
            // A null or blank message falls back to a string resource, and it stays null when no
            // accelerator instance or application exists.
            if (accErrMsgKey.isNullOrBlank()) {
                accErrMsgKey = QyAccelerator.getInstanceOrNull()
                    ?.qyApplication?.getString(R.string.msg_game_expire_not_passed)
            }
            process.notifyPureAccEvent(
                accErrCodeKey,
                accErrMsgKey,
                process.constantVariableBean?.curFocusAccGamePkgName,
                process.constantVariableBean?.curFocusAccGameZoneFlag
            )
        }
    }
}
