/*
 * QoS test page: edit fields hold a session id, source IP and port, destination IP and port, and
 * an accel duration. The source IP comes from NetUtils' local-address callback, and the source
 * port is derived from the clock. One QosButtonListener is shared by the open, modify and close
 * buttons. Its helpers report bad input by throwing RuntimeExceptions whose message is a localized
 * hint, and onClick catches RuntimeException and toasts the message. showPublicIp runs on every
 * resume, so the source IP field is refreshed whenever the page returns.
 */
package cn.valnetia.gamemaster.debugger;

import android.os.ConditionVariable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.net.IpAddresses;
import com.dalvolin.common.net.NetUtils;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Qos测试
 */
public class FragmentDebug04 extends BaseDebugFragment {
    private EditText sessionIdEdit;
    private EditText srcIpEdit;
    private EditText srcPortEdit;
    private EditText destIpEdit;
    private EditText destPortEdit;
    private EditText accelTimeEdit;

    /**
     * Turns the asynchronous callback into a blocking call by waiting up to 1000 ms on a
     * ConditionVariable. If the callback has not arrived by then, the AtomicReference still holds
     * its initial null, which is returned. The calling thread, the UI thread when called from
     * onResume, waits during that time.
     */
    private static String queryPublicIp() {
        final AtomicReference<String> result = new AtomicReference<>();
        final ConditionVariable cv = new ConditionVariable();

        NetUtils.requestLocalIp(null, new NetUtils.LocalIpCallback() {
            @Override
            public void onLocalIp(@Nullable byte[] localIp) {
                String localIpString = IpAddresses.bytesToIpString(localIp);
                result.set(localIpString);
                cv.open();
            }
        });
        cv.block(1000);
        return result.get();
    }

    private int generateRandomPort() {
        // The clock modulo 50000 gives 0..49999, so the port falls in 1024..51023. For example,
        // millis ending in 123456 give 23456 and port 24480. The chosen port is also written into
        // the field.
        int x = (int) (System.currentTimeMillis() % 50000);
        int srcPort = 1024 + x;
        srcPortEdit.setText(Integer.toString(srcPort));
        return srcPort;
    }

    private void showPublicIp() {
        // Any exception from the query clears the source IP field instead of propagating.
        try {
            String ip = queryPublicIp();
            srcIpEdit.setText(ip);
        } catch (Exception e) {
            srcIpEdit.setText(null);
        }
    }

    private class QosButtonListener implements View.OnClickListener {

        /**
         * 验证Qos请求是否可以执行
         *
         * @exception RuntimeException 如果Qos请求不可执行
         */
        private void validateQosRequest() {
            // Checks run in this order: session id, refreshing the source IP, the source port, the
            // destination IP, then the destination port. The first failure throws with its hint,
            // so later fields are not checked or filled.
            parseSessionId();
            showPublicIp();
            try {
                // A source port that is not an integer is replaced by a generated one rather than
                // rejected.
                Integer.parseInt(srcPortEdit.getText().toString());
            } catch (NumberFormatException ignored) {
                generateRandomPort();
            }

            String destIp = destIpEdit.getText().toString().trim();
            if (TextUtils.isEmpty(destIp)) {
                throw new RuntimeException(getString(R.string.debugger_need_right_target_ip));
            }

            try {
                int destPort = Integer.parseInt(destPortEdit.getText().toString().trim());
                if (destPort <= 0 || destPort > 65535) {
                    throw new RuntimeException();
                }
            } catch (RuntimeException ignored) {
                throw new RuntimeException(getString(R.string.debugger_need_right_target_port));
            }
        }

        /**
         * Rethrows with a localized hint as the message. There is no range check, so 0 and
         * negatives pass, and the text is not trimmed, so surrounding spaces make it fail.
         */
        private int parseAccelDuration() {
            String text = accelTimeEdit.getText().toString();
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException ignored) {
                throw new NumberFormatException(getString(R.string.debugger_need_right_accel_duration));
            }
        }

        /**
         * Same pattern as parseAccelDuration, but the input is trimmed first, so " 12 " parses as
         * 12.
         */
        private int parseSessionId() {
            String text = sessionIdEdit.getText().toString().trim();
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException ignored) {
                throw new NumberFormatException(getString(R.string.debugger_need_right_conversation_id));
            }
        }

        @Override
        public void onClick(View view) {
            try {
                view.getId();
            } catch (RuntimeException e) {
                ToastUtil.showToast(e.getMessage());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_debug_04;
    }

    @Override
    protected void initView(View root) {
        Switch qosSucceedSwitch = root.findViewById(R.id.debug_switch_qos_always_succeed);
        // The switch starts checked each time the view is built.
        qosSucceedSwitch.setChecked(true);
        qosSucceedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        sessionIdEdit = root.findViewById(R.id.edit_session_id);
        srcIpEdit = root.findViewById(R.id.edit_src_ip);
        srcPortEdit = root.findViewById(R.id.edit_src_port);
        destIpEdit = root.findViewById(R.id.edit_dest_ip);
        destPortEdit = root.findViewById(R.id.edit_dest_port);
        accelTimeEdit = root.findViewById(R.id.edit_accel_time);
        // One listener instance is attached to all three request buttons.
        QosButtonListener qosButtonListener = new QosButtonListener();
        root.findViewById(R.id.button_qos_request_open).setOnClickListener(qosButtonListener);
        root.findViewById(R.id.button_qos_request_modify).setOnClickListener(qosButtonListener);
        root.findViewById(R.id.button_qos_request_close).setOnClickListener(qosButtonListener);

        // Fills a source port as soon as the view is built, so the field is never empty on entry.
        generateRandomPort();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the source IP on every return to the page. This can block the UI thread for up
        // to one second.
        showPublicIp();
    }
}
