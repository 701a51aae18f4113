/*
 * Converts between epoch milliseconds, local day numbers, Calendar, Date and text, using the
 * default time zone and locale. getDay shifts an instant by the zone offset in force at that
 * moment before dividing into whole days. getCalendar(int) returns to local midnight of a day
 * number, so the two undo each other. Most one-line methods are aliases of getToday, getDay,
 * addDays or formatTime.
 */
package com.dalvolin.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers. A "day" is the local calendar day numbered from 1970-01-01, so day numbers can be
 * stored as ints and compared or subtracted.
 */
public final class TimeUtils {

    /**
     * A fixed 86,400,000 ms, used by both day numbering and addDays.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Patterns chosen by the int style of format/formatTime/formatDate.
     */
    private static final String[] STYLES = {"yyyy", "yyyy-MM", "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"};

    private TimeUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Seconds since the epoch.
     */
    public static int currentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static long getCurrentTime() {
        return currentTime();
    }

    // Day numbers

    public static int getDay(long millis) {
        // Example in a UTC+8 zone: millis 57,600,000 plus offset 28,800,000 is 86,400,000, giving
        // day 1 (the next local day); millis 0 gives day 0.
        return (int) ((millis + TimeZone.getDefault().getOffset(millis)) / DAY_MILLIS);
    }

    public static int getToday() {
        return getDay(System.currentTimeMillis());
    }

    public static int getCurrentDay() {
        return getToday();
    }

    public static int today() {
        return getToday();
    }

    public static int getDayIndex() {
        return getToday();
    }

    public static int getDayIndex(long millis) {
        return getDay(millis);
    }

    public static int getCurrentDayIndex() {
        return getToday();
    }

    public static int getTodayDayNumber() {
        return getToday();
    }

    /**
     * Changes once a day.
     */
    public static int getCurrentId() {
        // Equal to getToday, so it stays the same for a whole local day and steps by one at local
        // midnight.
        return getToday();
    }

    public static int getDayNumber(Calendar calendar) {
        return getDay(calendar.getTimeInMillis());
    }

    public static int millisToDays(long millis) {
        // Treats millis as a duration with no zone offset: 129,600,000 ms (a day and a half) gives
        // 1.
        return (int) (millis / DAY_MILLIS);
    }

    // Calendars and dates

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Local midnight of the given day number.
     */
    public static Calendar getCalendar(int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so the result is midnight rather than now's hour.
        calendar.clear();
        calendar.set(1970, Calendar.JANUARY, 1);
        // Adding through the Calendar counts calendar days in the default zone rather than fixed
        // 24-hour steps; a negative day moves before the epoch.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    public static Calendar toCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    public static Date fromMillis(long millis) {
        return new Date(millis);
    }

    // Arithmetic

    public static long addDays(long millis, int days) {
        // days is widened to long before the multiply, so the product cannot overflow int.
        return millis + days * DAY_MILLIS;
    }

    public static long offsetTime(long millis, int days) {
        return addDays(millis, days);
    }

    public static long addMillis(long millis, long delta) {
        return millis + delta;
    }

    public static boolean isNotExpired(long expireMillis) {
        return expireMillis > System.currentTimeMillis();
    }

    /**
     * Expiry within three days of now.
     */
    public static boolean isNearExpiry(long now, long expireMillis) {
        // Strict comparison: expiry two days after now gives true, exactly three days after gives
        // false.
        return addDays(now, 3) > expireMillis;
    }

    // Text

    public static String formatTime(long millis, String pattern) {
        // A new SimpleDateFormat per call, since instances are not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * defaultText for a time that is not set (0 or less).
     */
    public static String formatTime(long millis, String pattern, String defaultText) {
        return millis <= 0 ? defaultText : formatTime(millis, pattern);
    }

    public static String formatTime(Date date, int style) {
        // style indexes STYLES from 0 (year) to 3 (date and time); any other value throws
        // ArrayIndexOutOfBoundsException.
        return formatTime(date.getTime(), STYLES[style]);
    }

    public static String format(long millis, String pattern) {
        return formatTime(millis, pattern);
    }

    public static String format(Date date, int style) {
        return formatTime(date, style);
    }

    public static String formatDate(Calendar calendar, int style) {
        return formatTime(calendar.getTimeInMillis(), STYLES[style]);
    }

    /**
     * Now moved by offsetMillis.
     */
    public static String formatNow(long offsetMillis, String pattern) {
        return formatTime(System.currentTimeMillis() + offsetMillis, pattern);
    }

    /**
     * A countdown as mm:ss.
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        // Minutes are not wrapped into hours: 125,000 ms gives "02:05" and 3,725,000 ms gives
        // "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 0 when the text does not match the pattern.
     */
    public static long parseTime(String text, String pattern) {
        try {
            // A null text or pattern throws NullPointerException, which is caught and gives 0 like
            // a mismatch.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
