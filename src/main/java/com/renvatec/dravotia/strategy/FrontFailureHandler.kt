/*
 * Receives the outcome of the front checks that run before acceleration. Event code 0 continues
 * with the strategy's checkGameAcctPermission. Any other code is sent as a VPN event with the
 * message and the focused game's package name and zone flag. If no accelerator instance exists,
 * the failure is dropped without notice.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AccPreFrontFailureBean
import com.renvatec.dravotia.bean.QyAcctGameInfo

/**
 * 前置流程结果回调处理器
 *
 * 事件码为 0 时继续加速流程，否则通过 VPN 事件回调通知失败信息。
 *
 * @param strategy QyAccSixFastTvStrategy 实例引用
 * @param info 游戏信息
 */
internal class FrontFailureHandler(
    private val strategy: QyAccSixFastTvStrategy,
    private val info: QyAcctGameInfo
) : (AccPreFrontFailureBean) -> Unit {
    override fun invoke(bean: AccPreFrontFailureBean) {
        if (bean.eventCode == 0) {
            strategy.checkGameAcctPermission(info)
        } else {
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag",
                bean.eventCode,
                // 无失败描述时使用默认的提示文案
                if (!bean.eventMsg.isNullOrBlank()) bean.eventMsg
                else QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_not_passed),
                strategy.getConstantVariableBean().curFocusAccGamePkgName,
                strategy.getConstantVariableBean().curFocusAccGameZoneFlag
            )
        }
    }
}
