/*
 * Handles a pre-front check result for a game. Event code 0 continues to
 * execUnifiedApiAcctDetailsCore, and any other code is reported through the QyAccelerator VPN
 * event callback.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AccPreFrontFailureBean
import com.renvatec.dravotia.bean.QyAcctGameInfo

internal class PreFrontFailureHandler(
    private val strategy: QyUnifiedProcessStrategy,
    private val info: QyAcctGameInfo
) : (AccPreFrontFailureBean?) -> Unit {

    override fun invoke(PreFrontFailureBean: AccPreFrontFailureBean?) {
        val preFrontState = PreFrontFailureBean?.eventCode
        // A null bean or a null eventCode is not 0, so it is reported with code -1.
        if (preFrontState == 0) {
            strategy.execUnifiedApiAcctDetailsCore(info)
        } else {
            // Nothing is reported when no QyAccelerator instance exists. A null or blank eventMsg
            // is replaced by the msg_game_expire_not_passed string.
            QyAccelerator.getInstanceOrNull()?.let { instance ->
                // the remaining callback arguments keep their defaults
                instance.notifyOnVpnEventCallBack(
                    "QyAccProcessStrategyCallBackTag",
                    preFrontState ?: -1,
                    PreFrontFailureBean?.eventMsg.takeUnless { it.isNullOrBlank() }
                        ?: QyAccelerator.getInstanceOrNull()?.qyApplication
                            ?.getString(R.string.msg_game_expire_not_passed),
                    strategy.constantVariableBean.curFocusAccGamePkgName,
                    strategy.constantVariableBean.curFocusAccGameZoneFlag
                )
            }
        }
    }
}
