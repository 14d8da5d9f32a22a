/*
 * Radio option carrying only an icon resource id, compared by value.
 */
package com.qy.target.bean

import com.qy.target.view.CommonRadioButton

data class SightIconBean(val iconRes: Int) : CommonRadioButton.RadioItemBean()
