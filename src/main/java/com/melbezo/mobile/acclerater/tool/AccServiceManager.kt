package com.melbezo.mobile.acclerater.tool

import logging.AppLogger

/** Holds whether the boost service is marked as running (About's "What's new" item marks it). */
class AccServiceManager private constructor() {

    @Volatile
    var isRunning: Boolean = false
        private set

    fun setRunning(running: Boolean) {
        AppLogger.log("AccServiceManager setRunning $running")
        isRunning = running
    }

    companion object {
        @get:JvmName("instanceLazy")
        private val instance by lazy { AccServiceManager() }

        @JvmStatic
        fun getInstance(): AccServiceManager? = instance
    }
}
