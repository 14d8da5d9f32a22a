/*
 * Saves the boost-failure dialog's log-upload checkbox to default MMKV under a fixed key. Each
 * toggle overwrites the saved value, and the click event is reported through trackEventOnlyOnce.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.tencent.mmkv.MMKV

class LogCheckCallback : CommonDialog.OnCheckListener {
    override fun onCheck(isChecked: Boolean) {
        MMKV.defaultMMKV().encode("KeyAccFailSameTimeUploadLogRadio", isChecked)
        AnalyticsTracker.trackEventOnlyOnce("boost_failed_pop_click_log")
    }
}
