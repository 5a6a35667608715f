/*
 * Captures at construction the locale's time and date formats and the localized word for
 * yesterday, and holds two calendars for callers to fill in.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * The formats and calendars MessageAdapter uses to show a message's time.
 */
public final class TimestampFormatter {
    public final Calendar time = Calendar.getInstance();
    public final Calendar now = Calendar.getInstance();
    public final java.text.DateFormat timeFormat;
    public final java.text.DateFormat dateFormat;
    public final String yesterdayText;
    public final String noTimeText = "";

    public TimestampFormatter(Context context) {
        // Both formats follow the device's locale and 12/24-hour setting as they are at
        // construction.
        timeFormat = DateFormat.getTimeFormat(context);
        dateFormat = DateFormat.getDateFormat(context);
        long currentTime = System.currentTimeMillis();
        // The platform's localized "Yesterday".
        yesterdayText = DateUtils.getRelativeTimeSpanString(currentTime - DateUtils.DAY_IN_MILLIS, currentTime,
                DateUtils.DAY_IN_MILLIS).toString();
    }
}
