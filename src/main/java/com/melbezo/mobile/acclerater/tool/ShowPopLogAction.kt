/*
 * Show action given to the can't-accelerate tips in CanNotAccDialogCallback; it sends one
 * analytics event.
 */
package com.melbezo.mobile.acclerater.tool

object ShowPopLogAction : () -> Unit {
    override fun invoke() {
        AnalyticsTracker.trackFacebookEvent("gp_ruvip_guide_pop_show")
    }
}
