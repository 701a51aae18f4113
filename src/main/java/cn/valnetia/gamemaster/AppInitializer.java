/*
 * Starts and binds the acceleration service, then, once the binder arrives, finds the service's
 * event port on a worker thread and opens the local event socket. Progress is kept only in
 * initState, which initialize, the ServiceConnection callbacks and the worker thread each write,
 * and which pollers read through InitStateHolder. The order is initialize, then
 * onServiceConnected, then connectEventChannel. vpnService is shared the same way and holds the
 * AIDL proxy only while the service is connected.
 */
package cn.valnetia.gamemaster;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.event.DynamicReceiver;
import cn.valnetia.gamemaster.service.GameVpnService;
import cn.valnetia.gamemaster.service.aidl.GameVpnService2;
import cn.valnetia.gamemaster.socket.LocalSocketClient;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

import dalvolin.logging.SdkLog;

import java.io.IOException;

/**
 * 应用初始化：启动并绑定加速服务，取得服务的 AIDL 接口和事件端口，连接事件通道。
 * ActivityStart 每 200ms 查询一次状态，最多 25 秒。
 */
public class AppInitializer {

    /**
     * Single shared instance; the constructor is private, so all state lives here.
     */
    public static final AppInitializer INSTANCE = new AppInitializer();

    private static final String LOG_TAG_INIT = "DalvolinInit";
    private static final String LOG_TAG = "AppInitializer";

    /**
     * Preferences file for the debug error code; writeErrorCode writes it and initialize reads and
     * removes it.
     */
    private static final String PREF_NAME = "app_initializer";
    private static final String KEY_NEXT_ERROR_CODE = "next_error_code";

    /**
     * 50 tries with 200 ms sleeps between them gives up after about 10 seconds without a port.
     */
    private static final int PORT_TRY_COUNT = 50;
    private static final long PORT_TRY_INTERVAL_MS = 200L;

    /**
     * The BEFORE_SERVICE_CONNECTED states are set by initialize, and the AFTER ones by the
     * connection callback and the worker thread.
     */
    public enum InitState {
        NOT_INIT,
        WAIT_PRIVACY_STATEMENT_AGREE,
        INIT_BEGIN_BEFORE_SERVICE_CONNECTED,
        INIT_COMPLETED_BEFORE_SERVICE_CONNECTED,
        INIT_FAILED_BEFORE_SERVICE_CONNECTED,
        INIT_BEGIN_AFTER_SERVICE_CONNECTED,
        INIT_EXECUTING_FOR_SOCKET_PORT_TRY,
        INIT_COMPLETED_AFTER_SERVICE_CONNECTED,
        INIT_FAILED_AFTER_SERVICE_CONNECTED
    }

    public enum InitTrigger {
        START_ACTIVITY
    }

    public static class InitStateHolder {
        public static InitState getState() {
            return INSTANCE.getInitState();
        }
    }

    /**
     * Volatile because the main thread and the worker thread both write it, and pollers read it
     * without a lock.
     */
    private volatile InitState initState = InitState.NOT_INIT;

    /**
     * Null until the binder arrives and again after a disconnect, so callers must check it before
     * each use.
     */
    private volatile GameVpnService2 vpnService;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            SdkLog.logDebug("[%s][%s] - service connected: %s", LOG_TAG_INIT, LOG_TAG, name);
            // Set before the binder is checked, so pollers can see that the connection happened
            // even if it then fails.
            initState = InitState.INIT_BEGIN_AFTER_SERVICE_CONNECTED;
            // The AIDL Stub.asInterface returns null for a null binder, which the next check turns
            // into a failed state.
            vpnService = GameVpnService2.Stub.asInterface(binder);
            if (vpnService == null) {
                initState = InitState.INIT_FAILED_AFTER_SERVICE_CONNECTED;
                return;
            }
            // Runs off the callback thread because the port loop can sleep for about 10 seconds.
            new Thread(AppInitializer.this::connectEventChannel, "DalvolinInit").start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SdkLog.logDebug("[%s][%s] - service disconnected: %s", LOG_TAG_INIT, LOG_TAG, name);
            // A disconnect clears only the proxy; initState stays where it was.
            vpnService = null;
        }
    };

    private AppInitializer() {
    }

    /**
     * Lets other code set any state directly, without going through initialize.
     */
    public static void setInitState(InitState state) {
        INSTANCE.initState = state;
    }

    public InitState getInitState() {
        return initState;
    }

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    public GameVpnService2 getVpnService() {
        return vpnService;
    }

    /**
     * 调试用：下一次初始化直接以该错误码失败。
     */
    public static void writeErrorCode(int code) {
        // apply() writes asynchronously; the code then takes effect on the next initialize call.
        AppMain.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putInt(KEY_NEXT_ERROR_CODE, code).apply();
    }

    /**
     * Starts and binds the acceleration service. Returns false when the service cannot be
     * started; the connection then moves the state on, which the caller polls.
     */
    public boolean initialize(InitTrigger trigger, Activity activity) {
        SdkLog.logDebug("[%s][%s] - initialize by %s, state:%s", LOG_TAG_INIT, LOG_TAG, trigger, initState);
        Context context = activity.getApplicationContext();
        // A missing key reads as 0, which means no debug failure is pending.
        int nextErrorCode = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_NEXT_ERROR_CODE, 0);
        if (nextErrorCode != 0) {
            // Removed before failing, so the failure happens once. For example, after
            // writeErrorCode(7) the next initialize returns false and the call after it starts the
            // service normally.
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(KEY_NEXT_ERROR_CODE).apply();
            SdkLog.logInfo("[%s][%s] - debug error code:%s", LOG_TAG_INIT, LOG_TAG, nextErrorCode);
            initState = InitState.INIT_FAILED_BEFORE_SERVICE_CONNECTED;
            return false;
        }
        // Set before starting the service, so that a connection arriving during the call can
        // overwrite it.
        initState = InitState.INIT_BEGIN_BEFORE_SERVICE_CONNECTED;
        try {
            GameVpnService.startService(context, serviceConnection);
        } catch (RuntimeException e) {
            SdkLog.logException(e, "[%s][%s] - start service error", LOG_TAG_INIT, LOG_TAG);
            // A start failure returns before the receiver is registered.
            initState = InitState.INIT_FAILED_BEFORE_SERVICE_CONNECTED;
            return false;
        }
        // The connection may already have moved the state on.
        if (initState == InitState.INIT_BEGIN_BEFORE_SERVICE_CONNECTED) {
            initState = InitState.INIT_COMPLETED_BEFORE_SERVICE_CONNECTED;
        }
        DynamicReceiver.register(context);
        return true;
    }

    /**
     * Runs on its own thread: asks the service for its event port until it has one, then opens
     * the event channel, asks for the engine's game list and starts the delay polling.
     */
    private void connectEventChannel() {
        // Tells pollers the service is connected and the port search is running.
        initState = InitState.INIT_EXECUTING_FOR_SOCKET_PORT_TRY;
        int port = -1;
        // Ends at the first positive port or after PORT_TRY_COUNT tries, whichever comes first.
        for (int i = 0; i < PORT_TRY_COUNT && port <= 0; i++) {
            port = DalvolinVpnClient.getLocalPort();
            if (port <= 0) {
                try {
                    Thread.sleep(PORT_TRY_INTERVAL_MS);
                } catch (InterruptedException e) {
                    // An interrupt ends the waiting early; a port still at or below 0 then goes to
                    // the failure branch.
                    break;
                }
            }
        }
        SdkLog.logDebug("[%s][%s] - socket port:%s", LOG_TAG_INIT, LOG_TAG, port);
        if (port <= 0) {
            initState = InitState.INIT_FAILED_AFTER_SERVICE_CONNECTED;
            return;
        }
        try {
            // Connect failure ends the worker with a failed state, and the game list request and
            // monitoring are then skipped.
            LocalSocketClient.connect(port);
        } catch (IOException e) {
            SdkLog.logException(e, "[%s][%s] - socket connect error", LOG_TAG_INIT, LOG_TAG);
            initState = InitState.INIT_FAILED_AFTER_SERVICE_CONNECTED;
            return;
        }
        // The engine's game list is asked for once the channel is open, so its answer (the games
        // refreshed) reaches this process; the delay polling starts, its samples come the same way.
        DalvolinVpnClient.downloadAccGameList();
        AccelEffectManager.getInstance().startMonitoring(AppMain.getContext());
        // Reached only after the port, the socket, the game list request and monitoring have all
        // succeeded.
        initState = InitState.INIT_COMPLETED_AFTER_SERVICE_CONNECTED;
    }
}
