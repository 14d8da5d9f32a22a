/*
 * Offers a game update in a centred popup that shows the game's icon, name, package, version and,
 * when known, file size. Opening the popup reports a show event and fills the views from the
 * constructor values. The update button runs download, closes the popup and reports an upgrade
 * click. The accelerate button runs acc and closes without an event, and the close button only
 * dismisses.
 */
package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.content.Context
import com.blankj.utilcode.util.NetworkUtils
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import app.ui.binding.UpdateDialogBinding
import com.lxj.xpopup.core.CenterPopupView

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
        AnalyticsTracker.reportClickEvent("game_upgrade_pop_show")
        val binding = UpdateDialogBinding.bind(popupImplView)
        binding.gameIcon.loadImage(mGameIconUrl, context, UpdateDialogBinding::class.java.name)
        binding.gameName.text = mGameName
        // Labels and values are joined with one space and no formatting.
        binding.gamePackageName.text =
            AppServiceManager.getStringRes(R.string.download_dialog_file_package) + " " + mGamePackageName
        binding.gameVersion.text =
            AppServiceManager.getStringRes(R.string.download_dialog_file_version) + " " + mGameVersion
        binding.gameFileSize.text =
            AppServiceManager.getStringRes(R.string.download_dialog_file_size) + " " + mGameFileSize
        // The size line is built first; an empty size then hides the whole row instead of showing
        // a bare label.
        if (mGameFileSize.isEmpty())
            binding.gameFileSize.setVisibleOrGone(false)
        // The network notice is shown only on mobile data.
        binding.netInfo.setVisibleOrGone(NetworkUtils.isMobileData())

        binding.close.setOnClickListener {
            this.dismiss()
        }
        binding.updateBtn.singleClick {
            download()
            this.dismiss()
            AnalyticsTracker.reportClickEvent("game_upgrade_pop_click_upgrade")
        }
        // Unlike the update button, this path sends no analytics event.
        binding.accBtn.singleClick {
            acc()
            this.dismiss()
        }
    }

}
