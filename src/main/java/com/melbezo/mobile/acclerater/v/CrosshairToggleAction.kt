/*
 * Toggles crosshair 100: it closes the crosshair if it is showing, and otherwise shows it over the
 * stored activity. It serves as the callback for the overlay permission popup.
 */
package com.melbezo.mobile.acclerater.v

import com.qy.target.FrontSightHelper

class CrosshairToggleAction(
    private val activity: CodeTestActivity
) {
    operator fun invoke() {
        if (FrontSightHelper.getInstance().isShowing(100)) {
            FrontSightHelper.getInstance().close(100)
        } else {
            FrontSightHelper.getInstance().show(activity, 100)
        }
    }
}
