/*
 * Bottom popup that shows a title with one phrase highlighted, and either welcome info or download
 * progress, depending on AccelStateRegistry state. onCreate builds the views and registers a
 * ToolCallback. The callback reads the shared binding to update progress and dismisses the popup
 * when the install ends. onDismiss unregisters it, and onDestroy clears the binding.
 */
package com.melbezo.mobile.acclerater.popup

import android.app.Activity
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.ui.binding.WelcomeDialogBinding
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.playerassistant.tools.AccelStateRegistry
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.tool.setVisibleOrInvisible
import com.lxj.xpopup.core.BottomPopupView

class SpaceGuidePopup(private val activity: Activity) : BottomPopupView(activity) {

    /**
     * Lazy, so the same callback instance is added in onCreate and removed in onDismiss; a fresh
     * instance would not match on removal.
     */
    private val toolCallbackLazy = lazy { ToolCallback(this) }
    private val googleSuiteToolCallback get() = toolCallbackLazy.value
    /**
     * Read by ToolCallback. It is null before onCreate and after onDestroy.
     */
    internal var binding: WelcomeDialogBinding? = null

    override fun onCreate() {
        AnalyticsTracker.trackFirebaseEvent("space_enabler_guidance_pop_show", mapOf("client_type" to "25"))
        val b = WelcomeDialogBinding.bind(popupImplView)
        ViewCompat.setOnApplyWindowInsetsListener(b.root, SpaceGuideInsetsListener(WindowInsetsCompat.Type.navigationBars(), true))
        val titleStr = AppServiceManager.getStringRes(R.string.space_initialize_unlock_11100)
        val flagStr = AppServiceManager.getStringRes(R.string.space_initialize_unlock_flag_11100)
        val spannable = SpannableString(titleStr)
        // indexOf gives -1 when the flag text is missing, and the guard below then leaves the
        // title unstyled. For example, title "Unlock FREE now" with flag "FREE" colours indices 7
        // to 11.
        val startIndex = titleStr.indexOf(flagStr)
        val endIndex = startIndex + flagStr.length
        if (startIndex >= 0) {
            spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FF14F0D6")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        b.titleText.text = spannable
        b.closeIcon.setOnClickListener { dismiss() }

        val ps = AccelStateRegistry
        // State is read once here. If a download is already running, the popup opens on the
        // progress layout, and later changes arrive through the callback.
        if (ps.instance.isDownloading) {
            b.welcomeInfoGroup.setVisibleOrInvisible(false)
            b.initializingLyt.setVisibleOrGone(true)
            // The Double progress is truncated, so 42.9 shows as 42.
            b.progressBar?.progress = ps.instance.progress.toInt()
        } else {
            b.welcomeInfoGroup.setVisibleOrInvisible(true)
            b.initializingLyt.setVisibleOrGone(false)
        }
        b.initializeButton.singleClick {
            AnalyticsTracker.trackFirebaseEvent("space_enabler_guidance_pop_confirm_click", mapOf("client_type" to "25"))
            // Starts the install. The popup stays open until the callback reports installed, not
            // installed or a failed download.
            AccelStateRegistry.instance.initializeGoogleSuite()
        }
        // Set before the listener is registered, so a progress update that arrives right after
        // registration finds the views.
        this.binding = b
        // Listener is removed in onDismiss(); without that, the manager keeps this popup alive after
        // dismissal.
        ps.instance.addCallback(googleSuiteToolCallback)
    }

    override fun onDismiss() {
        super.onDismiss()
        // Removed after super.onDismiss(); progress callbacks that arrive after this point no longer reach
        // the popup.
        AccelStateRegistry.instance.removeCallback(googleSuiteToolCallback)
    }

    override fun getImplLayoutId(): Int = R.layout.popup_space_guide

    override fun onDestroy() {
        super.onDestroy()
        // After this, callback updates through the binding do nothing.
        binding = null
    }
}
