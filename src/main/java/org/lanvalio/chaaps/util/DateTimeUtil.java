/*
 * Converts date and time strings between the server's year-first patterns (yyyy-MM-dd, with
 * optional HH:mm or HH:mm:ss) and the month-first display patterns (MM/dd/yyyy, 24-hour or h:mm
 * a), builds strings for the current moment in those shapes, and compares or measures dates for
 * the UI. Most conversions parse with a fresh SimpleDateFormat from getDateInstance and then
 * reformat. On a ParseException they log through Logger and return an empty string, 0 or the
 * current Date instead of throwing. Zeroed server placeholders and the literal strings "null" and
 * "false" are screened before parsing, so they produce those same fallback results. The
 * dispatchers getValidDateFormat, getValidDateFormatAMPM and getServerDateFormat pick a converter
 * by counting colons.
 */
package org.lanvalio.chaaps.util;

import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;

/**
 * Every helper apart from getCount is static, and each builds its own formatter or Calendar per
 * call, so callers need no instance and no call order.
 */
public class DateTimeUtil {
    /**
     * Millisecond units used by getTimeAgo, getUpcomingTime and getDays; DAY_MILLIS works out to
     * 86,400,000, which still fits in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Fallback date in MM/dd/yyyy form that getDefaultPickerDate parses when a picker has no
     * usable date.
     */
    public static final String DEFAULT_OLD_DATE = "01/01/1996";
    public static final String FU_TIME_MSG = "Cannot select future time";

    /**
     * Parses date with beforeFormat and renders it with afterFormat; unlike the other converters
     * it lets a ParseException reach the caller instead of returning an empty string.
     */
    public static String TimeStampConverter(String beforeFormat, String date, String afterFormat) throws ParseException {
        SimpleDateFormat dateFormatter = getDateInstance(afterFormat);
        Date converted = getDateInstance(beforeFormat).parse(date);
        return dateFormatter.format(converted);
    }

    /**
     * @param beforeFormat being used as server format default
     */
    public static String getFormattedDate(String beforeFormat, String afterFormat, String dateStr) {
        String convertedDate = "";
        SimpleDateFormat simpleDate = getDateInstance(beforeFormat);
        // The text returned by TextUtils.getFormatText is what gets checked and parsed, so
        // placeholders are matched after that call, not on the raw argument.
        String dateToConvert = TextUtils.getFormatText(dateStr);
        if (isEmptyDate(dateToConvert)) {
            return "";
        }
        try {
            // Only strings containing a slash or hyphen are parsed, so a bare time leaves the
            // result empty; output goes through android.text.format.DateFormat rather than
            // SimpleDateFormat.
            if (isValidStr(dateToConvert) && (dateToConvert.contains("/") || dateToConvert.contains("-"))) {
                Date cDate = simpleDate.parse(dateToConvert);
                convertedDate = (String) DateFormat.format(afterFormat, cDate);
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return convertedDate;
    }

    /**
     * True for an empty string or any of the three zeroed server placeholders, compared
     * case-insensitively; a null argument throws because isEmpty is called on it.
     */
    private static boolean isEmptyDate(String dateToConvert) {
        return dateToConvert.isEmpty()
                || dateToConvert.equalsIgnoreCase(EMPTY_SERVER_DATE)
                || dateToConvert.equalsIgnoreCase(EMPTY_SERVER_DATETIME)
                || dateToConvert.equalsIgnoreCase(EMPTY_SERVER_DATETIME_SS);
    }

    /**
     * @param beforeFormat being used as server format default
     */
    public static String getSimpleFormattedDate(String beforeFormat, String afterFormat, String dateStr) {
        return getFormattedDate(beforeFormat, afterFormat, dateStr);
    }

    /**
     * The source pattern depends on the target: a date-only MM/dd/yyyy target, matched
     * case-insensitively, implies a date-only server string; any other target implies the server
     * date-time pattern.
     */
    public static String getTimeFormattedString(String date, String pattern) {
        String parsedDate;
        // Default format is time stamp from server
        SimpleDateFormat serverFormat = getDateInstance("yyyy-MM-dd HH:mm");
        if (pattern.equalsIgnoreCase("MM/dd/yyyy")) {
            serverFormat = getDateInstance("yyyy-MM-dd");
        }

        try {
            // SimpleDateFormat.parse(String) may stop before the end of the text, so a date-only
            // source pattern still accepts a server date-time and drops its time.
            Date converted = serverFormat.parse(date);
            parsedDate = getDateInstance(pattern).format(converted);
        } catch (ParseException e) {
            parsedDate = "";
            Logger.logException(e);
        }
        return parsedDate;
    }

    /**
     * Display date-time MM/dd/yyyy HH:mm in, server yyyy-MM-dd HH:mm out; an empty string on parse
     * failure.
     */
    public static String getServerTimeFormattedString(String date) {
        String parsedDate;
        try {
            Date converted = getDateInstance("MM/dd/yyyy HH:mm").parse(date);
            parsedDate = getDateInstance("yyyy-MM-dd HH:mm").format(converted);
        } catch (ParseException e) {
            parsedDate = "";
            Logger.logException(e);
        }
        return parsedDate;
    }

    /**
     * @param dateInLongMillSeconds current date value
     * @return month value from 0 to 11 of specified time
     */
    public static int getCurrentMonth(long dateInLongMillSeconds) {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(dateInLongMillSeconds);
        return today.get(Calendar.MONTH);
    }

    /**
     * @param dateInLongMillSeconds current date value
     * @return year value of specified time
     */
    public static int getCalendarYear(long dateInLongMillSeconds) {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(dateInLongMillSeconds);
        return today.get(Calendar.YEAR);
    }

    /**
     * @param dateInLongMillSeconds current date value
     * @return date of specified time in "yyyy-MM-dd" format
     */
    public static String getServerDateFromMilliSeconds(long dateInLongMillSeconds) {
        // Calendar.MONTH is zero-based, so 1 is added before joining; all fields are read in the
        // device's default time zone.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(dateInLongMillSeconds);
        //Standard Format is "yyyy-MM-dd"
        return today.get(Calendar.YEAR)
                + "-" + Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "-" + Util.getNumberFormat(today.get(Calendar.DATE));
    }

    /**
     * @param isStartDate start date(true) or end date(false)
     * @param currentDate date pattern used for the result
     * @param format      month value (0 to 11) to start from
     * @param pickerYear  year to start from
     * @return returns the selected month start/end date
     */
    public static String getMonthStartDate(boolean isStartDate, String currentDate,
                                           int format, int pickerYear) {

        String formatText = currentDate;
        SimpleDateFormat simpleDate = getDateInstance(formatText);

        //Get Current month start and end date
        Calendar today = Calendar.getInstance();

        try {
            // The day is set to 1 along with month and year, so the starting point is the first of
            // the chosen month in pickerYear.
            today.set(Calendar.DATE, 1);
            today.set(Calendar.MONTH, format);
            today.set(Calendar.YEAR, pickerYear);
            // The start branch steps back one month; the end branch steps forward one month and
            // then jumps to that month's last day. With format 5, true gives the first day of
            // month index 4 and false the last day of month index 6. With format 0, true lands in
            // month index 11 of the previous year.
            if (isStartDate) {
                today.set(Calendar.DATE, 1);
                today.add(Calendar.MONTH, -1);
            } else {
                today.add(Calendar.MONTH, +1);
                // getActualMaximum is read after the month shift, so the day matches the new
                // month: 30 or 31, or 28 or 29 for month index 1.
                today.set(Calendar.DATE, today.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The currentDate argument is the formatter's pattern, so the caller chooses the output
        // shape.
        return simpleDate.format(today.getTime());
    }

    /**
     * Uses the server date-time pattern yyyy-MM-dd HH:mm; a parse failure returns 0, which is the
     * epoch rather than a distinct error value.
     */
    public static Long getTimeStampToMilli(String inputDate) {
        return getTimeStampToMilli(inputDate, "yyyy-MM-dd HH:mm");
    }

    public static Long getTimeStampToMilli(String inputDate, String pattern) {
        Long getTime = 0L;
        SimpleDateFormat simpleDate = getDateInstance(pattern);
        try {
            Date toDate = simpleDate.parse(inputDate);
            getTime = toDate.getTime();
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return getTime;
    }

    /**
     * @param inputDate Format is yyyy-MM-dd
     * @return Date in Milli Seconds
     */
    public static Long getTimeToMilli(String inputDate) {
        Long getTime = 0L;
        SimpleDateFormat simpleDate = getDateInstance("yyyy-MM-dd");
        try {
            // String concatenation turns a null argument into "null", which the check below
            // rejects along with "false" and empty text, leaving the result at 0.
            String date = "" + inputDate;
            //Default String
            if (date.length() != 0 && !date.equalsIgnoreCase("null") && !date.equalsIgnoreCase("false")) {
                Date toDate = simpleDate.parse(date);
                getTime = toDate.getTime();
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return getTime;
    }

    /**
     * Builds the server form yyyy-MM-dd HH:mm from Calendar fields. For display it goes through
     * getTimeFormattedString, whose source pattern stays yyyy-MM-dd HH:mm because the target is
     * not MM/dd/yyyy. The false form feeds getCurrentDateTimeWithFormat and hoursDifference.
     */
    public static String getCurrentDateTime(boolean isServerFormat) {
        Calendar today = Calendar.getInstance();
        //Standard Format is "yyyy-MM-dd HH:mm"
        String formattedDate = today.get(Calendar.YEAR)
                + "-" + Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "-" + Util.getNumberFormat(today.get(Calendar.DATE))
                + " " + Util.getNumberFormat(today.get(Calendar.HOUR_OF_DAY))
                + ":" + Util.getNumberFormat(today.get(Calendar.MINUTE));

        if (isServerFormat) {
            return formattedDate;
        }

        return getTimeFormattedString(formattedDate, "MM/dd/yyyy HH:mm");
    }

    /**
     * @return server time format[yyyy-MM-dd HH:mm:ss] SS: seconds
     */
    public static String getCurrentServerDateTimeSS() {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR)
                + "-" + Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "-" + Util.getNumberFormat(today.get(Calendar.DATE))
                + " " + Util.getNumberFormat(today.get(Calendar.HOUR_OF_DAY))
                + ":" + Util.getNumberFormat(today.get(Calendar.MINUTE))
                + ":" + Util.getNumberFormat(today.get(Calendar.SECOND));
    }

    public static String getCurrentTime() {
        Calendar today = Calendar.getInstance();
        return Util.getNumberFormat(today.get(Calendar.HOUR_OF_DAY))
                + ":" + Util.getNumberFormat(today.get(Calendar.MINUTE));
    }

    /**
     * Display form is MM/dd/yyyy, server form is yyyy-MM-dd, both from one Calendar read.
     */
    public static String getCurrentDate(boolean isDisplayFormat) {
        Calendar today = Calendar.getInstance();
        return isDisplayFormat
                ? Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "/" + Util.getNumberFormat(today.get(Calendar.DATE))
                + "/" + today.get(Calendar.YEAR)
                : today.get(Calendar.YEAR)
                + "-" + Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "-" + Util.getNumberFormat(today.get(Calendar.DATE));
    }

    /**
     * The display branch combines the current month and year with the supplied day number; the
     * server branch uses today's day and does not read date.
     */
    public static String getRequiredDate(boolean isDisplayFormat, int date) {
        Calendar today = Calendar.getInstance();
        return isDisplayFormat
                ? Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "/" + Util.getNumberFormat(date)
                + "/" + today.get(Calendar.YEAR)
                : today.get(Calendar.YEAR)
                + "-" + Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "-" + Util.getNumberFormat(today.get(Calendar.DATE));
    }

    /**
     * Parses the built string and formats it again with the same pattern, keeping the server
     * yyyy-MM-dd HH:mm shape.
     */
    public static String getTimeForSavingLog() {
        Calendar today = Calendar.getInstance();
        //Standard Format is "yyyy-MM-dd HH:mm"
        String logsDate = today.get(Calendar.YEAR)
                + "-" + Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "-" + Util.getNumberFormat(today.get(Calendar.DATE))
                + " " + Util.getNumberFormat(today.get(Calendar.HOUR_OF_DAY))
                + ":" + Util.getNumberFormat(today.get(Calendar.MINUTE));
        return getTimeFormattedString(logsDate, "yyyy-MM-dd HH:mm");
    }

    /**
     * @param afterDays future date to get
     * @return server string format "yyyy-MM-dd" for future days
     */
    public static String getCustomDate(int afterDays) {
        // Calendar.add carries across month and year ends, so 1 on a month's last day yields the
        // next month's first day; negative values give past days.
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, afterDays);

        return today.get(Calendar.YEAR)
                + "-" + Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "-" + Util.getNumberFormat(today.get(Calendar.DATE));
    }

    /**
     * @return yyyy-MM-dd format, useful for directory name
     */
    public static String getDateForDirectory() {
        Calendar today = Calendar.getInstance();
        //Standard Format is "yyyy-MM-dd"
        return today.get(Calendar.YEAR)
                + "-" + Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "-" + Util.getNumberFormat(today.get(Calendar.DATE));
    }

    /**
     * @param birthDate  Patient's Date of Birth
     * @param currentDate Current or Preferred Date for getting patient's Age in Years
     * @return calculated age based on current date
     */
    public static int getAge(String birthDate, String currentDate) {
        // Both inputs must be yyyy-MM-dd. A missing part throws ArrayIndexOutOfBoundsException and
        // a non-numeric part throws NumberFormatException; neither is caught here.
        String[] splitBirthDate = birthDate.split("-");
        String[] splitCurrentDate = currentDate.split("-");

        int age = 0;
        int birthYear = Integer.parseInt(splitBirthDate[0]);
        int birthMonth = Integer.parseInt(splitBirthDate[1]);
        int birthDay = Integer.parseInt(splitBirthDate[2]);
        int currentYear = Integer.parseInt(splitCurrentDate[0]);
        int currentMonth = Integer.parseInt(splitCurrentDate[1]);
        int currentDay = Integer.parseInt(splitCurrentDate[2]);

        // Age stays 0 unless the birth year is before the current year, and one year is removed
        // when this year's birthday is still ahead. Example: birth month 5 day 20, current month 5
        // day 19 twenty years later gives 20, then 19.
        if (birthYear < currentYear) {
            age = currentYear - birthYear;
            if (birthMonth == currentMonth) {
                if (birthDay > currentDay) age--;
            } else {
                if (birthMonth > currentMonth) age--;
            }
        }
        return age;
    }

    public static String convertStringToDate(String lastReadingDate, String typeOfDate) {
        SimpleDateFormat simpleDate = getDateInstance("yyyy-MM-dd HH:mm");
        String formattedDate;
        try {
            // Date.toString has the form EEE MMM dd HH:mm:ss zzz yyyy, so after splitting on
            // spaces, index 1 is the month name, 2 the day, 3 the time and 5 the year.
            Date date = simpleDate.parse(lastReadingDate);
            String[] splitDate = date.toString().split(" ");
            String[] splitTime = splitDate[3].split(":");
            // The numeric form takes the month from getMonth plus 1 without padding, while the day
            // keeps its two digits from toString, so the fifth of month six reads 6/05 before the
            // year.
            if (typeOfDate.equals("completeFormat")) {
                String time = splitTime[0] + ":" + splitTime[1];
                //Jun 14,2013 19:02
                formattedDate = splitDate[1] + " " + splitDate[2] + "," + splitDate[5] + " " + time;
            } else {
                //month/day/year i.e 6/14/2013
                formattedDate = (date.getMonth() + 1) + "/" + splitDate[2] + "/" + splitDate[5];
            }
        } catch (ParseException e) {
            formattedDate = "";
            Logger.logException(e);
        }
        return formattedDate;
    }

    /**
     * @param oldStringDate yyyy-MM-dd HH:mm
     * @return hours difference between current date
     */
    @SuppressWarnings("unused")
    private static int hoursDifference(String oldStringDate) {
        int hours;
        SimpleDateFormat dateFormat = getDateInstance("yyyy-MM-dd HH:mm");
        try {
            // The current time comes from getCurrentDateTime(false) and is parsed with the server
            // pattern; any exception on the way is logged and -1 is returned.
            Date currentDate = dateFormat.parse(getCurrentDateTime(false));
            Date oldDate = dateFormat.parse(oldStringDate);
            long diff = currentDate.getTime() - oldDate.getTime();
            hours = (int) diff / (1000 * 60 * 60);
        } catch (Exception e) {
            hours = -1;
            Logger.logException(e);
        }
        return hours;
    }

    /**
     * The same yyyy-MM-dd HH:mm string as getCurrentDateTime(true), built without the display
     * branch; isPastDateAndTime and isPastEqualDateTime parse it.
     */
    public static String getCurrentDateTime() {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR)
                + "-" + Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "-" + Util.getNumberFormat(today.get(Calendar.DATE))
                + " " + Util.getNumberFormat(today.get(Calendar.HOUR_OF_DAY))
                + ":" + Util.getNumberFormat(today.get(Calendar.MINUTE));
    }

    /**
     * Field order is year, day, month, then a hyphen and hour, minute, second, with no separators
     * inside either group.
     */
    public static String getTimeStampForFileName() {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR)
                + Util.getNumberFormat(today.get(Calendar.DATE))
                + Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "-" + Util.getNumberFormat(today.get(Calendar.HOUR_OF_DAY))
                + Util.getNumberFormat(today.get(Calendar.MINUTE))
                + Util.getNumberFormat(today.get(Calendar.SECOND));
    }

    public static boolean isPastDateAndTime(String compareDate) {
        boolean isPast;
        // The current time is formatted and parsed back with the same pattern, which cuts it to
        // the whole minute, so a compareDate in the current minute is not past.
        SimpleDateFormat sdfInput = getDateInstance("dd-MM-yyyy HH:mm");
        try {
            Date compDate = sdfInput.parse(compareDate);
            Date currentDate = sdfInput.parse(sdfInput.format(new Date()));
            isPast = compDate.before(currentDate);
        } catch (ParseException e) {
            isPast = false;
            Logger.logException(e);
        }
        return isPast;
    }

    /**
     * Pattern-parameterised form of getTimeToMilli: null, "null", "false" and empty text return 0,
     * as do parse failures.
     */
    public static Long getDateTimeToMilli(String inputDate, String pattern) {
        SimpleDateFormat dateFormat = getDateInstance(pattern);
        Long getTime = 0L;
        try {
            String date = "" + inputDate;
            //Default String
            if (date.length() != 0 && !date.equalsIgnoreCase("null") && !date.equalsIgnoreCase("false")) {
                Date toDate = dateFormat.parse(date);
                getTime = toDate.getTime();
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return getTime;
    }

    public static String getRelativeTime(String inputDate) {
        return getRelativeTime(inputDate, "yyyy-MM-dd HH:mm");
    }

    /**
     * A value that fails to parse becomes 0 in getTimeStampToMilli, so the span is then measured
     * from the epoch; DateUtils renders the span at second resolution, such as 5 minutes ago.
     */
    public static String getRelativeTime(String inputDate, String pattern) {
        String lastRelativeDate;
        String date = "" + inputDate;
        if (!date.equalsIgnoreCase("null") && !date.isEmpty()) {
            long lastMilliDate = getTimeStampToMilli(date, pattern);
            long nowDateInMillis = System.currentTimeMillis();
            CharSequence lastRelativeSequence =
                    DateUtils.getRelativeTimeSpanString(lastMilliDate, nowDateInMillis, DateUtils.SECOND_IN_MILLIS);
            lastRelativeDate = lastRelativeSequence.toString();
        } else {
            lastRelativeDate = "";
        }
        return lastRelativeDate;
    }

    /**
     * @param time "Log time against time" equivalent to "current time"
     * @return elapsed time text such as "just now", "5 minutes ago" or "3 days ago",
     * null for a future or non-positive time
     */
    public static String getTimeAgo(long time) {
        // Values below 10^12 are taken as seconds and scaled to milliseconds.
        if (time < 1000000000000L) {
            // if timestamp is given in seconds, convert to millis
            time *= 1000;
        }
        long now = System.currentTimeMillis();
        // Future and non-positive times return null, so callers must handle null.
        if (time > now || time <= 0) {
            return null;
        }
        String timeAgo;// TODO: localize
        final long diff = now - time;
        // Buckets by elapsed time: under 1 minute, under 2, whole minutes under 50, one hour under
        // 90 minutes, whole hours under 24 hours, Yesterday under 48 hours, then whole days. Three
        // hours is 10,800,000 ms, past the 90-minute bucket, and 10,800,000 / 3,600,000 gives 3
        // hours ago; 30 hours gives Yesterday; 72 hours gives 3 days ago.
        if (diff < MINUTE_MILLIS) {
            timeAgo = "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            timeAgo = "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            timeAgo = diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            timeAgo = "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            timeAgo = diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            timeAgo = "Yesterday";
        } else {
            timeAgo = diff / DAY_MILLIS + " days ago";
        }
        return timeAgo;
    }

    /**
     * @param time "Log time against time" equivalent to "current time"
     * @return elapsed time text such as "just now", "5 minutes ago" or "3 days ago",
     * null for a future or non-positive time
     */
    public static String getUpcomingTime(long time) {
        // Same seconds heuristic, same null for future or non-positive input and same buckets as
        // getTimeAgo; the only different text is the lower-case yesterday.
        if (time < 1000000000000L) {
            // if timestamp is given in seconds, convert to millis
            time *= 1000;
        }
        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }
        String timeAgo;// TODO: localize
        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            timeAgo = "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            timeAgo = "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            timeAgo = diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            timeAgo = "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            timeAgo = diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            timeAgo = "yesterday";
        } else {
            timeAgo = diff / DAY_MILLIS + " days ago";
        }
        return timeAgo;
    }

    /**
     * Decimal input is accepted, and the minute split truncates fractions: 125 gives 2 min 5 secs
     * or 2m 5s, while 45 stays 45 secs or 45s.
     */
    public static String getTimeConversion(String timeInSeconds, boolean isFullText) {
        String actualTime = "";
        try {
            // The unsplit text is set before parsing, so input that is not a number comes back
            // with the unit appended rather than empty.
            actualTime = isFullText ? timeInSeconds + " secs" : timeInSeconds + "s";
            final double seconds = Double.parseDouble(timeInSeconds);
            if (seconds > 59.00) {
                final int min = (int) (seconds / 60.00);
                final int sec = (int) seconds % 60;
                actualTime = isFullText ? min + " min " + sec + " secs" : min + "m " + sec + "s";
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return actualTime;
    }

    /**
     * Dates on or before today count as past, because today's date parses to midnight, which
     * equals getCurrentDate().
     */
    public static boolean isPastDate(String added_time) {
        SimpleDateFormat dateFormat = getDateInstance("MM/dd/yyyy");
        boolean isPastDate = false;
        try {
            Date startDate = dateFormat.parse(added_time);
            long currentMilli = getCurrentDate();

            if (startDate.getTime() <= currentMilli) {
                isPastDate = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return isPastDate;
    }

    /**
     * Midnight at the start of today in the device time zone, in milliseconds; isPastDate and
     * isFutureDate compare parsed dates against it.
     */
    public static long getCurrentDate() {
        Calendar cal = Calendar.getInstance();

        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
        cal.set(Calendar.MINUTE, 0); // set minutes to zero
        cal.set(Calendar.SECOND, 0); //set seconds to zero
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime().getTime();
    }

    public static long getCurrentTimeInMilli() {
        return (new Date()).getTime();
    }

    /**
     * True only strictly after today's midnight, so today is not future while tomorrow is.
     */
    public static boolean isFutureDate(String date) {
        SimpleDateFormat dateFormat = getDateInstance("MM/dd/yyyy");
        boolean isFutureDate = false;
        try {
            Date startDate = dateFormat.parse(date);
            long currentMilli = getCurrentDate();

            if (startDate.getTime() > currentMilli) {
                isFutureDate = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return isFutureDate;
    }

    /**
     * Method will compare the two dates. If the start date is greater than end date, it will return true
     * @param startDate can be startDate
     * @param endDate endDate
     * @return will return true if start date is greater than end date
     */
    public static boolean isStartDateGreater(String startDate, String endDate) {
        return isStartDateGreater(startDate, endDate, "MM/dd/yyyy");
    }

    /**
     * MM/dd/yyyy followed by the 12-hour time from getCurrentTimeAMPM, which is logged first.
     */
    public static String getCurrentDateTimeAMPM() {
        Calendar today = Calendar.getInstance();
        String timeInAM = getCurrentTimeAMPM();
        Logger.log("Selected Time :::" + timeInAM);
        return Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "/" + Util.getNumberFormat(today.get(Calendar.DATE))
                + "/" + today.get(Calendar.YEAR)
                + " " + timeInAM;
    }

    public static String getServerCurrentDateTimeAMPM() {
        Calendar today = Calendar.getInstance();
        String timeInAM = getCurrentTimeAMPM();
        Logger.log("Selected Time :::" + timeInAM);
        return today.get(Calendar.YEAR)
                + "-" + Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "-" + Util.getNumberFormat(today.get(Calendar.DATE))
                + " " + timeInAM;
    }

    /**
     * Builds the 12-hour clock by hand: minutes below 10 get a leading zero, hours never do. Hour
     * 0 becomes 12 AM, hour 12 stays 12 PM, and hour 13 becomes 1, so 13:05 reads 1:05 PM.
     */
    public static String getCurrentTimeAMPM() {
        Calendar today = Calendar.getInstance();
        String minutes = "";
        if (today.get(Calendar.MINUTE) < 10) {
            minutes += "0";
            minutes += today.get(Calendar.MINUTE);
        } else {
            minutes += today.get(Calendar.MINUTE);
        }
        String timeString;
        if (today.get(Calendar.HOUR_OF_DAY) == 0) {
            timeString = "12" + ":" + minutes + " AM";
        } else if (today.get(Calendar.HOUR_OF_DAY) < 12) {
            timeString = today.get(Calendar.HOUR_OF_DAY) + ":" + minutes + " AM";
        } else if (today.get(Calendar.HOUR_OF_DAY) == 12) {
            timeString = "12" + ":" + minutes + " PM";
        } else {
            timeString = (today.get(Calendar.HOUR_OF_DAY) - 12) + ":" + minutes + " PM";
        }
        return timeString;
    }

    /**
     * Unlike the String-returning overloads, placeholders, invalid strings and parse failures all
     * fall back to the current Date, so the result is never null.
     */
    public static Date getFormattedDate(String dateStr) {
        Date convertedDate;
        SimpleDateFormat simpleDate = getDateInstance("MM/dd/yyyy");
        String dateToConvert = TextUtils.getFormatText(dateStr);
        if (dateToConvert.equalsIgnoreCase(EMPTY_SERVER_DATE)) {
            return new Date();
        }
        try {
            String date = "" + dateToConvert;
            if (!date.equalsIgnoreCase("null") && !date.equalsIgnoreCase("false") && !date.equalsIgnoreCase("")) {
                convertedDate = simpleDate.parse(dateToConvert);
            } else {
                convertedDate = new Date();
            }
        } catch (ParseException e) {
            convertedDate = new Date();
            Logger.logException(e);
        }
        return convertedDate;
    }

    /**
     * Delegates the value check to TextUtils.isValidValues and also rejects
     * Constants.DEFAULT_SERVER_EMPTY_DATE, ignoring case.
     */
    public static boolean isValidDate(String date) {
        return TextUtils.isValidValues(date) && !date.equalsIgnoreCase(Constants.DEFAULT_SERVER_EMPTY_DATE);
    }

    /**
     * Display MM/dd/yyyy to server yyyy-MM-dd; when conversion yields an empty string, the input
     * is returned unchanged.
     */
    public static String getDateFormattedText(String dateToConvert) {
        String convertedDate = getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", dateToConvert);
        return convertedDate.equalsIgnoreCase("") ? dateToConvert : convertedDate;
    }

    /**
     * @param dateStr from server to be displayed in UI in default date format
     * @return date format as commonly used in US
     */
    public static String getDisplayDate(String dateStr) {
        // Same steps as the three-argument getFormattedDate with yyyy-MM-dd in and MM/dd/yyyy out.
        String convertedDate = "";
        SimpleDateFormat simpleDate = getDateInstance("yyyy-MM-dd");
        String dateToConvert = TextUtils.getFormatText(dateStr);
        if (dateToConvert.isEmpty() || dateToConvert.equalsIgnoreCase(EMPTY_SERVER_DATE)
                || dateToConvert.equalsIgnoreCase(EMPTY_SERVER_DATETIME)
                || dateToConvert.equalsIgnoreCase(EMPTY_SERVER_DATETIME_SS)) {
            return convertedDate;
        }
        try {
            String date = "" + dateToConvert;
            if (!date.equalsIgnoreCase("null") && !date.equalsIgnoreCase("false") && !date.equalsIgnoreCase("")
                    && (date.contains("/") || date.contains("-"))) {
                Date cDate = simpleDate.parse(dateToConvert);
                convertedDate = (String) DateFormat.format("MM/dd/yyyy", cDate);
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return convertedDate;
    }

    /**
     * getCurrentDateTime(false) yields MM/dd/yyyy HH:mm, which matches the source pattern given
     * here.
     */
    public static String getCurrentDateTimeWithFormat(String afterFormat) {
        String currentDateTime = getCurrentDateTime(false);
        return getFormattedDate("MM/dd/yyyy HH:mm", afterFormat, currentDateTime);
    }

    public static String getDateTimeForLinkFax() {
        Calendar today = Calendar.getInstance();
        //Format is "MM/dd/yyyy HH:mm:ss"
        return Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "/" + Util.getNumberFormat(today.get(Calendar.DATE))
                + "/" + today.get(Calendar.YEAR)
                + " " + Util.getNumberFormat(today.get(Calendar.HOUR_OF_DAY))
                + ":" + Util.getNumberFormat(today.get(Calendar.MINUTE))
                + ":" + Util.getNumberFormat(today.get(Calendar.SECOND));
    }

    /**
     * @param date      date to compare
     * @param serverFormat format default format
     * @return false if date is actually invalid
     */
    public static boolean isDateValid(String date, String serverFormat) {
        // Non-lenient parsing rejects out-of-range fields such as month 13 or day 32, which
        // lenient mode would roll into the next month or year. The parsed value is printed to
        // standard output, and a failure prints its stack trace.
        if (!TextUtils.isValidValues(date, serverFormat)) {
            return false;
        }
        SimpleDateFormat sdf = getDateInstance(serverFormat);
        sdf.setLenient(false);
        try {
            //if date is valid
            Date result = sdf.parse(date);
            System.out.println(result);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static String getDisplayDateAndTime() {
        Calendar today = Calendar.getInstance();
        return Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "/" + Util.getNumberFormat(today.get(Calendar.DATE))
                + "/" + today.get(Calendar.YEAR)
                + " " + Util.getNumberFormat(today.get(Calendar.HOUR_OF_DAY))
                + ":" + Util.getNumberFormat(today.get(Calendar.MINUTE));
    }

    /**
     * Slash input is taken as display form and converted to server form first, so dateFormat must
     * describe the server string. The current time, from getCurrentDateTime() in yyyy-MM-dd HH:mm,
     * is parsed with the same dateFormat.
     */
    public static boolean isPastDateAndTime(String dateFormat, String compareDate) {
        if (compareDate.contains("/")) {
            compareDate = getServerDateTime(compareDate);
        }
        boolean isPast = false;
        SimpleDateFormat sdfInput = getDateInstance(dateFormat);
        try {
            Date compDate = sdfInput.parse(compareDate);
            Date currentDate = sdfInput.parse(getCurrentDateTime());
            isPast = compDate.before(currentDate);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return isPast;
    }

    /**
     * @param dateFormat to be used
     * @param compareDate to be compared with the current date time
     * @return true if compareDate is not after the current date time
     */
    public static boolean isPastEqualDateTime(String dateFormat, String compareDate) {
        // Same steps as isPastDateAndTime(String, String) except that equality counts, so a
        // compareDate in the current minute returns true.
        if (compareDate.contains("/")) {
            compareDate = getServerDateTime(compareDate);
        }
        boolean isPast = false;
        SimpleDateFormat sdfInput = getDateInstance(dateFormat);
        try {
            Date compDate = sdfInput.parse(compareDate);
            Date currentDate = sdfInput.parse(getCurrentDateTime());
            long ms1 = compDate.getTime();
            long ms2 = currentDate.getTime();
            isPast = ms1 <= ms2;
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return isPast;
    }

    /**
     * @param beforeFormat source date pattern
     * @param afterFormat  destination date pattern
     * @param timeValue from server to be converted
     * @return date after converting
     */
    public static String getFormattedTime(String beforeFormat, String afterFormat, String timeValue) {
        String formattedDate = "";
        String actualDate = TextUtils.getFormatText(timeValue);
        // Unlike getFormattedDate, no slash or hyphen is required, so time-only values can be
        // converted. Any exception, including one from a bad pattern, is logged and yields an
        // empty string.
        if (actualDate.isEmpty() || actualDate.equalsIgnoreCase(EMPTY_SERVER_DATE)
                || actualDate.equalsIgnoreCase(EMPTY_SERVER_DATETIME)
                || actualDate.equalsIgnoreCase(EMPTY_SERVER_DATETIME_SS)) {
            return formattedDate;
        }
        try {
            String date = "" + actualDate;
            if (!date.equalsIgnoreCase("null") && !date.equalsIgnoreCase("false") && !date.equalsIgnoreCase("")) {
                SimpleDateFormat simpleDate = getDateInstance(beforeFormat);
                Date convertedDate = simpleDate.parse(actualDate);
                formattedDate = getDateInstance(afterFormat).format(convertedDate);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return formattedDate;
    }

    /**
     * @param startTime  start time in HH:mm:ss
     * @param endTime    end time in HH:mm:ss
     * @return returns true if start time is greater than end time or else false
     */
    public static boolean isStartTimeGreater(String startTime, String endTime) {
        // Both times parse onto the same base day, so the millisecond comparison orders times of
        // day; equal times and parse failures give false.
        boolean isGreater = false;
        try {
            SimpleDateFormat sdf = getDateInstance("HH:mm:ss");
            Date startDate = sdf.parse(startTime);
            Date endDate = sdf.parse(endTime);
            long milliSeconds1 = startDate.getTime();
            long milliSeconds2 = endDate.getTime();

            if (milliSeconds1 > milliSeconds2) {
                isGreater = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return isGreater;
    }

    /**
     * Pattern-parameterised form of getFormattedDate(String): placeholder, invalid and unparseable
     * input all give the current Date.
     */
    public static Date getFormattedDate(String formatStr, String dateToConvert) {
        Date convertedDate;
        SimpleDateFormat simpleDate = getDateInstance(formatStr);
        String formatText = TextUtils.getFormatText(dateToConvert);
        if (formatText.equalsIgnoreCase(EMPTY_SERVER_DATE)) {
            return new Date();
        }
        try {
            String date = "" + formatText;
            if (!date.equalsIgnoreCase("null") && !date.equalsIgnoreCase("false") && !date.equalsIgnoreCase("")) {
                convertedDate = simpleDate.parse(formatText);
            } else {
                convertedDate = new Date();
            }
        } catch (ParseException e) {
            convertedDate = new Date();
            Logger.logException(e);
        }
        return convertedDate;
    }

    /**
     * @param dateFormat date format to compare value
     * @param dateValue  date value
     * @return is date value is formatted or not
     */
    public static boolean isStringAsDate(String dateFormat, String dateValue) {
        // Parsing is lenient, so a value only needs to begin with text matching dateFormat; a
        // failure prints a stack trace and returns false.
        if (TextUtils.isValidValues(dateFormat) && TextUtils.isValidValues(dateValue)) {
            SimpleDateFormat sdf = getDateInstance(dateFormat);
            try {
                Date date = sdf.parse(dateValue);
                if (date == null) {
                    return false;
                }
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Input containing a slash is assumed to be in display form already and is returned as is;
     * otherwise Util.getFormattedDate converts from the server date pattern.
     */
    public static String getDisplayDateF(String dateStr) {
        if (TextUtils.isValidValues(dateStr) && dateStr.contains("/")) {
            return dateStr;
        }

        // Default format is time stamp from server
        return Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", dateStr);
    }

    public static String getDisplayDateTime(String dateStr) {
        if (TextUtils.isValidValues(dateStr) && dateStr.contains("/")) {
            return dateStr;
        }

        return Util.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", dateStr);
    }

    /**
     * No slash shortcut here, unlike getDisplayDateF and getDisplayDateTime.
     */
    public static String getDisplayDateTimeSS(String dateStr) {
        return Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss", dateStr);
    }

    public static String getDisplayDateServerSS(String dateStr) {
        return Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", dateStr);
    }

    public static String getServerDate(String dateStr) {
        return Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", dateStr);
    }

    public static String getServerDateTime(String dateStr) {
        return Util.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", dateStr);
    }

    /**
     * Lower-casing makes the AM/PM test case-insensitive; values that already carry a marker are
     * returned untouched instead of being parsed with a 24-hour pattern.
     */
    public static String getDisplayDateTimeAMPM(String dateTime) {
        if (dateTime.toLowerCase().contains(" am") || dateTime.toLowerCase().contains(" pm"))
            return dateTime;

        return getFormattedTime("MM/dd/yyyy HH:mm", "MM/dd/yyyy h:mm a", dateTime);
    }

    public static String getDisplayDateTimeFAMPM(String dateTime) {
        // Default format is time stamp from server
        return getFormattedTime("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", dateTime);
    }

    /**
     * Reverse of getDisplayDateTimeAMPM: a display date with 2:05 PM becomes the same date with
     * 14:05.
     */
    public static String getDisplayDateTimeAMPMTo24(String dateTime) {
        return getFormattedTime("MM/dd/yyyy h:mm a", "MM/dd/yyyy HH:mm", dateTime);
    }

    /**
     * Same conversion as getDisplayDateTimeFAMPM, from server date-time to display date with a
     * 12-hour time.
     */
    public static String getServerTimeAMPM(String dateTime) {
        // Default format is time stamp from server
        return getFormattedTime("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", dateTime);
    }

    public static String getDisplayDateTimeSSAMPM(String dateTime) {
        // Default format is time stamp from server
        return getFormattedTime("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", dateTime);
    }

    /**
     * Goes through the three-string getFormattedDate, so the input must contain a slash or hyphen
     * and the output is rendered by android.text.format.DateFormat.
     */
    public static String getServerTimeAmPm(String dateTime) {
        // Default format is time stamp from server
        return getFormattedDate("yyyy-MM-dd HH:mm:ss", "MMM d, yyyy, hh:mm A", dateTime);
    }

    /**
     * @param beforeFormat source date pattern
     * @param afterFormat  destination date pattern
     * @param timeValue from server to be converted
     * @return date after converting
     */
    public static String convertTimeFormat(String beforeFormat, String afterFormat, String timeValue) {
        // Plain parse-and-format with no placeholder or null-string screening; parse failures
        // return an empty string.
        String formattedDate;
        SimpleDateFormat simpleDate = getDateInstance(beforeFormat);
        SimpleDateFormat dateFormatter = getDateInstance(afterFormat);
        try {
            Date converted = simpleDate.parse(timeValue);
            formattedDate = dateFormatter.format(converted);
        } catch (ParseException e) {
            formattedDate = "";
            Logger.logException(e);
        }
        return formattedDate;
    }

    public static String getValidDateFormat(String dateString) {
        String validDate = "";
        // Removing a midnight time suffix first sends server values stamped 00:00:00 down the
        // date-only path.
        dateString = dateString.replace(" 00:00:00", "");
        if (dateString.contains("/")) return dateString;
        // The converter is chosen by how often Constants.COLON occurs: none selects the date
        // converter, exactly one (first and last index equal) the HH:mm converter, more than one
        // the HH:mm:ss converter.
        final int indexFirst = dateString.indexOf(Constants.COLON);
        final int indexLast = dateString.lastIndexOf(Constants.COLON);
        if (!dateString.contains(Constants.COLON)) {
            validDate = getDisplayDateF(dateString);
        } else if (indexFirst != -1 && indexFirst == indexLast) {
            validDate = getDisplayDateTime(dateString);
        } else if (indexFirst != indexLast) {
            validDate = getDisplayDateTimeSS(dateString);
        }
        return validDate;
    }

    /**
     * Same dispatch as getValidDateFormat, but the time-bearing branches produce display output
     * with a 12-hour h:mm a time.
     */
    public static String getValidDateFormatAMPM(String dateString) {
        String validDate = "";
        dateString = dateString.replace(" 00:00:00", "");
        if (dateString.contains("/")) return dateString;
        final int indexFirst = dateString.indexOf(Constants.COLON);
        final int indexLast = dateString.lastIndexOf(Constants.COLON);
        if (!dateString.contains(Constants.COLON)) {
            validDate = getDisplayDateF(dateString);
        } else if (indexFirst != -1 && indexFirst == indexLast) {
            validDate = getDisplayDateTimeFAMPM(dateString);
        } else if (indexFirst != indexLast) {
            validDate = getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", dateString);
        }
        return validDate;
    }

    /**
     * Reverse dispatch from display to server form by the same colon count; there is no slash
     * shortcut or midnight stripping here.
     */
    public static String getServerDateFormat(String dateString) {
        final int indexFirst = dateString.indexOf(Constants.COLON);
        final int indexLast = dateString.lastIndexOf(Constants.COLON);
        if (!dateString.contains(Constants.COLON)) {
            return getServerDate(dateString);
        } else if (indexFirst != -1 && indexFirst == indexLast) {
            return getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", dateString);
        } else if (indexFirst != indexLast) {
            return getFormattedDate("MM/dd/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss", dateString);
        }
        return "";
    }

    /**
     * @param dateInMillSeconds date value in mill seconds
     * @return "Today", "Yesterday", the weekday name for recent days of this month or "MM/dd/yyyy"
     * for any other past date; with showCompleteDateFormat the time in AM/PM is appended
     */
    public static String getRecentDateFormat(long dateInMillSeconds, boolean showCompleteDateFormat) {
        //dateInMillSeconds cannot be more than current system time
        if (dateInMillSeconds > System.currentTimeMillis()) {
            // Clamping future values to now sends them to the Today branch instead of a weekday or
            // a full date.
            dateInMillSeconds = System.currentTimeMillis();
        }
        // get the calendar in the current timezone
        Calendar nowCalendar = Calendar.getInstance();
        Calendar previousCalendar = Calendar.getInstance();
        previousCalendar.setTimeInMillis(dateInMillSeconds);
        java.util.Date cDate = previousCalendar.getTime();

        // Every named case needs the same year and month. The day number then picks Today,
        // Yesterday for the previous day number, or the weekday name for a day number above
        // today's minus 6. With today on day 10, day 5 shows its weekday while day 4 falls to
        // MM/dd/yyyy, as does the previous month's last day when today is day 1.
        if ((nowCalendar.get(Calendar.YEAR) == previousCalendar.get(Calendar.YEAR))
                && (nowCalendar.get(Calendar.MONTH) + 1 == previousCalendar.get(Calendar.MONTH) + 1)
                && (nowCalendar.get(Calendar.DAY_OF_MONTH) == previousCalendar.get(Calendar.DAY_OF_MONTH))) {
            return (showCompleteDateFormat ? "Today at " : "") + getTimeOnly(cDate);
        } else if ((nowCalendar.get(Calendar.YEAR) == previousCalendar.get(Calendar.YEAR))
                && (nowCalendar.get(Calendar.MONTH) + 1 == previousCalendar.get(Calendar.MONTH) + 1)
                && (nowCalendar.get(Calendar.DAY_OF_MONTH) - 1 == previousCalendar.get(Calendar.DAY_OF_MONTH))) {
            return "Yesterday" + (showCompleteDateFormat ? " at " + getTimeOnly(cDate) : "");
        } else if ((nowCalendar.get(Calendar.YEAR) == previousCalendar.get(Calendar.YEAR))
                && (nowCalendar.get(Calendar.MONTH) + 1 == previousCalendar.get(Calendar.MONTH) + 1)
                && (previousCalendar.get(Calendar.DAY_OF_MONTH) > (nowCalendar.get(Calendar.DAY_OF_MONTH)) - 6)) {
            return (String) DateFormat.format("EEEE", cDate) + (showCompleteDateFormat ? " at " + getTimeOnly(cDate) : "");
        } else {
            return (String) DateFormat.format("MM/dd/yyyy", cDate) + (showCompleteDateFormat ? " at " + getTimeOnly(cDate) : "");
        }
    }

    /**
     * @param dateTime date time value in mill seconds
     * @return String format as "3:45 am" or "11:42 pm"
     */
    public static String getRecentTimeFormat(long dateTime) {
        // dateTime cannot be more than current system time
        long dateInMillSeconds = dateTime > System.currentTimeMillis() ? System.currentTimeMillis() : dateTime;
        // Same clamp as getRecentDateFormat; only the h:mm a time is returned.
        Calendar previousCalendar = Calendar.getInstance();
        previousCalendar.setTimeInMillis(dateInMillSeconds);
        java.util.Date cDate = previousCalendar.getTime();
        return getTimeOnly(cDate);
    }

    private static String getTimeOnly(Date date) {
        // Concatenating with an empty string turns the CharSequence from DateFormat.format into a
        // String.
        return "" + DateFormat.format("h:mm a", date);
    }

    /**
     * Converts a 24-hour HH:mm:ss time to a two-digit 12-hour hh:mm a time through
     * Util.getFormattedDate.
     */
    public static String getTimeAmPm(String dateTime) {
        return Util.getFormattedDate("HH:mm:ss", "hh:mm a", dateTime);
    }

    /**
     * @param beforeFormat current date pattern
     * @return local date time with required format
     */
    public static String convertUTC(String time, String beforeFormat) {
        String formattedDate;
        // Both formatters use beforeFormat and Locale.ENGLISH and differ only in time zone, so the
        // text is shifted from UTC to the device zone. With pattern HH:mm, 10:00 in a zone five
        // and a half hours ahead of UTC becomes 15:30.
        SimpleDateFormat formatter = new SimpleDateFormat(beforeFormat, Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date value = formatter.parse(time);
            SimpleDateFormat dateFormatter = new SimpleDateFormat(beforeFormat, Locale.ENGLISH);
            dateFormatter.setTimeZone(TimeZone.getDefault());
            formattedDate = dateFormatter.format(value);
        } catch (ParseException e) {
            formattedDate = "";
            Logger.logException(e);
        }
        return formattedDate;
    }

    /**
     * Counts non-overlapping matches of lookFor by restarting each search just past the previous
     * match; for the strings here it prints 3.
     */
    private void getCount() {
        String lookFor = "hello";
        String toBeSearched = "helloslkhellodjladfjhello";
        int count = 0;
        int index = 0;
        while (index != -1) {
            index = toBeSearched.indexOf(lookFor, index);
            if (index != -1) {
                count++;
                index = index + lookFor.length();
            }
        }
        System.out.println(count);
    }

    /**
     * Server placeholders meaning no date; they are matched case-insensitively before any parse by
     * isEmptyDate, getDisplayDate and getFormattedTime, and the date-only one also by the
     * Date-returning getFormattedDate overloads.
     */
    public static String EMPTY_SERVER_DATE = "0000-00-00";
    public static String EMPTY_SERVER_DATETIME = "0000-00-00 00:00";
    public static String EMPTY_SERVER_DATETIME_SS = "0000-00-00 00:00:00";
    /**
     * Ordinal suffixes indexed by day of month, with 32 entries so index 31 exists: 1, 21 and 31
     * map to st, 2 and 22 to nd, 3 and 23 to rd, and every other index, including 0 and 11 to 13,
     * to th.
     */
    public static String[] DATE_SUFFIXES = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
            "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
            "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "st"};

    /**
     * Rejects the literal strings "null" and "false" and empty text, ignoring case; callers prefix
     * an empty string so a null argument arrives as "null".
     */
    private static boolean isValidStr(String str) {
        return !str.equalsIgnoreCase("null") && !str.equalsIgnoreCase("false")
                && !str.equalsIgnoreCase("");
    }

    /**
     * A new SimpleDateFormat per call in the device's default locale means no formatter is shared
     * between calls or threads; month names and AM/PM markers follow that locale.
     */
    private static SimpleDateFormat getDateInstance(String dateFormat) {
        return new SimpleDateFormat(dateFormat, Locale.getDefault());
    }

    public static String get24FormatDate(final String vitalsDate) {
        // The time part is everything after the first space, such as 2:05 PM. This step runs
        // before the try block, so input with no space throws StringIndexOutOfBoundsException to
        // the caller.
        String dateTime = vitalsDate.substring(vitalsDate.indexOf(" "), vitalsDate.length()).trim();
        String finalDate = "";
        SimpleDateFormat actualDate = getDateInstance("h:mm a");
        SimpleDateFormat resultDate = getDateInstance(" HH:mm");
        try {
            Date actualDateStr = actualDate.parse(dateTime);
            finalDate = resultDate.format(actualDateStr);
            // The date before the first space is joined with the 24-hour time and converted from
            // display to server form by getServerDateTime.
            finalDate = getServerDateTime(vitalsDate.split(" ")[0] + " " + finalDate);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return finalDate;
    }

    /**
     * Compares only when both fields hold text, and either empty field gives false; the two-string
     * overload compares in MM/dd/yyyy.
     */
    public static boolean isStartDateGreater(EditText startDateEt, EditText endDateEt) {
        boolean isGreater = false;
        if (!TextUtils.getFieldText(startDateEt).isEmpty() && !TextUtils.getFieldText(endDateEt).isEmpty()) {
            isGreater = isStartDateGreater(TextUtils.getFieldText(startDateEt),
                    TextUtils.getFieldText(endDateEt));
        }
        return isGreater;
    }

    /**
     * Method will compare the two dates. If the start date is greater than end date, it will return true
     * @param startDateStr can be startDate
     * @param endDateStr endDate
     * @param dateFormat date format to be used
     * @return will return true if start date is greater than end date
     */
    public static boolean isStartDateGreater(String startDateStr, String endDateStr, String dateFormat) {
        boolean isGreater = false;
        // Empty or placeholder values return false before parsing; equal dates and parse failures
        // also give false.
        if (isEmptyDate(startDateStr) || isEmptyDate(endDateStr)) {
            return isGreater;
        }
        try {
            SimpleDateFormat sdf = getDateInstance(dateFormat);
            Date startDate = sdf.parse(startDateStr);
            Date endDate = sdf.parse(endDateStr);
            long milliSeconds1 = startDate.getTime();
            long milliSeconds2 = endDate.getTime();

            if (milliSeconds1 > milliSeconds2) {
                isGreater = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return isGreater;
    }

    public static String addDays(String givenDate, int days) {
        String returnDate;
        SimpleDateFormat simpleDate = getDateInstance("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();//creating Calendar instance
        try {
            calendar.setTime(simpleDate.parse(givenDate));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        // Calendar.add carries into month and year, so adding 1 to a year's last day gives the
        // first day of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, days);//Adding days
        Date newDate = new Date(calendar.getTimeInMillis());
        returnDate = simpleDate.format(newDate);//putting added days in String returnDate
        return returnDate;
    }

    public static String getDays(String givenDate) {
        String days;
        SimpleDateFormat simpleDate = getDateInstance("yyyy-MM-dd");
        // Today is built in display form and converted back to server form, so both dates parse
        // with yyyy-MM-dd to midnight.
        String formattedCurrentDate = DateTimeUtil.getServerDate(DateTimeUtil.getCurrentDate(true));
        Date currentDate;
        Date startDate;

        try {
            currentDate = simpleDate.parse(formattedCurrentDate);
            startDate = simpleDate.parse(givenDate);
            long diff = currentDate.getTime() - startDate.getTime();
            // Rounding instead of truncating absorbs 23- or 25-hour days at daylight-saving
            // changes: 23 hours is 0.96 of a day and rounds to 1. Dates after today give negative
            // counts.
            days = String.valueOf(Math.round((double) diff / DAY_MILLIS));
        } catch (ParseException e) {
            e.printStackTrace();
            days = "";
        }
        return days;
    }

    /**
     * @param isToAMPM true converts "HH:mm" to "h:mm a", false converts "h:mm a" to "HH:mm"
     */
    public static String convertTimeFormat(String sourceTime, boolean isToAMPM) {
        if (!TextUtils.isValidValues(sourceTime)) {
            return "";
        }
        String defaultDateFormat = "HH:mm";
        String needDateFormat = "h:mm a";

        // Swapping the two patterns lets one parse-then-format step serve both directions: true
        // turns 14:05 into 2:05 PM, and false turns it back.
        if (!isToAMPM) {
            needDateFormat = "HH:mm";
            defaultDateFormat = "h:mm a";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(defaultDateFormat);
        try {
            Date date = sdf.parse(sourceTime);
            SimpleDateFormat hFormat = new SimpleDateFormat(needDateFormat);
            return hFormat.format(date);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * Same result as getCustomDate for the same offset.
     */
    public static String getCustomDateFromDays(int afterDays) {
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, afterDays);

        //Standard Format is "yyyy-MM-dd"
        return today.get(Calendar.YEAR)
                + "-" + Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "-" + Util.getNumberFormat(today.get(Calendar.DATE));
    }

    public static String getAgeFromDob(String dateOfBirth, String beforeFormat) {
        if (!TextUtils.isValidValues(dateOfBirth, beforeFormat)) return "";
        // Start date is the date of birth, end date is the current date
        LocalDate startDate, endDate;

        // Joda LocalDate ignores time and zone, and PeriodType.yearMonthDay splits the gap into
        // years, months and days with no weeks.
        startDate = LocalDate.parse(dateOfBirth, DateTimeFormat.forPattern(beforeFormat));
        endDate = new LocalDate();

        // Period between the start and end dates split into years, months and days
        Period period = new org.joda.time.Period(startDate, endDate, org.joda.time.PeriodType.yearMonthDay());
        System.out.println(period.getDays());
        System.out.println(period.getMonths());
        System.out.println(period.getYears());

        int months = period.getMonths();
        int years = period.getYears();
        int days = period.getDays();

        // Only the largest non-zero unit is reported: 1 year 3 months gives 1Y, 0 years 2 months
        // 10 days gives 2M, 12 days gives 12D, and a birth date of today gives an empty string.
        if (years == 0 && months == 0 && days == 0) return "";
        else if (years == 0) {
            if (months == 0) {
                return days + "D";
            } else {
                return months + "M";
            }
        } else {
            return years + "Y";
        }
    }

    public static String getCurrentDateTimeSS() {
        Calendar today = Calendar.getInstance();
        //Standard Format is "yyyy-MM-dd HH:mm:ss"
        return today.get(Calendar.YEAR)
                + "-" + Util.getNumberFormat(today.get(Calendar.MONTH) + 1)
                + "-" + Util.getNumberFormat(today.get(Calendar.DATE))
                + " " + Util.getNumberFormat(today.get(Calendar.HOUR_OF_DAY))
                + ":" + Util.getNumberFormat(today.get(Calendar.MINUTE))
                + ":" + Util.getNumberFormat(today.get(Calendar.SECOND));
    }

    /**
     * Display date with a 12-hour time to server date with a 24-hour time; empty on placeholder
     * input or failure.
     */
    public static String getServerDateTimeAMPM(String dateTime) {
        return getFormattedTime("MM/dd/yyyy h:mm a", "yyyy-MM-dd HH:mm", dateTime);
    }

    /**
     * @param querydateTime date-time to be rounded up to the next interval
     * @param interval      in minute
     * @return new date according the minutes interval
     */
    public static String getRoundedDateTime(final String beforeFormat,
                                            final String querydateTime, final int interval,
                                            final String formatForAppear) {

        // interval must be positive: zero throws ArithmeticException from the modulo below, which
        // the ParseException handler does not catch.
        SimpleDateFormat simpleDate = getDateInstance(beforeFormat);
        try {
            Date currentDate = simpleDate.parse(querydateTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Always moves forward to the next multiple of interval, even from an exact one. With
            // interval 15, minute 37 gains 8 to reach 45 and minute 30 gains 15 to reach 45.
            // Calendar.add carries into the hour, so minute 50 becomes minute 0 of the next hour.
            cal.add(Calendar.MINUTE, interval - (cal.get(Calendar.MINUTE) % interval));
            Date newDate = cal.getTime();
            return DateFormat.format(formatForAppear, newDate).toString();
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return "";
    }

    public static Date getDefaultPickerDate() {
        // Parses DEFAULT_OLD_DATE with MM/dd/yyyy; through the two-string getFormattedDate, a
        // failure would fall back to the current Date.
        return getFormattedDate("MM/dd/yyyy", DateTimeUtil.DEFAULT_OLD_DATE);
    }

    public static Date getFormattedDate(String dateToConvert, boolean isToPicker) {
        Date convertedDate;
        SimpleDateFormat simpleDate = getDateInstance("MM/dd/yyyy");
        String formatText = TextUtils.getFormatText(dateToConvert);
        // Placeholder input, invalid strings and parse failures all give DEFAULT_OLD_DATE when
        // isToPicker is true and the current Date otherwise.
        if (formatText.equalsIgnoreCase(EMPTY_SERVER_DATE)
                && !isDateValid(formatText, "MM/dd/yyyy")) {
            return isToPicker ? getDefaultPickerDate() : new Date();
        }
        try {
            if (isValidStr("" + formatText)) {
                convertedDate = simpleDate.parse(formatText);
            } else {
                return isToPicker ? getDefaultPickerDate() : new Date();
            }
        } catch (ParseException e) {
            Logger.logException(e);
            convertedDate = isToPicker ? getDefaultPickerDate() : new Date();
        }
        return convertedDate;
    }

    /**
     * Returns false for every input; the argument is not read.
     */
    public static boolean isServerDate(String date) {
        return false;
    }
}
