/*
 * Holds the reporter that sends a logged-in user's accel expiry time and app status as one
 * statistics event, skipping repeats.
 */
package cn.valnetia.gamemaster.ui.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息
 */
public class UserInfoManager {

    /**
     * 上报登录用户的加速到期时间和应用状态；同一用户的同一组信息只上报一次
     */
    public static final class UserInfoReporter {

        private static final UserInfoReporter INSTANCE = new UserInfoReporter();

        @Nullable
        private String lastReported;

        public static UserInfoReporter getInstance() {
            return INSTANCE;
        }

        /**
         * Synchronized so that comparing and replacing lastReported happen as one step when
         * reports come from several threads.
         */
        public synchronized void report(@NonNull String userId, @Nullable String accelExpiredTime, boolean appStatusLimited) {
            // The three values joined by "|" form the dedup key, and only the last key is kept:
            // u1, u1 sends once, but u1, u2, u1 sends three times.
            String info = userId + "|" + accelExpiredTime + "|" + appStatusLimited;
            if (info.equals(lastReported)) {
                return;
            }
            lastReported = info;
            Map<String, String> params = new HashMap<>(4);
            params.put("user_id", userId);
            // A null expiry time is sent as the string "null", the same text that appears in the
            // key.
            params.put("accel_expired_time", String.valueOf(accelExpiredTime));
            params.put("app_status_limited", String.valueOf(appStatusLimited));
            UmengStatistic.sendEventWithMap(AppMain.getContext(), "user_info", params);
        }
    }
}
