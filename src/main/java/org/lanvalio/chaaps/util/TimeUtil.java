/*
 * Shifts timestamps between time zones and pulls month, day or year text out of "yyyy-MM-dd" date
 * strings. Each extractor parses with an English-locale SimpleDateFormat, formats with Android's
 * DateFormat, and returns "" when parsing fails, including for null input, since the exception is
 * caught and printed.
 */
package org.lanvalio.chaaps.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * Both zone offsets are taken at the given instant, so daylight saving in force at that moment
     * is used.
     */
    public static long convertTimeZone(long timeStampInMillis, TimeZone fromTimeZone, TimeZone toTimeZone) {
        long fromTimeZoneOffset = getTimeZoneOffset(timeStampInMillis, fromTimeZone, toTimeZone);
        return timeStampInMillis + fromTimeZoneOffset;
    }

    /**
     * Every branch reduces to toOffset minus fromOffset, e.g. from UTC+5:30 (19800000 ms) to UTC
     * (0) gives -19800000, and from UTC-5 (-18000000) to UTC+1 (3600000) gives 21600000.
     */
    private static long getTimeZoneOffset(long timeStampInMillis, TimeZone fromTimeZone, TimeZone toTimeZone) {
        int fromTime = fromTimeZone.getOffset(timeStampInMillis);
        int toTime = toTimeZone.getOffset(timeStampInMillis);
        int offset;

        if (fromTime >= 0) {
            if (toTime > 0) {
                toTime = toTime * -1;
            } else {
                toTime = Math.abs(toTime);
            }
            offset = (fromTime + toTime) * -1;
        } else {
            if (toTime <= 0) {
                toTime = Math.abs(toTime);
                toTime = toTime * -1;
            }
            offset = toTime + Math.abs(fromTime);
        }
        return offset;
    }

    public static String getMonth(String date) {
        String month = "";
        try {
            // This all-zero date is treated as no date and shown as "N/A"; getDay and getYear have
            // no such check.
            if (date.equalsIgnoreCase ("0000-00-00")){
                return TextUtils.N_A;
            }
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date extractedDate = input.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(extractedDate);
            // "MMM" gives the short month name, e.g. "2024-03-07" gives "Mar".
            month = (String) DateFormat.format("MMM", extractedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return month;
    }

    public static String getDay(String date) {
        String day = "";
        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date extractedDate = input.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(extractedDate);
            // "dd" keeps two digits, so "2024-03-07" gives "07".
            day = (String) DateFormat.format("dd", extractedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    public static String getYear(String date) {
        String year = "";
        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date extractedDate = input.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(extractedDate);
            year = (String) DateFormat.format("yyyy", extractedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return year;
    }
}
