/*
 * Holds a single QyAccSpeedTest that is created lazily on first access and shared through get.
 */
package com.renvatec.dravotia.utils

internal class SpeedTestFactory private constructor() {

    companion object {
        val get: QyAccSpeedTest by lazy { QyAccSpeedTest() }
    }

}
