/*
 * Acts as a nine-argument function object that passes a notification and its channel settings on
 * to GameAccController.refreshNotificationBar, adding the name of the accelerator's last
 * acceleration mode in front. invoke only delegates to forwardNotification. When the controller is
 * null the call does nothing, and when there is no accelerator instance or no last mode the mode
 * name sent is null.
 */
package unnamed

import android.app.Notification

import com.renvatec.dravotia.QyAccelerator

/**
 * Because it implements the function type, an instance can be handed over wherever a callback with
 * exactly this parameter list is expected.
 */
class NotificationForwarder(private val controller: GameAccController?) :
    (Notification, Int, String?, String?, Int?, String?, Boolean, Boolean, Boolean) -> Unit {
    override fun invoke(
        notification: Notification,
        notificationId: Int,
        channelId: String?,
        channelName: String?,
        importance: Int?,
        channelDescription: String?,
        enableLights: Boolean,
        enableVibration: Boolean,
        showBadge: Boolean
    ) = forwardNotification(
        notification,
        notificationId,
        channelId,
        channelName,
        importance,
        channelDescription,
        enableLights,
        enableVibration,
        showBadge
    )

    /**
     * 通知转发
     */
    private fun forwardNotification(
        notification: Notification,
        notificationId: Int,
        channelId: String?,
        channelName: String?,
        importance: Int?,
        channelDescription: String?,
        enableLights: Boolean,
        enableVibration: Boolean,
        showBadge: Boolean
    ) {
        // A null importance is passed on as -1.
        controller?.refreshNotificationBar(
            QyAccelerator.getInstanceOrNull()?.getLastAccMode()?.name,
            notification,
            notificationId,
            channelId,
            channelName,
            importance ?: -1,
            channelDescription,
            enableLights,
            enableVibration,
            showBadge
        )
    }
}
