package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.content.Context
import com.blankj.utilcode.util.j_2
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppContext
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.setSingleClickListener
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import app.ui.binding.UpdateDialogBinding
import com.lxj.xpopup.core.CenterPopupView

/**
 * Popup offering either to update a game or to continue with acceleration.
 */
class UpdateDownloadTipsPopup(
    context: Context,
    private val mGameName: String,
    private val mGamePackageName: String,
    private val mGameVersion: String,
    private val mGameFileSize: String,
    private val mGameIconUrl: String,
    private val download: () -> Unit,
    private val acc: () -> Unit
) :
    CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_update_download_tips
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        AnalyticsTracker.trackEvent("game_upgrade_pop_show")
        val binding = UpdateDialogBinding.bind(popupImplView)
        binding.gameIcon.loadImage(mGameIconUrl, context, UpdateDialogBinding::class.java.name)
        binding.gameName.text = mGameName
        binding.gamePackageName.text =
            AppContext.getStringRes(R.string.download_dialog_file_package) + " " + mGamePackageName
        binding.gameVersion.text =
            AppContext.getStringRes(R.string.download_dialog_file_version) + " " + mGameVersion
        binding.gameFileSize.text =
            AppContext.getStringRes(R.string.download_dialog_file_size) + " " + mGameFileSize
        // Size row is hidden when no size is known, instead of showing a bare label.
        if (mGameFileSize.isEmpty())
            binding.gameFileSize.setVisibleOrGone(false)
        // The network notice is shown only when j_2.f() returns true.
        binding.netInfo.setVisibleOrGone(j_2.f())

        binding.close.setOnClickListener {
            this.dismiss()
        }
        // Callbacks run before dismissal; only the update button sends a click event.
        binding.updateBtn.setSingleClickListener {
            download()
            this.dismiss()
            AnalyticsTracker.trackEvent("game_upgrade_pop_click_upgrade")
        }
        binding.accBtn.setSingleClickListener {
            acc()
            this.dismiss()
        }
    }

}
