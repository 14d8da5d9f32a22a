/*
 * Shows a centred popup that reports a failed boost, with an optional error-code line, an optional
 * message and three buttons. The caller supplies the code, the message and two callbacks. onCreate
 * fills the text views, wires the buttons and then builds a rounded, blurred panel behind the
 * content. Every button dismisses the popup before it does its own work.
 */
package com.melbezo.mobile.acclerater.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import com.melbezo.mobile.acclerater.R
import com.lxj.xpopup.core.CenterPopupView
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone as setVisible
import com.melbezo.mobile.acclerater.tool.singleClick as setClickListener
import eightbitlab.com.blurview.RenderEffectBlur
import eightbitlab.com.blurview.RenderScriptBlur
import app.ui.binding.AccFailedBinding

@SuppressLint("ViewConstructor")
class AccFailedPopup(
    context: Context,
    private val errorCode: Int?,
    private val errorMessage: String?,
    private val cancelAction: () -> Unit,
    private val reBoostAction: () -> Unit,
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_acc_failed
    }

    override fun onCreate() {
        super.onCreate()
        val binding = AccFailedBinding.bind(popupImplView)
        // A null code hides the code line entirely rather than showing an empty label.
        if (errorCode == null) {
            binding.errorCodeT.setVisible(false)
        } else {
            binding.errorCodeT.setVisible(true)
            // Code 290 shows its own message instead of the numeric code
            binding.errorCodeT.text = if (290 == errorCode) {
                context.getString(R.string.vpn_auth_not_desc)
            } else {
                context.getString(R.string.error_code, errorCode)
            }
        }
        // Both null and "" hide the message view, so a blank message never leaves an empty gap.
        if (errorMessage.isNullOrEmpty()) {
            binding.errorMsgT.setVisible(false)
        } else {
            binding.errorMsgT.setVisible(true)
            binding.errorMsgT.text = errorMessage
        }
        // Opens a fixed invite page in the in-app browser and calls neither callback.
        binding.discordButton.setClickListener {
            dismiss()
            JumpTools.openInternalBrowser("https://chat.example/invite")
        }
        // Dismissal runs before the caller's callback, so the popup is already closing when
        // cancelAction or reBoostAction runs.
        binding.cancelButton.setClickListener {
            dismiss()
            cancelAction()
        }
        binding.reBoostButton.setClickListener {
            dismiss()
            reBoostAction()
        }

        // Gives the blur view a filled shape with 14-radius corners, and the outline clipping
        // below follows it.
        ViewStyleHelper.setShapeBackground(
            context,
            binding.blurView,
            radiusCorner = 14f,
            colorFill = Color.parseColor("#BF1E1E1E"),
        )

        // Clipping to the BACKGROUND outline keeps the blurred content inside the rounded shape;
        // this relies on the shape background set just above.
        binding.blurView.clipToOutline = true
        binding.blurView.outlineProvider = ViewOutlineProvider.BACKGROUND
        // The context must be an Activity, or this cast throws ClassCastException. Android 12 (S)
        // and later use RenderEffectBlur; older versions use RenderScriptBlur.
        binding.blurView.setupWith(
            (context as Activity).window.decorView as ViewGroup,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) RenderEffectBlur() else RenderScriptBlur(context)
        )
            .setFrameClearDrawable((context as Activity).window.decorView.background)
            .setBlurRadius(25f)
    }

}
