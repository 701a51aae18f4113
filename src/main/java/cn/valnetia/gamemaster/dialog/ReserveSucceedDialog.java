/*
 * Offers to open ActivityWxRemindCourse, with a "next time" option. Construction inflates the
 * layout, rounds the top corners of the background bitmap, wires both buttons and logs a "popup"
 * event. The static show also stores the current time as the subscribe time in AppSettings, which
 * does not happen when the dialog is built directly.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.gametools.ActivityWxRemindCourse;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.BitmapUtils;
import com.dalvolin.common.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class ReserveSucceedDialog extends BaseDialog implements View.OnClickListener {
    private final Activity activity;
    private final String gameName;

    public ReserveSucceedDialog(@NonNull Activity activity, String gameName) {
        super(activity, R.style.AppMainPageDialogTheme);
        this.activity = activity;
        this.gameName = gameName;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_game_reserve_succeed, null);

        ImageView bgImg = contentView.findViewById(R.id.dialog_bg);
        Resources resources = activity.getResources();
        // Without resources the background image is simply left as the layout has it.
        if (resources != null) {
            Bitmap src = BitmapFactory.decodeResource(resources, R.drawable.dialog_game_reserve_succeed);
            // The space_size_8 dimension, in pixels, becomes the radius for the two top corners.
            float corner = resources.getDimension(R.dimen.space_size_8);
            // 只对顶部两个角做圆角处理
            Bitmap temp = BitmapUtils.roundCornersWithRadii(src,
                    new float[]{corner, corner, corner, corner, 0, 0, 0, 0});
            bgImg.setImageBitmap(temp);
        }

        View enableBtn = contentView.findViewById(R.id.dialog_confirm_button);
        enableBtn.setOnClickListener(this);
        View cancelBtn = contentView.findViewById(R.id.dialog_next_time);
        cancelBtn.setOnClickListener(this);

        setContentView(contentView);
        // The window setup is inherited from BaseDialog and uses the activity.
        setWindow(activity);
        setCanceledOnTouchOutside(false);

        // Logged at construction, whether or not show follows.
        trackEvent("popup", gameName);
    }

    private static void trackEvent(String action, String gameName) {
        Map<String, String> extraData = new HashMap<>();
        extraData.put("action", action);
        extraData.put("game_name", gameName);
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "enable_wechat_notification_popup", extraData);
    }

    public static void show(@NonNull Activity activity, String gameName) {
        new ReserveSucceedDialog(activity, gameName).show();
        // Recorded right after show is called, so each use of this static entry point updates the
        // subscribe time.
        AppSettings.getInstance().setSubscribeTime(TimeUtils.getCurrentTime());
    }

    private void openWxRemindCourse() {
        // If the activity is gone, no course screen opens, but onClick still dismisses the dialog.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        Intent intent = new Intent(activity, ActivityWxRemindCourse.class);
        activity.startActivity(intent);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm_button:
                // The event is logged before the course screen opens. "Next time" dismisses
                // without logging.
                trackEvent("enable", gameName);
                openWxRemindCourse();
                dismiss();
                break;
            case R.id.dialog_next_time:
                dismiss();
                break;
            default:
                break;
        }
    }
}
