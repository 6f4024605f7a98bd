/*
 * Converts between the current clock and Unix-second timestamps: getTime returns the current
 * second, and getDate formats a seconds value as day-month-year in the default time zone.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {
    public  final static int MILLIS_PER_SECOND = 1000;
    private TimeUtils()
    {

    }
    public  static long getTime()
    {
        return System.currentTimeMillis()/MILLIS_PER_SECOND;
    }

    public static String getDate(long timestamp) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // The timestamp is in seconds, so it is scaled back to milliseconds.
        calendar.setTimeInMillis(timestamp * MILLIS_PER_SECOND);
        return DateFormat.format("dd-MM-yyyy", calendar).toString();
    }
}
