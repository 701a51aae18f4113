package com.dalvolin.common.accel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.ObserverList;
import com.dalvolin.common.data.AccelAppInfo;
import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.AccelGameManager;
import com.dalvolin.common.data.AddSpaceAccelStrategy;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigRequest;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.data.DataLoader;
import com.dalvolin.common.data.EipConfigLoader;
import com.dalvolin.common.data.GameCatalog;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.data.InstalledAppProvider;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.intf.InstalledApplication;
import com.dalvolin.common.jni.NativeBridge;
import com.dalvolin.common.msg.MessageSender;
import com.dalvolin.common.net.NetworkMonitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.net.HttpURLConnection;
import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dalvolin.logging.SdkLog;
import gamesource.GameSources;

/**
 * Stand-in for the Java face of the native acceleration engine (not available here). It answers
 * the service through the same calls and callbacks: the engine starts at once, node detection and
 * the delay come from TCP connect times to the configured node (see {@link NativeBridge}), and the
 * VPN fd is taken without relaying traffic. Its game list is the games.json the service hands to
 * startEngine ({"games":[{"gameUid","appLabel","packageNames":[..],"flags","serverLocations":[{"name",
 * "region","detail","flag","extra"}],"extras"}]}), matched against the installed apps.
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
    private static volatile int dualPathState = 1;
    private static AccelController instance;

    private final NativeBridge nativeBridge;
    @Nullable
    private final Context context;
    @Nullable
    private final InstalledAppProvider installedAppProvider;
    @Nullable
    private volatile DataLoader appInfoList;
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
        this.context = null;
        this.installedAppProvider = null;
        this.platform = null;
        this.networkMonitor = null;
    }

    public AccelController(@NonNull Context context, @NonNull Constants.ModuleType moduleType, @NonNull String platform,
                           String region, @NonNull NetworkMonitor networkMonitor, @NonNull NativeBridge nativeBridge,
                           @NonNull File dataDir, boolean debug, @NonNull InstalledAppProvider installedAppProvider,
                           @NonNull Map<String, String> extras) {
        this.nativeBridge = nativeBridge;
        this.context = context.getApplicationContext();
        this.installedAppProvider = installedAppProvider;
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
        nativeBridge.setCallback(callback);
        nativeBridge.setAuthListener(this::signIn);
    }

    /**
     * The accel backend's sign-in (POST auth_tokens {userId, accessToken} on the session's server),
     * answered to the callback with the HTTP code and the reply (a JWTTokenResp on 201).
     */
    private void signIn(@NonNull String userId, @Nullable String accessToken) {
        new Thread(() -> {
            int code = -1;
            String reply = null;
            try {
                JSONObject body = new JSONObject().put("userId", userId).put("accessToken", accessToken);
                HttpURLConnection connection = (HttpURLConnection) new URL(getSessionId() + "/api/v2/android/auth_tokens")
                        .openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                code = connection.getResponseCode();
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    reply = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException | JSONException e) {
                code = -1;
            }
            AccelJniCallback target = callback;
            if (target != null) {
                target.onUserAuthResult(0, code, reply);
            }
        }, "engine-auth").start();
    }

    /**
     * The stand-in keeps no statistics channel of the engine's own.
     */
    @Nullable
    public MessageSender getMessageSender() {
        return null;
    }

    /**
     * Starts the engine: it takes the game list, fetches the node list (configs/eip) into the
     * bridge and answers 0.
     */
    public int startEngine(@NonNull String tag, int flags, @Nullable byte[] gamesConfig, boolean start) {
        AccelGameManager.getInstance().setGames(parseGames(gamesConfig));
        EipConfigLoader.load(new ConfigDownloader.DownloadRequest(platform, "", getSessionId(), networkMonitor),
                nativeBridge);
        return 0;
    }

    @NonNull
    private static List<AccelGame> parseGames(@Nullable byte[] gamesConfig) {
        List<AccelGame> games = new ArrayList<>();
        if (gamesConfig == null) {
            return games;
        }
        try {
            JSONArray list = new JSONObject(new String(gamesConfig, StandardCharsets.UTF_8)).getJSONArray("games");
            for (int i = 0; i < list.length(); i++) {
                JSONObject game = list.getJSONObject(i);
                List<String> packageNames = new ArrayList<>();
                JSONArray packages = game.getJSONArray("packageNames");
                for (int j = 0; j < packages.length(); j++) {
                    packageNames.add(packages.getString(j));
                }
                List<GameServerLocation> locations = new ArrayList<>();
                JSONArray servers = game.optJSONArray("serverLocations");
                for (int j = 0; servers != null && j < servers.length(); j++) {
                    JSONObject server = servers.getJSONObject(j);
                    locations.add(new GameServerLocation(server.getString("name"), server.optString("region"),
                            server.optString("detail"), server.optInt("flag"), server.optString("extra")));
                }
                games.add(new AccelGame(game.getString("gameUid"), game.getString("appLabel"), packageNames,
                        game.optInt("flags"), i, locations, game.optString("extras", null)));
            }
        } catch (JSONException e) {
            SdkLog.logException(e, "[%s] - games config unreadable", "DalvolinGame");
        }
        return games;
    }

    /**
     * The game list is loaded again on its own thread: the installed apps are scanned and matched
     * anew, then the service is told the games changed.
     */
    void reloadGames() {
        new Thread(() -> {
            getAppInfoList(true);
            if (callback != null) {
                callback.onAccGamesResult();
            }
        }, "AccelGames").start();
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
     * The installed apps that are games of the engine's list.
     */
    @Nullable
    public DataLoader getAppInfoList(boolean refresh) {
        return getAppListWithSource(refresh, new GameSources.CachedGameSource());
    }

    /**
     * The installed apps that are games of the source's list (by package, else by label), each
     * under its app uid, and the list's space games (run in the space, so never installed on the
     * phone: AddSpaceAccelStrategy); kept until the next refresh.
     */
    @Nullable
    public DataLoader getAppListWithSource(boolean refresh, @NonNull GameSources.GameSource source) {
        DataLoader loader = appInfoList;
        if (loader != null && !refresh || context == null || installedAppProvider == null) {
            return loader;
        }
        GameCatalog catalog = new GameCatalog(source.getGames(context));
        List<AccelAppInfo> apps = new ArrayList<>();
        Iterable<InstalledApplication> installed = installedAppProvider.getInstalledApplications(context, !refresh);
        if (installed != null) {
            for (InstalledApplication app : installed) {
                AccelGame game = catalog.findGame(app.packageName, app.appName);
                if (game != null) {
                    apps.add(new AccelAppInfo(app.uid, game.isMobileGame(), app.packageName, game.gameUid,
                            game.appLabel, game.flags, game.getAttributes(), game.getExtras()));
                }
            }
        }
        List<AccelAppInfo> spaceGames = new AddSpaceAccelStrategy().createGames(catalog);
        if (spaceGames != null) {
            apps.addAll(spaceGames);
        }
        loader = new DataLoader(apps);
        appInfoList = loader;
        return loader;
    }

    @Nullable
    public AccelAppInfo findAppInfo(int uid) {
        DataLoader loader = getAppInfoList(false);
        if (loader != null) {
            for (AccelAppInfo appInfo : loader) {
                if (appInfo.uid == uid) {
                    return appInfo;
                }
            }
        }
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

    /**
     * State of the dual-path link to a paired PC: 1 while none is up. The stand-in relays no
     * traffic, so it brings no link up itself; a link event (setDualPathState) changes the state.
     */
    public int getDualPathState() {
        return dualPathState;
    }

    /**
     * A link event of the dual path: the state that getDualPathState answers from now on.
     */
    public void setDualPathState(int state) {
        dualPathState = state;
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
