/*
 * Delivers ping events to PingCallBack on the thread of the given looper. Message 0 signals that
 * pinging has finished. Message 1 carries a PingResult whose fields are forwarded, together with
 * test.scoreDelay of the average delay truncated to Int. Other codes are ignored.
 */
package com.renvatec.dravotia.utils

import android.os.Handler
import android.os.Looper
import android.os.Message

internal class SpeedMessageHandler(looper: Looper,
    private val callback: QyAccSpeedTest.PingCallBack,private val test: QyAccSpeedTest) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when( msg.what ) {
            0-> {
                callback.onPingFinish()
            }
            1-> {
                // If obj is not a PingResult, the message is dropped without any callback.
                val pingResult = msg.obj as? QyAccSpeedTest.PingResult
                if (pingResult != null) {
                    callback.onPingResult(
                        pingResult.isSuccess, pingResult.pingCount,
                        pingResult.delayCount, pingResult.lostCount, pingResult.delayAvg,
                        pingResult.lostRate, test.scoreDelay(pingResult.delayAvg.toInt()),
                        pingResult.delayMin, pingResult.delayMax, pingResult.delayMdev,
                        pingResult.tag
                    )
                }
            }
            else->{}
        }
    }
}
