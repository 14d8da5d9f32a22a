package com.melbezo.mobile.acclerater.tool

import app.event.MsgOperationEvent
import event.postEvent
import com.renvatec.dravotia.QyAccelerator
import logging.AppLogger

class AccTimingCallback(private val manager: AccAccelerateManager): QyAccelerator.OnQyAccTimingTaskCallBack {

    //正在加速的时间播报
    override fun qyAccTimingTaskOnceResult(curSecond: Long, formatTiming: String) {
        // The formatted timing is posted before the virtual-game check, so the duration display
        // updates for every game while only real games reach the milestone tracking below.
        postEvent(MsgOperationEvent(MsgOperationEvent.MsgOperationFlag.AccDurationFormattedTiming, formattedTiming = formatTiming))

        val cutGame = findGameOf(manager, QyAccelerator.instance.curAccOkGameId)
        // A null game (id not found) is not treated as virtual, so its milestones are still
        // tracked.
        if (cutGame?.is_virtual_game() == true) return

        // Each milestone fires only when the tick lands exactly on that second; a skipped tick
        // means that event is never sent.
        when(curSecond) {
            60L -> {
                EventTracker.trackAppsFlyerEvent("lagoM_boost_1min")
                EventTracker.trackFirebaseEvent("lagoM_boost_1min")
            }
            180L -> {
                EventTracker.trackAppsFlyerEvent("lagoM_boost_3min")
                EventTracker.trackFirebaseEvent("lagoM_boost_3min")
            }
            300L -> {
                EventTracker.trackAppsFlyerEvent("lagoM_boost_5min")
                EventTracker.trackFirebaseEvent("lagoM_boost_5min")
            }
            600L -> {
                EventTracker.trackAppsFlyerEvent("lagoM_boost_10min")
                EventTracker.trackFirebaseEvent("lagoM_boost_10min")
            }
        }
    }

    override fun qyAccTimingTaskOnceStartOrStop(isStart: Boolean) {
        AppLogger.log("AccRelatedUtilLog-->OnQyAccTimingTaskCallBack-->qyAccTimingTaskOnceStartOrStop-->isStart: $isStart")
    }
}
