package com.vc.utils.convertvalues;

import android.text.format.DateFormat;

import com.vc.app.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time strings.
 */
public class DateTimeHelper {

    /** Date and time in the user's preferred formats (the system date format and 12/24-hour setting). */
    public static String getDateTimeInPreferredFormat(long timeMillis) {
        final Date date = new Date(timeMillis);
        return DateFormat.getDateFormat(App.getAppContext()).format(date) + " "
                + DateFormat.getTimeFormat(App.getAppContext()).format(date);
    }

    /** The time of day with milliseconds, "HH:mm:ss.SSS". */
    public static String getTimeStringWithMilis(long timeMillis) {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis));
    }
}
