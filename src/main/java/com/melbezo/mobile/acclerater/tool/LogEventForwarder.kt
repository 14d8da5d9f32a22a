/*
 * Appends each accelerator log event string to the recorder's own log, with null as the second
 * argument.
 */
package com.melbezo.mobile.acclerater.tool

import com.renvatec.dravotia.utils.OnQyLogEventListener
import com.qy.log.recorder.QyLogRecorder

class LogEventForwarder : OnQyLogEventListener {
    override fun onEvent(eventStr: String?) {
        QyLogRecorder.getInstance().appendSelfLog(eventStr, null)
    }
}
