package com.zenlator.urdunews.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.zenlator.urdunews.MainApplication;

import java.util.Date;

/**
 * Text helpers for the lists.
 */
public class StringUtils {

    /**
     * The time of day for a date of today, else the date alone, in the user's formats.
     */
    public static String formatDate(long dateMillis) {
        Context context = MainApplication.getContext();
        Date date = new Date(dateMillis);
        // Today is judged by the device's clock and time zone. Any other day, past or future,
        // shows only the date.
        if (DateUtils.isToday(dateMillis)) {
            return DateFormat.getTimeFormat(context).format(date);
        }
        return DateFormat.getDateFormat(context).format(date);
    }

    private StringUtils() {
    }
}
