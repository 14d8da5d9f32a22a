package com.melbezo.mobile.acclerater.v

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.utils.OnQyAccelerateSimpleListener

/**
 * The accelerate screen's SDK listener: the screen shows the accelerated state only while the SDK
 * reports success for the game on this screen.
 */
class QyAccListener(private val activity: AccelerateActivity) : OnQyAccelerateSimpleListener() {
    override fun onAccCurrentStatus(
        status: QyAccelerator.QyStatus,
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        eventCode: Int,
        eventMsg: String?,
        extraParam: Any?
    ) {
        val accelerating = activity.viewModel.isAccelerating
        when (status) {
            QyAccelerator.QyStatus.AccSuccess -> accelerating.postValue(
                QyAccelerator.instance.getCurAccOkGameId() == activity.viewModel.selectedGame.value?.game_id
            )
            QyAccelerator.QyStatus.AccStarting -> {}
            else -> accelerating.postValue(false)
        }
    }
}
