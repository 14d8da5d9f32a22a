/*
 * Shows a permission-check popup for floating translation with two items, overlay and capture, and
 * moves on only when both are granted. Tapping an item that is not yet granted starts the matching
 * QYTranslatorUtils request. Its callback saves the result in the constructor-held flags and calls
 * checkAndFinish. That method pushes both flags into the base popup and, once both are true,
 * reports success and then dismisses and runs next after 500 ms.
 */
package com.melbezo.mobile.acclerater.floattranslate

import android.app.Activity
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.widget.BasePermissionCheckPopup
import com.melbezo.mobile.acclerater.widget.PermissionCheckPopupModel
import com.melbezo.mobile.acclerater.widget.PermissionItem
import com.qy.android.components.translator.QYFloatTranslator
import com.qy.android.components.translator.utils.QYTranslatorUtils

class FloatPermissionPopup(
    activity: Activity,
    private var overlayGranted: Boolean,
    private var captureGranted: Boolean,
    private val next: () -> Unit
) : BasePermissionCheckPopup(activity) {

    /**
     * NONE skips locking, so the first read should happen on one thread. The flags read here set
     * only each item's starting state; later changes go through updatePermissionState.
     */
    private val permissionModel by lazy(LazyThreadSafetyMode.NONE) {
        PermissionCheckPopupModel(
            desc = context.getString(R.string.float_translation_permission_popup_1),
            perms = listOf(
                PermissionItem(
                    id = "overlay",
                    title = context.getString(R.string.float_translation_permission_popup_2),
                    desc = context.getString(R.string.float_translation_permission_popup_4),
                    granted = overlayGranted,
                    onClick = { item ->
                        if (!item.granted) {
                            QYTranslatorUtils.requestOverlayPermission(activity) { granted ->
                                overlayGranted = granted
                                checkAndFinish()
                            }
                        }
                    }
                ),
                PermissionItem(
                    id = "capture",
                    title = context.getString(R.string.float_translation_permission_popup_8),
                    desc = context.getString(R.string.float_translation_permission_popup_9),
                    granted = captureGranted,
                    onClick = { item ->
                        if (!item.granted) {
                            // Capture counts as granted only for RESULT_OK with a non-null intent,
                            // and that intent is passed to QYFloatTranslator before the flag is
                            // set; any other result clears the flag.
                            QYTranslatorUtils.requestCapturePermission(activity) { resultCode, intent ->
                                if (resultCode == Activity.RESULT_OK && intent != null) {
                                    QYFloatTranslator.instance.onCapturePermissionGranted(
                                        resultCode, intent
                                    )
                                    captureGranted = true
                                } else {
                                    captureGranted = false
                                }
                                checkAndFinish()
                            }
                        }
                    }
                )
            )
        )
    }

    override val model: PermissionCheckPopupModel
        get() = permissionModel

    override fun onShow() {
        super.onShow()
        AnalyticsTracker.reportClickEvent(
            "tool_authorization_pop_show",
            mapOf(
                "tool_name" to "quick_translate_ball_new"
            )
        )
    }

    private fun checkAndFinish() {
        updatePermissionState("overlay", overlayGranted)
        updatePermissionState("capture", captureGranted)
        if (overlayGranted && captureGranted) {
            AnalyticsTracker.reportClickEvent(
                "tool_authorization_success",
                mapOf(
                    "tool_name" to "quick_translate_ball_new"
                )
            )
            // With both flags true, for example capture granted after overlay already was, dismiss
            // and next run after the 500 ms delay; if either flag stays false, next is never
            // called.
            postDelayed({
                dismiss()
                next()
            }, 500)
        }
    }
}
