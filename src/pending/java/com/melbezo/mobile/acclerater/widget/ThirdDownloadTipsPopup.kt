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
import app.ui.binding.GameInfoBinding
import com.lxj.xpopup.core.CenterPopupView

/**
 * Confirmation popup shown before downloading a game, listing name, package, version and size.
 */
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
        AnalyticsTracker.trackEvent("game_download_pop_show")
        val binding = GameInfoBinding.bind(popupImplView)
        binding.gameIcon.loadImage(mGameIconUrl, context, GameInfoBinding::class.java.name)
        binding.gameName.text = mGameName
        binding.gamePackageName.text = AppContext.getStringRes(R.string.download_dialog_file_package) + " " + mGamePackageName
        binding.gameVersion.text = AppContext.getStringRes(R.string.download_dialog_file_version) + " " + mGameVersion
        binding.gameFileSize.text = AppContext.getStringRes(R.string.download_dialog_file_size) + " " + mGameFileSize

        // The network notice is shown only when j_2.f() returns true.
        binding.netInfo.setVisibleOrGone(j_2.f())

        binding.close.setOnClickListener {
            this.dismiss()
        }
        // The download callback runs before the popup is dismissed, and the click event is tracked
        // last.
        binding.button.setSingleClickListener {
            download()
            this.dismiss()
            AnalyticsTracker.trackEvent("game_download_pop_click")
        }
    }

}
