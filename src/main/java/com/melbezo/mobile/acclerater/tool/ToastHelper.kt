/*
 * Shows toasts built from a custom layout with an optional icon, through entry points that take
 * either a string resource or text, in short or long duration. Resource variants resolve the
 * string and pass it to the text variants, and all of them end in showToastInternal. That method
 * drops null or empty messages and replaces text containing "<head>" with a generic failure
 * message. If building the custom view throws, it falls back to the plain platform Toast.
 */
package com.melbezo.mobile.acclerater.tool

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast
import app.ui.binding.ToastCommonBinding
import com.blankj.utilcode.util.ToastUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R

object ToastHelper {

    // 消息中包含HTML时改为显示请求失败提示
    private fun sanitizeMessage(msg: String?): String? {
        // Detection is a case-sensitive substring test, so "<HEAD>" passes through unchanged.
        return if (msg != null && msg.contains("<head>")) {
            AppServiceManager.getStringRes(R.string.hint_req_failure)
        } else msg
    }

    private fun showToastInternal(
        msg: String?,
        gravity: Int,
        xOffset: Int,
        yOffset: Int,
        durationIsLong: Boolean,
        iconResId: Int?,
    ) {
        msg ?: return
        if (msg.isEmpty()) return

        try {
            val util = ToastUtils.make().setGravity(gravity, xOffset, yOffset).setDurationIsLong(durationIsLong)
            val binding = ToastCommonBinding.inflate(LayoutInflater.from(App.getContext()))
            // GONE rather than INVISIBLE, so a toast without an icon reserves no space for it.
            binding.iconImage.setVisibleOrGone(iconResId != null)
            iconResId?.let { binding.iconImage.setImageResource(it) }
            binding.messageText.text = sanitizeMessage(msg)
            util.show(binding.root)
        } catch (e: Exception) {
            e.logException("ToastUtils error")
            // The fallback keeps only the sanitized text and the duration; gravity, offsets and
            // icon are lost.
            Toast.makeText(App.getContext(), sanitizeMessage(msg), if (durationIsLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The default yOffset turns 80dp into pixels and is computed on each call, e.g. density 1.33
     * gives 106.4 + 0.5 = 106.9, truncated to 106.
     */
    fun showResToast(
        msg: Int,
        gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
        xOffset: Int = 0,
        yOffset: Int = (80 * App.getContext().resources.displayMetrics.density + 0.5).toInt(),
        iconResId: Int? = null
    ) {
        // Whatever getStringRes returns goes through the same null and empty checks in
        // showToastInternal.
        showTextToast(AppServiceManager.getStringRes(msg), gravity, xOffset, yOffset,iconResId)
    }

    fun showTextToast(
        msg: String?,
        gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
        xOffset: Int = 0,
        yOffset: Int = (80 * App.getContext().resources.displayMetrics.density + 0.5).toInt(),
        iconResId: Int? = null
    ) {
        showToastInternal(msg, gravity, xOffset, yOffset,false, iconResId)
    }

    fun showResToastLong(
        msg: Int,
        gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
        xOffset: Int = 0,
        yOffset: Int = (80 * App.getContext().resources.displayMetrics.density + 0.5).toInt(),
        iconResId: Int? = null
    ) {
        showTextToastLong(AppServiceManager.getStringRes(msg), gravity, xOffset, yOffset,iconResId)
    }

    fun showTextToastLong(
        msg: String?,
        gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
        xOffset: Int = 0,
        yOffset: Int = (80 * App.getContext().resources.displayMetrics.density + 0.5).toInt(),
        iconResId: Int? = null
    ) {
        showToastInternal(msg, gravity, xOffset, yOffset,true, iconResId)
    }

}
