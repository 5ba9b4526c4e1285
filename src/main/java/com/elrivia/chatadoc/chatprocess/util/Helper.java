/*
 * Two stateless static helpers: parseTime renders the clock time of a millisecond instant, and
 * trimTime maps that instant to local midnight of the same day.
 */
package com.elrivia.chatadoc.chatprocess.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers for chat entries. Both take milliseconds since the epoch (a PubNub timetoken
 * divided by 10000) and work in the device's time zone.
 */
public class Helper {

    /**
     * Formats the time of day for display, e.g. "09:05 PM".
     */
    public static String parseTime(long millis) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Cuts the time down to the start of its day, so entries of the same day share one key.
     */
    public static Long trimTime(long millis) {
        // Calendar.getInstance uses the default zone and locale, so on devices in other zones the
        // same instant can fall on a different day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // For example, 21:05:30.250 on some day returns 00:00:00.000 of that same day.
        return calendar.getTimeInMillis();
    }
}
