/*
 * Asks the user to confirm a game download in a centred popup that lists the game's icon, name,
 * package, version and file size. Opening the popup reports a show event and fills the views from
 * the constructor values, and the network notice follows the current connection type. The confirm
 * button runs the caller's download callback, closes the popup and reports a click event. The
 * close button only dismisses.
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
import app.ui.binding.GameInfoBinding
import com.lxj.xpopup.core.CenterPopupView

class ThirdDownloadTipsPopup(
    context: Context,
    private val mGameName: String,
    private val mGamePackageName: String,
    private val mGameVersion: String,
    private val mGameFileSize: String,
    private val mGameIconUrl: String,
    private val download: () -> Unit
) :
    CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_third_download_tips
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        AnalyticsTracker.reportClickEvent("game_download_pop_show")
        val binding = GameInfoBinding.bind(popupImplView)
        binding.gameIcon.loadImage(mGameIconUrl, context, GameInfoBinding::class.java.name)
        binding.gameName.text = mGameName
        // Each detail line joins a localized label and the raw value with a single space; the
        // value itself is not formatted.
        binding.gamePackageName.text = AppServiceManager.getStringRes(R.string.download_dialog_file_package) + " " + mGamePackageName
        binding.gameVersion.text = AppServiceManager.getStringRes(R.string.download_dialog_file_version) + " " + mGameVersion
        binding.gameFileSize.text = AppServiceManager.getStringRes(R.string.download_dialog_file_size) + " " + mGameFileSize

        // The network notice is shown only on mobile data.
        binding.netInfo.setVisibleOrGone(NetworkUtils.isMobileData())

        // Closing this way reports no analytics event.
        binding.close.setOnClickListener {
            this.dismiss()
        }
        binding.button.singleClick {
            // download runs before dismiss, so the callback starts while the popup is still
            // showing.
            download()
            this.dismiss()
            AnalyticsTracker.reportClickEvent("game_download_pop_click")
        }
    }

}
