/*
 * Tells a listener when the floating ball rotates or is shown or hidden.
 */
package com.elderix.floatTranslation.listener

interface OnFloatTranslateStatusListener {

    fun onFloatTranslateBallRotate()

    fun onFloatTranslateBallStatus(isShow: Boolean)

}
