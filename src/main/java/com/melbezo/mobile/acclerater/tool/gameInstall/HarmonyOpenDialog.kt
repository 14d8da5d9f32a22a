/*
 * A centred popup that shows a three-part description, an optional no-remind toggle, and next and
 * close buttons. onCreate binds the inflated layout, builds the styled text and wires the clicks.
 * Each button calls its listener first and then dismiss. The toggle state is kept in
 * noRemindSelected and mirrored as its inverse to the SPUtils flag show_lowAndroidDialog_harmony.
 */
package com.melbezo.mobile.acclerater.tool.gameInstall

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.gameInstall.GameInstaller.OnCloseListener
import com.melbezo.mobile.acclerater.tool.gameInstall.GameInstaller.OnNextListener
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.lxj.xpopup.core.CenterPopupView
import app.ui.binding.DialogHarmonyOpenBinding
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils

/**
 * 鸿蒙系统开启引导弹窗
 * 可选择不再提醒。
 */
class HarmonyOpenDialog(
    context: Context,
    private val showRadio: Boolean,
    private val onCloseListener: OnCloseListener?,
    private val buttonListener: OnNextListener?
) : CenterPopupView(context) {

    /** 不再提醒选中状态 */
    private var noRemindSelected = false

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        val binding = DialogHarmonyOpenBinding.bind(popupImplView)

        val descText = SpannableStringBuilder().apply {
            append(AppServiceManager.getStringRes(R.string.guide_pure_desc_12400))
            append('\n')

            // startIndex marks where the bold run begins, and length after the path and its
            // newline marks the end. For example, a 10-char description plus a newline gives
            // startIndex 11. A 20-char path plus a newline then makes length 32, so the span
            // covers [11, 32).
            val startIndex = length
            val stylePath = StyleSpan(Typeface.BOLD)//通过span设置加粗
            append(AppServiceManager.getStringRes(R.string.guide_pure_path_12400))
            append('\n')
            // SPAN_INCLUSIVE_EXCLUSIVE does not extend the span over text appended at its end, so
            // the tips added next stay regular weight.
            setSpan(stylePath, startIndex, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            append(AppServiceManager.getStringRes(R.string.guide_pure_tips_12400))
        }
        binding.descText.text = SpannedString(descText)
        // When showRadio is false the toggle is gone, so this dialog never writes the flag.
        binding.noRemind.setVisibleOrGone(showRadio)

        binding.noRemind.setOnClickListener {
            // After any click the stored flag is the inverse of noRemindSelected: selecting writes
            // false and unselecting writes true. Before the first click nothing is written.
            if (noRemindSelected){
                noRemindSelected = false
                SPUtils.getInstance().put("show_lowAndroidDialog_harmony", true)
                binding.noRemindCheck.setImageResource(R.drawable.tc_unselect_ic)
            }else{
                noRemindSelected = true
                SPUtils.getInstance().put("show_lowAndroidDialog_harmony", false)
                binding.noRemindCheck.setImageResource(R.drawable.tc_select_ic)
            }
        }

        binding.nextButton.setOnClickListener {
            buttonListener?.next()
            dismiss()
        }

        binding.closeButton.setOnClickListener {
            onCloseListener?.onClose()
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_harmony_open

    /**
     * Caps the width at 80% of the app screen width, truncated to whole pixels. For example, a
     * 1080 px width gives 864.
     */
    override fun getMaxWidth(): Int = (ScreenUtils.getAppScreenWidth() * 0.8f).toInt()
}
