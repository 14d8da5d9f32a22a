/*
 * Appends each network-requester log event string to the recorder's own log, passing null as the
 * second argument.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.log.recorder.QyLogRecorder
import com.qy.net.requester.listener.OnQyNetLogEventListener

class NetLogEventForwarder : OnQyNetLogEventListener {
    override fun onEvent(eventStr: String?) {
        QyLogRecorder.getInstance().appendSelfLog(eventStr, null)
    }
}
