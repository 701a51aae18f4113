/*
 * First debug page: it shows the current network operator and keeps that label updated through an
 * EventBus observer, toggles a test-key flag in AppSettings, edits and saves the cached config
 * text, and sends several buttons through one shared click listener. initView wires everything up
 * after the layout from getLayoutId is inflated. It registers the observer lazily, and
 * onDestroyView removes it, so each new view registers a fresh one. A settings change that needs a
 * restart offers to finish the activity and exit the app.
 */
package cn.valnetia.gamemaster.debugger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.debugger.ad.RewardAdDialog;
import cn.valnetia.gamemaster.event.EventBus;
import cn.valnetia.gamemaster.event.EventObserverAdapter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.Identify;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.data.ConfigRequest;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.net.NetworkMonitor;

public class FragmentDebug01 extends BaseDebugFragment {

    /**
     * Non-null only between initNetworkTypeView and onDestroyView. The null check before creating
     * it keeps a second observer from being added while one is still registered.
     */
    private NetStatusListener netStatusListener;
    private TextView networkTypeText;

    private void initNetworkTypeView(View root) {
        networkTypeText = root.findViewById(R.id.debug_text_network_type);
        if (netStatusListener == null) {
            netStatusListener = new NetStatusListener();
            EventBus.getInstance().addObserver(netStatusListener);
        }
        // Pushes the current operator at once, so the label is filled before any change event
        // arrives.
        netStatusListener.updateStatus(NetworkMonitor.getInstance().getCurrentIsp());
    }


    private void initTestUmengCheck(View root) {
        CheckBox checkBox = root.findViewById(R.id.debug_check_test_umeng_key);
        checkBox.setChecked(AppSettings.getInstance().isUseTestUmKey());
        // The checkbox starts from the stored flag. Each toggle writes through to AppSettings
        // before any dialog is shown.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // setUseTestUmKey reports whether the stored value actually changed. Only then is
                // the restart prompt built, so a toggle that leaves the value as it was shows
                // nothing.
                boolean changed = AppSettings.getInstance().setUseTestUmKey(isChecked);
                if (changed) {
                    Context ctx = getActivity();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(R.string.app_name);
                    // One message template serves both directions: checking fills the placeholder
                    // with an empty string, and unchecking fills it with the "no" string.
                    String message = String.format(
                            ctx.getString(R.string.debugger_message_settings_been_changed),
                            (isChecked ? "" : ctx.getString(R.string.debugger_message_dialog_selection_no))
                    );
                    builder.setMessage(message);

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Only the positive (exit) button finishes the activity and exits the
                            // app. The negative button only dismisses, and the new setting stays
                            // stored.
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                getActivity().finish();
                                AppMain.exitApp();
                            }
                            dialog.dismiss();
                        }
                    };
                    builder.setPositiveButton(ctx.getString(R.string.debugger_message_dialog_selection_exit), listener);
                    builder.setNegativeButton(ctx.getString(R.string.debugger_message_dialog_selection_no_exit), listener);
                    builder.show();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_debug_01;
    }

    @Override
    protected void initView(View root) {
        initNetworkTypeView(root);
        initTestUmengCheck(root);
        // One listener instance serves all five buttons and dispatches on the clicked view's id.
        MainButtonListener mainButtonListener = new MainButtonListener();
        root.findViewById(R.id.debug_button_init_exit).setOnClickListener(mainButtonListener);
        root.findViewById(R.id.debug_button_exit).setOnClickListener(mainButtonListener);
        root.findViewById(R.id.debug_button_installed_info).setOnClickListener(mainButtonListener);
        root.findViewById(R.id.debug_button_ad).setOnClickListener(mainButtonListener);
        root.findViewById(R.id.debugger_button_ok).setOnClickListener(mainButtonListener);
        adIdEdit = root.findViewById(R.id.edit_ad_id);

        EditText editText = root.findViewById(R.id.edit_config_content);
        final Context ctx = getContext();
        // The save button is wired only when a Context is available. It saves through the
        // application context, captured once here.
        if (ctx != null) {
            root.findViewById(R.id.button_save_and_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trimmed text is saved as the UI module config and the app exits straight
                    // away, so the new content is only read on the next start.
                    String content = editText.getText().toString().trim();
                    AppCacheDir.getInstance().saveConfig(ctx.getApplicationContext(), Constants.ModuleType.UI, content);
                    AppMain.exitApp();
                }
            });
        }
        // Prefills the editor with the config currently held by AppCacheDir.
        editText.setText(AppCacheDir.getInstance().getConfig());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops change events from writing into the label of a destroyed view.
        // Clearing the field lets the next initView register again.
        if (netStatusListener != null) {
            EventBus.getInstance().removeObserver(netStatusListener);
            netStatusListener = null;
        }
    }

    /**
     * Assigned in initView and read by loadAd, so an ad can only be requested after the view is
     * built.
     */
    private EditText adIdEdit;

    /**
     * Builds request params from the current user id and account type, then shows the reward ad
     * dialog using the ad id typed into adIdEdit, passed as raw text.
     */
    private void loadAd() {
        String accountId = AccountManager.getInstance().getUserId();
        int accountType = Identify.getAccountType();
        ConfigRequest.ConfigRequestParams params = new ConfigRequest.ConfigRequestParams(accountId, accountType);
        RewardAdDialog.show(getActivity(), adIdEdit.getText().toString(), params, "123456", null );
    }

    /**
     * The same object both receives network-type change events from EventBus and is called
     * directly by initNetworkTypeView for the first value.
     */
    private class NetStatusListener extends EventObserverAdapter {

        @Override
        public void onNetworkTypeChanged(IspTypes.Isp status) {
            updateStatus(status);
        }

        void updateStatus(IspTypes.Isp status) {
            // Formats the operator's value into the status template shown in the label.
            networkTypeText.setText(String.format(getString(R.string.debugger_current_net_status), status.value));
        }
    }

    private class MainButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View clickedView) {
            switch (clickedView.getId()) {
                // A single OK button confirms, then finishAndNotify(true) runs after the dialog is
                // dismissed.
                case R.id.debug_button_init_exit: {
                    AlertDialog.Builder builder = createAlertDialog(getString(R.string.debugger_exit_dialog_title),
                            getString(R.string.debugger_exit_dialog_message));
                    builder.setPositiveButton(getString(R.string.debugger_dialog_selection_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finishAndNotify(true);
                        }
                    });
                    builder.show();
                    break;
                }
                // Here the positive button cancels and the negative button exits. Both cancel the
                // dialog, and only the exit path calls finishAndNotify(false).
                case R.id.debug_button_exit: {
                    AlertDialog.Builder builder = createAlertDialog(getString(R.string.debugger_dialog_exit_title), getString(R.string.debugger_dialog_exit_message));
                    builder.setPositiveButton(getString(R.string.debugger_dialog_selection_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.debugger_dialog_selection_exit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finishAndNotify(false);
                        }
                    });
                    builder.show();
                    break;
                }
                case R.id.debug_button_installed_info: {
                    UiUtils.launchActivity(getActivity(), ActivityInstalled.class);
                    break;
                }
                case R.id.debug_button_ad: {
                    loadAd();
                }
            }
        }
    }

}
