/*
 * Click-logging action passed to the can't-accelerate tips; it sends one analytics event.
 */
package com.melbezo.mobile.acclerater.tool

object TelegramClickLogAction : () -> Unit {
    override fun invoke() {
        AnalyticsTracker.trackFacebookEvent("gp_ruvip_guide_pop_telegram_click")
    }
}
