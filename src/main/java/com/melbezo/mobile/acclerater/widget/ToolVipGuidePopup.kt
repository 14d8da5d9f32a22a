/*
 * Presents a bottom sheet that advertises a tool. Its title, description and preview image come
 * from the resource ids in guideInfo, and the hint text is fixed. Showing the sheet and pressing
 * continue each report an analytics event, but only when a positive game id and a non-empty tool
 * name were given. The nested listener pads the sheet's root above the navigation bar.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.singleClick
import app.ui.binding.PreviewDialogBinding
import com.lxj.xpopup.core.BottomPopupView

class ToolVipGuidePopup(
    context: Context,
    private val guideInfo: PermissionHintRes,
    private val gameId: Int?,
    private val toolName: String?,
    private val onGo: () -> Unit
) : BottomPopupView(context) {

    override fun getImplLayoutId() = R.layout.popup_tool_vip_guide

    override fun onCreate() {
        super.onCreate()
        trackEvent("other_game_tool_pop_show")
        val binding = PreviewDialogBinding.bind(popupImplView)
        // Navigation-bar insets become bottom padding and are consumed, so child views do not
        // receive them again.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, InsetsPaddingListener(WindowInsetsCompat.Type.navigationBars(), true))
        binding.btnClose.singleClick {
            dismiss()
        }
        binding.tvTitle.text = context.getString(guideInfo.title)
        binding.tvDesc.text = context.getString(guideInfo.desc)
        binding.preview.setImageResource(guideInfo.preview)
        binding.tvHint.text = context.getString(R.string.free_gift_boost_only_12000)
        binding.btnGo.singleClick {
            onGo()
            dismiss()
            trackEvent("other_game_tool_pop_click_continue")
        }
    }

    private fun trackEvent(event: String) {
        // A null gameId, a gameId of 0 or an empty toolName sends nothing.
        if (gameId != null && gameId > 0 && !toolName.isNullOrEmpty()) {
            AnalyticsTracker.reportClickEvent(
                event,
                mapOf(
                    "game_id" to gameId,
                    "tool_name" to toolName
                )
            )
        }
    }

    /**
     * Sets the bottom padding to the inset of type inset plus a fixed 20 dp and keeps the other
     * three paddings. It returns CONSUMED when consume is true and otherwise passes the insets on
     * unchanged.
     */
    class InsetsPaddingListener(
        private val inset: Int,
        private val consume: Boolean
    ) : androidx.core.view.OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val ime = insets.getInsets(inset)
            val view = v as RecShapeConstraintLayout
            // At density 3 this is 3 * 20 + 0.5 = 60.5, giving 60 px, so a 48 px navigation bar
            // yields 108 px of bottom padding.
            val bottomPadding = (App.instance.resources.displayMetrics.density * 20 + 0.5).toInt()
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                ime.bottom + bottomPadding // 底部补齐 inset
            )
            return if (consume) WindowInsetsCompat.CONSUMED else insets
        }
    }

}
