/*
 * Shows a guide dialog that ignores outside touches, so only its two buttons close it. Each step
 * sends one analytics event under the same name, with a different action value: show when it is
 * displayed, and close or know when it is dismissed.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.dialog.BaseDialog;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import java.util.Map;

/**
 * 加速效果不佳时的引导弹框
 */
public class AccelBadGuideDialog extends BaseDialog implements View.OnClickListener {

    public AccelBadGuideDialog(Activity activity) {
        super(activity, R.style.AppMainPageDialogTheme);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_accel_bad_guide_layout, null);
        view.findViewById(R.id.exit).setOnClickListener(this);
        ((Button) view.findViewById(R.id.i_know)).setOnClickListener(this);
        setContentView(view);
        setWindow(activity);
        setCanceledOnTouchOutside(false);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit:
                trackAction("close");
                dismiss();
                break;
            case R.id.i_know:
                trackAction("know");
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Starts from the shared base parameters and adds only the action key. All events from this
     * dialog therefore share one event name and differ only by action.
     */
    private void trackAction(String action) {
        Map<String, String> params = UmengStatistic.getBaseParams(AppMain.getContext());
        params.put("action", action);
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "open_4g_wifi_accelerating_popup", params);
    }

    @Override
    public void show() {
        // The show event is sent after super.show, so it is recorded only once display has been
        // requested.
        super.show();
        trackAction("show");
    }
}
