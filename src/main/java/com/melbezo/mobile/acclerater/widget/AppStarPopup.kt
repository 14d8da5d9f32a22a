/*
 * Shows a star-rating popup and sends the user to a follow-up feedback dialog based on the chosen
 * count. On creation it logs a one-time show event tagged with the situation. Picking a star
 * dismisses the popup, stores the count and logs a one-time click. After a 100 ms delay it opens
 * either the low-score or the high-score dialog. Every dismiss path, whether the close button or a
 * star pick, ends in onClose.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import androidx.core.content.ContextCompat
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppStarTools
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.CenterPopupView
import app.ui.binding.DialogStarBinding
import com.blankj.utilcode.util.ThreadUtils

/**
 * Description: 应用评分引导弹窗
 */
class AppStarPopup(
    context: Context,
    private val situation: Int,
    private val onClose: () -> Unit
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_app_star
    }

    override fun onCreate() {
        super.onCreate()
        // Situation 1 maps to "first_rate", 2 to "second_rate", and any other value to an empty
        // tag; the same tag goes to both events and the follow-up dialogs.
        val situationValue = when (situation) {
            1 -> "first_rate"
            2 -> "second_rate"
            else -> ""
        }
        AnalyticsTracker.trackEventOnlyOnce(
            "rate_popup_show",
            mapOf("popShowTime" to situationValue)
        )

        val binding = DialogStarBinding.bind(popupImplView)

        binding.starLayout.changeable = false

        binding.closeButton.singleClick { dismiss() }

        // The delayed lambda captures this popup after dismiss() has run, so its context is still
        // what the follow-up dialog is built from.
        binding.starLayout.onStarSelected = { starCount ->
            dismiss()

            AppStarTools.setLastSelectedStar(starCount)

            AnalyticsTracker.trackEventOnlyOnce(
                "rate_star_click",
                mapOf("popShowTime" to situationValue)
            )

            ThreadUtils.runOnUiThreadDelayed({
                showFeedbackDialog(starCount, this, situationValue)
            }, 100)
        }
    }

    private fun showFeedbackDialog(count: Int, popup: AppStarPopup, situationValue: String) {
        // For example, count 3 opens FeedbackBadPopup without submitting here, while count 4
        // submits first and then opens FeedbackGoodPopup; neither dialog closes on back press or
        // outside touch.
        if (count <= 3) {
            CommonDialog.show(
                FeedbackBadPopup(popup.context, count, situationValue),
                dismissOnBackPressed = false,
                dismissOnTouchOutside = false,
                maskColor = ContextCompat.getColor(popup.context, R.color.color_black_60),
            )
        } else {
            AppStarTools.submitFeedback(count, situationValue)
            CommonDialog.show(
                FeedbackGoodPopup(popup.context, count),
                dismissOnBackPressed = false,
                dismissOnTouchOutside = false,
                maskColor = ContextCompat.getColor(popup.context, R.color.color_black_60),
            )
        }
    }

    override fun dismiss() {
        // onClose runs only after the base dismissal, and it runs on every call.
        super.dismiss()
        onClose()
    }
}
