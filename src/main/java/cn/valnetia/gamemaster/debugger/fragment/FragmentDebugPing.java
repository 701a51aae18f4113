/*
 * Debug screen that runs the system ping command against a typed address and streams its output
 * into a ListView through a ConsoleAdapter that keeps up to MAX_LINES lines with auto-scroll on.
 * One button toggles between start and stop. The pinging flag is set by the click handler right
 * after execute and cleared by the adapter's finish callback, which fires on both a normal end and
 * a cancel. Leaving the view cancels any running ping.
 */
package cn.valnetia.gamemaster.debugger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cn.valnetia.gamemaster.R;

import app.vpn.VpnPermissionHelper;

import com.brisario.viewcommon.utils.ToastUtil;

public class FragmentDebugPing extends Fragment {

    private static final int MAX_LINES = 64;

    private EditText addressEdit;
    private Button pingButton;
    private ListView consoleList;
    private ConsoleAdapter consoleAdapter;
    private boolean pinging;

    /**
     * Changes views only when the state actually flips. The address field is disabled while
     * running, so the shown address stays the one being pinged.
     */
    private void applyPingState(boolean running) {
        if (running != this.pinging) {
            this.pinging = running;
            if (running) {
                this.pingButton.setText(getString(R.string.debugger_text_stop));
            } else {
                this.pingButton.setText("PING");
            }
            this.addressEdit.setEnabled(!running);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_debugger_ping, container, false);
        this.addressEdit = result.findViewById(R.id.edit_address);
        this.pingButton = result.findViewById(R.id.button_ping);
        this.pingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address after trimming, or an active VPN, shows a toast and stops here.
                // Both checks run before the start/stop branch.
                String address = FragmentDebugPing.this.addressEdit.getText().toString().trim();
                if (address.length() == 0) {
                    ToastUtil.showStringResToast(R.string.debugger_toast_need_ping_address);
                    return;
                }
                if (VpnPermissionHelper.isVpnRunning()) {
                    ToastUtil.showStringResToast(R.string.debugger_toast_cannot_ping_under_vpn);
                    return;
                }
                // The same button stops a running ping. pinging stays true until onFinished resets
                // it.
                if (pinging) {
                    consoleAdapter.cancelCommand();
                } else {
                    consoleAdapter.execute("ping", address);
                    // The state is set right after the command is started; the finish callback
                    // resets it once the ping has ended, by itself or after a cancel.
                    applyPingState(true);
                }
            }
        });
        this.consoleList = result.findViewById(R.id.listview_console);
        // The finish callback resets the button and address field whether the ping ended by itself
        // or was cancelled.
        this.consoleAdapter = new ConsoleAdapter(getActivity(), this.consoleList, MAX_LINES, true, new ConsoleAdapter.OnFinishListener() {
            @Override
            public void onFinished(boolean isCancelled) {
                applyPingState(false);
            }
        });
        this.consoleList.setAdapter(this.consoleAdapter);
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ping process when the view is torn down; does nothing if no ping is running.
        this.consoleAdapter.cancelCommand();
    }
}
