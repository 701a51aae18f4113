package com.dalvolin.common.accel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.ObserverList;
import com.dalvolin.common.data.AccelAppInfo;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigRequest;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.data.DataLoader;
import com.dalvolin.common.data.EipConfigLoader;
import com.dalvolin.common.data.InstalledAppProvider;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.jni.NativeBridge;
import com.dalvolin.common.msg.MessageSender;
import com.dalvolin.common.net.NetworkMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gamesource.GameSources;

/**
 * Stand-in for the Java face of the native acceleration engine (not available here). It answers
 * the service through the same calls and callbacks: the engine starts at once, node detection and
 * the delay come from TCP connect times to the configured node (see {@link NativeBridge}), and the
 * VPN fd is taken without relaying traffic. It holds no game list of its own.
 */
public class AccelController {

    private static final long DELAY_PERIOD_MS = 2000;

    /**
     * Told when acceleration starts (a tunnel is handed over) and stops.
     */
    public interface AccelListener {

        void onAccelStateChanged(boolean enabled);
    }

    /**
     * Takes each delay sample, as "Delay=&lt;ms&gt;,Accel=&lt;percent&gt;".
     */
    public interface DelayTimeSink {

        void onDelayTime(String text);
    }

    /**
     * The engine's per-app proxy rules.
     */
    public static class ProxyController {

        private final Map<String, String> proxies = new java.util.concurrent.ConcurrentHashMap<>();

        public void setProxy(String uid, String proxy) {
            proxies.put(uid, proxy);
        }
    }

    private static final ObserverList<AccelListener> listeners = new ObserverList<>();
    private static AccelController instance;

    private final NativeBridge nativeBridge;
    @Nullable
    private final String platform;
    @Nullable
    private final NetworkMonitor networkMonitor;
    private final ProxyController proxyController = new ProxyController();
    private final List<String> whitelist = new ArrayList<>();
    private AccelJniCallback callback;
    private DalvolinVpnService.ServiceFactory serviceFactory;
    @Nullable
    private DelayTimeSink delayTimeSink;
    @Nullable
    private Handler delayHandler;
    private int tunFd = -1;
    private String foregroundPackage;
    private int downloadAccelMode;
    private boolean notificationEnabled = true;
    private final Runnable delayTask = this::measureDelay;

    /**
     * The controller of a process that created none: it only holds the listeners.
     */
    private AccelController() {
        this.nativeBridge = new NativeBridge("gamemaster");
        this.platform = null;
        this.networkMonitor = null;
    }

    public AccelController(@NonNull Context context, @NonNull Constants.ModuleType moduleType, @NonNull String platform,
                           String region, @NonNull NetworkMonitor networkMonitor, @NonNull NativeBridge nativeBridge,
                           @NonNull File dataDir, boolean debug, @NonNull InstalledAppProvider installedAppProvider,
                           @NonNull Map<String, String> extras) {
        this.nativeBridge = nativeBridge;
        this.platform = platform;
        this.networkMonitor = networkMonitor;
        instance = this;
    }

    public static synchronized AccelController getInstance() {
        if (instance == null) {
            instance = new AccelController();
        }
        return instance;
    }

    public void registerObserver(@NonNull AccelListener listener) {
        listeners.registerObserver(listener);
    }

    /**
     * The config server of this session (the portal address).
     */
    public ServerAddress getSessionId() {
        return AppCacheDir.getInstance().getServerAddress();
    }

    /**
     * The stand-in makes no config requests of its own, so it has no listener for them.
     */
    @Nullable
    public ConfigRequest.Listener getConfig() {
        return null;
    }

    public void setCallback(@NonNull AccelJniCallback callback) {
        this.callback = callback;
        nativeBridge.setCallback(callback::onPingResult);
    }

    /**
     * The stand-in keeps no statistics channel of the engine's own.
     */
    @Nullable
    public MessageSender getMessageSender() {
        return null;
    }

    /**
     * Starts the engine: it fetches the node list (configs/eip) into the bridge and answers 0.
     */
    public int startEngine(@NonNull String tag, int flags, @Nullable byte[] gamesConfig, boolean start) {
        EipConfigLoader.load(new ConfigDownloader.DownloadRequest(platform, "", getSessionId(), networkMonitor),
                nativeBridge);
        return 0;
    }

    public void setVpnServiceProvider(@NonNull DalvolinVpnService.ServiceFactory factory) {
        this.serviceFactory = factory;
    }

    /**
     * Takes the tunnel; delay samples start if a sink is set.
     */
    public int startVpn(int fd) {
        this.tunFd = fd;
        startDelayTimer();
        notifyAccelState(true);
        return 0;
    }

    public void stopAccel() {
        this.tunFd = -1;
        stopDelayTimer();
        notifyAccelState(false);
    }

    public void release() {
        stopAccel();
    }

    public void dispose() {
        stopAccel();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The stand-in holds no list of accelerable apps.
     */
    @Nullable
    public DataLoader getAppInfoList(boolean refresh) {
        return null;
    }

    @Nullable
    public DataLoader getAppListWithSource(boolean refresh, @NonNull GameSources.GameSource source) {
        return null;
    }

    @Nullable
    public AccelAppInfo findAppInfo(int uid) {
        return null;
    }

    @Nullable
    public AccelAppInfo resolveAppInfo(@Nullable AccelAppInfo appInfo) {
        return appInfo;
    }

    /**
     * The effect record of a game: the last measured delay, no loss.
     */
    public String getGameName(String packageName) {
        int delay = nativeBridge.measureNodeDelay();
        return String.format("ReturnCode=%d,PackageName=%s,AvgTimeDelay=%d,PacketLossRate=0",
                delay >= 0 ? 0 : -1, packageName, Math.max(delay, 0));
    }

    public ProxyController getProxyController() {
        return proxyController;
    }

    public AccelManager getAccelManager() {
        return AccelManager.getInstance();
    }

    public void setDownloadAccelMode(int mode, @Nullable String packageName) {
        this.downloadAccelMode = mode;
    }

    public void setForegroundPackage(String packageName) {
        this.foregroundPackage = packageName;
    }

    public synchronized void updateWhitelist(@NonNull List<String> packageNames) {
        whitelist.clear();
        whitelist.addAll(packageNames);
    }

    public void setDelayTimeSink(@NonNull DelayTimeSink sink) {
        this.delayTimeSink = sink;
        if (tunFd >= 0) {
            startDelayTimer();
        }
    }

    public void setNotificationEnabled(boolean enabled) {
        this.notificationEnabled = enabled;
    }

    /**
     * The dual-SIM (DSDA) switch: the stand-in has no second path to switch.
     */
    public boolean applyFlag(boolean flag) {
        return false;
    }

    private synchronized void startDelayTimer() {
        if (delayTimeSink == null) {
            return;
        }
        if (delayHandler == null) {
            HandlerThread thread = new HandlerThread("AccelDelay");
            thread.start();
            delayHandler = new Handler(thread.getLooper());
        }
        delayHandler.removeCallbacks(delayTask);
        delayHandler.post(delayTask);
    }

    private synchronized void stopDelayTimer() {
        if (delayHandler != null) {
            delayHandler.removeCallbacks(delayTask);
            delayHandler.getLooper().quitSafely();
            delayHandler = null;
        }
    }

    /**
     * One sample: the connect time to the node (0 when it does not answer, read as no network);
     * the stand-in speeds nothing up, so the percentage is 0.
     */
    private void measureDelay() {
        DelayTimeSink sink = delayTimeSink;
        if (sink != null && tunFd >= 0) {
            sink.onDelayTime(String.format("Delay=%d,Accel=0", Math.max(nativeBridge.measureNodeDelay(), 0)));
        }
        synchronized (this) {
            if (delayHandler != null && tunFd >= 0) {
                delayHandler.postDelayed(delayTask, DELAY_PERIOD_MS);
            }
        }
    }

    private static void notifyAccelState(boolean enabled) {
        List<AccelListener> list = listeners.cloneAllObservers();
        if (list != null) {
            for (AccelListener listener : list) {
                listener.onAccelStateChanged(enabled);
            }
        }
        AccelManager.getInstance().notifyAccelState(enabled);
    }
}
