/*
 * Screen-capture reminder dialog whose confirm button and close button both run the caller's
 * callback and then dismiss. The work therefore runs whichever button is pressed. Touching outside
 * is disabled, so one of these buttons is the only way the dialog closes from this code.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.provider;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.dalvolin.common.Callback;

/**
 * 功能：截屏弹窗
 */
public class MediaPermissionRemindDialog extends BaseDialog {

    public MediaPermissionRemindDialog(@NonNull Activity activity, @NonNull Callback<Void> work) {
        super(activity, R.style.AppDialogTheme);
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_media_permission_remind, null);
        setContentView(root);
        setWindow(activity);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            onDismiss(work);
        });
        findViewById(R.id.jcc_media_hint_close).setOnClickListener(v -> {
            onDismiss(work);
        });
        setCanceledOnTouchOutside(false);
    }

    public static void show(@NonNull Activity activity, @NonNull Callback<Void> work) {
        new MediaPermissionRemindDialog(activity, work).show();
    }

    /**
     * The callback runs before dismiss. If it throws, the dialog stays open.
     */
    private void onDismiss(@NonNull Callback<Void> work) {
        work.call(null);
        dismiss();
    }
}
