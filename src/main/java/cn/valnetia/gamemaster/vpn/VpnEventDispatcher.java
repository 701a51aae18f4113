/*
 * Hands VPN service reports (auth results, packets, connection events, status flags) to
 * DataEventDispatcher on the Android main thread. init creates one shared instance that holds the
 * application context and a Handler bound to the main looper. Each report method wraps its
 * arguments in a Runnable and passes it to runOnMainThread. init must run before getInstance or
 * any report from a background thread, because runOnMainThread reads the static instance to reach
 * the handler.
 */
package cn.valnetia.gamemaster.vpn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.valnetia.gamemaster.event.DataEventDispatcher;

import com.dalvolin.common.auth.JWTTokenResp;
import com.dalvolin.common.utils.ThreadUtils;

/**
 * VPN服务事件数据(如鉴权结果、数据包等)转发器.<br>
 * 负责将VPN服务送过来的数据，在主线程转发给相应组件处理.
 */
public class VpnEventDispatcher {

    /**
     * The static field keeps only the application context taken in the constructor, not the
     * context the caller passed in.
     */
    @SuppressLint("StaticFieldLeak")
    private static VpnEventDispatcher instance;

    private final Context appContext;
    private final Handler mainHandler;

    public static VpnEventDispatcher getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls with a different context are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new VpnEventDispatcher(context);
        }
    }

    private VpnEventDispatcher(Context context) {
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * On the main thread the event is delivered synchronously, before the report method returns;
     * from other threads it is posted and delivered later, in posting order.
     */
    private static void runOnMainThread(Runnable proc) {
        if (ThreadUtils.isMainThread()) {
            proc.run();
        } else {
            instance.mainHandler.post(proc);
        }
    }

    public void reportAuthResult(final int type, final int retCode, final JWTTokenResp authResp) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DataEventDispatcher.getInstance().notifyTokenResult(type, retCode, authResp);
            }
        });
    }

    /**
     * The byte array is captured by reference, not copied here, so when the call is posted the
     * receiver sees the array's contents as they are when the Runnable runs.
     */
    public void reportPacket(final String packageName, final byte[] packet, final int offset, final int length,
                             final boolean isTCP, final int msgCode) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DataEventDispatcher.getInstance().notifyData(packageName, packet, offset, length, isTCP, msgCode);
            }
        });
    }

    public void reportEvent(final String target, final int eventType, final String host,
                            final boolean isTCP, final int eventSource) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DataEventDispatcher.getInstance().notifyResult(target, eventType, host, isTCP, eventSource);
            }
        });
    }

    public void reportFlag(final String target, final int eventSource, final boolean isTCP) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DataEventDispatcher.getInstance().notifyStatus(target, eventSource, isTCP);
            }
        });
    }
}
