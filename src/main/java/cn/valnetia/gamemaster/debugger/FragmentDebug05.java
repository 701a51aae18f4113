/*
 * Debug screen fragment whose two buttons start and stop a network check, and which reports each
 * check summary as a debug log entry and a toast.
 */
package cn.valnetia.gamemaster.debugger;

import android.view.View;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.netcheck.NetworkCheck;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.Logger;

public class FragmentDebug05 extends BaseDebugFragment {

    private void setupButtons(View rootView) {
        rootView.findViewById(R.id.debug_button_start_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prefix is resolved when the button is clicked, while the fragment is
                // attached, because calling getString later inside the callback could throw if the
                // fragment had been detached by then.
                final String resultPrefix = getString(R.string.debugger_net_check_result);
                NetworkCheck.check(requireContext(), new NetworkCheck.Callback() {
                    @Override
                    public void onResult(NetworkCheck.CheckOutcome.Summary summary) {
                        // Concatenation uses the summary's toString form, which is the text that
                        // gets logged and shown.
                        String msg = resultPrefix + summary;
                        Logger.debug("NetworkCheck", msg);
                        ToastUtil.showToast(msg);
                    }
                });
            }
        });
        rootView.findViewById(R.id.debug_button_stop_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkCheck.stopCheck();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_debug_05;
    }

    @Override
    protected void initView(View rootView) {
        setupButtons(rootView);
    }

}
