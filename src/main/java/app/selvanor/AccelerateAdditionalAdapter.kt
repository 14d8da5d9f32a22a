/*
 * Binds rows of extra acceleration settings. Each row gets a title, an optional description, and
 * either a switch or a button chosen by additionalType. When a remark URL exists, the title shows
 * an info icon and opens a description on tap. An optional ClickGuard is checked at click time
 * before the title tap or the dual-channel switch takes effect; if it refuses, the tap is dropped
 * and a switch flip is undone. Dual-channel state goes through AppServiceManager, while
 * auto-launch state is read from AppServiceManager and written to MMKV under a key that includes
 * gameId.
 */
package app.selvanor

import android.view.Gravity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.AccelerateAdditionalBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.expendTouchArea
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.tencent.mmkv.MMKV
import app.ui.binding.SettingItemBinding
import com.chad.library.adapter.base.BaseQuickAdapter as BaseGameAdapter
import com.blankj.utilcode.util.ViewUtils

class AccelerateAdditionalAdapter(private val gameId: Int) : BaseGameAdapter<AccelerateAdditionalBean, BaseViewHolder>(R.layout.item_accelerate_additional_info) {

    /**
     * Null means no guard, so title taps and dual-channel flips always go ahead.
     */
    private var clickGuard: ClickGuard? = null

    fun interface ClickGuard {
        fun isClickable(): Boolean
    }

    /**
     * The listeners read clickGuard only when a click happens, so a guard set or cleared after
     * binding applies to rows already on screen.
     */
    fun setClickGuard(onCanClickCheck: ClickGuard?) {
        clickGuard = onCanClickCheck
    }

    override fun convert(holder: BaseViewHolder, item: AccelerateAdditionalBean) {
        SettingItemBinding.bind(holder.itemView).apply {
            titleT.text = item.titleStr
            // Both branches reset the title's listener or drawable because holders are reused and
            // may still hold a previous row's icon and click handler.
            if (item.remarkUrl.isNullOrBlank()) {
                titleT.setOnClickListener(null)
                ViewStyleHelper.setCompoundDrawable(context, titleT)
            } else {
                // The info icon goes on the trailing side of the title: left in an RTL layout,
                // right otherwise.
                ViewStyleHelper.setCompoundDrawableRes(context, titleT, R.drawable.icon_exclamation_mark, 16, 16, 8, if (ViewUtils.isLayoutRtl()) { Gravity.LEFT } else { Gravity.RIGHT })
                titleT.singleClick { view ->
                    clickGuard?.let { guard ->
                        if (!guard.isClickable()) {
                            return@singleClick
                        }
                    }
                    // Dual-channel rows show their description through AppServiceManager and never
                    // open remarkUrl in the browser.
                    if (item.additionalType == AccelerateAdditionalBean.AdditionalType.DualChannel) {

                        AppServiceManager.showDualChannelDesc()
                    } else {
                        JumpTools.openInternalBrowser(item.remarkUrl, item.titleStr)
                    }
                }
            }
            descT.text = item.descStr
            descT.setVisibleOrGone(!item.descStr.isNullOrBlank())
            // This is 12dp in pixels, rounded to the nearest integer. For example, at density 3.0
            // it is 36, and (36 + 0.5).toInt() gives 36.
            val hitTargetSize = App.context.resources.displayMetrics.density * 12
            operationSb.expendTouchArea((hitTargetSize + 0.5 ).toInt())
            when (item.additionalType) {
                AccelerateAdditionalBean.AdditionalType.DualChannel -> {
                    operationBtnT.setVisibleOrGone(false)
                    operationSb.setVisibleOrGone(true)
                    // The old listener is removed before isChecked is set, so restoring the saved
                    // state on a reused holder does not run a stale listener.
                    operationSb.setOnCheckedChangeListener(null)
                    operationSb.isChecked = AppServiceManager.isDualChannelEnabled()

                    operationSb.setOnCheckedChangeListener { buttonView, isChecked ->
                        // 不可点击时恢复开关状态
                        clickGuard?.let { guard ->
                            if (!guard.isClickable()) {
                                // Flipped back without an event, so this listener does not run again.
                                operationSb.setCheckedNoEvent(!isChecked)
                                return@setOnCheckedChangeListener
                            }
                        }
                        // The callback passed here turns the switch back off.
                        AppServiceManager.setDualChannelEnabled(isChecked) {
                            operationSb.isChecked = false
                        }
                        // Sent only after the guard allows the flip, whether the switch was turned
                        // on or off.
                        AnalyticsTracker.reportClickEvent("game_dual_channel_click")
                    }
                }
                AccelerateAdditionalBean.AdditionalType.AccountAcquisition -> {
                    operationBtnT.setVisibleOrGone(true)
                    operationSb.setVisibleOrGone(false)
                    operationBtnT.text = item.operateBtn
                }
                AccelerateAdditionalBean.AdditionalType.GoogleSuitInstall -> {
                    operationBtnT.setVisibleOrGone(true)
                    operationSb.setVisibleOrGone(false)
                    operationBtnT.text = item.operateBtn
                    val canClick = item.operateParam as? Boolean
                    // A false operateParam dims the button to 40% alpha; anything else, including
                    // null or a non-Boolean, shows it fully opaque.
                    if (canClick == false) {
                        operationBtnT.alpha = 0.4f
                        // The dimmed button has its touch listener removed.
                        operationBtnT.setOnTouchListener(null)
                    } else {
                        operationBtnT.alpha = 1f
                        operationBtnT.singleClick { }
                    }
                }
                AccelerateAdditionalBean.AdditionalType.AutoLaunchGame -> {
                    operationBtnT.setVisibleOrGone(false)
                    operationSb.setVisibleOrGone(true)
                    // The same detach, set, reattach order as in the dual-channel case keeps the
                    // restored state from writing to MMKV.
                    operationSb.setOnCheckedChangeListener(null)
                    operationSb.isChecked = AppServiceManager.isAutoOpenEnabled(gameId)
                    // No ClickGuard check happens here. Each flip writes the new value straight
                    // away under a key suffixed with gameId.
                    operationSb.setOnCheckedChangeListener { buttonView, newEnablePcAcc ->
                        MMKV.defaultMMKV().encode("key_acc_auto_open_game_${gameId}", newEnablePcAcc)
                        AnalyticsTracker.reportClickEvent("game_auto_start_game_click")
                    }
                }
                else -> {}
            }
        }
    }
}
