/*
 * Runs the game-acceleration VPN as an Android VpnService. onCreate builds a NativeBridge and an
 * AccelController, loads games.json from assets and starts the engine; the service then exposes a
 * GameVpnService2 AIDL binder whose calls mostly forward to the bridge or the engine. Starting
 * acceleration goes from addGames through startVpnAndWatch into establishVpn, which configures a
 * VpnService.Builder, hands the tun descriptor to the engine and schedules a main-thread
 * WatcherTask. Stopping goes through dispatchStop or a posted StopTask into stopVpn, which tears
 * down the engine session, the interface and the foreground notification, then broadcasts the
 * reason. The static instance field is set in onCreate and cleared in onDestroy, and most static
 * helpers and binder calls read it, so they do nothing useful outside that window.
 */
package cn.valnetia.gamemaster.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AccelNotifier;
import cn.valnetia.gamemaster.data.GameAccState;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.service.aidl.GameVpnService2;
import cn.valnetia.gamemaster.service.aidl.VpnAccState;
import cn.valnetia.gamemaster.service.aidl.VpnAccelGame;
import cn.valnetia.gamemaster.socket.LocalSocketServer;

import com.brisario.viewcommon.utils.BitmapUtils;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.accel.AccelController;
import com.dalvolin.common.accel.SpeedModeController;
import com.dalvolin.common.accel.DalvolinVpnService;
import com.dalvolin.common.data.AccelAppInfo;
import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.data.DataLoader;
import com.dalvolin.common.data.GameCatalog;
import com.dalvolin.common.data.InstalledAppProvider;
import com.dalvolin.common.data.LinkAccelManager;
import com.dalvolin.common.data.ServiceSettings;
import com.dalvolin.common.data.TunnelStatus;
import com.dalvolin.common.jni.NativeBridge;
import com.dalvolin.common.msg.MessageUserId;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.parallel.SignalNotifier;
import com.dalvolin.common.parallel.dual.wifi.DualWifiHelper;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.utils.DeviceCheck;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.DalvolinEnvUtils;
import com.dalvolin.ndpp.NdppClient;

import gamesource.GameSources;
import dalvolin.logging.SdkLog;
import registry.ServiceRegistrar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameVpnService extends DalvolinVpnService {
    private static final String TAG = "GameVpnService";
    private static final String TAG_INIT = "DalvolinInit";
    private static final String TAG_GAME = "DalvolinGame";
    private static final String CHANNEL_ID = "game_master_channel_service";
    private static final String CHANNEL_NAME = "示例加速器服务";
    /**
     * Each of these is four raw IPv4 bytes turned into an InetAddress by establishVpn or
     * configureAddresses; VPN_ADDRESS is also what verifyToken compares against.
     */
    private static final byte[] VPN_ADDRESS = new byte[]{10, 0, 0, 2};
    private static final byte[] SPECIAL_ADDRESS = new byte[]{10, 19, 21, (byte) 215};
    /**
     * Passed to addRoute with prefix length 0, so the route matches every IPv4 destination and all
     * traffic from covered apps enters the tun.
     */
    private static final byte[] ANY_ADDRESS = new byte[]{0, 0, 0, 0};
    private static final byte[] DNS_ADDRESS = new byte[]{8, 8, 8, 8};
    private static final byte[] TUN_ALT_ADDRESS = new byte[]{6, 6, 6, 6};

    /**
     * Assigned in onCreate and nulled in onDestroy; static helpers, the watcher and the AIDL
     * binder read it, and a null value means the service is not alive.
     */
    private static GameVpnService instance;//单例
    /**
     * Non-null exactly while a tun is open; isVpnEstablished, establishVpn's early return and
     * stopVpn's early return all depend on it.
     */
    private ParcelFileDescriptor vpnInterface;//用于开启vpn
    /**
     * Set true only by updateNotification after startForeground succeeds, and read by
     * stopForegroundService and showNotificationIfNeeded.
     */
    private boolean foregroundStarted;//是否启动前台服务
    /**
     * Set only after initEngine succeeds; isConnected reports it through isServiceReady.
     */
    private boolean engineReady;//加速引擎初始化
    private NativeBridge jniBridge;//jni
    private JniCallbackPoster engineCallback;//引擎回调
    private AccelController accelEngine;//引擎
    /**
     * May be null: setDns creates it lazily and clearAccStates nulls it. The last entry still
     * marked accelerating supplies the package shown in the notification.
     */
    private List<VpnAccState> accStates;//游戏加速状态集合
    @Nullable
    private RegionType currentRegion;//当前区域
    /**
     * Reset to false each time the tun is closed, so setDebug must be called again before the next
     * establish for the extra addresses to be added.
     */
    private boolean extraAddressEnabled;//是否添加额外的tun地址
    /**
     * Created once by createForegroundNotification; while it is non-null showNotificationIfNeeded
     * will not build another, and updateAccelMode rewrites its title and icon.
     */
    private Notification.Builder notificationBuilder;//通知栏前台服务
    private String appLabel, ordinaryModeTitle, stableModeTitle, athleticsModeTitle, actionButtonText;
    /**
     * Starts at -1 in onCreate, which getModeTitle maps to the ordinary-mode title.
     */
    private int accelMode;
    private Bitmap appIcon;
    /**
     * Any value other than 1 or 2 falls through to the flag- and region-based rules in
     * applyAppFilter.
     */
    private int proxyMode;//1白名单模式，2黑名单模式
    private boolean fullProxyEnabled;//全局代理
    private boolean debugMode;//debug模式
    /**
     * Static so it is registered with SignalNotifier at most once per process, even if initEngine
     * runs again.
     */
    private static ParallelStateObserver parallelObserver;//并行加速
    /**
     * Stays at this sentinel until onCreate sets 0; initEngine then overwrites it with the
     * engine's start code, which getNetworkType returns.
     */
    private int startResult = -10000;//引擎初始化结果
    /**
     * Posts stop and watcher tasks to the main looper, so they run after the current binder or
     * lifecycle call returns.
     */
    private final VpnDispatcher notifier = new VpnDispatcher();
    /**
     * Replaced in place by setWhitelist and appended to the app list by establishVpn for any
     * region other than INLAND.
     */
    private List<String> gameWhitelist = new ArrayList<>();//非国内区域时追加的包名

    /**
     * Returned from onBind for every bind that is not the system VPN bind. Calls arrive on binder
     * threads and reach service state through the static accessors; calls that need accelEngine
     * return early or give -1, "", false or null when it is null, as after a failed initEngine.
     */
    private final GameVpnService2.Stub aidlBinder = new GameVpnService2.Stub() {

        @Override
        public void setToken(String token) throws RemoteException {
            // Stores the token in the native key-value store under key_device_uid, using type 0
            // like most writes here.
            getJniBridge(GameVpnService.this).putString(
                    0,
                    "key_device_uid",
                    token);
        }

        @Override
        public boolean isGameAccelerated(int uid) throws RemoteException {
            // Hands the argument to VpnService.protect, which takes a socket descriptor and keeps
            // that socket out of the tunnel; gives false once the service instance is gone.
            return getServiceInstance() != null && getServiceInstance().protect(uid);
        }

        @Override
        public void setProxy(
                String uid,
                String proxy) throws RemoteException {
            if (getAccelEngine(GameVpnService.this) == null) {
                return;
            }
            getAccelEngine(GameVpnService.this).getProxyController().setProxy(uid, proxy);
        }

        @Override
        public void release() throws RemoteException {
            if (getAccelEngine(GameVpnService.this) == null) {
                return;
            }
            getAccelEngine(GameVpnService.this).release();
        }

        @Override
        public int getAppId(String name) throws RemoteException {
            if (getAccelEngine(GameVpnService.this) == null) {
                return -1;
            }
            AccelController accelEngine = getAccelEngine(GameVpnService.this);
            // Linear scan of the engine's app list; the first entry whose gameUid equals name
            // wins. Gives -1 for no engine, no list or no match.
            DataLoader appInfoList = accelEngine.getAppInfoList(false);
            if (appInfoList == null) {
                return -1;
            }
            int count = appInfoList.getCount();
            for (int i = 0; i < count; i++) {
                AccelAppInfo appInfo = appInfoList.getAppInfo(i);
                if (TextUtils.equals(name, appInfo.gameUid)) {
                    return appInfo.uid;
                }
            }
            return -1;
        }

        @Override
        public void setDns(String name, String game, boolean flag) throws RemoteException {
            // Upsert keyed on VpnAccState equality: a matching entry gets the new GameAccState,
            // otherwise the entry is appended, making it the newest candidate for
            // getAccelPackageName.
            if (GameVpnService.getAccStates(GameVpnService.this) == null) {
                setAccStates(GameVpnService.this, new ArrayList<>());
            }
            GameAccState gameAccState = new GameAccState(name, game, flag);
            VpnAccState vpnAccState = new VpnAccState(gameAccState);
            int idx = GameVpnService.getAccStates(GameVpnService.this).indexOf(vpnAccState);
            if (idx >= 0) {
                ((VpnAccState) GameVpnService.getAccStates(GameVpnService.this).get(idx)).gameAccState = gameAccState;
            } else {
                GameVpnService.getAccStates(GameVpnService.this).add(vpnAccState);
            }
        }

        @Override
        public String getGameName(String key) throws RemoteException {
            if (getAccelEngine(GameVpnService.this) == null) {
                return "";
            }
            return getAccelEngine(GameVpnService.this).getGameName(key);
        }

        @Override
        public int getPingCount() throws RemoteException {
            // Reports 1 while a tun is open and 0 otherwise.
            return GameVpnService.this.isVpnEstablished() ? 1 : 0;
        }

        @Override
        public int getState() throws RemoteException {
            // Bit 15 flags an open tun and the low bits hold the region ordinal; for example an
            // open tun with region ordinal 2 gives 32768 + 2 = 32770, and a closed tun with no
            // region gives 0.
            int type_0 = GameVpnService.this.isVpnEstablished() ? 1 << 15 : 0;//获取当前代理状态
            return type_0 + (getCurrentRegion(GameVpnService.this) != null ?
                    getCurrentRegion(
                            GameVpnService.this).ordinal() : 0);
        }

        @Override
        public int getUid() throws RemoteException {
            Context appContext = GameVpnService.this.getApplicationContext();
            if (appContext == null) {
                return 0;
            }
            // Returns the code ParallelStateObserver stored in ServiceSettings, or 0 when no
            // application context is available.
            return ServiceSettings.getInstance(appContext).getFdErrorCode();
        }

        @Override
        @Nullable
        public String getConfig(
                @NonNull String key,
                @Nullable String defaultValue) throws RemoteException {
            // Reads straight from the native key-value store, returning defaultValue when the key
            // is absent.
            return getJniBridge(GameVpnService.this).getString(key, defaultValue);
        }

        @Override
        public void setLogLevel(int ispType) throws RemoteException {
            // 更新当前运营商类型
            NetworkStateHolder.getInstance().setState(IspTypes.Isp.fromValue(ispType));
        }

        @Override
        public void setGameOption(int i, @Nullable String s) throws RemoteException {
            // Forwarded to the engine's download-acceleration mode only while both the service
            // instance and the engine exist.
            SdkLog.logDebug("[%s] - setDownloadAccelMode:%s", TAG_GAME, i);
            if (getServiceInstance() == null) {
                return;
            }
            if (getAccelEngine(GameVpnService.this) == null) {
                return;
            }
            getAccelEngine(GameVpnService.this).setDownloadAccelMode(i, s);
        }

        @Override
        public void disconnect() throws RemoteException {
            // Calls stopForeground on Android O and later without closing the tun or clearing
            // foregroundStarted.
            if (getServiceInstance() != null) {
                stopForegroundFromService(getServiceInstance());
            }
        }

        @Override
        public void sendIntent(Intent intent) throws RemoteException {
            if (intent == null) {
                SdkLog.logAssert(
                        "[%s] - AIDL : startDualWifiServices, intent is null, return",
                        TAG_GAME);
                return;
            }
            SdkLog.logDebug(
                    "[%s] - AIDL : startDualWifiServices, start to use IDualWifiService",
                    TAG_GAME);
        }

        @Override
        public boolean verifyToken(byte[] token) throws RemoteException {
            // True only when the bytes match VPN_ADDRESS element by element; Arrays.equals gives
            // false for null or for a different length.
            return isVpnAddressBytes(token);
        }

        @Override
        public void addGame(
                int gameId,
                String gameName,
                String packageName,
                int fullScreen) throws RemoteException {
            // Registers a game entry with the native layer; no engine check is needed because
            // jniBridge is created before the engine starts.
            GameVpnService.this.getJniBridge(GameVpnService.this).addGameEntry(
                    gameId,
                    gameName,
                    packageName,
                    fullScreen);
        }

        @Override
        public void setWhitelist(List<String> whitelist) throws RemoteException {
            // Clears and refills the same list object so establishVpn sees the new content; the
            // engine is told as well when it exists.
            getGameWhitelist(GameVpnService.this).clear();
            getGameWhitelist(GameVpnService.this).addAll(whitelist);
            if (getAccelEngine(GameVpnService.this) == null) {
                return;
            }
            getAccelEngine(GameVpnService.this).updateWhitelist(whitelist);
        }

        @Override
        public void reset() throws RemoteException {
            if (getAccelEngine(GameVpnService.this) == null) {
                return;
            }
            // Re-attaches engineCallback's sendDelayTime as the engine's delay sink.
            getAccelEngine(GameVpnService.this).setDelayTimeSink(
                    getEngineCallback(GameVpnService.this)::sendDelayTime);
        }

        @Override
        public boolean isRunning() throws RemoteException {
            return GameVpnService.this.isVpnEstablished();
        }

        @Override
        public boolean isGameSupported(int gameId) throws RemoteException {
            return getJniBridge(GameVpnService.this).isSupported(gameId);
        }

        @Override
        public String getTunnelName() throws RemoteException {
            // Returns the native value under key_detected_isp, or an empty string.
            return getJniBridge(GameVpnService.this).getString(
                    "key_detected_isp",
                    "");
        }

        @Override
        public int getNetworkType() throws RemoteException {
            // Returns startResult: -10000 before onCreate, otherwise the engine start code, where
            // 0 means success.
            return getStartResult(GameVpnService.this);
        }

        @Override
        public void setNotificationEnabled(boolean enable) throws RemoteException {
            if (getAccelEngine(GameVpnService.this) == null) {
                return;
            }
            getAccelEngine(GameVpnService.this).setNotificationEnabled(enable);
        }

        @Override
        public int getPriority() throws RemoteException {
            return getJniBridge(GameVpnService.this).getPriorityValue();
        }

        @Override
        public void setGameEnabled(String key, boolean flag) throws RemoteException {
            SdkLog.logDebug(
                    "[%s][%s] - setGPForegroundEvent packageName:%s, notifyCPL:%s",
                    "DalvolinAcc",
                    GameVpnService.TAG,
                    key,
                    flag);
            // The engine always learns the foreground package when it exists, but the native key
            // is written only when flag is true.
            AccelController engine = getAccelEngine(GameVpnService.this);
            if (engine != null) {
                engine.setForegroundPackage(key);
            }
            if (flag) {
                NativeBridge jniBridge = getJniBridge(GameVpnService.this);
                jniBridge.putString(0, "key_set_foreground_package", key);
            }
        }

        @Override
        public void refresh() throws RemoteException {
            // Wipes every value in the native key-value store, including ones written by setToken
            // and the rule methods.
            getJniBridge(GameVpnService.this).clearAll();
        }

        @Override
        public void setRegion(int region) throws RemoteException {
            // Writes the region int under key_hotspot_state rather than touching currentRegion.
            getJniBridge(GameVpnService.this).putInt(
                    0,
                    "key_hotspot_state",
                    region);
        }

        @Override
        public void setMtu(int mtu) throws RemoteException {
            if (getServiceInstance() != null) {
                // The argument is used as the acceleration mode: label and icon are reloaded and
                // the notification is rebuilt.
                updateAccelModeFromService(getServiceInstance(), mtu);
            }
        }

        @Override
        public void setProxyPort(
                String key,
                int port) throws RemoteException {
            // Writes the port under whatever key the caller gives, with type 0.
            getJniBridge(GameVpnService.this).putInt(
                    0,
                    key,
                    port);
        }

        @Override
        public void setEnabled(boolean flag) throws RemoteException {
            getJniBridge(GameVpnService.this).setAccelEnabled(flag);
        }

        @Override
        public void setTimeout(int i) throws RemoteException {
            // Only changes proxyMode; the app filter is applied when the builder is configured, so
            // a tun already open keeps its old filter until it is re-established.
            if (getServiceInstance() != null) {
                SdkLog.logDebug("[%s] - VpnService setVpnProxyMode:%s ", TAG_GAME, i);
                setProxyMode(getServiceInstance(), i);
            }
        }

        @Override
        public void resume() throws RemoteException {
            // Writes an empty string under key_upload_annual_report.
            getJniBridge(GameVpnService.this).putString(
                    0,
                    "key_upload_annual_report",
                    "");
        }

        @Override
        public void setMode(int i) throws RemoteException {
            // Stops the tun synchronously on the binder thread, converting the ordinal through
            // VpnState.fromOrdinal, then drops the stored accelerate states.
            dispatchStopFromAidl(ServiceProtocol.VpnState.fromOrdinal(i));
            GameVpnService.this.clearAccStates();
        }

        @Override
        public String getLocalAddress() throws RemoteException {
            return NdppClient.getLocalAddress();
        }

        @Override
        public void setSessionId(int sessionId) throws RemoteException {
            getJniBridge(GameVpnService.this).setSession(sessionId);
        }

        @Override
        public void setAutoMode(boolean autoMode) throws RemoteException {
            // Stores the flag as 1 or 0 under key_user_wifi_accel.
            getJniBridge(GameVpnService.this).putInt(
                    0,
                    "key_user_wifi_accel",
                    autoMode ? 1 : 0);
        }

        @Override
        public void clearCache() throws RemoteException {
            if (getAccelEngine(GameVpnService.this) == null) {
                return;
            }
            // Asks the engine's accel manager to re-apply its acceleration mode with the flag
            // false.
            getAccelEngine(GameVpnService.this).getAccelManager().applyAccelMode(
                    GameVpnService.this.getApplicationContext(),
                    false);
        }

        @Override
        public boolean applyFlag(boolean flag) throws RemoteException {
            if (getAccelEngine(GameVpnService.this) == null) {
                return false;
            }
            return getAccelEngine(GameVpnService.this).applyFlag(flag);
        }

        @Override
        public void stop() throws RemoteException {
            // Leaves foreground only if updateNotification had started it; the tun stays open.
            stopForegroundStatic();
        }

        @Override
        public void close() throws RemoteException {
            SdkLog.logDebug("[%s] - AIDL : stopDualWifiService", TAG_GAME);
        }

        @Override
        public void setAccelerateEnabled(boolean debug) throws RemoteException {
            // Sets the Java-side debugMode used by applyAppFilter, but only while the instance
            // exists, while the native key_debug_mode is written either way.
            if (getServiceInstance() != null) {
                SdkLog.logDebug("[%s] - VpnService setJNIDebugMode:%s", TAG_GAME, debug);
                setDebugMode(getServiceInstance(), debug);
            }
            getJniBridge(GameVpnService.this).putInt(
                    0,
                    "key_debug_mode",
                    debug ? 1 : 0);
        }

        @Override
        public List<VpnAccState> getAccStates() throws RemoteException {
            // Returns the live list held by the service, which may be null.
            return GameVpnService.getAccStates(GameVpnService.this);
        }

        @Override
        public void setAccount(String key) throws RemoteException {
            // Writes 0 under the caller's key.
            getJniBridge(GameVpnService.this).putInt(
                    0,
                    key,
                    0);
        }

        @Override
        public boolean isReady() throws RemoteException {
            return DualWifiHelper.isReady();
        }

        @Override
        public String getServerAddress() throws RemoteException {
            // Reads the value that removeGame writes under the same key_user_isp key.
            return getJniBridge(GameVpnService.this).getString(
                    "key_user_isp",
                    "");
        }

        @Override
        public void init() throws RemoteException {
            Context appContext = GameVpnService.this.getApplicationContext();
            if (appContext == null) {
                return;
            }
            NetworkMonitor.getInstance().init(appContext);
        }

        @Override
        public boolean isConnected() throws RemoteException {
            // True only when the instance exists and initEngine completed successfully.
            return (getServiceInstance() != null)
                    && isServiceReady(getServiceInstance());
        }

        @Override
        public int addGames(
                @NonNull String key,
                int region,
                List<String> extraGames) throws RemoteException {
            // Clears earlier states, maps the region ordinal with RegionType.findByOrdinal and
            // returns establishVpn's code: 0 on success or when a tun is already open, non-zero on
            // failure.
            GameVpnService.this.clearAccStates();
            return startAccelFromService(
                    GameVpnService.this,
                    key,
                    RegionType.findByOrdinal(region),
                    extraGames);
        }

        @Override
        public void startVpn(
                int uid,
                String packageName,
                String title,
                boolean isChinaRegion,
                boolean isExpand,
                long startTime,
                String authInfo) throws RemoteException {
            if (getAccelEngine(GameVpnService.this) == null) {
                return;
            }
            // Without expansion, any known app info for the uid is removed from the native side
            // first; with expansion the engine resolves the info and its uid replaces the
            // caller's.
            AccelAppInfo accelAppInfo = getAccelEngine(GameVpnService.this).findAppInfo(uid);
            if (!isExpand) {
                if (accelAppInfo != null) {
                    getJniBridge(GameVpnService.this).removeAppInfo(accelAppInfo);
                }
            } else {
                accelAppInfo = getAccelEngine(GameVpnService.this).resolveAppInfo(accelAppInfo);
                if (accelAppInfo != null) {
                    uid = accelAppInfo.uid;
                }
            }

            // The possibly replaced uid and resolved info go to the native accelerate call
            // together with the caller's other fields.
            getJniBridge(GameVpnService.this).startAccelerate(
                    0,
                    uid,
                    accelAppInfo,
                    packageName,
                    title,
                    isChinaRegion,
                    startTime,
                    authInfo);
        }

        @Override
        public void setWifiOnly(boolean flag) throws RemoteException {
            if (getServiceInstance() != null) {
                // setVpnFullProxyMode
                SdkLog.logDebug("[%s] - VpnService setVpnFullProxyMode:%s", TAG_GAME, flag);
                // Sets fullProxyEnabled, which makes applyAppFilter exclude only the settings app
                // when proxyMode is neither 1 nor 2.
                setFullProxyMode(getServiceInstance(), flag);
            }
        }

        @Override
        public void addProxyRule(
                int type,
                String key,
                String port) throws RemoteException {
            NativeBridge jniBridge = getJniBridge(GameVpnService.this);
            // Passes the caller's type, key and value straight to the native store.
            jniBridge.putString(type, key, port);
        }

        @Override
        public void pause() throws RemoteException {
            if (getAccelEngine(GameVpnService.this) == null) {
                return;
            }
            // Asks the engine's accel manager to refresh.
            getAccelEngine(GameVpnService.this).getAccelManager().refresh();
        }

        @Override
        public void addAccelerateRule(
                int entity,
                String gameName,
                String regionName,
                String productName,
                boolean watermarkFlag) throws RemoteException {
            // Forwards the rule with a fixed 0 in the fifth position.
            GameVpnService.this.getJniBridge(GameVpnService.this).addAccelerateRuleEntry(
                    entity,
                    gameName,
                    regionName,
                    productName,
                    0,
                    watermarkFlag);
        }

        @Override
        public int getGameStatus(String accountId) throws RemoteException {
            // Same scan as getAppId but matches on packageName; gives -1 for no engine, no list or
            // no match.
            if (getAccelEngine(GameVpnService.this) == null) {
                return -1;
            }
            AccelController accelEngine = getAccelEngine(GameVpnService.this);
            DataLoader appInfoList = accelEngine.getAppInfoList(false);
            if (appInfoList == null) {
                return -1;
            }
            int count = appInfoList.getCount();
            for (int i = 0; i < count; i++) {
                AccelAppInfo appInfo = appInfoList.getAppInfo(i);
                if (TextUtils.equals(accountId, appInfo.packageName)) {
                    return appInfo.uid;
                }
            }
            return -1;
        }

        @Override
        public void removeGame(String key) throws RemoteException {
            // Overwrites key_user_isp, the value getServerAddress reads.
            getJniBridge(GameVpnService.this).putString(
                    0,
                    "key_user_isp",
                    key);
        }

        @Override
        public boolean onTransact(
                int code,
                Parcel data,
                Parcel reply,
                int flags) throws RemoteException {
            // The platform revokes a VpnService by sending IBinder.LAST_CALL_TRANSACTION to its
            // binder, so that code is routed to onRevoke here before normal dispatch.
            if (code == IBinder.LAST_CALL_TRANSACTION) {
                // 处理VPNService.onRevoke()
                SdkLog.logAssert(
                        "[%s][%s] - Service onTransact onRevoke()", TAG_GAME, TAG);
                GameVpnService.this.onRevoke();
            }
            // Still delegates to the generated stub, so ordinary AIDL codes are dispatched as
            // usual.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public void setDebug(boolean flag) throws RemoteException {
            // Takes effect on the next establish only, and closeVpnInterface resets it.
            setExtraAddressEnabled(GameVpnService.this, flag);
        }

        @Override
        public boolean isSupported() throws RemoteException {
            return DualWifiHelper.isSupported();
        }

        @Override
        public String getGamePackage(int gameId) throws RemoteException {
            return GameVpnService.this.getJniBridge(GameVpnService.this)
                    .getGamePackageName(gameId);
        }

        @Override
        public boolean isAppAccelerated(int uid) throws RemoteException {
            return getJniBridge(GameVpnService.this).isAppAccelerated(uid);
        }

        @Override
        public boolean isVip() throws RemoteException {
            return NdppClient.isVip();
        }

        @Override
        public void setSpeedMode(boolean flag) throws RemoteException {
            SpeedModeController.getInstance().setSpeedMode(flag);
        }

        @Override
        public boolean isTunnelActive() throws RemoteException {
            return TunnelStatus.isActive();
        }

        @Override
        public int getVersion() throws RemoteException {
            // Returns the port of the local socket server started in onCreate.
            return LocalSocketServer.getInstance().getPort();
        }

        @Override
        public void updateGame(
                int gameId,
                String updateName) throws RemoteException {
            GameVpnService.this.getJniBridge(GameVpnService.this)
                    .updateGameEntry(gameId, updateName);
        }

        @Override
        @Nullable
        public List<VpnAccelGame> getAllGames() throws RemoteException {
            // Null rather than an empty list when there are no games.
            List<AccelGame> games = LinkAccelManager.getInstance().getGames();
            if (games.isEmpty()) {
                return null;
            } else {
                // Iterates over a copy of the manager's list, so the loop does not walk the
                // manager's own list.
                List<AccelGame> newList = new ArrayList<>(games);
                List<VpnAccelGame> list = new ArrayList<>();
                for (AccelGame accelGame : newList) {
                    list.add(new VpnAccelGame(accelGame));
                }
                return list;
            }
        }

        @Override
        public void updateRule(
                int entity,
                String index,
                String key,
                int proxyMode) throws RemoteException {
            GameVpnService.this.getJniBridge(GameVpnService.this).updateRuleEntry(
                    entity,
                    index,
                    key,
                    proxyMode);
        }

        @Override
        public List<VpnAccelGame> getGameList(boolean flag) throws RemoteException {
            // Null when there is no engine, no installed apps from the loader, or no cached game
            // data.
            AccelController accelEngine = getAccelEngine(GameVpnService.this);
            if (accelEngine == null) {
                return null;
            }

            // The cached source is filled by getAppListWithSource and then read back for the
            // catalog, so the two calls must stay in this order.
            GameSources.GameSource cachedGameSource = new GameSources.CachedGameSource();
            Context applicationContext = GameVpnService.this.getApplicationContext();
            DataLoader loader = getAccelEngine(GameVpnService.this)
                    .getAppListWithSource(flag, cachedGameSource);
            if (loader == null || loader.getCount() <= 0) {
                return null;
            }
            List<AccelGame> gameList = cachedGameSource.getGames(applicationContext);
            if (gameList == null || gameList.size() == 0) {
                return null;
            }
            List<VpnAccelGame> list = new ArrayList<>(loader.getCount());
            GameCatalog catalog = new GameCatalog(gameList);
            // Each installed app is matched against the catalog by package name and label; apps
            // with no catalog entry are skipped, so the result can be shorter than the loader.
            for (AccelAppInfo info : loader) {
                AccelGame accelGame = catalog.findGame(info.packageName, info.appLabel);
                if (accelGame != null) {
                    list.add(new VpnAccelGame(accelGame));
                }
            }
            SdkLog.logDebug("[%s] - getAccelGameList: support game size:%s", TAG_GAME, list.size());
            return list;
        }

        @Override
        public String getVersionName() throws RemoteException {
            NativeBridge jniBridge = getJniBridge(GameVpnService.this);
            // Reads the proxy port as an int under key_http_proxy_port and returns it as a decimal
            // string.
            int port = jniBridge.getIntValue(
                    "key_http_proxy_port",
                    null);
            SdkLog.logDebug("[%s] - riot webView get proxy port is => %d", "DalvolinData", port);
            return String.valueOf(port);
        }

        @Override
        public void start() throws RemoteException {
            // Builds the foreground notification only the first time; after that
            // showNotificationIfNeeded does nothing.
            showNotification(GameVpnService.this);
        }

        @Override
        public void setQuality(int quality) throws RemoteException {
            // Stores the quality value under key_set_emulator.
            GameVpnService.this.getJniBridge(GameVpnService.this)
                    .putInt(0, "key_set_emulator", quality);
        }
    };

    /**
     * An unknown package is skipped silently, so the builder simply ends up without it.
     */
    protected void allowApp(
            VpnService.Builder builder,
            @NonNull String packageName) {
        try {
            builder.addAllowedApplication(packageName);
            SdkLog.logDebug("[%s] - Allow:%s", TAG_GAME, packageName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    /**
     * With a null or empty list no allowed apps are added; a VpnService.Builder with no allow or
     * deny entries routes every app, so the whitelist mode then covers the whole device.
     */
    protected void addWhitelistApps(VpnService.Builder builder, @Nullable List<String> extraGames) {
        if (extraGames == null || extraGames.isEmpty()) {
            return;
        }
        // The system UI and this app are always allowed alongside the listed games.
        allowApp(builder, "com.android.systemui");
        allowApp(builder, this.getPackageName());
        for (String packageName : extraGames) {
            allowApp(builder, packageName);
        }
    }

    /**
     * 将除自身和列表中以外的所有桌面应用加入黑名单
     */
    boolean disallowOtherApps(VpnService.Builder builder, @Nullable List<String> extraGames) {
        // Builds the block list from launcher activities; returns true when any launcher was
        // found, even if every package was skipped, and false when there is no PackageManager, no
        // launcher or a RuntimeException.
        PackageManager pm = this.getPackageManager();
        if (pm == null) {
            return false;
        }
        String selfPackage = this.getPackageName();
        try {
            // The query flag is chosen by DalvolinEnvUtils.isDefaultOnlyMatch.
            int flags = DalvolinEnvUtils.isDefaultOnlyMatch()
                    ? PackageManager.MATCH_DEFAULT_ONLY
                    : PackageManager.MATCH_ALL;
            List<ResolveInfo> launchers = pm.queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER),
                    flags);
            if (launchers != null && !launchers.isEmpty()) {
                // A package can expose several launcher activities, so handled stops the same
                // package from being disallowed twice.
                List<String> handled = new ArrayList<>();
                for (ResolveInfo info : launchers) {
                    ActivityInfo activityInfo = info.activityInfo;
                    if (activityInfo == null) {
                        continue;
                    }
                    ApplicationInfo appInfo = activityInfo.applicationInfo;
                    if (appInfo == null || handled.contains(appInfo.packageName)) {
                        continue;
                    }
                    handled.add(appInfo.packageName);
                    // This app and the listed games stay routed through the tun; every other
                    // launchable package bypasses it.
                    if (!appInfo.packageName.equals(selfPackage)
                            && (extraGames == null || !extraGames.contains(appInfo.packageName))) {
                        addDisallowedApp(builder, appInfo.packageName);
                    }
                }
                return true;
            }
            return false;
        } catch (RuntimeException err) {
            SdkLog.logException(err, TAG_GAME);
            return false;
        }
    }

    static void showNotification(Context context) {
        showNotificationIfNeeded(context);
    }

    /**
     * Always adds VPN_ADDRESS; one specific package also gets SPECIAL_ADDRESS. The alternate
     * address and the native list are added only when extraAddressEnabled is true.
     */
    private void configureAddresses(
            @NonNull String accelPackageName,
            @NonNull VpnService.Builder vpnBuilder) throws UnknownHostException,
            IllegalArgumentException {
        vpnBuilder.addAddress(
                InetAddress.getByAddress(VPN_ADDRESS),
                32);
        if (StringUtils2.isEqualNonNull(
                "com.nexon.mdnf",
                accelPackageName)) {
            vpnBuilder.addAddress(
                    InetAddress.getByAddress(SPECIAL_ADDRESS),
                    32);
            SdkLog.logError("[%s] - Add special address for dnfm.", TAG_GAME);
        }
        if (!extraAddressEnabled) {
            return;
        }
        vpnBuilder.addAddress(
                InetAddress.getByAddress(TUN_ALT_ADDRESS),
                32);
        final String key = "key_switch_tun_addr";
        // key_switch_tun_addr is split on commas and each non-empty item is added as a /32
        // address. A malformed item makes addAddress throw IllegalArgumentException, which
        // establishVpn handles as a RuntimeException and retries once.
        List<String> addrList =
                StringUtils2.splitByComma(this.jniBridge.getStringValue(key));
        if (addrList == null) {
            // 没有额外的tun地址
            return;
        }
        for (String item : addrList) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            vpnBuilder.addAddress(item, 32);
        }
    }

    /**
     * proxyMode 1 allows only the games, 2 blocks every other launcher app, and any other value
     * checks fullProxyEnabled or debugMode first, then the region and a device check.
     */
    private void applyAppFilter(@NonNull RegionType region,
                                @NonNull VpnService.Builder vpnBuilder,
                                @Nullable List<String> extraGames) {
        if (proxyMode == 1) {
            SdkLog.logError(
                    "[%s] - Whitelist mode, add games to white list",
                    TAG_GAME);
            addWhitelistApps(vpnBuilder, extraGames);
        } else if (proxyMode == 2) {
            SdkLog.logError(
                    "[%s] - Blacklist mode, add games to black list",
                    TAG_GAME);
            disallowOtherApps(vpnBuilder, extraGames);
        } else {
            // Full proxy or debug mode routes everything except the system settings package.
            if (fullProxyEnabled || debugMode) {
                SdkLog.logError(
                        "[%s] - Full proxy or debug mode, add self to black list",
                        TAG_GAME);
                addDisallowedApp(vpnBuilder, "com.android.settings");
            } else {
                // INLAND, or a device matched by DeviceCheck.isLenovo, blocks other apps; any
                // other region allows only the games.
                if (region == RegionType.INLAND) {
                    SdkLog.logError(
                            "[%s] - Default mode, add to black list for inland game",
                            TAG_GAME);
                    disallowOtherApps(vpnBuilder, extraGames);
                } else if (DeviceCheck.isLenovo()) {
                    SdkLog.logError(
                            "[%s] - Default mode, add to black list for lenovo phone",
                            TAG_GAME);
                    disallowOtherApps(vpnBuilder, extraGames);
                } else {
                    SdkLog.logError(
                            "[%s] - Default mode, add to white list for foreign game",
                            TAG_GAME);
                    addWhitelistApps(vpnBuilder, extraGames);
                }
            }
        }
    }

    /**
     * Returns false and logs when the package is not installed, so the caller can continue with
     * the rest.
     */
    private static boolean addDisallowedApp(
            VpnService.Builder builder,
            @NonNull String packageName) {
        try {
            SdkLog.logDebug("[%s] - add game blacklist:%s", TAG_GAME, packageName);
            builder.addDisallowedApplication(packageName);
            return true;
        } catch (PackageManager.NameNotFoundException err) {
            SdkLog.logException(err, "[%s] - Disallow '%s' failed.", TAG_GAME, packageName);
            return false;
        }
    }

    /**
     * Appends onto the list it is given, so establishVpn's caller's list grows by the whitelist.
     */
    private void appendExtraGames(List<String> games) {
        if (gameWhitelist == null || gameWhitelist.isEmpty()) {
            return;
        }
        games.addAll(gameWhitelist);
    }

    /**
     * Leaves appLabel and appIcon unchanged when no accelerating package is found, the package is
     * missing, or its label or icon is null.
     */
    private void updateAppLabelAndIcon() {
        String packageName = this.getAccelPackageName();
        if (packageName == null) {
            return;
        }
        // Two specific packages get a fixed label and a bundled drawable instead of PackageManager
        // lookups.
        if ("net.nintendo.eshop".equals(packageName)
                || "net.nintendo.online".equals(packageName)) {
            appLabel = "net.nintendo.eshop".equals(packageName) ?
                    "Switch商店（限免）" : "Switch游戏联机（限免）";
            Drawable drawable = this.getResources().getDrawable(R.drawable.switch_hd_icon);
            appIcon = BitmapUtils.drawToBitmap(
                    drawable,
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    1.0f,
                    1.0f,
                    0,
                    true);
            return;
        }
        // Label and icon are assigned together only when both load.
        try {
            PackageManager pm = this.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            Drawable drawable = appInfo.loadIcon(pm);
            CharSequence sequence = appInfo.loadLabel(pm);
            if (sequence != null && drawable != null) {
                appLabel = sequence.toString();
                appIcon = BitmapUtils.drawToBitmap(
                        drawable,
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        1.0f,
                        1.0f,
                        0,
                        true);
            }
        } catch (PackageManager.NameNotFoundException err) {
            SdkLog.logException(err, TAG_GAME);
        }
    }

    /**
     * Fields are cleared before close, so isVpnEstablished is already false even if close fails;
     * region and the extra-address flag are reset for the next establish.
     */
    private void closeVpnInterface() {
        ParcelFileDescriptor fd = vpnInterface;
        vpnInterface = null;
        currentRegion = null;
        extraAddressEnabled = false;
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Runs stopVpn on the calling thread, unlike onRevoke, which posts a StopTask to the main
     * looper.
     */
    private static void dispatchStop(@NonNull ServiceProtocol.VpnState reason) {
        GameVpnService self = instance;
        if (self == null) {
            return;
        }
        self.stopVpn(reason);
    }

    /**
     * 生成前台服务通知栏Builder
     */
    private void createForegroundNotification(Context context) {
        // Returns without a builder when the instance is null; a failed PendingIntent leaves the
        // builder set but never shown, which also stops showNotificationIfNeeded from retrying.
        String title, content;
        final GameVpnService service = GameVpnService.instance;
        if (service == null) {
            return;
        }
        final int notificationId = AccelNotifier.NotificationType.FOREGROUND_VPN_SERVICE.ordinal();
        title = context.getString(R.string.notification_title_foreground_service);
        content = context.getString(R.string.notification_content_foreground_service);
        notificationBuilder = buildNotificationBuilder(
                service,
                title,
                content,
                null,
                R.mipmap.xunyou_small_icon,
                R.mipmap.xunyou_small_icon);
        // Clicking the notification opens the start activity, with appLabel as an extra.
        Intent targetIntent = Intent
                .makeMainActivity(new ComponentName(
                        getPackageName(),
                        "cn.valnetia.gamemaster.ui.ActivityStart"));
        targetIntent.putExtra("notificationUserClickOtherForStatistic", appLabel);
        PendingIntent pendingIntent;
        try {
            pendingIntent = PendingIntent.getActivity(service,
                    notificationId,
                    targetIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            return;
        }
        notificationBuilder.setContentIntent(pendingIntent);
        // Passes false, so no mode-change action is added here; startForeground is called inside
        // updateNotification.
        updateNotification(notificationBuilder, false);
    }

    /**
     * On Android O and later the builder is tied to the low-importance channel; a null or empty
     * ticker is not set.
     */
    private static Notification.Builder buildNotificationBuilder(
            Context context,
            String title,
            String content,
            String ticker,
            @DrawableRes int largeIconDrawableId,
            @DrawableRes int smallIconDrawableId) {
        Notification.Builder notificationBuilder;
        if (DalvolinEnvUtils.isAndroidO()) {
            notificationBuilder = AccelNotifier.createBuilderWithChannel(
                    context,
                    createNotificationChannel());
        } else {
            notificationBuilder = AccelNotifier.createBuilder(context);
        }
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(
                context.getResources(),
                largeIconDrawableId));
        notificationBuilder.setSmallIcon(smallIconDrawableId);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(content);
        if (!TextUtils.isEmpty(ticker)) {
            notificationBuilder.setTicker(ticker);
        }
        return notificationBuilder;
    }

    private static class VpnDispatcher {

        /**
         * Bound to the main looper, so StopTask and WatcherTask run on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        void postStop(GameVpnService self, ServiceProtocol.VpnState reason) {
            this.handler.post(new StopTask(self, reason));
        }

        void postWatcher(
                GameVpnService self,
                String packageName,
                @NonNull RegionType region,
                @Nullable List<String> extraGames) {
            // First watcher check runs 500 ms after the tun is established.
            this.handler.postDelayed(new WatcherTask(this.handler,
                            self,
                            packageName,
                            region,
                            extraGames),
                    5 * 100L);
        }

        /**
         * Holds the service strongly until it runs, then calls stopVpn with the stored reason.
         */
        private static class StopTask implements Runnable {

            @NonNull
            private final GameVpnService service;
            @NonNull
            private final ServiceProtocol.VpnState reason;

            StopTask(@NonNull GameVpnService service, @NonNull ServiceProtocol.VpnState reason) {
                this.service = service;
                this.reason = reason;
            }

            @Override
            public void run() {
                stopVpnFromTask(this.service, this.reason);
            }
        }

        /**
         * Re-checks up to three times, 500 ms apart, showing the notification and re-running
         * establish; a weak reference lets the service be collected meanwhile.
         */
        private static class WatcherTask implements Runnable {

            @NonNull
            private final Handler handler;
            private final WeakReference<GameVpnService> serviceRef;
            private final String packageName;
            @NonNull
            private final RegionType region;
            @Nullable
            private final List<String> extraGames;
            private int retryCount = 3;

            WatcherTask(@NonNull Handler handler,
                        @NonNull GameVpnService service,
                        @NonNull String packageName,
                        @NonNull RegionType region,
                        @Nullable List<String> extraGames) {
                this.handler = handler;
                this.serviceRef = new WeakReference<>(service);
                this.packageName = packageName;
                this.region = region;
                this.extraGames = extraGames;
            }

            @Override
            public void run() {
                SdkLog.logDebug("[%s] - Watcher checking", TAG_GAME);
                // Post-decrement trace: runs with counts 3, 2 and 1 go on; the fourth run sees 0
                // and stops, so at most three checks happen.
                if (this.retryCount-- <= 0) {
                    return;
                }
                GameVpnService self = serviceRef.get();
                if (self == null) {
                    return;
                }
                // Only shows the notification once the tun is open; showNotificationIfNeeded still
                // builds it at most once.
                if (self.isVpnEstablished()) {
                    showNotification(self);
                }
                try {
                    // A non-null intent means VPN consent is not granted, so the watcher stops
                    // without rescheduling.
                    Intent intent = VpnService.prepare(self);
                    if (intent != null) {
                        return;
                    }
                } catch (NullPointerException ignored) {
                }
                // Returns 0 immediately while the tun is open, and re-attempts establish after it
                // was closed.
                startVpnFromTask(
                        self,
                        packageName,
                        region,
                        extraGames
                );
                this.handler.postDelayed(this, 100L * 5);
            }
        }
    }

    /**
     * Binds first so the connection sees the service, then starts it. On Android O and later it is
     * started as a foreground service, and a SecurityException leads to one retry after 2 seconds.
     */
    public static void startService(
            @NonNull Context context,
            @NonNull ServiceConnection connection) {
        SdkLog.logDebug("[%s][%s] - startService begin", TAG_INIT, TAG);
        Intent i = new Intent(context, GameVpnService.class);
        context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        if (DalvolinEnvUtils.isAndroidO()) {
            try {
                context.startForegroundService(i);
            } catch (SecurityException err) {
                SdkLog.logException(err, "[%s][%s] - startService error", TAG_INIT, TAG);
                // 延迟2秒后重试
                MainThread2.getHandler().postDelayed(() -> retryStartService(context, i, connection), 2000L);
            }
        } else {
            context.startService(i);
        }
        SdkLog.logDebug("[%s][%s] - startService end", TAG_INIT, TAG);
    }

    /**
     * A second failure is logged and not retried.
     */
    private static void retryStartService(
            Context context,
            Intent intent,
            ServiceConnection connection
    ) {
        try {
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            context.startForegroundService(intent);
        } catch (Exception e) {
            SdkLog.logException(e, "[%s][%s] - startService error again, give up", TAG_INIT, TAG);
        }
    }

    /**
     * Unbinds then stops; the connection must be the one passed to startService.
     */
    public static void stopService(
            @NonNull Context context,
            ServiceConnection connection) {
        context.unbindService(connection);
        Intent intent = new Intent(context, GameVpnService.class);
        context.stopService(intent);
        SdkLog.logDebug("[%s][%s] - stopService", TAG_INIT, TAG);
    }

    /**
     * Low importance keeps the persistent foreground notification quiet.
     */
    @NonNull
    @RequiresApi(api = 26)
    private static NotificationChannel createNotificationChannel() {
        return new NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * No-op when no tun is open, so repeated stop calls broadcast only once. Engine and interface
     * errors are logged, and foreground is still dropped before the close event with the reason
     * ordinal is sent.
     */
    private void stopVpn(@NonNull ServiceProtocol.VpnState reason) {
        if (this.vpnInterface == null) {
            return;
        }
        try {
            AccelController controller = this.accelEngine;
            if (controller != null) {
                controller.stopAccel();
            }
            this.closeVpnInterface();
        } catch (Exception err) {
            SdkLog.logException(err, TAG_GAME);
        }
        stopForegroundService();
        this.vpnInterface = null;

        SdkLog.logDebug("[%s] - Broadcast event: VPN Closed (reason=%d)",
                "DalvolinAcc", reason.ordinal());
        JniCallbackPoster.sendVpnClose(reason.ordinal());
    }

    /**
     * Order matters: the bridge and engine are created, config is read, and the callback is
     * attached and registered before startEngine. On a non-zero start code the engine is disposed
     * and nulled, and startResult keeps that code.
     */
    private boolean initEngine(Context context) {
        this.jniBridge = new NativeBridge("gamemaster");
        NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
        // Device identifiers are passed as empty strings when unavailable, never as null.
        Map<String, String> serviceExtra = new HashMap<>(4);
        serviceExtra.put("imsi", StringUtils2.nullToEmpty(DeviceUtils.getImsi(context)));
        serviceExtra.put("imei", StringUtils2.nullToEmpty(DeviceUtils.getImei(context)));
        this.accelEngine = new AccelController(
                context,
                Constants.ModuleType.SERVICE,
                "android",
                RegionUtils.getRegion(context),
                networkMonitor,
                this.jniBridge,
                AppCacheDir.getDir(),
                false,
                new InstalledAppProvider(false),
                serviceExtra
        );
        // An unreadable games.json leaves configData null and the engine is started without it.
        byte[] configData = null;
        try {
            configData = this.loadGamesConfig(context);
        } catch (IOException ignored) {
        }

        this.engineCallback = new JniCallbackPoster(
                this.accelEngine,
                this.jniBridge,
                networkMonitor,
                this.accelEngine.getSessionId(),
                this.accelEngine.getConfig());
        this.accelEngine.setCallback(this.engineCallback);
        ServiceRegistrar.register(this.engineCallback);
        this.startResult = this.accelEngine.startEngine(
                "android_app",
                0,
                configData,
                true
        );
        // Written whether or not the engine started.
        this.jniBridge.putString(
                0,
                "key_market_name",
                DeviceUtils.getMarketName(context));
        if (this.startResult != 0) {
            this.accelEngine.dispose();
            this.accelEngine = null;
            return false;
        }
        this.accelEngine.setVpnServiceProvider(new VpnServiceProvider());
        this.engineReady = true;
        // Registered only on supported devices, and only once per process because the field is
        // static.
        if (DalvolinEnvUtils.isSupportedDevice() && parallelObserver == null) {
            parallelObserver = new ParallelStateObserver(this);
            SignalNotifier.getInstance().registerObserver(parallelObserver);
        }
        return true;
    }

    private static class ParallelStateObserver implements SignalNotifier.SignalObserver {

        private final Context appContext;

        private ParallelStateObserver(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @Override
        public void onSignal(int signalCode) {
            // Only code 2002 is stored; getUid returns the stored value.
            if (signalCode == 2002) {
                ServiceSettings.getInstance(this.appContext).setFdErrorCode(signalCode);
            }
        }
    }

    /**
     * Gives the engine the current service instance, or null once it is destroyed; it never starts
     * a service itself.
     */
    private static class VpnServiceProvider implements DalvolinVpnService.ServiceFactory {

        @Override
        public DalvolinVpnService getInstance() {
            return GameVpnService.getServiceInstance();
        }

        @Override
        public boolean startService(Context context) {
            return false;
        }
    }

    public static GameVpnService getCurrentInstance() {
        return instance;
    }

    /**
     * Always allows one retry, which establishVpn uses to try again without the MTU setting.
     */
    private int establishVpnWithRetry(@NonNull String packageName, @NonNull RegionType region,
                                      @Nullable List<String> games) {
        return this.establishVpn(packageName,
                region,
                games,
                true);
    }

    /**
     * Any unknown mode, including the initial -1, falls back to the ordinary-mode title.
     */
    private String getModeTitle(int mode) {
        if (mode == Constants.AccelMode.ACCEL_MODE_ORDINARY.ordinal()) {
            return this.ordinaryModeTitle;
        } else if (mode == Constants.AccelMode.ACCEL_MODE_STABLE.ordinal()) {
            return this.stableModeTitle;
        } else if (mode == Constants.AccelMode.ACCEL_MODE_ATHLETICS.ordinal()) {
            return this.athleticsModeTitle;
        } else {
            return this.ordinaryModeTitle;
        }
    }

    /**
     * Goes through the static instance; returns 1 when there is none. A watcher is posted only on
     * a 0 result, which also covers a tun that was already open.
     */
    private int startVpnAndWatch(
            @NonNull String packageName,
            @NonNull RegionType region,
            @Nullable List<String> extraGames) {
        GameVpnService self = instance;
        int result = (self != null ? self.establishVpnWithRetry(
                packageName,
                region,
                extraGames) : 1);
        if (result == 0) {
            notifier.postWatcher(this, packageName, region, extraGames);
        }
        return result;
    }

    /**
     * Codes: 0 success or already open, 2 RuntimeException after the retry, 4 IOException, 8
     * Error, 3 any other exception, 5 establish returned null, 6 invalid descriptor, 7 no engine,
     * otherwise the engine's own non-zero startVpn result.
     */
    private int establishVpn(
            @NonNull String packageName,
            @NonNull RegionType region,
            @Nullable List<String> extraGames, boolean canRetry) {
        // An existing tun is reused as is, so new region or app-filter settings need a stop first.
        if (this.vpnInterface != null) {
            return 0;
        }

        VpnService.Builder vpnBuilder = new VpnService.Builder();
        try {
            this.configureAddresses(packageName, vpnBuilder);
            vpnBuilder.addRoute(
                    InetAddress.getByAddress(ANY_ADDRESS),
                    0);
            vpnBuilder.setSession(getString(R.string.vpn_session_name));
            vpnBuilder.addDnsServer(
                    InetAddress.getByAddress(DNS_ADDRESS));
            // Non-INLAND regions add gameWhitelist to the app list, creating the list if the
            // caller gave null.
            if (region != RegionType.INLAND) {
                if (extraGames == null) {
                    extraGames = new ArrayList<>();
                }
                this.appendExtraGames(extraGames);
            }
            this.applyAppFilter(region, vpnBuilder, extraGames);

            // 设置mtu
            if (canRetry) {
                SdkLog.logDebug("[%s] - VpnService Set MTU", TAG_GAME);
                // The large MTU is tried only on the first attempt; the retry after a
                // RuntimeException leaves the MTU at the builder default.
                vpnBuilder.setMtu(20000);
            }
            // establish returns null when the app has not been prepared for VPN use, which is
            // reported as 5 below.
            this.vpnInterface = vpnBuilder.establish();
        } catch (RuntimeException err) {
            SdkLog.logException(err, TAG_GAME);
            // The retry passes the same list, which already has the whitelist appended once.
            if (canRetry) {
                SdkLog.logInfo("[%s] - Establish runtime exception, retry ...", "DalvolinAcc");
                return establishVpn(packageName, region, extraGames, false);
            }
            return 2;
        } catch (IOException err) {
            SdkLog.logException(err, TAG_GAME);
            return 4;
        } catch (Error err) {
            SdkLog.logException(err, TAG_GAME);
            return 8;
        } catch (Exception err) {
            SdkLog.logException(err, TAG_GAME);
            return 3;
        }
        if (this.vpnInterface == null) {
            return 5;
        }
        // A descriptor of 0 or less is treated as a failed tun and the interface is closed.
        int fd = this.vpnInterface.getFd();
        if (fd <= 0) { // Unable to create tun
            this.closeVpnInterface();
            return 6;
        }
        AccelController engine = this.accelEngine;
        int result = 7;
        // currentRegion is set only when the engine accepts the descriptor; every failure path
        // closes the interface.
        if (engine != null) {
            result = engine.startVpn(fd);
            if (result == 0) {
                this.currentRegion = region;
                return result;
            }
            SdkLog.logAssert("[%s] - Engine start vpn return: %d", TAG_GAME, result);
        } else {
            SdkLog.logInfo("[%s] - Engine not found", TAG_GAME);
        }
        this.closeVpnInterface();
        return result;
    }

    private static boolean isVpnAddress(byte[] address) {
        return Arrays.equals(address, VPN_ADDRESS);
    }

    /**
     * Scans from the newest entry back, so the most recently added accelerating game wins; null
     * when none is accelerating.
     */
    private String getAccelPackageName() {
        List<VpnAccState> list = this.accStates;
        if (list != null && list.size() > 0) {
            for (int i = this.accStates.size() - 1; i >= 0; --i) {
                GameAccState state = this.accStates.get(i).gameAccState;
                if (state.isAccel) {
                    return state.packageName;
                }
            }
        }
        return null;
    }

    static GameVpnService getServiceInstance() {
        return instance;
    }

    /**
     * Does nothing unless updateNotification started foreground, then clears the flag.
     */
    private static void stopForegroundService() {
        GameVpnService self = instance;
        if (self == null || !(self.foregroundStarted)) {
            return;
        }
        self.stopForeground(true);
        self.foregroundStarted = false;
    }

    private boolean isEngineReady() {
        return this.engineReady;
    }

    static void dispatchStopFromAidl(ServiceProtocol.VpnState reason) {
        GameVpnService.dispatchStop(reason);
    }

    /**
     * Builds the notification only when foreground is not started and no builder exists yet.
     */
    private static void showNotificationIfNeeded(Context context) {
        GameVpnService self = instance;
        if (self == null) {
            return;
        }
        if (!self.foregroundStarted && self.notificationBuilder == null) {
            self.createForegroundNotification(context);
        }
    }

    static boolean isVpnAddressBytes(byte[] address) {
        return isVpnAddress(address);
    }

    static void stopForegroundStatic() {
        GameVpnService.stopForegroundService();
    }

    static AccelController getAccelEngine(GameVpnService context) {
        return context.accelEngine;
    }

    static boolean isServiceReady(GameVpnService service) {
        return service.isEngineReady();
    }

    /**
     * Returns the raw list field, which may be null.
     */
    static List getAccStates(
            GameVpnService context) {
        return context.accStates;
    }

    static List getGameWhitelist(GameVpnService context) {
        return context.gameWhitelist;
    }

    static void setExtraAddressEnabled(
            GameVpnService service,
            boolean destroy) {
        service.extraAddressEnabled = destroy;
    }

    static RegionType getCurrentRegion(GameVpnService context) {
        return context.currentRegion;
    }

    static JniCallbackPoster getEngineCallback(GameVpnService context) {
        return context.engineCallback;
    }

    static int getStartResult(GameVpnService context) {
        return context.startResult;
    }

    static NativeBridge getJniBridge(GameVpnService context) {
        return context.jniBridge;
    }

    static void setAccStates(
            GameVpnService service,
            List accStates) {
        service.accStates = accStates;
    }

    /**
     * Clears the list before dropping it, so anyone still holding the same list, such as a caller
     * of the AIDL getAccStates, sees it empty.
     */
    public void clearAccStates() {
        List<VpnAccState> localAccStates = this.accStates;
        if (localAccStates != null) {
            localAccStates.clear();
            this.accStates = null;
        }
    }

    /**
     * Every state gets isAccel false and the same end timestamp.
     */
    public void markAccelStopped() {
        List<VpnAccState> localAccStates = this.accStates;
        if (localAccStates == null || localAccStates.isEmpty()) {
            return;
        }
        final long endTime = System.currentTimeMillis();
        for (VpnAccState vpnAccState : this.accStates) {
            GameAccState gameAccState = vpnAccState.gameAccState;
            gameAccState.isAccel = false;
            gameAccState.accelEndTime = endTime;
        }
    }

    // 开启代理vpn
    static int startVpnFromTask(GameVpnService context, String packageName, RegionType region, List extraGames) {
        // Used by WatcherTask, so it retries with the MTU fallback like a normal start.
        return context.establishVpnWithRetry(
                packageName,
                region,
                extraGames);
    }

    static int startAccelFromService(GameVpnService context, String packageName, RegionType region,
                                     List extraGames) {
        return context.startVpnAndWatch(packageName, region, extraGames);
    }

    // 结束代理vpn
    static void stopVpnFromTask(GameVpnService context, ServiceProtocol.VpnState reason) {
        context.stopVpn(reason);
    }

    static void setProxyMode(GameVpnService context, int proxyMode) {
        context.proxyMode = proxyMode;
    }

    static void setDebugMode(GameVpnService context, boolean enabled) {
        context.debugMode = enabled;
    }

    static void stopForegroundFromService(GameVpnService context) {
        context.stopForegroundIfNeeded();
    }

    static void setFullProxyMode(GameVpnService context, boolean enabled) {
        context.fullProxyEnabled = enabled;
    }

    static void updateAccelModeFromService(GameVpnService context, int accelMode) {
        context.updateAccelMode(accelMode);
    }

    /**
     * On Android O and later a service started with startForegroundService must call
     * startForeground, so a bare channel notification is posted here under a different
     * notification id.
     */
    private void startForegroundIfNeeded() {
        if (DalvolinEnvUtils.isAndroidO()) {
            Context context = this.getApplicationContext();
            Notification notification =
                    AccelNotifier.createBuilderWithChannel(context, createNotificationChannel())
                            .build();
            this.startForeground(
                    AccelNotifier.NotificationType.FOREGROUND_GAME_VPN_SERVICE.ordinal(),
                    notification
            );
        }
    }

    /**
     * Unlike stopForegroundService, this does not check or clear foregroundStarted.
     */
    private void stopForegroundIfNeeded() {
        if (DalvolinEnvUtils.isAndroidO()) {
            this.stopForeground(true);
        }
    }

    /**
     * The title becomes the mode title plus the app label, for example "<stable title>: <label>".
     * The mode-change action is added only when canResumeLive is true and the mode is ordinary or
     * stable.
     */
    private void updateNotification(@Nullable Notification.Builder notificationBuilder, boolean canResumeLive) {
        if (notificationBuilder == null) {
            return;
        }
        final GameVpnService self = GameVpnService.instance;
        if (this.appLabel != null) {
            notificationBuilder.setContentTitle(getModeTitle(this.accelMode) + ": " + appLabel);
        }
        if (appIcon != null) {
            notificationBuilder.setLargeIcon(appIcon);
        }
        if (canResumeLive && ((accelMode == Constants.AccelMode.ACCEL_MODE_ORDINARY.ordinal())
                || (accelMode == Constants.AccelMode.ACCEL_MODE_STABLE.ordinal()))) {
            Intent cleanIntent = Intent
                    .makeMainActivity(new ComponentName(
                            getPackageName(),
                            "cn.valnetia.gamemaster.ui.ActivityAccelMode"
                    ));
            cleanIntent.putExtra("notificationUserClickChangeMode", appLabel);
            PendingIntent clipboardPendingIntent = PendingIntent.getActivities(
                    self,
                    AccelNotifier.NotificationType.FOREGROUND_VPN_SERVICE.ordinal(),
                    new Intent[]{cleanIntent},
                    PendingIntent.FLAG_CANCEL_CURRENT
            );
            notificationBuilder.addAction(
                    0,
                    this.actionButtonText,
                    clipboardPendingIntent
            );
        }
        // Foreground is started through the instance, and a failure is swallowed with
        // foregroundStarted left unchanged.
        if (self != null) {
            try {
                Notification notification = notificationBuilder.build();
                self.startForeground(
                        AccelNotifier.NotificationType.FOREGROUND_VPN_SERVICE.ordinal(),
                        notification);
                self.foregroundStarted = true;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Mode must be stored before the notification is rebuilt, because updateNotification reads it
     * for the title.
     */
    private void updateAccelMode(int accelMode) {
        this.accelMode = accelMode;
        this.updateAppLabelAndIcon();
        this.updateNotification(
                this.notificationBuilder,
                false);
    }

    @Override
    public int startVpn(
            @Nullable List<String> extraGames) {
        return 0;
    }

    @Override
    public boolean isVpnEstablished() {
        return this.vpnInterface != null;
    }

    /**
     * Stops synchronously with STOP_ACCEL as the reason.
     */
    @Override
    public void closeVpn() {
        dispatchStop(ServiceProtocol.VpnState.STOP_ACCEL);
    }

    /**
     * Binds with the VpnService.SERVICE_INTERFACE action get a binder that only handles revoke;
     * every other bind gets the AIDL interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        SdkLog.logDebug("[%s][%s] - onBind intent:%s", TAG_INIT, TAG, intent);
        if (intent != null && VpnService.SERVICE_INTERFACE.equals(intent.getAction())) {
            return new VpnBinder(this);
        }
        SdkLog.logDebug("[%s][%s] - onBind return binder:%s", TAG_INIT, TAG, this.aidlBinder);
        return this.aidlBinder;
    }

    @Override
    public void onCreate() {
        SdkLog.logDebug("[%s][%s] - onCreate begin", TAG_INIT, TAG);
        super.onCreate();
        this.ordinaryModeTitle = getString(R.string.accel_notify_accel_mode_ordinary);
        this.stableModeTitle = getString(R.string.accel_notify_accel_mode_stable);
        this.athleticsModeTitle = getString(R.string.accel_notify_accel_mode_athletics);
        this.actionButtonText = getString(R.string.accel_notify_accel_action_button);
        this.accelMode = -1;
        // Entering foreground early keeps the startForegroundService contract even if engine setup
        // fails below.
        this.startForegroundIfNeeded();
        DeviceUtils.moduleType = Constants.ModuleType.SERVICE;
        this.foregroundStarted = false;
        this.engineReady = false;
        // The instance is published before initEngine, because the engine's VpnServiceProvider and
        // the binder read it.
        GameVpnService.instance = this;
        // Reset to 0 so that if the engine constructor throws, startResult does not keep the
        // -10000 sentinel.
        this.startResult = 0;
        // On failure the socket server and message listener are not started, and engineReady stays
        // false.
        if (!initEngine(this)) {
            SdkLog.logInfo("[%s][%s] - Jni init failed !", TAG_INIT, TAG);
            return;
        }
        MessageUserId.setListener(new NoopMessageListener());
        LocalSocketServer.getInstance().start();
        SdkLog.logDebug("[%s][%s] - onCreate end service create succeeded", TAG_INIT, TAG);
    }

    private static class NoopMessageListener implements MessageUserId.UserIdListener {

        @Override
        public void onDalvolinIdChanged(@Nullable String dalvolinId) {
        }

        @Override
        public void onUserChanged(@Nullable String userId, @Nullable String serviceId, int userStatus) {
        }
    }

    /**
     * Caps the asset read at 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    private byte[] loadGamesConfig(Context context) throws IOException {
        int MAX_LENGTH = 5 * 1024 * 1024;
        return FileUtils.readAsset(
                context,
                "games.json",
                MAX_LENGTH);
    }

    /**
     * Foreground and the socket server stop first, then the tun is closed with SERVICE_DESTROY.
     * The engine is disposed only when startResult is 0, since a failed start already disposed it
     * in initEngine.
     */
    @Override
    public void onDestroy() {
        SdkLog.logDebug("[%s][%s] - onDestroy begin", TAG_INIT, TAG);
        stopForegroundService();
        LocalSocketServer.getInstance().stop();
        dispatchStop(ServiceProtocol.VpnState.SERVICE_DESTROY);
        if (this.startResult == 0) {
            AccelController engine = this.accelEngine;
            if (engine != null) {
                engine.dispose();
                this.accelEngine = null;
            }
        }
        super.onDestroy();
        GameVpnService.instance = null;
        SdkLog.logDebug("[%s][%s] - onDestroy end", TAG_INIT, TAG);
        // Ends the whole process, so static state such as parallelObserver and the registered
        // observers does not survive into a new service instance.
        System.exit(0);
    }

    /**
     * States are marked stopped at once, and the tun is stopped later on the main thread with
     * VPN_REVOKE.
     */
    @Override
    public void onRevoke() {
        SdkLog.logInfo("[%s][%s] - onRevoke", TAG_GAME, TAG);
        markAccelStopped();
        notifier.postStop(this, ServiceProtocol.VpnState.VPN_REVOKE);
    }

    /**
     * Re-enters foreground on every start command; returns START_NOT_STICKY when
     * RegionUtils.isStickyEnabled is true and START_STICKY otherwise.
     */
    @Override
    public int onStartCommand(
            Intent intent,
            int flags,
            int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        SdkLog.logDebug("[%s][%s] - onStartCommand [%d]", TAG_INIT, TAG, result);
        this.startForegroundIfNeeded();
        if (RegionUtils.isStickyEnabled()) {
            return START_NOT_STICKY;
        } else {
            return START_STICKY;
        }
    }

    /**
     * Handed to system VPN binds; it reacts only to the revoke transaction and holds the service
     * weakly.
     */
    private static class VpnBinder extends Binder {

        private final WeakReference<GameVpnService> serviceRef;

        public VpnBinder(GameVpnService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code == IBinder.LAST_CALL_TRANSACTION) {
                // 处理VPNService.onRevoke()
                GameVpnService service = this.serviceRef.get();
                if (service != null) {
                    service.onRevoke();
                    return true;
                }
                SdkLog.logDebug("[%s][%s] - vpn service is recycled!", TAG_GAME, TAG);
            }
            // Every other code, and a revoke after the service was collected, returns false.
            return false;
        }
    }
}
