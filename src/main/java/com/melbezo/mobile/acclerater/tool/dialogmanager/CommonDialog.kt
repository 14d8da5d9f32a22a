/*
 * Builds a centered XPopup dialog from optional parts and shows any popup through a tag registry
 * in the companion. onCreate fills the layout once: each part is hidden when its value is null or
 * empty, so a single layout serves every mix of icon, texts, checkbox, custom view and buttons.
 * Every button runs its callback and then dismisses the dialog. show() records a popup under a
 * non-blank tag after it has been shown and refuses a second popup for a tag whose popup is still
 * showing. dismiss(tag) removes the entry before closing the popup.
 */
package com.melbezo.mobile.acclerater.tool.dialogmanager

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.interfaces.XPopupCallback
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.logException
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import logging.AppLogger

/**
 * 通用提示弹窗：图标、标题、内容、勾选项和左/中/右按钮，点击按钮后执行回调并关闭。
 * 伴生对象负责以 XPopup 显示任意弹窗，并按 tag 记录正在显示的弹窗。
 */
class CommonDialog(
    private val content: CharSequence? = null,
    private val iconRes: Int? = null,
    private val title: String? = null,
    private val subTitle: String? = null,
    private val leftText: String? = null,
    private val rightText: String? = null,
    private val singleText: String? = null,
    private val onLeftClick: ((View) -> Unit)? = null,
    private val onRightClick: ((View) -> Unit)? = null,
    private val onSingleClick: ((View) -> Unit)? = null,
    private val showClose: Boolean = false,
    private val iconWidthDp: Float? = null,
    private val iconHeightDp: Float? = null,
    private val contentGravity: Int? = null,
    private val contentTextSize: Float? = null,
    private val contentColor: Int? = null,
    private val leftTextColor: Int? = null,
    private val rightTextColor: Int? = null,
    private val checkText: String? = null,
    private val checked: Boolean? = null,
    private val onCheckListener: OnCheckListener? = null,
    private val contentView: View? = null,
    private val bgColor: Int? = null,
    private val dialogStyle: DialogStyle = DialogStyle.Default,
    activity: Context? = null,
) : CenterPopupView(activity ?: currentActivity()) {

    enum class DialogStyle { Default }

    fun interface OnCheckListener {
        fun onCheck(isChecked: Boolean)
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_common

    /**
     * The layout from getImplLayoutId must contain every id looked up here, or findViewById
     * returns null and the call fails.
     */
    override fun onCreate() {
        super.onCreate()
        val root = popupImplView
        // Only the commonDialogRoot view is recolored; without bgColor it keeps the layout's
        // background.
        bgColor?.let { root.findViewById<View>(R.id.commonDialogRoot).setBackgroundColor(it) }
        root.findViewById<ImageView>(R.id.commonDialogClose).apply {
            setVisibleOrGone(showClose)
            // The close icon dismisses without calling any button callback.
            setOnClickListener { dismiss() }
        }
        root.findViewById<ImageView>(R.id.commonDialogIcon).apply {
            setVisibleOrGone(iconRes != null)
            iconRes?.let { setImageResource(it) }
            // Size is changed only when at least one dimension is given. Width changes only when
            // iconWidthDp is set, and height falls back to the width. For example, iconWidthDp =
            // 40 alone gives a 40 x 40 dp icon, while iconHeightDp = 30 alone keeps the layout's
            // width and sets the height to 30 dp.
            if (iconWidthDp != null || iconHeightDp != null) {
                layoutParams = layoutParams.apply {
                    iconWidthDp?.let { width = SizeUtils.dp2px(it) }
                    height = SizeUtils.dp2px(iconHeightDp ?: iconWidthDp ?: 56f)
                }
            }
        }
        root.findViewById<TextView>(R.id.commonDialogTitle).showText(title)
        root.findViewById<TextView>(R.id.commonDialogSubTitle).showText(subTitle)
        root.findViewById<TextView>(R.id.commonDialogContent).apply {
            showText(content)
            contentGravity?.let { gravity = it }
            // Size is in sp, so it follows the user's font scale.
            contentTextSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
            contentColor?.let { setTextColor(it) }
        }
        root.findViewById<FrameLayout>(R.id.commonDialogCustom).apply {
            setVisibleOrGone(contentView != null)
            contentView?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                addView(it)
            }
        }
        root.findViewById<CheckBox>(R.id.commonDialogCheck).apply {
            // The checkbox appears only when checked is non-null; checkText alone does not show
            // it.
            setVisibleOrGone(checked != null)
            text = checkText
            isChecked = checked == true
            // The listener is attached after isChecked is set, so the initial value does not
            // trigger onCheck; only later changes do.
            setOnCheckedChangeListener { _, isChecked -> onCheckListener?.onCheck(isChecked) }
        }
        root.findViewById<TextView>(R.id.commonDialogLeft).bindButton(leftText, leftTextColor, onLeftClick)
        root.findViewById<TextView>(R.id.commonDialogRight).bindButton(rightText, rightTextColor, onRightClick)
        // The single button always keeps the layout's text color.
        root.findViewById<TextView>(R.id.commonDialogSingle).bindButton(singleText, null, onSingleClick)
    }

    private fun TextView.showText(text: CharSequence?) {
        // An empty string hides the view just as null does.
        setVisibleOrGone(!text.isNullOrEmpty())
        this.text = text
    }

    private fun TextView.bindButton(text: String?, color: Int?, action: ((View) -> Unit)?) {
        showText(text)
        color?.let { setTextColor(it) }
        // The action runs while the dialog is still showing. Any exception from it is logged, and
        // the dialog is dismissed either way.
        setOnClickListener { view ->
            try {
                action?.invoke(view)
            } catch (e: Exception) {
                e.logException("CommonDialog button")
            }
            dismiss()
        }
    }

    companion object {
        /**
         * Maps tag to popup in insertion order. Only dismiss(tag) removes entries here, and a
         * later show with the same tag overwrites a popup that is no longer showing.
         */
        private val showingDialogs = LinkedHashMap<String, BasePopupView>()

        /**
         * Fallback order: the activity tracked by the app's lifecycle callbacks, then the top
         * activity, then the application context.
         */
        private fun currentActivity(): Context =
            App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity() ?: App.getContext()

        /**
         * Returns the registry itself, not a copy, so changes made by callers change what show()
         * and dismiss() see.
         */
        fun getShowingDialogs(): MutableMap<String, BasePopupView> = showingDialogs

        fun findByTag(tag: String?): BasePopupView? = tag?.let { showingDialogs[it] }

        /**
         * 显示弹窗；有 tag 时记录，同一 tag 已在显示则不再重复显示。返回显示的弹窗。
         */
        fun show(
            popup: BasePopupView,
            tag: String? = null,
            dismissOnBackPressed: Boolean = true,
            dismissOnTouchOutside: Boolean = true,
            maskColor: Int? = null,
            animation: PopupAnimation? = null,
            enableDrag: Boolean = false,
            maxWidth: Int? = null,
            isDestroyOnDismiss: Boolean = true,
            isViewMode: Boolean = false,
            isDarkTheme: Boolean = false,
            navigationBarColor: Int? = null,
            popupCallback: XPopupCallback? = null,
            activity: Activity? = null,
        ): BasePopupView? {
            // The duplicate check applies only to a non-blank tag whose stored popup is still
            // showing. In that case the new popup is not shown and the earlier one is returned.
            if (!tag.isNullOrBlank() && showingDialogs[tag]?.isShow == true) {
                AppLogger.log("CommonDialog $tag is showing")
                return showingDialogs[tag]
            }
            // An explicit activity wins; otherwise the popup's own context is used if it is an
            // Activity.
            val host = activity ?: (popup.context as? Activity)
            // A finishing or destroyed host can no longer hold a window, so nothing is shown and
            // null is returned.
            if (host != null && (host.isFinishing || host.isDestroyed)) return null
            return try {
                val builder = XPopup.Builder(host ?: popup.context)
                    .dismissOnBackPressed(dismissOnBackPressed)
                    .dismissOnTouchOutside(dismissOnTouchOutside)
                    .isDestroyOnDismiss(isDestroyOnDismiss)
                    .enableDrag(enableDrag)
                    .isViewMode(isViewMode)
                    .isDarkTheme(isDarkTheme)
                    .setPopupCallback(CommonDialogPopupListener(popupCallback, tag))
                animation?.let { builder.popupAnimation(it) }
                // Without maskColor the builder's default background dim is kept.
                maskColor?.let { builder.hasShadowBg(true).shadowBgColor(it) }
                // maxWidth is in dp. For example, 300 becomes the pixel width of 300 dp on the
                // device.
                maxWidth?.let { builder.maxWidth(SizeUtils.dp2px(it.toFloat())) }
                navigationBarColor?.let { builder.navigationBarColor(it) }
                val shown = builder.asCustom(popup).show()
                // The tag is recorded only after show() has returned, so a popup that threw while
                // showing is never registered.
                if (!tag.isNullOrBlank()) showingDialogs[tag] = shown
                shown
            } catch (e: Exception) {
                e.logException("CommonDialog show $tag")
                null
            }
        }

        /** 关闭 tag 对应的弹窗 */
        fun dismiss(tag: String?) {
            // An unknown or null tag returns without doing anything.
            val popup = tag?.let { showingDialogs.remove(it) } ?: return
            popup.dismiss()
        }
    }
}
