/*
 * Shows a game's download state as a progress bar with a status line, and toggles two caller-owned
 * views with it: an area view and a cancel control. bindGame wires the cancel control, then
 * updateByDownloadStatus maps game.downloadStatus to visibility, text color, text and progress;
 * statuses not listed there leave every view as it was. Cancelling goes through a confirmation
 * dialog, posts CancelGameDownloadEvent, closes the download task, and polls the downloader for up
 * to three seconds before resetting the game's download fields and updating GameStore.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.event.CancelGameDownloadEvent
import app.ui.binding.GameDownloadProgressBinding
import com.blankj.utilcode.util.ActivityUtils
import logging.AppLogger
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.FileDownloaderUtils
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.ColorUtils

class GameDownloadProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = lazy {
        GameDownloadProgressBinding.inflate(LayoutInflater.from(context))
    }

    init {
        addView(getMBinding().root)
    }

    private fun getMBinding(): GameDownloadProgressBinding {
        return binding.value
    }

    /**
     * Each branch sets this view, the cancel control and the area view together so a reused row
     * loses its previous state; a null area view or cancel control is skipped.
     */
    private fun updateByDownloadStatus(game: GameListBean.Game, areaLy: View?, cancelDownload: View?) {
        when (game.downloadStatus) {
            // Hidden; the area view shows only when the game reports itself installed.
            0, 1 -> {
                this.setVisibleOrGone(false)
                cancelDownload?.setVisibleOrGone(false)
                areaLy?.setVisibleOrGone(game.isInstalled())
            }

            // Progress bar hidden and the download-complete string shown in the accent color.
            5 -> {
                this.setVisibleOrGone(true)
                cancelDownload?.setVisibleOrGone(false)
                areaLy?.setVisibleOrGone(false)
                getMBinding().progressbar.setVisibleOrGone(false)
                getMBinding().messageText.setTextColor(ColorUtils.getColor(R.color.color5B6AF5))
                getMBinding().messageText.text = AppServiceManager.getStringRes(R.string.download_complete_msg)
            }

            // Progress reset to zero with placeholder speed text while cancel stays available.
            2, 14 -> {
                this.setVisibleOrGone(true)
                cancelDownload?.setVisibleOrGone(true)
                areaLy?.setVisibleOrGone(false)
                getMBinding().progressbar.setVisibleOrGone(true)
                getMBinding().messageText.setTextColor(ColorUtils.getColor(R.color.color8A8BA1))
                getMBinding().messageText.text = "0%(--MB/s)"
                getMBinding().progressbar.setProgress(0)
            }

            3 -> {
                this.setVisibleOrGone(true)
                cancelDownload?.setVisibleOrGone(true)
                areaLy?.setVisibleOrGone(false)
                getMBinding().progressbar.setVisibleOrGone(true)
                getMBinding().messageText.setTextColor(ColorUtils.getColor(R.color.color5B6AF5))
                if (game.downloadSpeed.isNullOrEmpty()) {//速度为空，显示"0%(--MB/s)"
                    getMBinding().messageText.text = "0%(--MB/s)"
                } else {
                    // Progress 42 with speed "1.2MB/s" gives "42%(1.2MB/s)".
                    getMBinding().messageText.text = "${game.downloadProgress}%(${game.downloadSpeed})"
                }
                getMBinding().progressbar.setProgress(game.downloadProgress)
            }

            7 -> {
                this.setVisibleOrGone(true)
                cancelDownload?.setVisibleOrGone(false)
                areaLy?.setVisibleOrGone(false)
                getMBinding().progressbar.setVisibleOrGone(false)
                getMBinding().messageText.setTextColor(ColorUtils.getColor(R.color.color8A8BA1))
                getMBinding().messageText.text = AppServiceManager.getStringRes(R.string.btn_installing)
            }

            // Neither this view nor cancel shows; only the area view.
            9, 10 -> {
                this.setVisibleOrGone(false)
                cancelDownload?.setVisibleOrGone(false)
                areaLy?.setVisibleOrGone(true)
            }

            // Keeps the stored progress but shows placeholder speed, e.g. 42 gives "42%(--MB/s)".
            4 -> {
                this.setVisibleOrGone(true)
                cancelDownload?.setVisibleOrGone(true)
                areaLy?.setVisibleOrGone(false)
                getMBinding().progressbar.setVisibleOrGone(true)
                getMBinding().messageText.setTextColor(ColorUtils.getColor(R.color.color8A8BA1))
                getMBinding().messageText.text = "${game.downloadProgress}%(--MB/s)"
                getMBinding().progressbar.setProgress(game.downloadProgress)
            }

            // Bar keeps the stored progress under the unzipping label, and cancel is hidden.
            8 -> {
                this.setVisibleOrGone(true)
                cancelDownload?.setVisibleOrGone(false)
                areaLy?.setVisibleOrGone(false)
                getMBinding().progressbar.setVisibleOrGone(true)
                getMBinding().progressbar.setProgress(game.downloadProgress)
                getMBinding().messageText.setTextColor(ColorUtils.getColor(R.color.color8A8BA1))
                getMBinding().messageText.text = AppServiceManager.getStringRes(R.string.btn_unzipping)
            }

            6 -> {
                this.setVisibleOrGone(true)
                cancelDownload?.setVisibleOrGone(true)
                areaLy?.setVisibleOrGone(false)
                getMBinding().progressbar.setVisibleOrGone(true)
                getMBinding().messageText.setTextColor(ColorUtils.getColor(R.color.color8A8BA1))
                getMBinding().messageText.text = "0%(--MB/s)"
                getMBinding().progressbar.setProgress(game.downloadProgress)
            }
        }
    }

    private fun onCancelClick(game: GameListBean.Game, cancelDownload: View, it: View?) {
        cancelDownload(game, cancelDownload)
    }

    /**
     * A null game returns before the dialog; everything below runs only from the dialog's confirm
     * callback.
     */
    fun cancelDownload(game: GameListBean.Game?, cancelDownload: View) {
        if (null == game) return

        AdNavigator.showDeleteTips(ActivityUtils.getTopActivity()) {
            EventBus.getDefault().post(CancelGameDownloadEvent(game))
            FileDownloaderUtils.getInstance().closeDownload(
                true, game.downloadTaskId, 1, FileDownloaderUtils.getInstance().downloadListener
            )
            // Polls every 200 ms for up to 3000 ms; once the entity reports state 7 or 3 the game
            // is reset and the timer cancelled, and a cancelled CountDownTimer skips onFinish, so
            // the reset runs once either way.
            object : CountDownTimer(3000, 200) {

                override fun onTick(millisUntilFinished: Long) {
                    val downloadEntity = FileDownloaderUtils.getInstance()
                        .getDownloadEntity(game.downloadTaskId, FileDownloaderUtils.getInstance().downloadListener)
                    AppLogger.log("GameUtilsLog-->onDelete-->downloadEntity state: ${downloadEntity.state}")
                    if (downloadEntity.state == 7 || downloadEntity.state == 3) {
                        game.resetDownloadState()
                        GameStore.instance.removeFromDownloadList(game)
                        GameStore.instance.updateGameInAllList(game, "GameDownloadProgressView1")
                        cancel()
                    }
                }

                // Reached when no poll saw state 7 or 3 within three seconds; applies the same
                // reset anyway.
                override fun onFinish() {
                    game.resetDownloadState()
                    GameStore.instance.removeFromDownloadList(game)
                    GameStore.instance.updateGameInAllList(game, "GameDownloadProgressView1")
                }
            }.start()
            // Hidden as soon as the timer starts, not after polling ends.
            cancelDownload.setVisibleOrGone(false)
        }
    }

    /**
     * The cancel listener is set before the status update, so it is in place whether or not the
     * status shows the control.
     */
    fun bindGame(game: GameListBean.Game?, areaLy: View?, cancelDownload: View?, isAccList: Boolean?) {
        if (null == game) return

        if (null != cancelDownload) {
            cancelDownload.singleClick { v ->
                onCancelClick(game, cancelDownload, v)
            }
        }

        updateByDownloadStatus(game, areaLy, cancelDownload)

        // Only an explicit false applies this; null and true keep the status-based visibility.
        // canStart overrides it, e.g. status 9 shows the area view but canStart false then hides
        // and disables it.
        if (isAccList == false) {
            areaLy?.isEnabled = game.canStart
            areaLy?.setVisibleOrGone(game.canStart)
        }
    }
}
