/*
 * Shows a centered XPopup confirmation dialog. Cancel just closes it, while confirm runs the
 * caller's next callback and then closes it.
 */
package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.melbezo.mobile.acclerater.R
import com.lxj.xpopup.core.CenterPopupView
import app.ui.binding.DeleteTipsDialogBinding

class DeleteTipsPopup(context: Context, private val next: () -> Unit) : CenterPopupView(context) {

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        // Binds to the view XPopup inflated from getImplLayoutId.
        val binding = DeleteTipsDialogBinding.bind(popupImplView)
        binding.btnCancel.setOnClickListener { onCancelClick(it) }
        binding.btnConfirm.setOnClickListener { onConfirmClick(it) }
    }

    private fun onCancelClick(v: View) {
        dismiss()
    }

    private fun onConfirmClick(v: View) {
        // next runs before dismiss, and the cancel path never calls it.
        next.invoke()
        dismiss()
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_delete_tips

}
