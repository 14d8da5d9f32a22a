/*
 * When the accelerator controller's binder dies, it unlinks itself from that binder and stops the
 * process's acceleration timeout timer, printing any exception instead of throwing it.
 */
package com.renvatec.dravotia.strategy

import android.os.IBinder
import unnamed.QyAccSdkHelper

class PureConnectionDeathRecipient(private val process: QyPureAccelerateProcess) : IBinder.DeathRecipient {
    override fun binderDied() {
        try {
            QyAccSdkHelper.getInstance().logMessage("mPureConnection linkToDeath binderDied")
            process.accController?.asBinder()?.unlinkToDeath(this, 0)
            process.stopAccTimeOutTimer()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
