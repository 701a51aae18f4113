/*
 * Prompts the user to turn on notifications. It appears only on the page whose local class name
 * contains the configured activity name, and only once at least eight days have passed since the
 * last reminder. checkAndShow checks the page, the current notification permission and the saved
 * reminder day. It then waits two seconds and checks again before recordAndShow sends the display
 * event, shows a new dialog and saves the day. The buttons either close the dialog or open
 * notification settings, and each sends a click event.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.ClipboardUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.dalvolin.common.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 提示用户开启通知的弹窗
 */
public class NotificationDialog extends BaseDialog {

    @interface ActivityNameTag{}

    public static final String ACTIVITY_MAIN_NAME = "ActivityMain";
    public static final String ACTIVITY_DETAILS_NAME = "ActivityGameDetails";
    /**
     * Static and shared by all callers. The last setActivityName call wins, and the default is the
     * main activity name.
     */
    private static String activityName = ACTIVITY_MAIN_NAME;


    /**
     * Delegates to the private constructor for the cancel flags, then sets the content, window and
     * listeners. The back key closes the dialog; outside touches do not.
     */
    public NotificationDialog(@NonNull Activity context) {
        this(context, R.style.AppMainPageDialogTheme);

        setContentView(R.layout.dialog_notification);
        setWindow(context);
        bindListeners(context);
    }

    private NotificationDialog(@NonNull Activity context, int theme) {
        super(context, theme);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    private void closeDialog() {
        trackClick("close");
        super.dismiss();
    }

    private void bindListeners(@NonNull final Activity context) {
        ImageView close = findViewById(R.id.image_close_dialog);
        close.setOnClickListener(this::onCloseClick);

        TextView openButton = findViewById(R.id.tv_open_notification);
        openButton.setOnClickListener((View v) -> {
            this.onOpenClick(context, v);
        });
    }

    private void onCloseClick(View view) {
        closeDialog();
    }

    private void onOpenClick(@NonNull Activity context, View view) {
        enableNotification(context);
    }

    /** 检查通知权限是否关闭，如果关闭就弹出提醒框. */
    public static void checkAndShow(@NonNull Activity activity) {
        //只在指定页面弹窗
        if (!activity.getLocalClassName().contains(activityName)) {
            // The match uses contains on the local class name, so any activity whose name includes
            // the tag also qualifies.
            return;
        }
        if(UiUtils.areNotificationsEnabled(activity.getApplicationContext())){
            return;
        }
        int lastDay = AppSettings.getInstance().getLastDayRemindNotificationPermission();
        int today = TimeUtils.getCurrentDay();
        // Example: last reminder on day 100. Day 107 gives 7 and returns; day 108 gives 8 and goes
        // on.
        if(today- lastDay <=7){
            return;
        }
        // After the 2-second delay only the activity state and the saved day are checked again.
        // The day passed on is the one read now.
        MainThreadHandler.getInstance().postDelayed(()-> {
            if (activity.isFinishing() || activity.isDestroyed()
                    || today - AppSettings.getInstance().getLastDayRemindNotificationPermission() <= 7) {
                return;
            }
            recordAndShow(activity,today);
        }, 2000L);
    }

    /**
     * The day is saved after showing, so checkAndShow calls in the following seven days return
     * early.
     */
    private static void recordAndShow(@NonNull Activity activity,int day) {
        UmengStatistic.sendEventByName(activity, "notification_permission_popup_display");
        showNow(activity);
        AppSettings.getInstance().setLastDayRemindNotificationPermission(day);
    }

    /**
     * Both buttons report under one event name and differ only by the button_click value.
     */
    private void trackClick(String clickButton) {
        Map<String, String> params = new HashMap<>();
        params.put("button_click", clickButton);
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "notification_permission_popup_click", params);
    }

    /**
     * Changes which page checkAndShow accepts for every later call.
     */
    public static void setActivityName(@ActivityNameTag String activityName) {
        NotificationDialog.activityName = activityName;
    }

    private static void showNow(@NonNull Activity context) {
        NotificationDialog dialog = new NotificationDialog(context);
        dialog.show();
    }

    /** 开启通知权限. */
    private void enableNotification(@NonNull Activity context) {
        trackClick("enable_now");
        ClipboardUtils.openNotificationSettings(context);
        dismiss();
    }
}
