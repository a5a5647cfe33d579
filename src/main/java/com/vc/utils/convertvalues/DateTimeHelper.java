/*
 * Formats millisecond timestamps as text, either in the user's own date and time format or as a
 * fixed log-style time.
 */
package com.vc.utils.convertvalues;

import android.text.format.DateFormat;

import com.vc.app.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {

    public static String getDateTimeInPreferredFormat(long timeMillis) {
        final Date date = new Date(timeMillis);
        return DateFormat.getDateFormat(App.getAppContext()).format(date) + " "
                + DateFormat.getTimeFormat(App.getAppContext()).format(date);
    }

    public static String getTimeStringWithMilis(long timeMillis) {
        // Fixed 24-hour pattern with milliseconds in the default time zone, e.g. 13:05:09.042;
        // Locale.US keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis));
    }
}
