/*
 * Turns timestamp strings into Dates and then into locale-formatted text through Android's
 * DateUtils, and turns Dates back into timestamp strings. Each readable-text method parses the
 * string with getDateFromTimestamp and formats the resulting epoch millis with its own set of
 * DateUtils flags. The combined date-time methods join a date part and a time part with a space.
 * No state is shared, since every call builds its own SimpleDateFormat.
 */
package com.welvelin.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeHelper {

    /**
     * The Z pattern letter reads and writes a numeric offset such as +0200, so parsing keeps the
     * true instant and formatting writes the device's default zone offset.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static String getReadableDateTimeFromTimestamp(Context context, String timestamp) {
        // The string is parsed twice, once for each half.
        return getReadableDateFromTimestamp(context, timestamp) + " " + getReadableTimeFromTimestamp(context, timestamp);
    }

    public static String getReadableShortDateTimeFromTimestamp(Context context, String timestamp) {
        return getReadableShortDateFromTimestamp(context, timestamp) + " " + getReadableTimeFromTimestamp(context, timestamp);
    }

    public static String getReadableTimeFromTimestamp(Context context, String timestamp) {
        Date date = TimeHelper.getDateFromTimestamp(timestamp);

        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_TIME);
    }

    public static String getReadableDateFromTimestamp(Context context, String timestamp) {
        Date date = TimeHelper.getDateFromTimestamp(timestamp);

        // Formats the same instant twice, once with the weekday flag and once with the year flag,
        // and joins the two results with a space.
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY)
                + " " + DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_YEAR);
    }

    public static String getReadableMediumDateFromTimestamp(Context context, String timestamp) {
        Date date = TimeHelper.getDateFromTimestamp(timestamp);
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
    }


    public static String getReadableShortDateFromTimestamp(Context context, String timestamp) {
        Date date = TimeHelper.getDateFromTimestamp(timestamp);
        return date == null ? "" : DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
    }

    public static Date getDateFromTimestamp(String timestamp) {
        // If neither pattern matches, the current time set here is returned instead of null.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
        try {
            date = dateFormat.parse(timestamp);
        } catch (ParseException pe) {
            // Fall back to the millisecond format with a literal 'Z'
            try {
                // The 'Z' stands for UTC, so the fields are read in UTC, not in the device's zone.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = dateFormat.parse(timestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    public static String getTimestampFromDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
        return dateFormat.format(date);
    }

    public static String getTimestampFromDateOld(Date date) {
        // Seconds are dropped, and a literal Z follows the time as read in the Zulu zone.
        SimpleDateFormat destDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        destDf.setTimeZone(TimeZone.getTimeZone("Zulu"));
        return destDf.format(date);
    }


}
