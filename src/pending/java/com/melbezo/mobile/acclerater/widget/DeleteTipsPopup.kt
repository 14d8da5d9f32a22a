package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.melbezo.mobile.acclerater.R
import com.lxj.xpopup.core.CenterPopupView
import app.ui.binding.DeleteTipsDialogBinding

class DeleteTipsPopup(context: Context, private val next: () -> Unit) : CenterPopupView(context) {

    @SuppressLint("SetTextI18n")
    override fun C() {
        // C is the popup library's content-created hook; the super call must run first so
        // popupImplView is inflated.
        super.C()
        val binding = DeleteTipsDialogBinding.bind(popupImplView)
        binding.btnCancel.setOnClickListener { onCancelClick(it) }
        binding.btnConfirm.setOnClickListener { onConfirmClick(it) }
    }

    private fun onCancelClick(v: View) {
        // p dismisses the popup.
        p()
    }

    private fun onConfirmClick(v: View) {
        // Callback runs before dismissal, so it still sees the popup as showing.
        next.invoke()
        p()
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_delete_tips

}
