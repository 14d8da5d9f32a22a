package com.melbezo.mobile.acclerater.v

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.utils.OnQyAccelerateSimpleListener

/**
 * The accelerate screen's SDK listener: the screen shows the accelerated state once the SDK has
 * stored the game it boosted, if that is the game on this screen.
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

    // The SDK sends AccSuccess before its event 400 stores the boosted game; its listeners hear 400 after the store.
    override fun onAccEventCallBack(eventCode: Int, eventMsg: String?, extraInfo: Any?, curGamePkgName: String?, curGameZoneFlag: String?) {
        if (eventCode == QyAccelerator.QyCode_AccFinalSuccess && QyAccelerator.instance.getCurAccOkGameId() == activity.viewModel.selectedGame.value?.game_id)
            activity.viewModel.isAccelerating.postValue(true)
    }
}
