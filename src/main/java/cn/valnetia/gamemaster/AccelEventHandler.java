/*
 * Runs on the main thread as one shared Handler that turns posted or delayed messages into
 * accelerator actions: timer expiries, toasts, event-bus refreshes and network-type reports. Call
 * init once with a Context before any toast message is handled, because the toast cases use the
 * stored application context. Each scheduling method first removes pending messages of its own
 * kind, so only the latest request stays queued. init also starts a self-renewing check loop,
 * which runs only when the module type is UI.
 */
package cn.valnetia.gamemaster;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import cn.valnetia.gamemaster.app.AppNotificationManager;
import cn.valnetia.gamemaster.event.EventBus;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import app.vpn.VpnPermissionHelper;
import cn.valnetia.gamemaster.vpn.VpnOperator;

import com.dalvolin.common.data.Constants;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.net.NetworkMonitor;

/**
 * 加速事件与超时事件的处理
 */
public class AccelEventHandler extends Handler {

    private static final int MSG_APP_ACCEL_END = 1;
    private static final int MSG_HTTP_REQ_TIMEOUT = 2;
    private static final int MSG_CHECK = 3;
    private static final int MSG_INSTALLED_APP_UPDATED = 4;
    private static final int MSG_UI_SIMPLE_TOAST = 5;
    private static final int MSG_UI_SIMPLE_TOAST_TEXT = 6;
    private static final int MSG_DISPATCH_EVENT = 14;
    private static final int MSG_CHECK_NETWORK = 15;

    /**
     * Created when the class loads, so getInstance never returns null; the main Looper means every
     * message is handled on the UI thread.
     */
    private final static AccelEventHandler instance = new AccelEventHandler();

    private Context appContext;

    public static AccelEventHandler getInstance() {
        return instance;
    }

    private AccelEventHandler() {
        super(Looper.getMainLooper());
    }

    public void init(@NonNull Context context) {
        // Only the first call stores the context and starts the check loop; later calls do
        // nothing, even with a different Context.
        if (appContext == null) {
            appContext = context.getApplicationContext();
            scheduleCheck(0);
        }
    }

    private void scheduleCheck(long delay) {
        if (DeviceUtils.moduleType == Constants.ModuleType.UI) {
            // Removing first keeps at most one pending check, so repeated calls don't stack loops.
            removeMessages(MSG_CHECK);
            sendEmptyMessageDelayed(MSG_CHECK, delay);
        }
    }

    /**
     * 预约关闭定时器
     *
     * @param timerTimeout 常规定时器超时时长
     * @param otherTimeout 另一定时器超时时长，本函数会将其与 timerTimeout 累加；为负时不预约
     */
    public void scheduleCloseTimers(long timerTimeout, long otherTimeout) {
        // Both timers are cancelled before rescheduling, so each call replaces the earlier ones;
        // with a negative otherTimeout the second timer stays cancelled.
        this.removeMessages(MSG_APP_ACCEL_END);
        this.removeMessages(MSG_HTTP_REQ_TIMEOUT);
        this.sendEmptyMessageDelayed(MSG_APP_ACCEL_END, timerTimeout);
        if (otherTimeout >= 0) {
            // Example: timerTimeout 5000 and otherTimeout 3000 fire the end message at 5 s and the
            // timeout at 8 s after the call.
            this.sendEmptyMessageDelayed(MSG_HTTP_REQ_TIMEOUT, timerTimeout + otherTimeout);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_APP_ACCEL_END:
                VpnPermissionHelper.notifyState(ServiceProtocol.VpnState.DEBUG);
                break;
            case MSG_HTTP_REQ_TIMEOUT:
                VpnOperator.openVpn();
                break;
            case MSG_CHECK:
                // Re-arms itself every 28,800,977 ms, about eight hours; scheduleCheck skips this
                // outside the UI module, which ends the loop.
                scheduleCheck(8 * 60 * 60 * 1000 + 977);
                break;
            case MSG_INSTALLED_APP_UPDATED:
                // msg.obj must be non-null here and in both toast cases, since toString on null
                // throws.
                AppNotificationManager.showNotification(msg.obj.toString());
                break;
            case MSG_UI_SIMPLE_TOAST:
                // arg1 carries the duration that postMessage packed into the message.
                UiUtils.showToast(appContext, msg.obj.toString(), msg.arg1);
                break;
            case MSG_UI_SIMPLE_TOAST_TEXT:
                UiUtils.showTextToast(appContext, msg.obj.toString(), msg.arg1);
                break;
            case MSG_DISPATCH_EVENT:
                EventBus.getInstance().sendRefresh();
                break;
            case MSG_CHECK_NETWORK:
                checkNetwork();
                break;
            default:
                break;
        }
    }

    private void checkNetwork() {
        NetworkMonitor netStatusUtils = NetworkMonitor.getInstance();
        // Returning here does not reschedule, so the check chain stops until something posts it
        // again.
        if (!netStatusUtils.isConnected()) {
            // no connection to network, ignore
            return;
        }
        if (!netStatusUtils.isReady()) {
            return;
        }
        IspTypes.Isp currentNetType = netStatusUtils.getNetType();
        // On 2G the check repeats every 2999 ms until the type changes or the network drops or
        // becomes not ready.
        if (currentNetType == IspTypes.Isp.MOBILE_2G) {
            // 在2G网络环境下，重新提交事件（2999毫秒后）
            this.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 2999);
        } else {
            EventBus.getInstance().sendNetworkType(currentNetType);
        }
    }

    public void postMessage(CharSequence text, int duration) {
        // obtainMessage puts duration in arg1 and text in obj; sending through the main-looper
        // Handler lets callers on any thread show the toast.
        this.sendMessage(this.obtainMessage(MSG_UI_SIMPLE_TOAST, duration, 0, text));
    }

    public void postMessageText(String text, int duration) {
        this.sendMessage(this.obtainMessage(MSG_UI_SIMPLE_TOAST_TEXT, duration, 0, text));
    }

    public void scheduleEventDispatch(long delay) {
        // Each call pushes the refresh later, so calls closer together than delay produce one
        // refresh.
        this.removeMessages(MSG_DISPATCH_EVENT);
        this.sendEmptyMessageDelayed(MSG_DISPATCH_EVENT, delay);
    }
}
