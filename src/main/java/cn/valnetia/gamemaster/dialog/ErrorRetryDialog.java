/*
 * Shows an error message with Cancel and Retry buttons, sends a statistics event naming the button
 * pressed, and tells the caller on dismissal whether Retry was chosen. The Retry handler sets
 * retryRequested, and dismiss hands that flag to ResultCallback. Any dismissal without an earlier
 * Retry click, including Cancel or the back key, therefore reports false.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog with 2 buttons: "RETRY" and "CANCEL"
 */
public class ErrorRetryDialog extends StyledDialog {

    /**
     * Called from dismiss()
     */
    public interface ResultCallback {
        /**
         * @param retry true if "RETRY" was clicked
         */
        void onResult(boolean retry);
    }

    @NonNull
    final ResultCallback resultCallback;

    private TextView errorTextView;

    public ErrorRetryDialog(@NonNull Activity activity, @NonNull ResultCallback callback) {
        super(activity);
        resultCallback = callback;
        // 初始化 layout
        View customView = inflateCustomView(R.layout.dialog_free_vip_exchange_fail_layout);
        if (customView != null) {
            errorTextView = customView.findViewById(R.id.dialog_free_vip_exchange_fail_content);
        }
        // 设置标题
        setTitle(R.string.free_vip_exchange_fail_dialog_title);
        // 设置“取消”按钮
        setNegativeButton(R.string.cancel, this::onCancelClicked);
        // 设置‘重试’按钮
        setPositiveButton(R.string.retry, this::onRetryClicked);
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        reportClick(false);
    }

    private void onRetryClicked(DialogInterface dialog, int which) {
        reportClick(true);
        // Only this handler sets the flag; dismiss reads it.
        retryRequested = true;
    }

    private boolean retryRequested;

    private void reportClick(boolean retry) {
        Map<String, String> map = new HashMap<>(1);
        map.put("click", retry ? "retry" : "cancel");
        // Both buttons send the same event, told apart by the click value "retry" or "cancel".
        UmengStatistic.sendEvent(getActivity(), UmengStatistic.StatisticEvent.FREEVIP_PAGE_GETERROR_POPUP_CLOSE, map);
    }

    public void setErrorText(String errorText) {
        TextView view = this.errorTextView;
        if (view == null) {
            return;
        }
        view.setText(errorText);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The callback fires after super.dismiss on every call, whatever caused the dismissal.
        resultCallback.onResult(this.retryRequested);
    }
}
