/*
 * Forwards status flags, result events, token results and data payloads to the DataEventDispatcher
 * singleton, always delivering them on the Android main thread. init must run before getInstance
 * or any post method, because runOnMainThread reads the static instance's Handler when called off
 * the main thread. Each public post method wraps its arguments in a lambda and hands it to
 * runOnMainThread.
 */
package app.vpn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.valnetia.gamemaster.event.DataEventDispatcher;

import com.dalvolin.common.auth.JWTTokenResp;
import com.dalvolin.common.utils.ThreadUtils;

public class MainThreadDispatcher {

    @SuppressLint("StaticFieldLeak")
    private static MainThreadDispatcher instance;

    /**
     * Only the first call creates the instance; contexts passed to later calls are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new MainThreadDispatcher(context);
        }
    }

    public static MainThreadDispatcher getInstance() {
        return instance;
    }

    private final Context appContext;
    private final Handler mainHandler;

    private MainThreadDispatcher(Context context) {
        // The application context, not the context passed in, is kept, so the static instance does
        // not hold an Activity.
        this.appContext = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs inline when already on the main thread, so delivery finishes before the caller returns.
     * Otherwise it queues the runnable on the main looper and returns at once, and delivery
     * happens later.
     */
    private static void runOnMainThread(Runnable runnable) {
        if (ThreadUtils.isMainThread()) {
            runnable.run();
        } else {
            instance.mainHandler.post(runnable);
        }
    }

    private static void dispatchFlag(String flag, int arg0, boolean arg1) {
        DataEventDispatcher.getInstance().notifyStatus(flag, arg0, arg1);
    }

    private static void dispatchEvent(String flag, int type, String msg, boolean importantly, int arg0) {
        DataEventDispatcher.getInstance().notifyResult(flag, type, msg, importantly, arg0);
    }

    private static void dispatchAuthResult(int arg0, int arg1, JWTTokenResp obj) {
        DataEventDispatcher.getInstance().notifyTokenResult(arg0, arg1, obj);
    }

    private static void dispatchData(String flag, byte[] data, int arg0, int arg1, boolean importantly, int arg2) {
        DataEventDispatcher.getInstance().notifyData(flag, data, arg0, arg1, importantly, arg2);
    }

    public void postFlag(String flag, int arg0, boolean importantly) {
        runOnMainThread(() -> dispatchFlag(flag, arg0, importantly));
    }

    public void postEvent(String flag, int type, String msg, boolean importantly, int arg0) {
        runOnMainThread(() -> dispatchEvent(flag, type, msg, importantly, arg0));
    }

    public void postAuthResult(int arg0, int arg1, JWTTokenResp obj) {
        runOnMainThread(() -> dispatchAuthResult(arg0, arg1, obj));
    }

    public void postData(String flag, byte[] data, int arg0, int arg1, boolean importantly, int arg2) {
        runOnMainThread(() -> dispatchData(flag, data, arg0, arg1, importantly, arg2));
    }
}
