/*
 * Centered popup that shows a disclaimer text. The first "[bufftool]" placeholder in that text is
 * replaced by a coloured, clickable "toolhub" link that opens an external browser. If the text has
 * no placeholder, it is shown as plain text.
 */
package com.melbezo.mobile.acclerater.popup

import android.app.Activity
import android.graphics.Color
import app.ui.binding.TipDialogBinding
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.lxj.xpopup.core.CenterPopupView
import com.blankj.utilcode.util.SpanUtils

class ToolDisclaimerPopup(activity: Activity) : CenterPopupView(activity) {
    override fun getImplLayoutId(): Int = R.layout.popup_tool_disclaimer

    override fun onCreate() {
        super.onCreate()
        val b = TipDialogBinding.bind(popupImplView)
        b.closeIcon.setOnClickListener { dismiss() }
        
        val content = AppServiceManager.getStringRes(R.string.bufftool_tips_content_12220)
        val linkText = "[bufftool]"
        // The placeholder in the text becomes a clickable link
        if (content.contains(linkText)) {
            // For "Use [bufftool] now", linkStart is 4, the prefix is "Use ", and the tail starts
            // at 4 + 10 = 14, giving " now". Only the first placeholder is replaced.
            val linkStart = content.indexOf(linkText)
            // SpanUtils builds the spans and, on create(), writes the result into contentText.
            val spannable = SpanUtils.with(b.contentText)
                .append(content.take(linkStart))
            spannable.append("toolhub").setClickSpan(Color.parseColor("#FF757FF5"), true) { v ->
                JumpTools.openExternalBrowser("https://www.toolhub.example/")
            }.append(content.substring(linkStart + linkText.length)).create()
        } else {
            b.contentText.text = content
        }
    }
}
