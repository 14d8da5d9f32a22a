/*
 * Function object that shows the update-download tips for a game and routes the dialog's two
 * callbacks. The first callback either shows the VIP guide popup or posts an AccPageDownloadEvent.
 * The second runs the caller's fallback or starts acceleration through AccAccelerateManager, using
 * gameName as the source flag.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import org.greenrobot.eventbus.EventBus
import app.event.AccPageDownloadEvent
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.widget.PermissionHintRes

internal class GameDownloadAction(
    private val activity: Activity,
    private val game: GameListBean.Game,
    private val onFallback: (() -> Unit)?,
    private val manager: AccAccelerateManager,
    private val gameName: String
) : (GameListBean.Game) -> Unit {
    override fun invoke(it: GameListBean.Game) {
        // Missing fields become empty strings before they reach the tips dialog. The tips are
        // built from the game passed to invoke, while the event and the acceleration use the game
        // given to the constructor.
        val enName = it.en_name ?: ""
        val packageName = it.app_name ?: ""
        val version = it.downloadDetailModel?.game_version ?: ""
        val size = it.downloadDetailModel?.game_file_size ?: ""
        val icon = it.game_icon ?: ""
        AdNavigator.showUpdateDownloadTips(
            activity,
            enName,
            packageName,
            version,
            size,
            icon,
            {
                // Games that need a popup get the VIP guide with the download-feature texts, and
                // no download event is posted for them.
                if (it.isNeedShowPopup()) {
                    AdNavigator.showToolVipGuidePopup(
                        PermissionHintRes(
                            R.string.subscribe_download_feature_12000,
                            R.string.download_feature_desc_12000,
                            R.drawable.preview_tool_vip_guide_download
                        )
                    )
                } else {
                    // Both flags are passed as true for the constructor's game.
                    EventBus.getDefault().post(
                        AccPageDownloadEvent(
                            game,
                            true,
                            true
                        )
                    )
                }
            },
            {
                // The fallback replaces the default start; startAccWithSource runs only when
                // onFallback is null.
                onFallback?.invoke() ?: manager.startAccWithSource(
                    game,
                    sourceFlag = gameName,
                    act = activity
                )
            })
    }
}
