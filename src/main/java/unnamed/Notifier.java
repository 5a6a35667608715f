/*
 * Creates two notification channels on construction and builds notifications that cancel
 * themselves on tap and open a given intent. From API 26 the channel given per call decides sound
 * and importance; below that, the status argument decides whether the defaults apply.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import mobi.evtalor.quickchat.R;

/**
 * Posts the app's notifications on two channels: general (new user, search info) and messages.
 */
public final class Notifier {

    public final Context context;
    public final NotificationManager notificationManager;
    /**
     * From API 26 a notification only shows on a channel that exists, so these ids must match the
     * ones created below.
     */
    public final String generalChannel = "general";
    public final String messageChannel = "messages";

    public Notifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every construction, and the platform accepts an id that already exists.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(generalChannel,
                    context.getString(R.string.channel_general), NotificationManager.IMPORTANCE_DEFAULT));
            // The messages channel uses high importance, so its alerts can appear as heads-up
            // notifications; the general channel uses default importance.
            notificationManager.createNotificationChannel(new NotificationChannel(messageChannel,
                    context.getString(R.string.channel_messages), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Status 0 (from NotificationHelper.check) takes the default sound and vibration below API 26,
     * where no channel decides them.
     */
    public final Notification buildNotification(int status, String title, Intent intent, String channel) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channel)
                : new Notification.Builder(context).setDefaults(status == 0 ? Notification.DEFAULT_ALL : 0);
        return builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
    }
}
