/*
 * Singleton handler bound to the main looper. Calls from any thread become messages, and the work
 * runs on the main thread: a delayed VPN state notification and VPN open, toasts, event-bus
 * refresh, network-type broadcasts and arbitrary runnables. The toast cases use the context that
 * init stores, so init must run before a toast message is handled. The scheduling methods remove
 * pending messages of their own kind first, so a later call replaces an earlier one instead of
 * adding to it.
 */
package cn.valnetia.gamemaster;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.valnetia.gamemaster.event.EventBus;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.vpn.VpnOperator;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.net.NetworkMonitor;

import app.vpn.VpnPermissionHelper;

public class MainThreadHandler extends Handler {

    private static final int MSG_DEBUG_LOG = 1;

    private static final int MSG_DELAYED_INIT = 2;

    private static final int MSG_TOAST_SHORT = 5;
    private static final int MSG_TOAST_LONG = 6;

    private static final int MSG_FLUSH_EVENTS = 14;
    public static final int MSG_CHECK_NETWORK = 15;

    public static final int MSG_RUN_TASK = 16;

    /**
     * Created eagerly at class load. Because the constructor binds it to the main looper, every
     * message is handled on the main thread, whatever thread posts it.
     */
    private static final MainThreadHandler INSTANCE = new MainThreadHandler();

    private Context context;

    private MainThreadHandler() {
        super(Looper.getMainLooper());
    }

    public static MainThreadHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 安排延迟消息
     */
    public void scheduleDelayedMessages(long debugLogDelayMillis, long deInitDelayMillis) {
        // Both pending messages are dropped first, so a call with a negative deInitDelayMillis
        // also cancels an open scheduled by an earlier call.
        removeMessages(MSG_DEBUG_LOG);
        removeMessages(MSG_DELAYED_INIT);
        sendEmptyMessageDelayed(MSG_DEBUG_LOG, debugLogDelayMillis);
        if (deInitDelayMillis >= 0) {
            // The open is timed from this call, after both delays: for example, 1000 and 500 post
            // the debug notification at 1000 ms and the open at 1500 ms.
            sendEmptyMessageDelayed(MSG_DELAYED_INIT, debugLogDelayMillis + deInitDelayMillis);
        }
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Only the first call takes effect, and it stores the application context rather than
        // whatever context was passed in.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * 延迟运行任务
     */
    public void runDelayed(Runnable task, long delayMillis) {
        // The runnable is carried in msg.obj and run by the MSG_RUN_TASK case; each call posts its
        // own message and cancels nothing already queued.
        sendMessageDelayed(obtainMessage(MSG_RUN_TASK, task), delayMillis);
    }

    /**
     * 安排刷新事件
     */
    public void scheduleFlush(long delayMillis) {
        removeMessages(MSG_FLUSH_EVENTS);
        sendEmptyMessageDelayed(MSG_FLUSH_EVENTS, delayMillis);
    }

    /**
     * 在主线程弹出Toast
     */
    public void showLongToast(String text, int duration) {
        // The duration travels in arg1 and the text in obj; handleMessage calls toString on obj,
        // so text must not be null.
        Message msg = obtainMessage(MSG_TOAST_LONG, duration, 0, text);
        sendMessage(msg);
    }

    /**
     * 在主线程弹出Toast
     *
     * @param text 要显示的内容
     */
    public void showShortToast(CharSequence text, int duration) {
        Message msg = obtainMessage(MSG_TOAST_SHORT, duration, 0, text);
        sendMessage(msg);
    }

    private void checkNetworkType() {
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        if (!monitor.isConnected()) {
        } else if (!monitor.isReady()) {
        } else {
            IspTypes.Isp isp = monitor.getIsp();
            if (isp == IspTypes.Isp.MOBILE_2G) {
                // While the carrier reads as 2G, the check reposts itself every 2999 ms, so a type
                // is broadcast only once it is something other than 2G.
                sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 1000 * 3 - 1);
            } else {
                EventBus eventBus = EventBus.getInstance();
                eventBus.sendNetworkType(isp);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DEBUG_LOG:
                VpnPermissionHelper.notifyState(ServiceProtocol.VpnState.DEBUG);
                break;
            case MSG_DELAYED_INIT:
                VpnOperator.openVpn();
                break;
            case MSG_TOAST_SHORT:
                ToastUtil.showToastIfContext(context, msg.obj.toString(), msg.arg1);
                break;
            case MSG_TOAST_LONG:
                ToastUtil.showToastWithContext(context, msg.obj.toString(), msg.arg1);
                break;
            case MSG_CHECK_NETWORK:
                checkNetworkType();
                break;
            case MSG_FLUSH_EVENTS:
                EventBus eventBus = EventBus.getInstance();
                eventBus.sendRefresh();
                break;
            case MSG_RUN_TASK:
                Runnable task = (Runnable) msg.obj;
                if (task != null) {
                    try {
                        // Any Throwable from the task is caught and dropped, so a failing task
                        // does not propagate out of handleMessage on the main thread.
                        task.run();
                    } catch (Throwable ignored) {

                    }
                }
                break;
            default:
                break;
        }
    }
}
