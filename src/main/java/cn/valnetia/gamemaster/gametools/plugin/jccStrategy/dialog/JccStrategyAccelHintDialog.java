/*
 * Shows a centered hint dialog with a "know" button and an "accel" button, and reports the user's
 * choice through one listener callback. Only the accel button reports true; the know button and
 * cancelling report false, each with its own button name. When the activity is destroyed, no
 * dialog is shown and "null_activity" is reported at once.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.dialog;

import android.app.Activity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.CenteredDialog;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccStateController;

import com.brisario.viewcommon.utils.ViewUtil;

public class JccStrategyAccelHintDialog extends CenteredDialog {

    private final TextView tvKnow, tvAccel;

    @Nullable
    private final JccStateController.ResultListener listener;

    private JccStrategyAccelHintDialog(@NonNull Activity activity, @Nullable JccStateController.ResultListener listener) {
        super(activity, R.style.AppMainPageDialogTheme);
        setContentView(R.layout.dialog_jcc_accel_hint);
        // Covers back-press and outside-touch cancels, so the listener is called even without a
        // button tap.
        setOnCancelListener(di -> onDismiss(false, "cancel"));
        this.listener = listener;
        tvKnow = findViewById(R.id.jcc_accel_hint_know);
        tvAccel = findViewById(R.id.jcc_accel_hint_accel);
        tvKnow.setOnClickListener(v -> onDismiss(false, "known"));
        tvAccel.setOnClickListener(v -> onDismiss(true, "go_accel"));
    }

    /**
     * The listener is called before dismiss, so it runs while the dialog is still showing.
     */
    private void onDismiss(boolean accel, String btnName) {
        if (listener != null) {
            listener.onResult(accel, btnName);
        }
        dismiss();
    }

    public static void showDialog(@Nullable Activity activity, @Nullable JccStateController.ResultListener listener) {
        if (ViewUtil.isActivityDestroyed(activity)) {
            if (listener != null) {
                listener.onResult(false, "null_activity");
            }
            return;
        }
        new JccStrategyAccelHintDialog(activity, listener).show();
    }

}
