/*
 * Shows a toast with the Boolean it receives; it is passed as the VPN authorization hint popup's
 * callback.
 */
package com.melbezo.mobile.acclerater.v

import com.melbezo.mobile.acclerater.tool.ToastHelper

object ContinueAccLogAction {
    operator fun invoke(result: Boolean) {
        ToastHelper.showTextToast("continue acc: $result")
    }
}
