package unnamed

import android.app.Notification

import com.renvatec.dravotia.QyAccelerator

class NotificationForwarder(private val controller: GameAccController?) :
    (Notification, Int, String?, String?, Int?, String?, Boolean, Boolean, Boolean) -> Unit {
    override fun invoke(
        notification: Notification,
        delay: Int,
        rxSpeed: String?,
        txSpeed: String?,
        lossRate: Int?,
        pingDelay: String?,
        isError: Boolean,
        isSubEuc: Boolean,
        isIpv6: Boolean
    ) = forwardNotification(
        notification,
        delay,
        rxSpeed,
        txSpeed,
        lossRate,
        pingDelay,
        isError,
        isSubEuc,
        isIpv6
    )

    /**
     * 通知转发
     */
    private fun forwardNotification(
        notification: Notification,
        delay: Int,
        rxSpeed: String?,
        txSpeed: String?,
        lossRate: Int?,
        pingDelay: String?,
        isError: Boolean,
        isSubEuc: Boolean,
        isIpv6: Boolean
    ) {
        controller?.onNotification(
            QyAccelerator.getInstanceOrNull()?.getLastAccMode()?.name,
            notification,
            delay,
            rxSpeed,
            txSpeed,
            lossRate ?: -1,
            pingDelay,
            isError,
            isSubEuc,
            isIpv6
        )
    }
}
