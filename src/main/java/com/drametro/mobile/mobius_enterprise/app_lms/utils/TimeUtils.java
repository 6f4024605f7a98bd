package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {
    public  final static int INT = 1000;
    private TimeUtils()
    {

    }
    public  static long getTime()
    {
        return System.currentTimeMillis()/INT;
    }

    /**
     * Takes seconds, as getTime returns, and formats day-month-year in the device's default time
     * zone.
     */
    public static String getDate(long timestamp) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(timestamp * 1000);
        String date = DateFormat.format("dd-MM-yyyy", calendar).toString();
        return date;
    }
}
