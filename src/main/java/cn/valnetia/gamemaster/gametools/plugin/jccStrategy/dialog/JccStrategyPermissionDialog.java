/*
 * Asks the user to grant the overlay permission in a centered dialog with a settings button and a
 * close button, and records analytics for its display and its dismissal. The listener always gets
 * false, together with the name of the button or the way the dialog was dismissed. The settings
 * button opens the system overlay settings and then closes the dialog. showDialog returns whether
 * the dialog was actually shown.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.dialog;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.CenteredDialog;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccStateController;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.brisario.viewcommon.utils.ViewUtil;

public class JccStrategyPermissionDialog extends CenteredDialog {

    private final TextView tvGoOverlaySetting;

    private final ImageView iVClose;

    @Nullable
    private final JccStateController.ResultListener listener;

    private JccStrategyPermissionDialog(@NonNull Activity activity, @Nullable JccStateController.ResultListener listener) {
        super(activity, R.style.DialogTransparentTheme);
        setContentView(R.layout.dialog_jcc_permission);
        // Cancelling goes through onDismiss too, so it is both reported and tracked as "cancel".
        setOnCancelListener(di -> onDismiss("cancel"));
        this.listener = listener;
        tvGoOverlaySetting = findViewById(R.id.jcc_permission_go_setting);
        iVClose = findViewById(R.id.jcc_permission_close);
        tvGoOverlaySetting.setOnClickListener(v -> {
            // 开启权限设置
            PermissionsManager.openOverlaySettings(activity);
            onDismiss("open");
        });
        iVClose.setOnClickListener(v -> onDismiss("close"));
        // Logged in the constructor, so the show event is recorded once for each dialog built,
        // before show is called.
        SensorsStatistic.trackEventWithProperty(
                "app_lineup_popup_show", "pupop_name", "introduce"
        );
    }

    /**
     * Reports false whatever the button, because this dialog does not show whether the permission
     * was granted. It also logs the click event with the button name on every dismissal.
     */
    private void onDismiss(String btnName) {
        if (listener != null) {
            listener.onResult(false, btnName);
        }
        SensorsStatistic.trackEventWithParams(
                "app_lineup_popup_click", "pupop_name", "introduce",
                "button_name", btnName
        );
        dismiss();
    }

    /**
     * Returns false without showing anything when the activity is destroyed, after telling the
     * listener "null_activity".
     */
    public static boolean showDialog(@Nullable Activity activity, @Nullable JccStateController.ResultListener listener) {
        if (ViewUtil.isActivityDestroyed(activity)) {
            if (listener != null) {
                listener.onResult(false, "null_activity");
            }
            return false;
        }
        new JccStrategyPermissionDialog(activity, listener).show();
        return true;
    }

}
