/*
 * Shows a bottom sheet where the user picks a star rating, may type a comment, and submits both as
 * feedback. onCreate reports a show event, pads the sheet above the navigation bar, and wires the
 * close button, the star row and the submit button. Choosing a star reveals the comment field,
 * enables submit, and swaps the title, description and hint by rating band. Submit passes the star
 * and comment to AppStarTools.submitFeedback, whose completion callback closes this sheet and
 * opens NpsSuccessBottomPopup with the same values.
 */
package com.melbezo.mobile.acclerater.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AppStarTools
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.tool.expendTouchArea
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.widget.StarLayout
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.enums.PopupAnimation

/**
 * 评分
 */
@SuppressLint("ViewConstructor")
class NpsScoreBottomPopup(context: Context, private val accGameBean: GameListBean.Game? = null) :
    BottomPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        AnalyticsTracker.reportClickEvent("rate_popup_show_old")
        // 底部内边距 = 窗口 insets 底部 + 40dp
        val insetsType = WindowInsetsCompat.Type.navigationBars()
        // Runs again whenever insets change. Adding 0.5 before toInt rounds to the nearest pixel:
        // at density 2.75, 40 dp is 110.5, which gives 110 px, so a 48 px navigation bar gives a
        // bottom padding of 158 px.
        ViewCompat.setOnApplyWindowInsetsListener(this.getPopupImplView()) { v, insets ->
            val typeInsets = insets.getInsets(insetsType)
            v.setPadding(
                v.paddingLeft,
                v.paddingTop,
                v.paddingRight,
                typeInsets.bottom + (App.getContext().resources.displayMetrics.density * 40 + 0.5).toInt()
            )
            // Consuming the insets keeps them from reaching child views, so the bar height is not
            // applied a second time.
            WindowInsetsCompat.CONSUMED
        }
        val closeImgV = findViewById<View>(R.id.closeImgV)
        closeImgV.expendTouchArea(50)
        closeImgV.singleClick {
            dismiss()
        }
        val tv_title = findViewById<TextView>(R.id.titleT)
        val tv_desc = findViewById<TextView>(R.id.descT)
        val edit_comment = findViewById<EditText>(R.id.commentE)
        val v_submit = findViewById<View>(R.id.submitT)
        val starGradeV = findViewById<StarLayout>(R.id.starGradeV)
        // Called with the chosen star count; any value outside 1..4, such as 5, falls to the
        // very-good texts.
        starGradeV.onStarSelected = {
            edit_comment.setVisibleOrGone(true)
            v_submit.isEnabled = true
            when (it) {
                in 1..2 -> {
                    tv_title.text = AppServiceManager.getStringRes(R.string.nps_score_title_very_bad)
                    tv_desc.text = AppServiceManager.getStringRes(R.string.nps_score_desc_very_bad)
                    edit_comment.hint = AppServiceManager.getStringRes(R.string.nps_score_hint_very_bad)
                }

                in 3..4 -> {
                    tv_title.text = AppServiceManager.getStringRes(R.string.nps_score_title_favourite)
                    tv_desc.text = AppServiceManager.getStringRes(R.string.nps_score_desc_favourite)
                    edit_comment.hint = AppServiceManager.getStringRes(R.string.nps_score_hint_favourite)
                }

                else -> {
                    tv_title.text = AppServiceManager.getStringRes(R.string.nps_score_title_very_good)
                    tv_desc.text = AppServiceManager.getStringRes(R.string.nps_score_desc_very_good)
                    edit_comment.hint = AppServiceManager.getStringRes(R.string.nps_score_hint_very_good)
                }
            }
        }
        // Starting state until a star is chosen: the comment field is hidden and submit is
        // disabled.
        edit_comment.setVisibleOrGone(false)
        v_submit.isEnabled = false
        v_submit.singleClick {
            // Returns early when no rating is set, that is, when selectedStar is below 1.
            val star = starGradeV.selectedStar
            if (star < 1) {
                return@singleClick
            }
            AnalyticsTracker.reportClickEvent("rate_submit_click_old")
            // Read once, so the text that is submitted and the text passed to the success popup
            // are the same.
            val comment = edit_comment.text.toString()
            AppStarTools.submitFeedback(
                star = star,
                source = "nps",
                content = comment,
                toastThanks = false
            ) {
                // Runs in submitFeedback's completion callback: this sheet closes first, then the
                // success sheet opens with the same star and comment.
                dismiss()
                val popup = NpsSuccessBottomPopup(context, star, comment)
                // The success sheet closes on back press or an outside touch, and is destroyed
                // when dismissed.
                CommonDialog.show(
                    popup = popup,
                    dismissOnBackPressed = true,
                    dismissOnTouchOutside = true,
                    navigationBarColor = Color.parseColor("#FF1F1F1F"),
                    animation = PopupAnimation.TranslateAlphaFromBottom,
                    isDestroyOnDismiss = true,
                    isViewMode = false
                )
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.view_nps_score_bottom_pop
    }
}
