/*
 * Shows a centered popup with the download progress of one game's assistant update. On creation it
 * draws the progress already stored on the game, then listens on the default EventBus and redraws
 * on each update event for the same game id. It registers in onCreate and unregisters in dismiss,
 * so tapping the close icon also stops the updates.
 */
package com.melbezo.mobile.acclerater.popup

import android.app.Activity
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.CenterPopupView
import app.ui.binding.ProgressDialogBinding
import app.event.PlayerAssistantUpdatingEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayerAssistantUpdatingPopup(
    activity: Activity,
    private val game: GameListBean.Game
) : CenterPopupView(activity) {
    private lateinit var binding: ProgressDialogBinding
    override fun getImplLayoutId() = R.layout.popup_player_assistant_updating
    override fun onCreate() {
        AnalyticsTracker.reportClickEvent("other_assistant_update_show")
        super.onCreate()
        binding = ProgressDialogBinding.bind(popupImplView)
        binding.closeIcon.singleClick { dismiss() }
        EventBus.getDefault().register(this)
        val config = game.selvaNorConfigBean
        // A missing config shows zero progress and a zero speed label, so the popup never waits
        // for its first event.
        updateProgress(
            config?.downloadProgress ?: 0f,
            config?.downloadProgressSize ?: 0,
            config?.downloadTotalSize ?: 0,
            config?.downloadSpeed
        )
    }

    private fun updateProgress(
        progress: Float,
        progressSize: Long,
        totalSize: Long,
        downloadSpeed: String?
    ) {
        // The bar takes whole percents, so 42.9 shows as 42.
        binding.progressBar.progress = progress.toInt()
        binding.progressText.text = AppServiceManager.getFormattedString(R.string.translate_dict_downloading_params_11600,progress.toInt().toString(),downloadSpeed ?: "0.00KB/s")
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceived(event: PlayerAssistantUpdatingEvent) {
        // Events for other games are ignored.
        if (event.game.game_id == game.game_id) {
            // Only the progress comes from the event, while sizes and speed are read from this
            // popup's own game object.
            updateProgress(
                event.game.selvaNorConfigBean?.downloadProgress ?: 0f,
                game.selvaNorConfigBean?.downloadProgressSize ?: 0,
                game.selvaNorConfigBean?.downloadTotalSize ?: 0,
                game.selvaNorConfigBean?.downloadSpeed
            )
        }
    }
    override fun dismiss() {
        // Unregisters before the base dismissal, so no more progress events reach this popup after
        // it closes.
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }
}
