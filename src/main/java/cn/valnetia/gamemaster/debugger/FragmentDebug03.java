/*
 * Third debug page: it opens the accel-result and ping sub-pages, schedules a delayed VPN close
 * and reopen through MainThreadHandler, toggles the client pre-check and auto-start flags, and
 * feeds two seek bars into AppCacheDir's video bit rate and frame rate. Every control writes its
 * value the moment it changes; there is no separate save step. preCheckEnabled is a static field
 * kept for the process, while auto-start is persisted in AppSettings.
 */
package cn.valnetia.gamemaster.debugger;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.AppCacheDir;

public class FragmentDebug03 extends BaseDebugFragment {

    /**
     * Starts true and mirrors the pre-check switch. Because it is static, the switch shows the
     * last choice again when the view is rebuilt.
     */
    public static boolean preCheckEnabled = true;

    private EditText delayCloseEdit;
    private EditText delayReopenEdit;

    private void initDelayClose(View root) {
        delayCloseEdit = root.findViewById(R.id.debug_edit_delay_close_vpn);
        delayReopenEdit = root.findViewById(R.id.debug_edit_delay_reopen_vpn);
        Button btn = root.findViewById(R.id.debug_button_delay_close_vpn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A parse failure leaves the close delay at 0, so empty, non-numeric, zero and
                // negative input all hit the same rejection toast.
                int closeDelay = 0x0;
                try {
                    closeDelay = Integer.parseInt(delayCloseEdit.getText().toString());
                } catch (NumberFormatException ignored) {
                }
                if (closeDelay <= 0) {
                    ToastUtil.showStringResToast(R.string.debugger_toast_need_valid_delay_value);
                    return;
                }
                int reopenDelay = 0;
                // The reopen delay must be an integer but may be zero or negative. Unlike the
                // close delay, a parse failure here has its own toast.
                try {
                    reopenDelay = Integer.parseInt(delayReopenEdit.getText().toString());
                } catch (NumberFormatException ignored) {
                    ToastUtil.showStringResToast(R.string.debugger_toast_need_delay_reconnect_value);
                    return;
                }
                // Seconds are turned into milliseconds, e.g. 5 and 10 become 5000 and 10000.
                // Values above 2147483 seconds exceed int range when multiplied.
                MainThreadHandler.getInstance().scheduleDelayedMessages(closeDelay * 1000, reopenDelay * 1000);
                // A reopen delay of 0 or more picks the reconnect message with both values; a
                // negative one picks the close-only message.
                ToastUtil.showToast(
                        reopenDelay >= 0 ?
                                String.format(getString(R.string.debugger_message_will_reconnect), closeDelay, reopenDelay) :
                                String.format(getString(R.string.debugger_message_will_close_vpn), closeDelay));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_debug_03;
    }

    @Override
    protected void initView(View root) {
        // One listener opens the sub-page matching the clicked button through openSecondPage.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                switch (id) {
                    case R.id.debug_button_gameaccel_result:
                        openSecondPage(ActivityDebuggerSecondPage.PAGE_ACCEL_RESULT);
                        break;
                    case R.id.debug_button_ping:
                        openSecondPage(ActivityDebuggerSecondPage.PAGE_PING);
                        break;
                }

            }
        };
        root.findViewById(R.id.debug_button_gameaccel_result).setOnClickListener(onClickListener);
        root.findViewById(R.id.debug_button_ping).setOnClickListener(onClickListener);
        initDelayClose(root);

        Switch aSwitch = root.findViewById(R.id.debug_switch_client_pre_check);
        aSwitch.setChecked(preCheckEnabled);
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preCheckEnabled = isChecked;
            }
        });
        Switch startGameAutoSwitch = root.findViewById(R.id.debug_switch_start_game_auto);
        // Starts from the persisted auto-start flag, and each toggle writes straight back to
        // AppSettings.
        startGameAutoSwitch.setChecked(AppSettings.getInstance().isStartGameAuto());
        startGameAutoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setStartGameAuto(isChecked);
            }
        });
        SeekBar videoBitRate = root.findViewById(R.id.seek_bar_video_bit_rate);
        TextView videoBitRateTv = root.findViewById(R.id.tv_video_bit_rate);
        videoBitRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is offset by 1, so the bar's minimum gives a bit rate of 1, and
                // progress 9 gives 10. The label shows the same value, but only once the bar first
                // moves.
                AppCacheDir.setVideoBitRate(progress + 1);
                videoBitRateTv.setText("视频码率：" + (progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        SeekBar videoFrameRate = root.findViewById(R.id.seek_bar_video_frame_rate);
        TextView videFrameRateTv = root.findViewById(R.id.tv_video_frame_rate);
        videoFrameRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is offset by 30, so progress 0 gives 30 fps and progress 30 gives 60.
                // The rate is stored on every progress change, including ones not made by the
                // user.
                AppCacheDir.setVideoFrameRate(progress + 30);
                videFrameRateTv.setText("视频帧率：" + (progress + 30));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }
}
