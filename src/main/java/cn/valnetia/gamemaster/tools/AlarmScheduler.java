/*
 * Schedules a broadcast to AccRepoAlarmReceiver at the next noon and decides whether reporting is
 * allowed on a given day. getInstance must run before scheduleNext or scheduleNextDay, because
 * init fills the static AlarmManager and PendingIntent those methods use. Noon alignment uses the
 * device's raw time-zone offset, while day-of-week checks use GMT+8. The reporting rule blocks
 * Mondays unless the day recorded in ConfigManager was a Sunday and the checked day is the next
 * day.
 */
package cn.valnetia.gamemaster.tools;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.receiver.AccRepoAlarmReceiver;

import com.dalvolin.common.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AlarmScheduler {

    /**
     * Static and set by init; they stay null until the first getInstance call.
     */
    public static PendingIntent alarmIntent;
    public static AlarmManager alarmManager;
    public boolean initialized;
    private Context context;
    private static AlarmScheduler instance;

    private AlarmScheduler(Context context) {
        this.context = context;
        init();
    }

    /**
     * The context from the first call is kept, and contexts passed later are ignored.
     */
    public static AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (AlarmScheduler.class) {
                if (instance == null) {
                    instance = new AlarmScheduler(context);
                }
            }
        }
        return instance;
    }

    private void init() {
        if (!initialized) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(AccRepoAlarmReceiver.timerAction);
            intent.setClass(context, AccRepoAlarmReceiver.class);
            // Request code 0 and flags 0 give back the same PendingIntent for an equal intent, so
            // each new schedule replaces the earlier alarm instead of adding another.
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            initialized = true;
        }
    }

    /**
     * 打开精准闹钟
     */
    @SuppressLint("NewApi")
    public void scheduleNext() {
        long nextTime = nextAlignedTime();
        // Android 6.0 and later use setExactAndAllowWhileIdle so the alarm can fire in Doze; 4.4
        // and later use setExact. Both fire once, and only the pre-4.4 branch repeats daily by
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTime, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime, alarmIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime, AlarmManager.INTERVAL_DAY, alarmIntent);
        }
    }

    /**
     * 隔一天打开精准闹钟
     */
    @SuppressLint("NewApi")
    public void scheduleNextDay(){
        // Fires 24 hours from now, not aligned to noon; below 4.4 nothing is set, because the
        // repeating alarm from scheduleNext already covers it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, alarmIntent);
        }
    }

    /**
     * 每天12点
     */
    public static long alignToNoon(long time){
        // The raw offset does not include daylight saving time.
        long tz = TimeZone.getDefault().getRawOffset();
        time += tz;
        // With +8h and local 10:00, remainder is 10h, under 12h, so the result is local noon
        // today; at 13:00 or at exactly 12:00 the result is noon tomorrow.
        long remainder = time % AlarmManager.INTERVAL_DAY;
        if (remainder >= AlarmManager.INTERVAL_HALF_DAY) {
            return time - remainder + AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HALF_DAY - tz;
        } else {
            return time - remainder + AlarmManager.INTERVAL_HALF_DAY - tz;
        }
    }

    /**
     * 在最后一次统计的基础上 是否连续一天
     */
    public static boolean isConsecutiveDay() {
        int todayCount = ConfigManager.getInstance().getRecordedDay();
        int currentCount = TimeUtils.getToday();
        return isNextDay(todayCount, currentCount);
    }

    /**
     * Day counts are plain integers, and a recorded count of 0 or less means nothing has been
     * recorded. For example, 100 then 101 gives true and 100 then 100 gives false; on a Monday any
     * nonzero gap, such as 100 then 103, gives true.
     */
    public static boolean isNextDay(int todayCount, int currentCount){
        int diff = currentCount - todayCount;
        if (todayCount <= 0){
            // 首次并非连续一天
            return false;
        }
        if (1 == diff || (isMondayNow() && diff != 0)){
            // diff 在当前一天基础上 是否是后一天
            return true;
        } else {
            // 那就是隔星期了
            return false;
        }
    }

    public static boolean isSundayAfter(long time){
        int todayCount = ConfigManager.getInstance().getRecordedDay();
        if (todayCount <= 0){
            // 首次并非星期天
            return false;
        }
        // A positive time is checked on its own day, and anything else means today.
        int currentCount = time > 0 ? TimeUtils.getDay(time) : TimeUtils.getToday();
        // 星期天之后是星期一
        int diff = currentCount - todayCount;
        // Calendar.SUNDAY is 1, so this is true only when the recorded day was a Sunday and the
        // checked day comes right after it.
        if (1 == diff && 1 == TimeUtils.getCalendar(todayCount).get(Calendar.DAY_OF_WEEK)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * 当前时间上报
     *
     * @return 禁止星期一上报且并非星期天官不上传
     */
    public static boolean shouldReportToday(){
        return shouldReport(-1);
    }

    /**
     * Any day other than Monday gives true. A Monday gives true only if isSundayAfter holds for
     * the same time.
     */
    public static boolean shouldReport(long time){
        boolean prohibit = time > 0 ? isMonday(time) : isMondayNow();
        boolean shouldSunday = isSundayAfter(time);
        return !prohibit || shouldSunday;
    }

    /**
     * @return 下一个12点对齐的时间
     */
    private static long nextAlignedTime() {
        long now = System.currentTimeMillis();
        return alignToNoon(now);
    }

    /**
     * 星期一
     */
    public static boolean isMondayNow() {
        return Calendar.MONDAY == getDayOfWeek(System.currentTimeMillis());
    }

    /**
     * 当天是星期一
     */
    public static boolean isMonday(long time){
        return Calendar.MONDAY == getDayOfWeek(time);
    }

    public static int getDayOfWeek(long time) {
        // Fixed to GMT+8 whatever the device zone is, so near midnight this can differ from the
        // device-local day.
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        Calendar cal = Calendar.getInstance(tz);
        cal.setTime(new Date(time));
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 时间格式
     * @param time unix 毫秒级时间
     * @return 2020_01_08
     */
    public static String formatDay(long time){
        return formatTime(time, "yyyy_MM_dd");
    }

    public static String formatTime(long time, String pattern) {
        // Uses the device's default zone and locale.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

}
