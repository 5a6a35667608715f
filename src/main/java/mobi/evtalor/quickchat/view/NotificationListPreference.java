/*
 * A list preference that, on Android 8.0 or later with a channel id set, opens the system's
 * settings screen for that notification channel instead of its own choice dialog; otherwise it
 * acts as a plain ListPreference.
 */
package mobi.evtalor.quickchat.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class NotificationListPreference extends ListPreference {

    public NotificationListPreference(Context context) {
        super(context);
    }

    public NotificationListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotificationListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // When set on API 26+, clicking opens the system settings for this notification channel
    public String channelId;

    @Override
    public final void onClick() {
        // Both checks must pass, so older devices and a null channel id fall back to the list
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.channelId != null) {
            Intent intent = new Intent();
            intent.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
            // The settings screen finds the channel by app package plus channel id.
            intent.putExtra("android.provider.extra.APP_PACKAGE", getContext().getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", this.channelId);
            getContext().startActivity(intent);
        } else {
            // The parent's click handling shows the usual list dialog.
            super.onClick();
        }
    }
}
