/*
 * A single sink for log event strings, which may be null.
 */
package com.renvatec.dravotia.utils

interface OnQyLogEventListener {
    fun onEvent(eventStr: String?)
}
