package cn.valnetia.gamemaster.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;

/**
 * Warns how much mobile data dual-path acceleration has used, with a "do not remind" box whose
 * state goes to the listener.
 */
public class DataWarningDialog extends CheckPromptDialog {

    public interface DataWarningDialogListener {
        /** 勾选“不再提示”的状态变化 */
        void onNeverNotifyChanged(boolean checked);
    }

    public DataWarningDialog(Activity activity) {
        super(activity);
    }

    public void setListener(@NonNull DataWarningDialogListener listener) {
        setPromptText(R.string.no_remind, (buttonView, isChecked) -> listener.onNeverNotifyChanged(isChecked));
    }
}
