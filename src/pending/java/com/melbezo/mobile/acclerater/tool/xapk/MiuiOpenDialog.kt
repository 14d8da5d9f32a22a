/*
 * Shows a centered popup with close, open and cancel buttons, built from the dialog_miui_open
 * layout and capped at 80% of the app screen width. onCreate binds the popup's view and sends each
 * click to a companion helper. Close and cancel both notify the close listener, while open calls
 * JumpTools.openSettings and reports code 1 to the button listener. Every button dismisses the
 * dialog afterwards.
 */
package com.melbezo.mobile.acclerater.tool.xapk

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.lxj.xpopup.core.CenterPopupView

import databinding.DialogMiuiOpenBinding
import com.blankj.utilcode.util.ScreenUtils

class MiuiOpenDialog(
    context: Context,
    private val closeListener: XapkInstallHelper.OnCloseListener?,
    private val buttonListener: XapkInstallHelper.ButtonListener?
) :
    CenterPopupView(context) {
    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()

        val binding = DialogMiuiOpenBinding.bind(
            popupImplView
        )

        binding.closeButton.setOnClickListener { onCloseClicked(this, it) };
        binding.openButton.setOnClickListener { onOpenClicked(this, it) };
        binding.cancelButton.setOnClickListener { onCancelClicked(this, it) }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_miui_open
    }

    override fun getMaxWidth(): Int {
        // For example, an app screen width of 1080 pixels gives a cap of 864 pixels.
        return (ScreenUtils.getAppScreenWidth() * 0.8f).toInt()
    }

    companion object {
        private fun onCloseClicked(dialog: MiuiOpenDialog, view: View) {
            dialog.closeListener?.onClose()
            dialog.dismiss()
        }

        private fun onOpenClicked(dialog: MiuiOpenDialog, view: View) {
            JumpTools.openSettings()
            // Both listeners are optional; when they are null, only the settings jump and the
            // dismissal happen.
            dialog.buttonListener?.onButtonClick(1)
            dialog.dismiss()
        }

        private fun onCancelClicked(dialog: MiuiOpenDialog, view: View) {
            dialog.closeListener?.onClose()
            dialog.dismiss()
        }
    }
}
