/*
 * Radio option pairing a display name with a sight alpha value.
 */
package com.qy.target.bean

import com.qy.target.view.CommonRadioButton

data class SightAlphaBean(val name: String, val alpha: Float) : CommonRadioButton.RadioItemBean()
