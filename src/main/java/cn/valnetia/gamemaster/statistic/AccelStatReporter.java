/*
 * Sends accelerated-game reports through AccountApi.reportCoreEvent, each for a package name that
 * the caller passes in or that is read from AppSettings. Every method drops a package that is
 * empty or the literal "none". The click and start reports also keep their own last-reported day
 * in AppSettings, so each goes out at most once per day. Replies go to a handler whose success
 * callback does nothing.
 */
package cn.valnetia.gamemaster.statistic;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;

import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.TimeUtils;

public class AccelStatReporter {

    public static void reportAccelTarget(String pkgName) {
        if (StringUtils2.isEqual("none", pkgName)) {
            return;
        }
        if (StringUtils2.isEmpty(pkgName)) {
            return;
        }
        // This sends code 1 with an empty label on every call, with no daily limit, unlike the two
        // methods below.
        AccountApi.reportCoreEvent(new SimpleHttpHandler() {
            @Override
            protected void onSuccess3(@NonNull Response2 result2) {
                // Empty
            }
        }, 1, "", pkgName);
    }

    public static void reportAccelClick() {
        String pkgName = AppSettings.getInstance().getAccelGamePackage();
        if (StringUtils2.isEqual("none", pkgName)) {
            return;
        }
        if (StringUtils2.isEmpty(pkgName)) {
            return;
        }
        int oldDay = AppSettings.getInstance().getDayOfReportClickAccel();
        int today = TimeUtils.getToday();
        if (oldDay == today) {
            return;
        }
        // The day is stored before the request is sent, so a failed request still uses up today's
        // slot. The start report keeps a separate day, so a click report and a start report can
        // both go out on the same day.
        AppSettings.getInstance().setDayOfReportClickAccel(today);
        AccountApi.reportCoreEvent(new SimpleHttpHandler() {
            @Override
            protected void onSuccess3(@NonNull Response2 result2) {
                // Empty
            }
        }, 205, "CLICK_ACCEL", pkgName);
    }

    public static void reportAccelStart() {
        String pkgName = AppSettings.getInstance().getAccelGamePackage();
        if (StringUtils2.isEqual("none", pkgName)) {
            return;
        }
        if (StringUtils2.isEmpty(pkgName)) {
            return;
        }
        int oldDay = AppSettings.getInstance().getDayOfReportStartAccel();
        int today = TimeUtils.getToday();
        if (oldDay == today) {
            return;
        }
        AppSettings.getInstance().setDayOfReportStartAccel(today);
        AccountApi.reportCoreEvent(new SimpleHttpHandler() {
            @Override
            protected void onSuccess3(@NonNull Response2 result2) {
                // Empty
            }
        }, 205, "START_ACCEL", pkgName);
    }

}
