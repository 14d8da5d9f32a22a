/*
 * Handles the accelerator's timing callbacks while a boost runs. Each tick is posted over EventBus
 * as a formatted duration. Then, unless the current game is flagged virtual, ticks at exactly 60,
 * 180, 300 or 600 seconds send a milestone event to both AppsFlyer and Firebase. The manager is
 * used only to look up the current game, and start or stop of the timing task is only logged.
 */
package com.melbezo.mobile.acclerater.tool

import app.event.MsgOperationEvent
import com.renvatec.dravotia.QyAccelerator
import logging.AppLogger
import org.greenrobot.eventbus.EventBus

class AccTimingCallback(private val manager: AccAccelerateManager): QyAccelerator.OnQyAccTimingTaskCallBack {

    //正在加速的时间播报
    override fun qyAccTimingTaskOnceResult(curSecond: Long, formatTiming: String) {
        EventBus.getDefault().post(MsgOperationEvent(MsgOperationEvent.MsgOperationFlag.AccDurationFormattedTiming, paramForString = formatTiming))

        val cutGame = manager.findGameById(QyAccelerator.instance.getCurAccOkGameId())
        // A failed lookup gives null, which is not `true`, so milestones are still tracked then;
        // only a game with is_virtual_game set skips them.
        if (cutGame?.is_virtual_game == true) return

        // Matching is by exact equality, so a milestone is sent only when a tick reports that very
        // second; for example, a tick at 61 matches nothing.
        when(curSecond) {
            60L -> {
                AnalyticsTracker.trackAppsFlyerEvent("lagoM_boost_1min")
                AnalyticsTracker.trackFirebaseEvent("lagoM_boost_1min")
            }
            180L -> {
                AnalyticsTracker.trackAppsFlyerEvent("lagoM_boost_3min")
                AnalyticsTracker.trackFirebaseEvent("lagoM_boost_3min")
            }
            300L -> {
                AnalyticsTracker.trackAppsFlyerEvent("lagoM_boost_5min")
                AnalyticsTracker.trackFirebaseEvent("lagoM_boost_5min")
            }
            600L -> {
                AnalyticsTracker.trackAppsFlyerEvent("lagoM_boost_10min")
                AnalyticsTracker.trackFirebaseEvent("lagoM_boost_10min")
            }
        }
    }

    override fun qyAccTimingTaskOnceStartOrStop(isStart: Boolean) {
        AppLogger.log("AccRelatedUtilLog-->OnQyAccTimingTaskCallBack-->qyAccTimingTaskOnceStartOrStop-->isStart: $isStart")
    }
}
