/*
 * Third click-logging action for the can't-accelerate tips; it sends one analytics event.
 */
package com.melbezo.mobile.acclerater.tool

object VkClickLogAction : () -> Unit {
    override fun invoke() {
        AnalyticsTracker.trackFacebookEvent("gp_ruvip_guide_pop_vk_click")
    }
}
