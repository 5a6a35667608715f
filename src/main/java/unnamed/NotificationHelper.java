/*
 * Tells whether notifications on a channel would be blocked, returning the status that
 * Notifier.buildNotification takes.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class NotificationHelper {

    /**
     * 1 when nothing may be posted on the channel: the app's notifications are off, or the channel's
     * importance is none. Otherwise 0.
     */
    public static int check(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 24 the app-wide switch is not checked, and only the channel test can return 1.
        if (Build.VERSION.SDK_INT >= 24 && !manager.areNotificationsEnabled()) {
            return 1;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            // A channel that doesn't exist yet counts as allowed.
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return 1;
            }
        }
        return 0;
    }
}
