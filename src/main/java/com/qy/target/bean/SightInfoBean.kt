/*
 * Mutable holder for one sight's icon, color, size and alpha together.
 */
package com.qy.target.bean

data class SightInfoBean(var iconRes: Int, var color: Int, var size: Float, var alpha: Float)
