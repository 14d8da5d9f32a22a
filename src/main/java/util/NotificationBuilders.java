/*
 * Wraps the creation of a Notification.Builder tied to a given channel.
 */
package util;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilders {

    /**
     * This constructor exists only from Android API 26 onward.
     */
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
