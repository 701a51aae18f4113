/*
 * Shows a non-cancelable waiting dialog with a loading animation and a seconds countdown. When the
 * countdown ends it closes the dialog and shows a toast chosen by whether
 * UserAuthManager.getAccelToken returns a non-empty value. The static show creates a new instance
 * per call. start tears down any earlier dialog on that instance, builds and shows a new one,
 * resets the count and posts the first tick to MainThreadHandler. Each tick shows the remaining
 * seconds and posts itself again one second later until the count reaches zero. The context is
 * held only weakly.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.loading.LoadingProgress;
import com.brisario.viewcommon.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class LoginIdentifyWaitDialog {

    private BaseDialog dialog = null;
    private TextView timerText = null;
    private final WeakReference<Context> contextRef;
    private LoadingProgress loadingView;
    /**
     * Starting at 30, the ticks show "30s" down to "1s" at 1s to 30s after start. The tick at 31s
     * finds 0 and closes the dialog.
     */
    private int countdown = 30;

    /**
     * A single Runnable instance is posted on every tick.
     */
    private final Runnable tick = this::onTick;

    private LoginIdentifyWaitDialog(Context context){
        this.contextRef = new WeakReference<>(context);
    }

    private void dismissDialog(){
        Context context = contextRef.get();
        // When the context has been collected, the references are only dropped; no dismiss is
        // attempted.
        if(context == null){
            dialog = null;
            loadingView = null;
            return;
        }
        if(dialog != null && dialog.isShowing()){
            if(loadingView != null){
                loadingView.stopLoading();
            }
            dialog.dismiss();
        }
        dialog = null;
        loadingView = null;
    }

    /**
     * Only builds and configures the dialog. showDialogAndLoading is what makes it visible.
     */
    private void showDialog(Activity activity, View rootView) {
        if(rootView == null){
            return;
        }
        dialog = new BaseDialog(activity, R.style.AppMainPageDialogTheme);
        dialog.setContentView(rootView);
        // Not cancelable, so the countdown reaching zero is the only way this class closes it.
        dialog.setCancelable(false);
    }

    private void resetCountdown() {
        countdown = 30;
    }

    private void createDialog(@NonNull Activity activity){
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_identify_result_watting, null);
        loadingView = contentView.findViewById(R.id.animation_layout);
        timerText = contentView.findViewById(R.id.timer);
        showDialog(activity, contentView);
    }

    private void onTick(){
        // The count only decreases from 30 and stops at 0, so no tick runs with a negative value.
        if (countdown > 0) {
            showCountdown(countdown);
            countdown--;
            scheduleTick();
        } else if (countdown == 0) {
            dismissDialog();
            showResultToast();
        }
    }

    private void scheduleTick() {
        MainThreadHandler.getInstance().postDelayed(tick, 1000L);
    }

    private void showCountdown(int s) {
        // For example, 12 is shown as "12s".
        timerText.setText(String.format("%ds", s));
    }

    private void showDialogAndLoading() {
        dialog.show();
        loadingView.startLoading();
    }

    /**
     * The count is reset before the first tick is posted, so that tick starts from 30.
     */
    private void start(@NonNull Activity activity){
        dismissDialog();
        createDialog(activity);
        showDialogAndLoading();
        resetCountdown();
        scheduleTick();
    }

    private void showResultToast() {
        // The application context is used because the activity may be gone by the time the
        // countdown ends.
        Context appContext = AppMain.getContext();
        String result;
        if(TextUtils.isEmpty(UserAuthManager.getAccelToken())){
            result = UiUtils.getStringById(appContext, R.string.text_login_identify_abnormal);
        } else {
            result = UiUtils.getStringById(appContext, R.string.text_login_identify_succeed);
        }
        ToastUtil.showToast(result);
    }

    public static void show(Activity activity){
        if(activity == null){
            return;
        }
        LoginIdentifyWaitDialog dialog = new LoginIdentifyWaitDialog(activity);
        dialog.start(activity);
    }
}
