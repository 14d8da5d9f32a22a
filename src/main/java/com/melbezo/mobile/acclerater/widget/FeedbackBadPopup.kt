/*
 * Shows a centered feedback dialog for a low star rating. The user picks reason tags and, with the
 * Other tag, can type free text. onCreate builds the tag views from allItems, whose six fixed
 * reasons are shuffled once per popup instance with Other always last. Each tag tap toggles its
 * entry in selectedItems, shows the text box only while Other is chosen, and enables submit only
 * when at least one tag is chosen. The close, contact and submit buttons each dismiss the dialog
 * and send the star and source through AppStarTools; contact and submit also send the tags and
 * text.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AppStarTools
import com.melbezo.mobile.acclerater.tool.AppStarTools.FeedbackTag
import com.melbezo.mobile.acclerater.tool.LanguageHelper
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.CenterPopupView
import app.ui.binding.FeedbackDialogBinding

class FeedbackBadPopup(context: Context, private val star: Int, private val source: String) : CenterPopupView(context) {

    /**
     * Kept so updateSubmitState can reach the submit button. It is null until the end of onCreate,
     * and while null the update does nothing.
     */
    private var binding: FeedbackDialogBinding? = null
    private val allItems = listOf(
        FeedbackTag.Ping, FeedbackTag.Stable, FeedbackTag.Beginner,
        FeedbackTag.Global, FeedbackTag.Loading, FeedbackTag.Translate
    ).shuffled() + FeedbackTag.Other
    /**
     * Being a set, it holds each tag at most once no matter how often the tag is toggled.
     */
    private val selectedItems = mutableSetOf<FeedbackTag>()

    private fun createTagView(context: Context): TextView = TextView(context).apply {
        layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Tags keep their own width (no grow).
            flexGrow = 0f
        }
        setBackgroundResource(R.drawable.bg_feedback_bad_item)
        // Converts dp to px with rounding. At density 2.75, 10 dp is 27.5 + 0.5, giving 28 px left
        // and right, and 6 dp is 16.5 + 0.5, giving 17 px top and bottom.
        setPadding(
            (10 * App.context.resources.displayMetrics.density + 0.5).toInt(),
            (6 * App.context.resources.displayMetrics.density + 0.5).toInt(),
            (10 * App.context.resources.displayMetrics.density + 0.5).toInt(),
            (6 * App.context.resources.displayMetrics.density + 0.5).toInt()
        )
        // A color state list lets the text color follow the view's selected state, which
        // onTagClick toggles.
        setTextColor(context.getColorStateList(R.color.tv_feedback_bad_item))
        maxLines = 1
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
    }

    /**
     * Closing sends only the star, with no tags or text. The thanks toast is shown here, and
     * submitFeedback is called with toastThanks = false.
     */
    private fun onStarSubmitClick(v: View) {
        dismiss()
        ToastHelper.showResToast(R.string.rate_thanks_12400)
        //把星级提交到后台
        AppStarTools.submitFeedback(star, source, toastThanks = false)
    }

    private fun onContactClick(dialogBinding: FeedbackDialogBinding, v: View) {
        dismiss()
        // Free text is sent only while Other is selected; otherwise any typed text is dropped and
        // an empty string is sent.
        val content = run {
            if (selectedItems.contains(FeedbackTag.Other)) dialogBinding.inputFeedback.text?.toString() ?: "" else ""
        }
        //把星级和反馈提交到后台
        AppStarTools.submitFeedback(star, source, content, selectedItems, toastThanks = false)
        // Opens the contact page in the in-app browser, with the user's name, email and language
        // code formatted into its query.
        JumpTools.openInternalBrowser(String.format("https://h5m.support-site.example/contact?name=%s&email=%s&lang=%s", UserManager.name, UserManager.email, LanguageHelper.getLanguageCode()))
    }

    /**
     * Unlike the close and contact paths, this one passes no toastThanks argument, so
     * submitFeedback uses its default.
     */
    private fun onCommentSubmitClick(dialogBinding: FeedbackDialogBinding, v: View) {
        dismiss()
        AnalyticsTracker.trackEventOnce("rate_low_comment_submit")
        val content = run {
            if (selectedItems.contains(FeedbackTag.Other)) dialogBinding.inputFeedback.text?.toString() ?: "" else ""
        }
        //把星级和反馈提交到后台
        AppStarTools.submitFeedback(star, source, content, selectedItems)
    }

    private fun onTagClick(item: FeedbackTag, dialogBinding: FeedbackDialogBinding, v: View) {
        // The view's selected flag holds the toggle state, and selectedItems follows it, so a
        // second tap removes the tag again.
        v.isSelected = !v.isSelected
        if (v.isSelected) {
            selectedItems.add(item)
        } else {
            selectedItems.remove(item)
        }
        // The text box is GONE rather than hidden, so it takes no space while Other is unselected.
        dialogBinding.inputFeedback.visibility = if (selectedItems.contains(FeedbackTag.Other)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        updateSubmitState()
    }

    private fun updateSubmitState() {
        // With no tags the button is disabled at 30% opacity; with any tag it is enabled and fully
        // opaque.
        binding?.btnSubmit?.isEnabled = selectedItems.isNotEmpty()
        binding?.btnSubmit?.alpha = if (selectedItems.isNotEmpty()) 1f else 0.3f
    }

    override fun onCreate() {
        super.onCreate()
        AnalyticsTracker.trackEventOnce("rate_low_comment_popup_show")
        val dialogBinding = FeedbackDialogBinding.bind(popupImplView)
        dialogBinding.btnClose.singleClick { onStarSubmitClick(it) }
        dialogBinding.btnContactUs.singleClick { onContactClick(dialogBinding, it) }
        dialogBinding.btnSubmit.singleClick { onCommentSubmitClick(dialogBinding, it) }

        allItems.forEach { item ->
            val textview = createTagView(context).apply {
                tag = item
                text = AppServiceManager.getStringRes(item.nameId)
                setOnClickListener { onTagClick(item, dialogBinding, it) }
            }
            dialogBinding.feedbackGroup.addView(textview)
        }

        // binding is set only after all tag views exist. updateSubmitState then disables submit,
        // because no tag is selected yet.
        binding = dialogBinding
        updateSubmitState()
    }

    override fun getImplLayoutId(): Int = R.layout.popup_feedback_bad
}
