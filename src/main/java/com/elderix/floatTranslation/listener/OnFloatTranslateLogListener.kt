/*
 * Receives log lines from the translation feature, with a flag marking debug output.
 */
package com.elderix.floatTranslation.listener

interface OnFloatTranslateLogListener {

    fun onLogMsg(debug: Boolean, logStr: String?)
}
