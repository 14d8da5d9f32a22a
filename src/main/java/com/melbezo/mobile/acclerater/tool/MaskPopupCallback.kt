/*
 * Ties a full-screen mask to another popup's lifetime. When the host popup shows, this posts a
 * shown event, opens an AccBootingMaskFullPopup tagged by its class name, and then runs the
 * optional onShown action. When the host popup dismisses, it posts a hidden event and closes the
 * mask by the same tag. That shared tag is what lets onDismiss find the popup that onShow opened.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.graphics.Color
import app.event.AccBootDialogShowEvent
import com.melbezo.mobile.acclerater.popup.AccBootingMaskFullPopup
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.interfaces.SimpleCallback
import org.greenrobot.eventbus.EventBus

class MaskPopupCallback(
    private val activity: Activity,
    private val onShown: (() -> Unit)?) : SimpleCallback() {

    override fun onShow(popupView: BasePopupView?) {
        EventBus.getDefault().post(AccBootDialogShowEvent(true))
        // The mask ignores outside touches, uses an opaque dark color and has no animation, so it
        // goes away through the tag-based dismiss rather than a tap.
        CommonDialog.show(
            popup = AccBootingMaskFullPopup(activity),
            tag = AccBootingMaskFullPopup::class.java.name,
            dismissOnTouchOutside = false,
            maskColor = Color.parseColor("#FF17171B"),
            animation = PopupAnimation.NoAnimation
        )
        // onShown runs after the mask has been requested.
        onShown?.invoke()
    }

    override fun onDismiss(popupView: BasePopupView?) {
        EventBus.getDefault().post(AccBootDialogShowEvent(false))
        CommonDialog.dismiss(AccBootingMaskFullPopup::class.java.name)
    }
}
