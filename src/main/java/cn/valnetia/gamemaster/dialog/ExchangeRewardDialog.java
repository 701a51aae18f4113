package cn.valnetia.gamemaster.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.user.FragmentUserAccount.AccountCloseCallback;

/**
 * Tells the user the coupon reward was received; however it is closed, the exchange flow goes on
 * through the done listener.
 */
public class ExchangeRewardDialog {

    public static void open(@NonNull Activity activity, @NonNull AccountCloseCallback doneListener) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessage(R.string.toast_get_anfu_success);
        dialog.setPositiveButton(R.string.ok, (d, which) -> d.dismiss());
        dialog.setOnDismissListener(d -> doneListener.close());
        dialog.show();
    }
}
