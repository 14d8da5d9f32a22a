package com.melbezo.mobile.acclerater.popup

import android.app.Activity
import android.graphics.Color
import app.ui.binding.TipDialogBinding
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.lxj.xpopup.core.CenterPopupView
import v8.p_2

class ToolDisclaimerPopup(activity: Activity) : CenterPopupView(activity) {
    override fun getImplLayoutId(): Int = R.layout.popup_tool_disclaimer

    override fun C() {
        val b = TipDialogBinding.bind(popupImplView)
        b.closeIcon.setOnClickListener { p() }
        
        val content = AppServiceManager.getStringRes(R.string.bufftool_tips_content_12220)
        val linkText = "[bufftool]"
        // The placeholder in the text becomes a clickable link
        if (content.contains(linkText)) {
            // Only the first occurrence is replaced; any later "[bufftool]" stays in the text that
            // follows.
            val linkStart = content.indexOf(linkText)
            // Text is built in three parts: before the placeholder, a coloured clickable
            // "toolhub", then the remainder after the placeholder.
            val spannable = p_2.l(b.contentText)
                .a(content.take(linkStart))
            spannable.a("toolhub").f(Color.parseColor("#FF757FF5"), true) { v ->
                JumpTools.openExternalBrowser("https://www.toolhub.example/")
            }.a(content.substring(linkStart + linkText.length)).e()
        } else {
            b.contentText.text = content
        }
    }
}
