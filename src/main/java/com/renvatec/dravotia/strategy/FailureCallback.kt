/*
 * Acts on the pre-acceleration check result. Event code 0 resumes acceleration through
 * startAccelerate. Any other code is reported through the accelerator's VPN event callback, tagged
 * with the focused game's package name and zone flag.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AccPreFrontFailureBean
import com.renvatec.dravotia.bean.QyAcctGameInfo

/**
 * 加速前置检查结果回调处理
 */
class FailureCallback(
    private val strategy: QyAccLagoConsoleStrategy,
    private val info: QyAcctGameInfo,
) : (AccPreFrontFailureBean) -> Unit {
    override fun invoke(p1: AccPreFrontFailureBean) {
        // 事件码为0时继续加速流程
        if (p1.eventCode == 0) {
            strategy.startAccelerate(info)
        } else {
            // 处理失败信息回调，无提示信息时使用默认提示
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag",
                p1.eventCode,
                p1.eventMsg.takeIf { it.isNullOrBlank().not() }
                    ?: QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_not_passed),
                strategy.constantVariableBean.curFocusAccGamePkgName,
                strategy.constantVariableBean.curFocusAccGameZoneFlag
            )
        }
    }
}
