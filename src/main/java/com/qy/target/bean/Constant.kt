/*
 * Shared float constants for sight alpha levels on a 0 to 255 scale, and sight sizes from 10 to
 * 200.
 */
package com.qy.target.bean

object Constant {

    /**
     * 透明度值等于ff-> 100%不透明
     */
    const val SIGHT_ALPHA_MAX = 255f

    const val SIGHT_ALPHA_90 = 178f

    const val SIGHT_ALPHA_60 = 102f

    const val SIGHT_ALPHA_30 = 25f

    const val SIGHT_SIZE_MAX = 200f

    const val SIGHT_SIZE_CENTER = 80f

    const val SIGHT_SIZE_SMALL = 40f

    const val SIGHT_SIZE_BIG = 120f

    const val SIGHT_SIZE_MIN = 10f

}
