/*
 * Presents a bottom-sheet paywall with a partly coloured title and close, give-up and trial
 * buttons. onCreate binds the inflated content through TrialDialogBinding, keeps the give-up
 * button above the system bars with a margin listener, builds the title text and wires the three
 * buttons. Close and give-up only dismiss, while trial opens the membership page and reports a
 * click event before dismissing. getMaxHeight caps the sheet so it stays below the status bar and
 * above the navigation bar with a 44dp gap.
 */
package com.melbezo.mobile.acclerater.popup

import android.app.Activity
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.gyf.immersionbar.ImmersionBar
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.BottomPopupView
import app.ui.binding.TrialDialogBinding
import com.blankj.utilcode.util.ScreenUtils

class PaywallPopup(activity: Activity) : BottomPopupView(activity) {

    private class PaywallBottomMarginListener(
        private val insetTypes: Int,
        private val consume: Boolean = false,
    ) : androidx.core.view.OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val bottomInset = insets.getInsets(insetTypes).bottom
            // The margin is the bar inset plus 12dp. For example, a 126px inset at density 3 gives
            // 126 + 36 = 162px. The margin is replaced on each dispatch, not added to.
            val buttonBottom = bottomInset + (12 * App.getInstance().resources.displayMetrics.density + 0.5f).toInt()
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = buttonBottom
            v.layoutParams = params
            return if (consume) WindowInsetsCompat.CONSUMED else insets
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_paywall
    }

    /**
     * Height limit is the screen height minus 44dp and minus the status bar and navigation bar heights.
     */
    override fun getMaxHeight(): Int {
        // For example, a 2400px screen at density 3 with a 72px status bar and a 144px navigation
        // bar gives 2400 - 132 - 72 - 144 = 2052px, since 44 * 3 + 0.5 truncates to 132.
        return (ScreenUtils.getScreenHeight() -
                (44 * App.getInstance().resources.displayMetrics.density + 0.5f).toInt() -
                ImmersionBar.getStatusBarHeight(context) -
                ImmersionBar.getNavigationBarHeight(context)).toInt()
    }

    override fun onCreate() {
        super.onCreate()

        val dialogPaywal = TrialDialogBinding.bind(getPopupImplView())

        // consume is passed as true here, overriding the class default of false, so the insets
        // handled for this button are not passed on to views below it.
        ViewCompat.setOnApplyWindowInsetsListener(
            dialogPaywal.giveUpButton,
            PaywallBottomMarginListener(WindowInsetsCompat.Type.systemBars(), true)
        )

        val title = AppServiceManager.getStringRes(R.string.paywall_title)
        val titleFlag = AppServiceManager.getStringRes(R.string.paywall_title_flag)

        // The span is applied only when the flag text starts after the first character. If it is
        // missing (-1) or begins the title (0), the plain title is used. With title "Go Pro now"
        // and flag "Pro", indexOf is 3 and characters 3 to 5 are coloured, with end index 6
        // exclusive.
        val titleContent = if (title.indexOf(titleFlag) > 0) SpannableString(title)
            .apply {
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF4C7DFC")),
                    (title.indexOf(titleFlag)),
                    (title.indexOf(titleFlag) + titleFlag.length),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else title
        dialogPaywal.titleText.text = titleContent

        dialogPaywal.closeButton.singleClick { onCloseClick(it) }

        dialogPaywal.giveUpButton.singleClick { onSkipClick(it) }

        dialogPaywal.trialButton.singleClick { onTrialClick(it) }
    }


    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onSkipClick(view: View) {
        dismiss()
    }

    private fun onTrialClick(view: View) {
        // The page jump and the event report both run before dismiss, while the popup is still
        // showing.
        JumpTools.jumpToMemberVipPage("PaywallPopup")
        AnalyticsTracker.reportClickEvent("Guide_trialbtn_click")
        dismiss()
    }
}
