/*
 * Radio option pairing a mutable display name with a color Int.
 */
package com.qy.target.bean

import com.qy.target.view.CommonRadioButton

data class SightColorBean(var name: String, var color: Int) : CommonRadioButton.RadioItemBean()
