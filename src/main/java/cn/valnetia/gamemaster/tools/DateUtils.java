/*
 * Date helpers: parsing text in GMT+8, reading calendar fields and formatting in the device's
 * default zone, testing whether two times fall on calendar days exactly two apart, adding whole
 * days, and checking whether the stored splash-ad day equals today's day of year.
 */
package cn.valnetia.gamemaster.tools;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.valnetia.gamemaster.data.AppSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Returns 0 when the text does not match fmt. "2020-01-08" with "yyyy-MM-dd" parses to
     * midnight GMT+8, which is 16:00 UTC the day before.
     */
    public static long parseDate(@NonNull String date, @NonNull String fmt) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(fmt);
            TimeZone tz = TimeZone.getTimeZone("GMT+8");
            format.setTimeZone(tz);
            Date dateObj = format.parse(date);
            return dateObj.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Calendar getCalendar(long time) {
        Calendar res = Calendar.getInstance();
        res.setTimeInMillis(time);
        return res;
    }

    public static String formatTime(Long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    // 检查两个时间是否相隔两天
    public static boolean isTwoDaysApart(long timestamp1, long timestamp2) {
        // Compares calendar days, not elapsed time, and timestamp2 must be the later one: 23:00 on
        // day 60 and 00:10 on day 62 are about 25 hours apart but still give true.
        int dayOfYear1 = getCalendarField(timestamp1, Calendar.DAY_OF_YEAR);
        int dayOfYear2 = getCalendarField(timestamp2, Calendar.DAY_OF_YEAR);

        // 检查两个时间是否在同一年内相隔两天
        return (dayOfYear2 - dayOfYear1 == 2 && getCalendarField(timestamp1, Calendar.YEAR) == getCalendarField(timestamp2, Calendar.YEAR)) || isTwoDaysApartAcrossYear(timestamp1, timestamp2, dayOfYear1, dayOfYear2);
    }

    // 辅助方法：判断两个时间是否在跨年情况下相隔两天
    private static boolean isTwoDaysApartAcrossYear(long timestamp1, long timestamp2, int dayOfYear1, int dayOfYear2) {
        Calendar calendar1 = getCalendar(timestamp1);
        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = getCalendar(timestamp2).get(Calendar.YEAR);
        int daysInYear1 = calendar1.getActualMaximum(Calendar.DAY_OF_YEAR);

        // Covers a year boundary: day 364 of a 365-day year and day 1 of the next give 1 + 365 -
        // 364 = 2.
        return (year2 - year1 == 1) && (dayOfYear2 + daysInYear1 - dayOfYear1 == 2);
    }

    // 辅助方法：获取指定字段的值
    private static int getCalendarField(long timestamp, int field) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timestamp);
        return calendar1.get(field);
    }


    /**
     * 给定时间戳，增加天数，得到增加后的时间戳。
     *
     * @param timestamp 给定的时间戳
     * @param days      需要增加的天数
     * @return 增加后的时间戳
     */
    public static long addDays(long timestamp, int days) {
        // A day is a fixed 86,400,000 ms, so daylight-saving shifts are ignored; the 24L keeps the
        // product in long, since 30 days, 2,592,000,000 ms, is too big for an int.
        return timestamp + days * 24L * 60 * 60 * 1000;
    }

    /**
     * 今天是否已经显示过开屏广告（与 OwnSplashAd 记录的是同一个日子：一年中的第N天）
     */
    public static boolean isSplashShownToday(Context context) {
        // Only the day of year is compared, so the same day number in a different year also counts
        // as shown.
        return AppSettings.getInstance().getLastDayOfOpenScreenDialog() == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }
}
