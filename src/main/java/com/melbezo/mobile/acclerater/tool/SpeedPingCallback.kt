/*
 * Receives each speed-ping result from QyAccelerator and forwards the average delay and loss rate
 * to AccAccelerateManager.pushPingResult. Start and stop notices are ignored.
 */
package com.melbezo.mobile.acclerater.tool

import app.event.AccPingResultEvent
import com.renvatec.dravotia.QyAccelerator
import com.qy.library.common.QyAccModel

internal class SpeedPingCallback(private val manager: AccAccelerateManager) :
    QyAccelerator.OnQyAccSpeedPingTaskCallBack {
    override fun qyAccSpeedPingTaskOnceResult(
        isSuccess: Boolean,
        errMsg: String?,
        pingCount: Long,
        delayCount: Float,
        lostCount: Long,
        delayAvg: Float,
        lostRate: Float,
        complexPromotion: Int,
    ) {
        // Results are ignored in the proxy mode (TeldaRex), whose values come from AdditionalNodeUpload.
        if (QyAccelerator.instance.getCurAccOkMode() == QyAccModel.TeldaRex) return
        // The bean is always marked successful; the incoming isSuccess flag and the counts are not
        // passed on.
        manager.pushPingResult(
            AccPingResultEvent.AccPingResultBean(
                isSuccess = true,
                accDelayAvg = delayAvg,
                accLostRate = lostRate
            )
        )
    }

    override fun qyAccSpeedPingTaskOnceStartOrStop(isStart: Boolean) {
    }
}
