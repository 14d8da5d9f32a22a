package com.melbezo.mobile.acclerater.tool.dialogmanager

import com.lxj.xpopup.core.BasePopupView
import logging.AppLogger
import app.popup.PopupEventListener

/**
 * 弹窗事件回调包装，关闭时从缓存中移除对应弹窗
 */
class CommonDialogPopupListener(
    private val callback: PopupEventListener?,
    private val key: String?,
) : PopupEventListener {
    override fun onCreated(popupView: BasePopupView?) {
        callback?.onCreated(popupView)
    }

    override fun onBackPressed(popupView: BasePopupView?): Boolean {
        // With no callback, back presses are not handled here and false is returned.
        return callback?.onBackPressed(popupView) ?: false
    }

    override fun onShow(popupView: BasePopupView?) {
        callback?.onShow(popupView)
    }

    override fun onOffsetChanged(popupView: BasePopupView?, offset: Int, fraction: Float, forward: Boolean) {
        callback?.onOffsetChanged(popupView, offset, fraction, forward)
    }

    override fun onStateChanged(popupView: BasePopupView?, state: Int) {
        callback?.onStateChanged(popupView, state)
    }

    override fun onBeforeDismiss(popupView: BasePopupView?) {
        callback?.onBeforeDismiss(popupView)
    }

    /**
     * Removal from the showing-dialog cache happens before the wrapped callback, so the callback
     * sees the dialog already gone from the cache.
     */
    override fun onDismiss(popupView: BasePopupView?) {
        try {
            // A null or blank key leaves the cache unchanged.
            CommonDialog.getShowingDialogs().let { views ->
                if (!key.isNullOrBlank()) {
                    views.remove(key)
                }
            }
        } catch (e: Exception) {
            AppLogger.error("============>showCommonDialog $key dismiss err: ${e.message}")
        }
        callback?.onDismiss(popupView)
    }

    override fun onAfterShow(popupView: BasePopupView?) {
        callback?.onAfterShow(popupView)
    }

    override fun onDetach(popupView: BasePopupView?) {
        callback?.onDetach(popupView)
    }
}
