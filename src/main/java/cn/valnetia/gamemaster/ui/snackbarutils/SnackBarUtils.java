/*
 * Builds and shows TSnackbar bars for login progress, download errors, pending app updates and a
 * dual-path network notice, and reports statistics events when they appear or close. Each show
 * method builds its text from string resources and passes the bar to styleAndShow. styleAndShow
 * applies white text, a left icon and a background color, stores the bar in a static weak
 * reference and shows it. dismiss, isShowing and dismissDownloadErrorSnackBar act only on that one
 * most recently shown bar. Weak references keep the static fields from holding activities or views
 * alive.
 */
package cn.valnetia.gamemaster.ui.snackbarutils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.HomePageDialogQueue;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SnackBarUtils {

    /**
     * Written only by styleAndShow, so it always points at the latest shown bar; get() returns
     * null once that bar has been garbage collected.
     */
    private static WeakReference<TSnackbar> snackbarRef;
    /**
     * Written only by showLoginSnackBar.
     */
    private static WeakReference<RelativeLayout> layoutRef;

    /**
     * Replaced by showLoginSnackBar and createDualPathSnackBar with the reference each caller
     * passes in.
     */
    private static WeakReference<Activity> activityRef;

    public enum SnackBarStatus {
        // 登录中
        LOGIN_ING(0),
        // 登录成功
        LOGIN_SUCCESS(1),
        // 登录失败:网络失败
        LOGIN_FAILED_NET(2),
        // 登录失败:业务服务器问题
        LOGIN_FAILED_SERVICES(3),
        // 未登录,但是失败了
        UN_LOGIN_FAILED(4);

        /**
         * Used directly as an index into the icon and descLists arrays and as the switch key in
         * showLoginSnackBar, so values must stay within 0 to 4 and match the array order.
         */
        int status = 0;

        SnackBarStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Picks icon, text and color from status, then shows the bar through styleAndShow; duration
     * goes straight to TSnackbar.make.
     */
    public static void showLoginSnackBar(WeakReference<Activity> activityRef,
                                         RelativeLayout layout,
                                         SnackBarStatus status, int duration,
                                         @Nullable Integer statusCode,
                                         TSnackbar.Callback listener) {

        SnackBarUtils.activityRef = activityRef;
        layoutRef = new WeakReference<>(layout);

        // Indexed by status.status; entries 2 to 4 share the failure icon.
        int[] icon = new int[]{
                R.drawable.login_ing,
                R.drawable.login_success,
                R.drawable.login_failed,
                R.drawable.login_failed,
                R.drawable.login_failed};


        Context context = layout.getContext();

        // A null code becomes 0, so the two service-error texts are then formatted with 0.
        int finalStatusCode = statusCode == null ? 0 : statusCode;

        // 5 个种状态
        String[] descLists = new String[]{
                UiUtils.getString(context, R.string.snack_bar_text_logging),
                UiUtils.getString(context, R.string.snack_bar_text_login_success),
                UiUtils.getString(context, R.string.snack_bar_text_login_failed_net_error), // 网络错误
                String.format(UiUtils.getString(context, R.string.snack_bar_text_login_failed_services_error), finalStatusCode), // 服务器返回值里面带值
                String.format(UiUtils.getString(context, R.string.snack_bar_text_not_login_failed_services_error), finalStatusCode)
        };

        int color;
        // Statuses 2, 3 and 4 get red; 1 and every other value, including 0 for logging in, fall
        // through to green.
        switch (status.status) {
            case 2:
            case 3:
            case 4:
                color = R.color.snack_bar_red;
                break;
            case 1:
            default:
                color = R.color.snack_bar_green;
        }

        String message = descLists[status.status];
        // Only the services-failure status reports a statistic and may replace its text. Codes 400
        // and 401 both use the error_400 string and 500 uses error_500. Any other code, e.g. 503,
        // keeps the formatted descLists[3] text.
        if (status.status == 3) {
            recordErrorSnackBarShow(context, finalStatusCode);
            switch (finalStatusCode) {
                case 400:
                case 401:
                    message = UiUtils.getString(context, R.string.snackbar_toast_error_400);
                    break;
                case 500:
                    message = UiUtils.getString(context, R.string.snackbar_toast_error_500);
                    break;
            }
        }

        TSnackbar snackBar = TSnackbar.make(layout, message, duration, TSnackbar.SnackBarType.TYPE_LOGIN);
        // The logging-in bar gets no callback, so listener hears nothing when that bar is
        // dismissed.
        if(status.status != 0){
            snackBar.setCallback(listener);
        }

        // Only the failure statuses 2 to 4 show a close button.
        snackBar.setCloseButtonVisibility(status.status == 0 || status.status == 1 ? View.GONE : View.VISIBLE);

        styleAndShow(snackBar, icon[status.status], context.getResources().getColor(color));
    }

    /**
     * 下载异常提示
     */
    public static void showDownloadErrorSnackBar(@NonNull WeakReference<Activity> activityRef, RelativeLayout layout,
                                                 int duration, TSnackbar.Callback listener) {
        // A null layout returns before any bar is built or any statistic is sent.
        if (layout == null) {
            return;
        }

        // The configuration flag can turn this bar off entirely; then no event is reported either.
        if(!ConfigManager.getInstance().isHasDownloadFailedNotification()) {
            return;
        }

        Context context = layout.getContext();

        String desc = UiUtils.getString(context, R.string.snack_bar_text_download_error);
        int color = context.getResources().getColor(R.color.snack_bar_red);
        TSnackbar snackBar = TSnackbar.make(layout, desc, duration, TSnackbar.SnackBarType.TYPE_DOWNLOAD_ERROR);
        snackBar.setCallback(listener);
        // Among the bars built here, only this one is handed the activity reference.
        snackBar.setActivityReference(activityRef);
        styleAndShow(snackBar, R.drawable.login_failed, color);

        recordStatisticEvent(activityRef, Statistic.Event.GAME_DOWNLOAD_ABNORMAL_SNACKBAR_SHOW);
    }

    /**
     * 显示更新提醒的提示条
     */
    public static void showUpdateApkSnackBar(@NonNull final WeakReference<Activity> activityRef, final int count,
                                             RelativeLayout layout, int duration) {

        final Context context = layout.getContext();

        String desc = String.format(UiUtils.getString(context, R.string.snack_bar_update_apk_text), count);
        int color = context.getResources().getColor(R.color.color_game_32);
        final TSnackbar snackBar = TSnackbar.make(layout, desc, duration, TSnackbar.SnackBarType.TYPE_LOGIN);
        // Tapping anywhere on the bar requests storage permissions, but only when the activity is
        // still alive and is an ActivityMain. The bar is dismissed in either case.
        snackBar.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = activityRef.get();
                if (activity instanceof ActivityMain) {
                    PermissionsManager.getInstance().requestPermissionsWithCallback(activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            ((ActivityMain) activity).getPermissionCallback());
                }
                snackBar.dismiss();
            }
        });
        snackBar.setCallback(new TSnackbar.Callback() {
            @Override
            public void onDismissed(TSnackbar snackbar, int event) {
                // Advances the home page dialog queue on every dismissal, whatever the reason.
                HomePageDialogQueue.getInstance().finishAndContinue();
                Map<String, String> param = new HashMap<>();
                // Event 3 is reported as a click close and event 2 as an automatic one. Any other
                // event sends only the count, with no close entry.
                if (event == 3) {
                    param.put("close", "click");
                } else if (event == 2) {
                    param.put("close", "auto");
                }
                param.put("number", String.valueOf(count));
                Statistic.reportEvent(context, Statistic.Event.PAGE_HOMEPAGE_GAMEUPDATE_SNACKBAR_CLOSE, param);
            }
        });
        snackBar.setIconRight(R.drawable.snackbar_next_icon, 14.0F);
        styleAndShow(snackBar, R.drawable.snackbar_download_icon, color);

        // Sent through recordStatisticEvent, so it is dropped if the activity is gone.
        recordStatisticEvent(activityRef, Statistic.Event.GAME_DOWNLOAD_ABNORMAL_SNACKBAR_SHOW);
    }

    /**
     * Shared last step of every show method. It sets colors, icon and padding, then records the
     * bar and shows it.
     */
    private static void styleAndShow(TSnackbar snackBar, @DrawableRes int iconRes, int backColor) {
        snackBar.setMessageTextColor(Color.WHITE);
        snackBar.setIconLeft(iconRes, 14.0F);
        snackBar.setIconPadding(10);

        View snackBarView = snackBar.getView();

        snackBarView.setBackgroundColor(backColor);
        ((TextView)snackBarView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);

        // Stored before show() so dismiss and isShowing can reach this bar. It overwrites any
        // earlier bar's reference, and earlier bars can then no longer be dismissed here.
        snackbarRef = new WeakReference<>(snackBar);
        snackBar.show();
    }

    /**
     * 创建双路SnackBar
     */
    public static TSnackbar createDualPathSnackBar(WeakReference<Activity> activityRef, LinearLayout layout, int duration) {
        // Unlike the other builders this takes a LinearLayout; it updates only the shared activity
        // reference, not layoutRef.
        SnackBarUtils.activityRef = activityRef;

        Context context = layout.getContext();

        String desc = UiUtils.getString(context, R.string.dual_path_snack_bar_content);
        TSnackbar snackBar = TSnackbar.make(layout, desc, duration, TSnackbar.SnackBarType.TYPE_LOGIN);
        snackBar.setCloseButtonVisibility(View.VISIBLE);
        snackBar.setCallback(new TSnackbar.Callback() {

            @Override
            public void onDismissed(TSnackbar snackbar, int event) {
                // Only event 1 is reported, labelled as a click close. The application instance is
                // used as context, so reporting works even if the activity is gone.
                if (event == 1) {
                    Map<String, String> param = new HashMap<>(1);
                    param.put("closeReason", "click");
                    Statistic.reportEvent(AppMain.getInstance(), Statistic.Event.ACCELERATING_NETWORK_SNACKBAR, param);
                }
            }
        });
        int color = context.getResources().getColor(R.color.color_game_42);
        styleAndShow(snackBar, R.drawable.snackbar_orange_icon, color);

        // Returned already shown, so the caller holds a live bar it can dismiss itself.
        return snackBar;
    }

    /**
     * 取消展示提示条
     */
    public static void dismiss() {
        // Does nothing if no bar was ever shown, the bar was collected, or it is no longer on
        // screen.
        if (snackbarRef != null) {
            TSnackbar tSnackbar = snackbarRef.get();
            if (tSnackbar != null && tSnackbar.isShown()) {
                tSnackbar.dismiss();
            }
        }
    }

    /**
     * Reflects only the most recent bar, so an older bar still on screen is not counted.
     */
    public static boolean isShowing() {
        if (snackbarRef != null) {
            TSnackbar tSnackbar = snackbarRef.get();
            return tSnackbar != null && tSnackbar.isShown();
        }
        return false;
    }

    public static void dismissDownloadErrorSnackBar() {
        if (snackbarRef != null) {
            TSnackbar tSnackbar = snackbarRef.get();
            // Any other type of bar is left alone, so a login or update bar recorded last is not
            // closed here.
            if (tSnackbar != null && tSnackbar.isShown() && TSnackbar.SnackBarType.TYPE_DOWNLOAD_ERROR.equals(tSnackbar.type)) {
                tSnackbar.dismiss();
            }
        }
    }

    protected static void recordStatisticEvent(@NonNull WeakReference<Activity> activityRef, Statistic.Event event) {
        // If the activity has been collected, the event is silently dropped.
        Activity activity = activityRef.get();
        if (activity != null) {
            Statistic.reportEvent(activity.getApplicationContext(), event);
        }
    }

    protected static void recordErrorSnackBarShow(Context context, int finalStatusCode) {
        // Capacity 2 matches the two entries put below. showWhere is always frontpage.
        Map<String, String> params = new HashMap<>(2);
        params.put("showWhere", "frontpage");
        params.put("errorCode", String.valueOf(finalStatusCode));
        Statistic.reportEvent(context, Statistic.Event.ERROR_SNACKBAR_SHOW, params);
    }
}
