/*
 * Shows a login prompt whose layout and height follow the A/B plan, reports each close as a
 * statistics event tagged with why it closed and which plan was shown, and gates the shared
 * TaskScheduler on the result. Tasks resume only when the login button closed the dialog; any
 * other dismissal, or an activity that cannot host the dialog, pauses them.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.data.TaskScheduler;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.LoginLauncher;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 引导注册Dialog
 */

public class RegisterGuideDialog extends SizedDialog {

    /**
     * Static so dismiss() can read it; each construction resets it, so only the dialog most
     * recently built decides whether tasks resume.
     */
    private static boolean clickedLogin;

    private RegisterGuideDialog(@NonNull Activity activity, int layout, int width, int height) {
        super(activity, layout, width, height);
        clickedLogin = false;
    }

    public static void show(@NonNull final Activity activity) {
        if (UiUtils.isActivityUnavailable(activity)) {
            // No dialog can appear, so this takes the same path as a non-login dismissal.
            TaskScheduler.getInstance().pauseTasks();
            return;
        }
        final int layoutId;
        final int height;
        // The two layouts need different heights, so the height is picked together with the
        // layout.
        if (ABTestManager.isPlanA()) {
            layoutId = R.layout.dialog_register_guide_plan_a;
            height = 425;
        } else {
            layoutId = R.layout.dialog_register_guide_plan_b;
            height = 440;
        }
        final RegisterGuideDialog dialog = new RegisterGuideDialog(activity, layoutId, 320, height);
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.dialog_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss() so the override below resumes tasks rather than pausing
                // them.
                clickedLogin = true;
                dialog.dismiss();
                reportClose(activity, "get");
                LoginLauncher.launchLogin(activity);
            }
        });
        ((ImageView) dialog.findViewById(R.id.img_close_guide_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClose(activity, "close");
                dialog.dismiss();
            }
        });
        // Touch outside is disabled, so this fires on a back press; cancel also dismisses, so the
        // override then pauses tasks.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reportClose(activity, "close");
            }
        });
        dialog.show();
    }

    private static void reportClose(Context context, String closeReason) {
        final String version;
        // The version tag follows the same plan check as the layout choice in show().
        if (ABTestManager.isPlanA()) {
            version = "normal";
        } else {
            version = "redPacket";
        }
        Map<String, String> map = new HashMap<>();
        map.put("closeReason", closeReason);
        map.put("version", version);
        Statistic.reportEvent(context, Statistic.Event.NEWUSER_GUIDE_REGISTER_PROMPT, map);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (clickedLogin) {
            TaskScheduler.getInstance().resumeTasks();
        } else {
            TaskScheduler.getInstance().pauseTasks();
        }
    }

    public enum RegisterFromWhich {
        ABTEST_PLAN_B,
        ABTEST_PLAN_C,
        FROM_QUESTIONNAIRE,
        OTHER,
    }
}
