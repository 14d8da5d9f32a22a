/*
 * Reports floating ball rotation and whether the ball is shown.
 */
package com.qy.android.components.translator.listener

interface FloatTranslateStatusListener {
    fun onFloatTranslateBallRotate()
    fun onFloatTranslateBallStatus(isShow: Boolean)
}
