/*
 * Second debug page: crash and ANR triggers, error-log viewing and deletion, a test-variant
 * choice, a forced init error code, and switches that push flags into AppSettings, DebugFlags, a
 * static field and the VPN client's native layer. initView binds every control. One shared click
 * listener dispatches the crash and test-variant buttons by view id, while each checkbox and
 * switch writes its own setting the moment it changes. mtkSwitchEnabled is static, so its value
 * outlives this fragment for the life of the process.
 */
package cn.valnetia.gamemaster.debugger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import cn.valnetia.gamemaster.AppInitializer;
import cn.valnetia.gamemaster.CrashReporter;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;

import java.io.File;

public class FragmentDebug02 extends BaseDebugFragment {

    /**
     * Starts true and mirrors the MTK switch. Being static, it sets that switch's state again
     * whenever the view is rebuilt.
     */
    public static boolean mtkSwitchEnabled = true;
    private EditText nextInitResultEdit;

    /**
     * Shared by the crash buttons, the error-log link and the three test-variant buttons. Ids not
     * listed fall through the switch untouched.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.debug_button_java_crash:
                    CrashReporter.triggerJavaCrash();
                    break;
                case R.id.debug_button_native_crash:
                    CrashReporter.triggerNativeCrash();
                    break;
                case R.id.debug_button_anr_crash:
                    CrashReporter.triggerAnr();
                    break;
                // Sends a made-up RuntimeException through CrashReporter without crashing the app,
                // then toasts that it was uploaded.
                case R.id.debug_button_report_crash:
                    CrashReporter.reportException(new RuntimeException("This is a test exception"));
                    ToastUtil.showStringResToast(R.string.debugger_crash_message_had_been_uploaded);
                    break;
                case R.id.debug_link_view_error_log:
                    UiUtils.launchActivity(getActivity(), ActivityErrorLog.class);
                    break;

                case R.id.debugger_test_a:
                    runTestAction("a", R.string.debugger_text_test_a);
                    break;
                case R.id.debugger_test_b:
                    runTestAction("b", R.string.debugger_text_test_b);
                    break;
                case R.id.debugger_test_c:
                    runTestAction("c", R.string.debugger_text_test_c);
                    break;
            }
        }
    };

    /**
     * Stores the variant letter ("a", "b" or "c") in AppSettings and shows the toast matching that
     * choice.
     */
    private void runTestAction(String value, int messageId) {
        AppSettings.getInstance().setTestVariant(value);
        ToastUtil.showStringResToast(messageId);
    }

    private void bindCrashButtons(View root) {
        root.findViewById(R.id.debug_button_java_crash).setOnClickListener(buttonClickListener);
        root.findViewById(R.id.debug_button_native_crash).setOnClickListener(buttonClickListener);
        root.findViewById(R.id.debug_button_anr_crash).setOnClickListener(buttonClickListener);
        root.findViewById(R.id.debug_button_report_crash).setOnClickListener(buttonClickListener);
        root.findViewById(R.id.debug_link_view_error_log).setOnClickListener(buttonClickListener);
        // Deleting the log takes a long press and then a confirming dialog. Returning false leaves
        // the long-press event unconsumed.
        root.findViewById(R.id.debug_link_del_error_log).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.debugger_dialog_title_warning)).setMessage(getString(R.string.debugger_dialog_message_delete_error_log));

                // One handler serves both buttons. The positive button keeps the file and the
                // negative one deletes it; see dialogInterfaceOnClickListener.
                dialogInterfaceOnClickListener onClickListener = new dialogInterfaceOnClickListener();
                builder.setPositiveButton(getString(R.string.debugger_dialog_selection_do_not_delete), onClickListener);
                builder.setNegativeButton(getString(R.string.debugger_dialog_selection_delete), onClickListener);
                builder.setCancelable(true);
                builder.show();
                return false;
            }
        });
    }


    private void bindTestButtons(View root) {
        root.findViewById(R.id.debugger_test_a).setOnClickListener(buttonClickListener);
        root.findViewById(R.id.debugger_test_b).setOnClickListener(buttonClickListener);
        root.findViewById(R.id.debugger_test_c).setOnClickListener(buttonClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_debug_02;
    }

    private static void applyDebugMode(CompoundButton compoundButton, boolean checked) {
        // Writes the flag both to the native layer through DalvolinVpnClient and to AppSettings,
        // so the stored and native values are set together on every toggle.
        DalvolinVpnClient.setJNIDebugMode(checked);
        AppSettings.getInstance().setDebugMode(checked);
    }

    @Override
    protected void initView(View root) {
        bindCrashButtons(root);
        bindTestButtons(root);
        {
            CheckBox checkBox = root.findViewById(R.id.debug_open_accel_always_fail);
            // Reflects DebugFlags on entry, and each toggle writes straight back to it.
            checkBox.setChecked(DebugFlags.isEnabled());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    DebugFlags.setEnabled(isChecked);
                }
            });
        }
        {
            nextInitResultEdit = root.findViewById(R.id.debug_edit_next_init_result);
            SwitchCompat mtkSwitch = root.findViewById(R.id.switch_for_mtk);
            root.findViewById(R.id.debug_button_next_init_result).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Empty or non-numeric text throws NumberFormatException and only shows
                        // the toast. A valid integer is stored through
                        // AppInitializer.writeErrorCode before the page closes via
                        // finishAndNotify(false).
                        int code = Integer.parseInt(nextInitResultEdit.getText().toString());
                        AppInitializer.writeErrorCode(code);
                        finishAndNotify(false);
                    } catch (NumberFormatException ignored) {
                        ToastUtil.showStringResToast(R.string.debugger_toast__need_right_initial_error_code);
                    }
                }
            });

            CheckBox box = root.findViewById(R.id.check_three);
            // Maps the checkbox to a mode number: checked stores 3, unchecked stores 0.
            box.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    AppSettings.getInstance().setCheckThreeMode(3);
                } else {
                    AppSettings.getInstance().setCheckThreeMode(0);
                }
            });


            mtkSwitch.setChecked(mtkSwitchEnabled);
            mtkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mtkSwitchEnabled = isChecked;
                    // Passes the new value to the VPN client on each change, after updating the
                    // static field.
                    DalvolinVpnClient.debugOnMTKSwitchChanged(mtkSwitchEnabled);
                }
            });
            SwitchCompat debugModeSwitch = root.findViewById(R.id.switch_debug_mode);
            // Starts from the stored debug mode, so the switch and AppSettings agree when the page
            // opens.
            debugModeSwitch.setChecked(AppSettings.getInstance().isDebugMode());
            debugModeSwitch.setOnCheckedChangeListener((CompoundButton compoundButton, boolean checked) -> {
                applyDebugMode(compoundButton, checked);
            });
        }

    }

    private class dialogInterfaceOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only BUTTON_NEGATIVE, the "delete" choice, acts. Any other button just closes the
            // dialog.
            if (DialogInterface.BUTTON_NEGATIVE == which) {
                File errorLog = CrashReporter.getErrorLogFile();
                // Deletes only a path that exists and is a regular file. A missing file or a
                // directory gets the "log invalid" toast, and a failed delete gets its own toast.
                if (errorLog.exists() && errorLog.isFile()) {
                    if (errorLog.delete()) {
                        ToastUtil.showStringResToast(R.string.debugger_toast_message_delete_succeed);
                    } else {
                        ToastUtil.showStringResToast(R.string.debugger_toast_message_delete_failed);
                    }
                } else {
                    ToastUtil.showStringResToast(R.string.debugger_toast_message_log_invalid);
                }
            }
            // Runs for every button, so the dialog closes whichever choice was made.
            dialog.dismiss();
        }
    }
}
