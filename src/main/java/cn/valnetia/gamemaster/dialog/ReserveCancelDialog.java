/*
 * Asks the user to confirm cancelling a game reservation. Construction inflates the layout, sends
 * both buttons to onClick and logs a "popup" event. onStart sizes the window to 290x180 dp,
 * centered. "Not now" logs an event and dismisses. Confirm logs an event, calls
 * GameSubscribeApi.updateGameSubscribe, and only on success notifies the callback and dismisses.
 * An empty response shows a toast and leaves the dialog open.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.GameSubscribeApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ReserveCancelDialog extends BaseDialog implements View.OnClickListener {
    private final Activity activity;
    private final String gameId;
    private final String gameName;
    /**
     * May be null, and it is checked before use.
     */
    private final CancelConfirmCallback callback;

    /**
     * Sizes are in dp and converted to pixels in onStart.
     */
    private static final int DIALOG_WIDTH_DP = 290;
    private static final int DIALOG_HEIGHT_DP = 180;

    public ReserveCancelDialog(@NonNull Activity activity, @NonNull String gameId, @NonNull String gameName, CancelConfirmCallback callback) {
        super(activity, R.style.AppMainPageDialogTheme);
        this.activity = activity;
        this.gameId = gameId;
        this.gameName = gameName;
        this.callback = callback;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_game_reserve_iscancel, null);
        TextView cancelButton = contentView.findViewById(R.id.button_not_cancel);
        TextView confirmButton = contentView.findViewById(R.id.button_confirm_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        setContentView(contentView);
        // Touches outside do not close the dialog, but the back key is not blocked here.
        setCanceledOnTouchOutside(false);

        // Logged when the dialog is constructed, not when it is shown.
        trackEvent("popup", gameName);
    }

    /**
     * All three actions go under one event name and are told apart by the action key.
     */
    private static void trackEvent(String action, String gameName) {
        Map<String, String> extraData = new HashMap<>();
        extraData.put("action", action);
        extraData.put("game_name", gameName);
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "reservation_cancellation_popup", extraData);
    }

    public static void show(@NonNull Activity activity, @NonNull String gameId, @NonNull String gameName, CancelConfirmCallback callback) {
        ReserveCancelDialog dialog = new ReserveCancelDialog(activity, gameId, gameName, callback);
        dialog.show();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.button_not_cancel:
                trackEvent("not_now", gameName);
                dismiss();
                break;
            case R.id.button_confirm_cancel:
                trackEvent("cancel_now", gameName);
                // Passes the game id with true. The NetCallback is bound to the activity.
                GameSubscribeApi.updateGameSubscribe(gameId, true, new NetCallback(activity) {
                    @Override
                    protected void onEmptyResponse() {
                        ToastUtil.showStringResToast(R.string.server_response_error_message);
                    }

                    @Override
                    @SuppressLint("UseCompatLoadingForDrawables")
                    protected void onSuccess3(@NonNull Response2 response) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                        // Qualified so that it names the enclosing dialog from inside the
                        // anonymous callback.
                        ReserveCancelDialog.this.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        Window dialogWindow = getWindow();
        // There is nothing to size until a window exists.
        if (dialogWindow == null) {
            return;
        }
        DisplayUtil.setWindowLayout(dialogWindow, DisplayUtil.dpToPx(activity, DIALOG_WIDTH_DP), DisplayUtil.dpToPx(activity, DIALOG_HEIGHT_DP), Gravity.CENTER, 0);
    }

    public interface CancelConfirmCallback {

        void onConfirm();
    }
}
