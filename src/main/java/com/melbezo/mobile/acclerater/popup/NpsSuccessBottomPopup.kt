/*
 * Shows a bottom sheet after a score is given, with a later button and a submit button whose
 * label, icon and destination depend on whether npsScoreVal is 5. onCreate attaches an insets
 * listener to the content view and binds both buttons. On submit, the sheet copies waitCopyStr to
 * the clipboard when present, dismisses itself, then opens either the AppConfig store URL or a
 * fixed invite link in an external browser. Both places test the same immutable npsScoreVal, so
 * the label shown and the destination opened always match.
 */
package com.melbezo.mobile.acclerater.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.blankj.utilcode.util.ActivityUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.AppConfig
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.BottomPopupView
import com.blankj.utilcode.util.ClipboardUtils

/**
 * Nps成功底部弹窗
 */
@SuppressLint("ViewConstructor")
class NpsSuccessBottomPopup(
    context: Context,
    private val npsScoreVal: Int,
    private val waitCopyStr: String?
) : BottomPopupView(context) {

    /**
     * Bottom padding is rebuilt from the current inset on each dispatch rather than added to the
     * old value, so repeated dispatches never stack; left, top and right padding are kept.
     */
    private class NpsBottomInsetsListener(
        private val insetTypes: Int,
        private val consume: Boolean = true
    ) : androidx.core.view.OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemBars = insets.getInsets(insetTypes)
            // This is 35dp rounded to pixels: at density 2.75, 35 * 2.75 + 0.5 = 96.75, truncated
            // to 96px, so a 63px bar inset gives 159px of padding.
            val baseBottom = (35 * App.getInstance().resources.displayMetrics.density + 0.5f).toInt()
            val buttonBottom = systemBars.bottom + baseBottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, buttonBottom)
            return if (consume) WindowInsetsCompat.CONSUMED else insets
        }
    }

    override fun onCreate() {
        super.onCreate()

        ViewCompat.setOnApplyWindowInsetsListener(
            getPopupImplView(),
            NpsBottomInsetsListener(WindowInsetsCompat.Type.systemBars())
        )

        findViewById<View>(R.id.laterT).singleClick { handleLaterClick(it) }
        findViewById<TextView>(R.id.submitT).apply {
            // Only a score of exactly 5 takes the store branch, and every other value gets the
            // invite label and icon.
            if (5 == npsScoreVal) {
                text = AppServiceManager.getStringRes(R.string.nps_success_jump_app_store)

                ViewStyleHelper.setCompoundDrawable(this@NpsSuccessBottomPopup.context, this)
            } else {
                text = AppServiceManager.getStringRes(R.string.nps_success_jump_discord)
                ViewStyleHelper.setCompoundDrawableRes(
                    this@NpsSuccessBottomPopup.context,
                    this,
                    R.drawable.icon_discord,
                    imgWidthDp = 24,
                    imgHeightDp = 24,
                    imgPaddingDp = 8,
                    direction = 3
                )
            }
        }
        findViewById<View>(R.id.submitLy).singleClick { handleSubmitClick(it) }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.view_nps_success_bottom_pop
    }

    private fun handleLaterClick(view: View) {
        dismiss()
    }

    private fun handleSubmitClick(view: View) {
        // The copy runs before dismiss and before leaving the app, so the text is ready to paste
        // at the destination. A null waitCopyStr skips only the copy, and the jump still happens.
        waitCopyStr?.let {
            ClipboardUtils.copyText(it)
        }
        dismiss()
        if (5 == npsScoreVal) {
            // The top activity is the launch context for the store link, while the other branch
            // calls an overload that takes no activity.
            val activity: Activity = ActivityUtils.getTopActivity()
            JumpTools.openExternalBrowser(activity, AppConfig.playStoreUrl)
        } else {
            JumpTools.openExternalBrowser("https://discord.gg/exampleinvite")
        }
    }

}
