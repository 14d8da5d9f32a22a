/*
 * Full-screen popup whose two buttons both just dismiss it through singleClick. On creation it
 * also records the given day string. It reads the JSON list stored in default MMKV under
 * KeyLastShowVpnValueGuideNew, appends the day and writes the list back. A null todayStr skips the
 * recording.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.view.View
import app.ui.binding.SureDialogBinding
import com.google.gson.reflect.TypeToken
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.impl.FullScreenPopupView
import com.tencent.mmkv.MMKV
import com.blankj.utilcode.util.ScreenUtils

/**
 * Context must not be null: the !! throws NullPointerException otherwise.
 */
class VpnValueCommunicationPopup constructor(
    context: Context?,
    private val todayStr: String?,
) : FullScreenPopupView(context!!) {

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    private fun onDismissClicked(v: View) {
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        val bind = SureDialogBinding.bind(popupImplView)
        bind.sureBtn.singleClick(onClickListener = ::onCloseClicked)
        bind.closeBtn.singleClick(onClickListener = ::onDismissClicked)
        val s = todayStr ?: return
        // Append today to the stored list of days on which the guide was shown
        val fromJson = if (MMKV.defaultMMKV().contains("KeyLastShowVpnValueGuideNew")) {
            val jsonStr = MMKV.defaultMMKV().decodeString("KeyLastShowVpnValueGuideNew")
            JsonUtils.fromJson(jsonStr, StringListTypeToken())
        } else {
            null
        } ?: mutableListOf()
        fromJson.add(s)
        MMKV.defaultMMKV().encode("KeyLastShowVpnValueGuideNew", JsonUtils.toJson(fromJson))

    }

    override fun getImplLayoutId(): Int = R.layout.dialog_vpn_value_communication

    /**
     * Caps the size at 80% of screen width and 70% of height; for example, 1080x2400 gives
     * 864x1680.
     */
    override fun getMaxWidth(): Int = (ScreenUtils.getScreenWidth() * 0.8f).toInt()

    override fun getMaxHeight(): Int = (ScreenUtils.getScreenHeight() * 0.7f).toInt()

    /**
     * Subclassing TypeToken keeps the MutableList<String> type argument available at runtime for
     * JsonUtils.fromJson.
     */
    class StringListTypeToken : TypeToken<MutableList<String>>()
}
