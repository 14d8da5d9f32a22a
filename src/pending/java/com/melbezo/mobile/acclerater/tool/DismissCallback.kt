package com.melbezo.mobile.acclerater.tool

import com.lxj.xpopup.core.BasePopupView
import app.popup.PopupEventCallback

class DismissCallback(private val onDismiss: (() -> Unit)?): PopupEventCallback() {
    /**
     * A null callback makes dismissal a no-op.
     */
    override fun onDismiss(baseView: BasePopupView?) {
        onDismiss?.invoke()
    }
}
