/*
 * Customer-service screen. Three entries open a QQ contact, a VIP-only QQ chat or the WeChat info
 * page, and each click reports a statistic event first. On creation it shows or hides the VIP
 * entry and prints the device model. It prints the service id only for a logged-in user who has
 * one. Long-pressing either text row copies that row's tag value to the clipboard. A
 * DebugConfigPanel on the same layout adds a hidden editor whose save button stores config text
 * and exits the app.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.Identify;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.utils.DeviceUtils;

public class ActivityOnLineService extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_waiter);
        // One listener handles all three entries and dispatches on the view id.
        final ServiceClickListener clickListener = new ServiceClickListener();
        findViewById(R.id.qq_customer_service).setOnClickListener(clickListener);
        findViewById(R.id.qq_customer_service_for_vip).setOnClickListener(clickListener);
        findViewById(R.id.about_list_weixin).setOnClickListener(clickListener);

        // These steps run after setContentView because they look up views in the inflated layout.
        // VIP and login state are read only once here, so a change while the screen is open is not
        // reflected.
        updateVipVisibility();
        showDeviceModel();
        showServiceId();

        new DebugConfigPanel(this);
    }

    private void openWeChatPage() {
        UiUtils.startActivity(this, ActivityAboutWeixin.class);
    }

    private void showDeviceModel() {
        final TextView textView = findViewById(R.id.device_model);
        // A null MODEL is replaced with an empty string so the formatted line never shows "null".
        // The long-press handler then treats the empty tag as nothing to copy.
        String deviceModel = DeviceUtils.MODEL;
        if (deviceModel == null) {
            deviceModel = "";
        }
        textView.setText(String.format(getString(R.string.customer_service_device), deviceModel));
        // The tag holds the raw model rather than the formatted line, so a long press copies only
        // the model value.
        textView.setTag(deviceModel);
        textView.setOnLongClickListener(new LongClickCopyListener());
    }

    private void showServiceId() {
        TextView textView = findViewById(R.id.text_service_id);
        View divider = findViewById(R.id.service_id_line);
        String serviceId = Identify.getServiceId();
        // The service-id row and its divider are hidden together unless the user is logged in and
        // the id is non-empty. An id that exists for a logged-out user is still hidden.
        if (!AccountManager.isLoggedIn() || TextUtils.isEmpty(serviceId)) {
            textView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            textView.setTag(serviceId);
            textView.setText(String.format(getString(R.string.customer_service_service), serviceId));
            textView.setOnLongClickListener(new LongClickCopyListener());
        }
    }

    private void updateVipVisibility() {
        // The VIP entry and its divider share one visibility value, so neither appears without the
        // other.
        final int visibility = Identify.isVip() ? View.VISIBLE : View.GONE;
        findViewById(R.id.qq_customer_service_for_vip).setVisibility(visibility);
        findViewById(R.id.qq_vip_line).setVisibility(visibility);
    }

    /**
     * Copies the view's tag text, not its displayed text, and returns false on every path, so the
     * long click is never reported as consumed.
     */
    private static class LongClickCopyListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                return false;
            }
            String text = tag.toString();
            if (TextUtils.isEmpty(text)) {
                return false;
            }
            UiUtils.copyToClipboard(v.getContext(), text);
            // Only the two known ids get a confirmation toast; the text is copied before this
            // switch in either case.
            switch (v.getId()) {
                case R.id.device_model:
                    UiUtils.showToastRes(R.string.customer_service_device_copy);
                    break;
                case R.id.text_service_id:
                    UiUtils.showToastRes(R.string.customer_service_service_copy);
                    break;
            }
            return false;
        }
    }

    private class ServiceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each case reports its event before it opens the target.
            switch (v.getId()) {
                case R.id.qq_customer_service:
                    Statistic.reportEvent(ActivityOnLineService.this, Statistic.Event.PAGE_CUSTOMERSERVICE_QQ_CLICK);
                    UiUtils.openQqService(ActivityOnLineService.this);
                    break;
                case R.id.qq_customer_service_for_vip:
                    Statistic.reportEvent(ActivityOnLineService.this, Statistic.Event.PAGE_CUSTOMERSERVICE_GROUP_CLICK);
                    UiUtils.openQqChat(ActivityOnLineService.this, "QQ_GROUP_KEY_PLACEHOLDER");
                    break;
                case R.id.about_list_weixin:
                    Statistic.reportEvent(ActivityOnLineService.this, Statistic.Event.PAGE_CUSTOMERSERVICE_WECHATPUBLIC_CLICK);
                    openWeChatPage();
                    break;
            }
        }
    }

    /**
     * Hidden config editor, shown after 8 quick taps on the first page
     */
    private static class DebugConfigPanel {

        /**
         * Uptime of the previous tap on the flipper's first child; it is 0 before any tap.
         */
        private long lastClickTime;

        /**
         * Length of the current run of quick taps.
         */
        private int clickCount;

        private final ViewFlipper flipper;

        private final EditText configEditor;

        DebugConfigPanel(Activity activity) {
            this.flipper = activity.findViewById(R.id.flipper_explorer);
            this.flipper.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // uptimeMillis is not affected by wall-clock changes. A gap of more than 1000
                    // ms restarts the count at 1; otherwise the count grows by one. For example,
                    // taps at 0, 400 and 900 ms count 1, 2, 3, but a tap at 2000 ms resets the
                    // count to 1. Once eight taps arrive with no gap over a second, child 1 is
                    // displayed.
                    long now = SystemClock.uptimeMillis();
                    if (now - lastClickTime > 1000) {
                        clickCount = 1;
                    } else {
                        clickCount++;
                    }
                    lastClickTime = now;
                    if (clickCount >= 8) {
                        flipper.setDisplayedChild(1);
                    }
                }
            });

            // The editor and the save button are looked up inside the flipper, so both must be its
            // descendants in the layout.
            this.configEditor = this.flipper.findViewById(R.id.edit_config_content);
            this.flipper.findViewById(R.id.button_save_and_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newConfig = configEditor.getText().toString().trim();
                    final Constants.ModuleType module = Constants.ModuleType.UI;
                    AppCacheDir.getInstance().saveConfig(activity.getApplicationContext(), module, newConfig);
                    // The app exits right after saving; nothing here reloads the config in the
                    // running process.
                    AppMain.exitApp();
                }
            });

            // The editor starts with the stored config, so edits begin from the current value.
            this.configEditor.setText(AppCacheDir.getInstance().getConfig());
        }
    }
}
