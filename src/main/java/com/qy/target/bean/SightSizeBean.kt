/*
 * Radio option pairing a display name with a sight size float.
 */
package com.qy.target.bean

import com.qy.target.view.CommonRadioButton

data class SightSizeBean(
    val name: String,
    val size: Float,
) : CommonRadioButton.RadioItemBean()
