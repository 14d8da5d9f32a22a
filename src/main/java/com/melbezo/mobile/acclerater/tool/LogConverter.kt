/*
 * Passes each network log string through unchanged, including null.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.listener.OnQyNetLogCheckConverter

class LogConverter : OnQyNetLogCheckConverter {
    override fun onCheckConvert(logStr: String?): String? {
        return logStr
    }
}
