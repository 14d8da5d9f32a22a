/*
 * Polls the screen orientation on a background Timer every 500 ms and notifies registered
 * listeners only when it flips between landscape and portrait. Registering a listener does not
 * start polling: start must be called, and repeated calls while running are ignored. Removing the
 * last listener stops the timer.
 */
package com.melbezo.mobile.acclerater.tool

import logging.AppLogger
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import com.blankj.utilcode.util.ScreenUtils

class LandscapeCheckTimer private constructor() {

    companion object {
        val instance: LandscapeCheckTimer by lazy { LandscapeCheckTimer() }
    }

    interface LandscapeListener {
        fun onLandscapeChanged(isLandscape: Boolean)
    }

    /**
     * Mutated from the caller's thread and iterated on the Timer thread; the copy-on-write list
     * lets register and unregister calls run during a change notification.
     */
    private val listeners: MutableList<LandscapeListener> by lazy { CopyOnWriteArrayList<LandscapeListener>() }

    fun registerListener(listener: LandscapeListener) {
        AppLogger.info("AppGlobalLandscapeCheckTimer-->registerListener-->listener: $listener")
        listeners.add(listener)
    }

    fun unregisterListener(listener: LandscapeListener?) {
        AppLogger.info("AppGlobalLandscapeCheckTimer-->unregisterListener-->listener: $listener")
        listener?.let {
            listeners.remove(it)
        }

        if (listeners.isEmpty()) {
            stop()
        }
    }

    private var timer: Timer? = null
    /**
     * The baseline is captured when the singleton is first created, so an orientation change
     * before start is reported on the first tick.
     */
    private var isLandscape: Boolean = ScreenUtils.isLandscape()
    fun start() {
        AppLogger.info("AppGlobalLandscapeCheckTimer-->start")
        if (this.timer != null) {
            AppLogger.info("AppGlobalLandscapeCheckTimer-->start-->is running")
            return
        }
        this.timer = Timer().also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    val isLandscape = ScreenUtils.isLandscape()
                    if (isLandscape != this@LandscapeCheckTimer.isLandscape) {
                        this@LandscapeCheckTimer.isLandscape = isLandscape
                        AppLogger.info("AppGlobalLandscapeCheckTimer-->onLandscapeChange-->isLandscape: $isLandscape")

                        // Listeners run on the Timer thread, not the main thread, so any UI work
                        // inside them needs a thread switch.
                        listeners.forEach {
                            it.onLandscapeChanged(isLandscape)
                        }
                    }
                }

            }, 500L, 500L)
        }
    }

    fun stop() {
        AppLogger.info("AppGlobalLandscapeCheckTimer-->stop")
        this.timer?.cancel()
        // Clearing the reference lets start build a new Timer, since a cancelled Timer cannot
        // schedule again.
        this.timer = null
    }
}
