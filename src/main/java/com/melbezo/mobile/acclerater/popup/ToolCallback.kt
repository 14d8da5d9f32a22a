package com.melbezo.mobile.acclerater.popup

import com.melbezo.mobile.acclerater.playerassistant.tools.AccelStateRegistry
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.tool.setVisibleOrInvisible

/**
 * Callbacks go through the nullable binding, so updates after onDestroy do nothing. Installed, not
 * installed and download failure all close the popup.
 */
internal class ToolCallback(private val popup: SpaceGuidePopup) : AccelStateRegistry.AccelStateListener {
    override fun onProgress(progress: Double) {
        // Progress can start after the popup is shown in its idle state, so each update switches
        // to the initialising layout again.
        popup.binding?.welcomeInfoGroup?.setVisibleOrInvisible(false)
        popup.binding?.initializingLyt?.setVisibleOrGone(true)
        popup.binding?.progressBar?.progress = progress.toInt()
    }
    override fun onInstalled() { popup.dismiss() }
    override fun onNotInstalled() { popup.dismiss() }
    override fun onDownloadFailed() { popup.dismiss() }
}
