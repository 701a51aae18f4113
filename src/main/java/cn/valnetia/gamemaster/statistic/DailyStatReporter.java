/*
 * Keeps once-per-day statistics by storing the last day each report went out and skipping when
 * that day matches today. reportDailyStats handles the accelerate-quantity count under one day
 * setting in AppSettings. reportDailyItem lets any DailyReportItem keep its own day under its key
 * in SettingsUtils.
 */
package cn.valnetia.gamemaster.statistic;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.SettingsUtils;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.TimeUtils;

/**
 * 每天上报一次的统计。
 */
public class DailyStatReporter {

    /**
     * Implementations supply the settings key that holds their last-reported day and perform the
     * actual report for a given day.
     */
    interface DailyReportItem {

        @NonNull String getKey();

        void reportValue(@NonNull Context context, int day);

    }

    private static final String LOG_TAG = "DalvolinStatistic";

    public static boolean shouldReportToday() {
        int storedDay = AppSettings.getInstance().getStoredDay();
        // True when no day is stored (zero or less) or when the stored day is the current day.
        return storedDay <= 0 || storedDay == TimeUtils.getCurrentDay();
    }

    private static void reportAccelQuantity(int currentDay) {
        AppSettings.AccelerateQuantity quantity = AppSettings.getInstance().getAccelerateQuantity();
        // Skips quantities recorded today and non-positive maxima. Otherwise a max of 7 is sent as
        // "7", anything above 10 goes under one open-range label, and the count is then reset to
        // day 0, max 0.
        if (quantity.day == currentDay) {
            return;
        }
        if (quantity.max <= 0) {
            return;
        }
        String value;
        if (quantity.max <= 10) {
            value = Integer.toString(quantity.max);
        } else {
            value = "(10,\u221e]";
        }
        UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.GAME_ACCELERATE_QUANTITY, value);
        AppSettings.getInstance().setAccelerateQuantity(0, 0);
    }

    /**
     * 每天上报一次的计数事件，方法内已经控制了每天上报一次。
     */
    public static void reportDailyStats() {
        int currentDay = TimeUtils.getToday();

        AppSettings settings = AppSettings.getInstance();
        int lastDay = settings.getLastDayStatisticActive();
        if (lastDay == currentDay) {
            DalvolinLog.debug(LOG_TAG, "Day equals, do not need report");
            return;
        }
        // On the first run only the day is recorded, so no quantity is sent until a later day.
        if (lastDay <= 0) {
            // 今天是安装后的第一天
            DalvolinLog.debug(LOG_TAG, "First day, do not report");
        } else {
            reportAccelQuantity(currentDay);
        }
        settings.setLastDayStatisticActive(currentDay);
    }

    /**
     * 每天上报一次的事件
     *
     * @param context   Context
     * @param dailyItem 每天上报一次的事件的描述
     */
    public static void reportDailyItem(@NonNull Context context, @NonNull DailyReportItem dailyItem) {
        int currentDay = TimeUtils.getToday();
        String key = dailyItem.getKey();
        int lastDay = SettingsUtils.getInt(context, key, 0);
        if (lastDay == currentDay) {
            // 已经上报过了
            return;
        }
        // The item reports before its day is saved, so if reportValue throws, the day stays
        // unsaved and the next call tries again.
        dailyItem.reportValue(context, currentDay);
        SettingsUtils.putInt(context, key, currentDay);
    }
}
