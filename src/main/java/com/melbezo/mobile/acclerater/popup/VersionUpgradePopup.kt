/*
 * Centered update dialog driven by an optional UpdateInfo and a show mode. A forced update hides
 * the cancel button and keeps the dialog open after confirming. An optional update dismisses the
 * dialog on either button. The callback receives true for upgrade and false for cancel. Analytics
 * events are logged for showing and for the upgrade click, with separate names for forced and
 * optional updates.
 */
package com.melbezo.mobile.acclerater.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.lxj.xpopup.core.CenterPopupView
import model.UpdateInfo

class VersionUpgradePopup(
    context: Context,
    private val updateInfo: UpdateInfo?,
    private val showType: UpgradeShowType,
    private val callback: ((Boolean) -> Unit)? = null
) : CenterPopupView(context) {

    /**
     * UpgradeInfo shows the action buttons, and UpgradeDownload swaps them for the download status
     * area.
     */
    enum class UpgradeShowType {
        UpgradeInfo, UpgradeDownload
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_version_upgrade

    override fun onCreate() {
        super.onCreate()
        // With a null updateInfo the message becomes null.
        findViewById<TextView>(R.id.upgradeMsgT).text = updateInfo?.message()

        // A null updateInfo or null isForced() counts as not forced, so the cancel button stays
        // visible.
        findViewById<View>(R.id.cancelUpgradeT)?.setVisibleOrGone(updateInfo?.isForced() != true)

        findViewById<View>(R.id.cancelUpgradeT).singleClick {
            dismiss()
            callback?.invoke(false)
        }

        findViewById<TextView>(R.id.sureUpgradeT).apply {
            text = if (updateInfo?.isForced() == true)
                AppServiceManager.getStringRes(R.string.version_upgrade_now_btn)
            else
                AppServiceManager.getStringRes(R.string.version_upgrade_btn)
        }.singleClick {
            // A forced upgrade stays on screen after the click. The callback runs in both cases.
            if (updateInfo?.isForced() != true) {
                dismiss()
            }
            callback?.invoke(true)
            
            // null falls into the else branch and is logged as an optional upgrade.
            when (updateInfo?.isForced()) {
                true -> AnalyticsTracker.reportClickEvent("forced_upgrade_pop_click_upgrade")
                else -> AnalyticsTracker.reportClickEvent("select_upgrade_pop_click_upgrade")
            }
        }

        // The show event is logged only in UpgradeInfo mode, not when the dialog opens on download
        // status.
        when (showType) {
            UpgradeShowType.UpgradeInfo -> {
                findViewById<View>(R.id.downloadStatusLy).setVisibleOrGone(false)
                findViewById<View>(R.id.operationBtnAreaLy).setVisibleOrGone(true)
                
                when (updateInfo?.isForced()) {
                    true -> AnalyticsTracker.reportClickEvent("forced_upgrade_pop_show")
                    else -> AnalyticsTracker.reportClickEvent("select_upgrade_pop_show")
                }
            }
            UpgradeShowType.UpgradeDownload -> {
                findViewById<View>(R.id.downloadStatusLy).setVisibleOrGone(true)
                findViewById<View>(R.id.operationBtnAreaLy).setVisibleOrGone(false)
            }
        }
    }
}
