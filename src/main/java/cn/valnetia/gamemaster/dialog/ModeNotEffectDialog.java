/*
 * Shows a centered dialog with three actions: dual Wi-Fi, 4G and cancel. The title given to
 * setTitleText is applied only in onCreate, so it must be set before the dialog is first shown.
 * The three listeners are read from fields at click time, so they can be set at any point.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;

public class ModeNotEffectDialog extends CenteredDialog2 {
    private View.OnClickListener dualWifiListener;
    private View.OnClickListener open4gListener;
    private View.OnClickListener cancelListener;
    private String title;

    /**
     * One shared listener routes each tap by view id. An action with no listener set does nothing,
     * and no branch dismisses the dialog.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_dialog_mode_not_effect:
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                    break;
                case R.id.open_4g_dialog_mode_not_effect:
                    if (open4gListener != null) {
                        open4gListener.onClick(v);
                    }
                    break;
                case R.id.open_dual_wifi_dialog_mode_not_effect:
                    if (dualWifiListener != null) {
                        dualWifiListener.onClick(v);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public ModeNotEffectDialog(Activity activity) {
        super(activity);
    }

    private void initViews() {
        TextView textView = findViewById(R.id.title_dialog_mode_not_effect);
        // A null title keeps the text from the layout.
        if (title != null) {
            textView.setText(title);
        }

        View dual_wifi = findViewById(R.id.open_dual_wifi_dialog_mode_not_effect);
        dual_wifi.setOnClickListener(buttonClickListener);
        View open_4g = findViewById(R.id.open_4g_dialog_mode_not_effect);
        open_4g.setOnClickListener(buttonClickListener);
        View cancel = findViewById(R.id.cancel_dialog_mode_not_effect);
        cancel.setOnClickListener(buttonClickListener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setOpen4gListener(View.OnClickListener listener) {
        open4gListener = listener;
    }

    public void setDualWifiListener(View.OnClickListener listener) {
        dualWifiListener = listener;
    }

    /**
     * Read only by initViews during onCreate, so a later call does not change a dialog that is
     * already showing.
     */
    public void setTitleText(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before initViews, which looks up every view by id.
        setContentView(R.layout.dialog_mode_not_effect);
        initViews();
    }
}
