/*
 * Adapts an optional lambda to an XPopup dismiss callback; a null lambda makes dismissal do
 * nothing.
 */
package com.melbezo.mobile.acclerater.tool

import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

class DismissCallback(private val onDismiss: (() -> Unit)?): SimpleCallback() {
    override fun onDismiss(baseView: BasePopupView?) {
        onDismiss?.invoke()
    }
}
