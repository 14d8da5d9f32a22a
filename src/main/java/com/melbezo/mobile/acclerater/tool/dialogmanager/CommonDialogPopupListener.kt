/*
 * Wraps an optional XPopupCallback and forwards every popup event to it unchanged, except on
 * dismiss. On dismiss it first removes this popup's key from the collection returned by
 * CommonDialog.getShowingDialogs(), then forwards the event. Any exception from that removal is
 * logged and swallowed, so the wrapped onDismiss still runs.
 */
package com.melbezo.mobile.acclerater.tool.dialogmanager

import com.lxj.xpopup.core.BasePopupView
import logging.AppLogger
import com.lxj.xpopup.interfaces.XPopupCallback

/**
 * 弹窗事件回调包装，关闭时从缓存中移除对应弹窗
 */
class CommonDialogPopupListener(
    private val callback: XPopupCallback?,
    private val key: String?,
) : XPopupCallback {
    override fun onCreated(popupView: BasePopupView?) {
        callback?.onCreated(popupView)
    }

    override fun beforeShow(popupView: BasePopupView?) {
        callback?.beforeShow(popupView)
    }

    override fun onShow(popupView: BasePopupView?) {
        callback?.onShow(popupView)
    }

    override fun beforeDismiss(popupView: BasePopupView?) {
        callback?.beforeDismiss(popupView)
    }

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
        // This runs after the removal, so a wrapped onDismiss already sees the key gone from the
        // showing-dialogs collection.
        callback?.onDismiss(popupView)
    }

    override fun onBackPressed(popupView: BasePopupView?): Boolean {
        // When callback is null, the elvis operator yields false, so a Boolean is still returned.
        return callback?.onBackPressed(popupView) ?: false
    }

    override fun onKeyBoardStateChanged(popupView: BasePopupView?, height: Int) {
        callback?.onKeyBoardStateChanged(popupView, height)
    }

    override fun onDrag(popupView: BasePopupView?, value: Int, percent: Float, upOrLeft: Boolean) {
        callback?.onDrag(popupView, value, percent, upOrLeft)
    }

    override fun onClickOutside(popupView: BasePopupView?) {
        callback?.onClickOutside(popupView)
    }
}
