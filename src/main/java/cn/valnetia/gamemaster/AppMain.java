/*
 * Sets up each process of the app according to which process it runs in, then provides a
 * process-wide exit path. attachBaseContext prepares the sandbox, and onCreate records the start
 * time and detects the process's module type from its name, caching it in DeviceUtils. UI and
 * SERVICE processes go on to initialize the shared SDKs, other processes return early, and
 * LeakCanary's analyzer process is skipped. The UI process also fetches A/B tests, sets up
 * statistics and ads, may prefetch acceleration data, and registers the Weibo SDK. The static
 * instance, the upgrade flag and the dataReady flag are shared with the rest of the app, and
 * exitWithClearing tears things down before killing the process.
 */
package cn.valnetia.gamemaster;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.valnetia.gamemaster.space.SpaceSandboxHelper;
import cn.valnetia.gamemaster.abtest.ABTestConfig;
import cn.valnetia.gamemaster.abtest.ABTestConfigRequest;
import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.ad.TTSplashAdManager;
import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.ui.uiutils.BuildInfo;
import cn.valnetia.gamemaster.data.ConfigManager;
import com.dalvolin.common.data.UserInfo2;
import cn.valnetia.gamemaster.gamecenter.GameCenterLauncher;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.message.MessageCenter;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.service.GameVpnService;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.statistic.TrackingManager;
import cn.valnetia.gamemaster.tools.AppVerifier;
import cn.valnetia.gamemaster.tools.DateUtils;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.tools.StartupTools;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import app.vpn.VpnPermissionHelper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.dalvolin.cache.VersionQuery;
import com.dalvolin.common.core.DalvolinCommon;
import com.dalvolin.common.data.ConfigData;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.parallel.ParallelAccelChecker;
import com.dalvolin.common.utils.AppUtils;
import com.dalvolin.sdk.DalvolinSdk;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.beacon.event.UserAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMain extends MultiDexApplication {

    /**
     * Assigned in onCreate only after the module-type and LeakCanary checks pass; in processes
     * that return early it stays null, so every static accessor below dereferences null there.
     */
    private static AppMain instance;

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static AppMain getInstance() {
        return instance;
    }

    /** Wall-clock time of the application's start, in milliseconds. */
    public static long startTime;

    private static boolean upgradeAvailable;

    public static boolean isUpgradeAvailable() {
        return upgradeAvailable;
    }

    public static void setUpgradeAvailable(boolean available) {
        upgradeAvailable = available;
    }

    /**
     * Set by the prefetch callback in onCreate (true only for a non-null result) or forced true by
     * markDataReady.
     */
    private boolean dataReady = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the sandbox is initialized before createSpace
        // is called there.
        SpaceSandboxHelper.initSandbox(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        // The result is discarded; the call is made on the main thread that runs
        // Application.onCreate, before any other start-up work.
        MainThreadHandler.getInstance();

        // ConfigDataHolder is initialized in every process, including those that return just
        // below.
        Constants.ModuleType moduleType = getModuleType(getApplicationContext());
        ConfigDataHolder.init(getApplicationContext());

        Log.i("DalvolinGame", String.format("App start, module type is: %s",
                        moduleType == null ? "Unknown" : DeviceUtils.moduleType.name));
        // UI logs the build details and continues, and SERVICE continues silently. EGUAN,
        // LEAK_CANARY or a null type returns here and skips all remaining setup.
        if (moduleType == Constants.ModuleType.UI) {
            Log.i("DalvolinGame", String.format("Version: %s (%d) [%s] %s (%s)",
                    "5.1.15",
                    215,
                    "2b3335b3c38578ddd148b8e93061677fcc81734d",
                    "20191205_141946",
                    BuildInfo.getChannelId()));
        } else if (moduleType != Constants.ModuleType.SERVICE) {
            return;
        }

        // Runs only on API level 20 (KITKAT_WATCH) and below, where the platform does not load
        // secondary dex files itself.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            MultiDex.install(getApplicationContext());
        }

        // shouldSkipInit also installs LeakCanary when it returns false, so that happens only in
        // UI and SERVICE processes.
        if (shouldSkipInit()) {
            return;
        }

        AppMain.instance = this;
        Context appContext = this.getApplicationContext();
        UiUtils.init(appContext);
        DalvolinSdk.init(appContext);
        NetworkMonitor.getInstance().init(appContext);
        ConfigManager.initialize(appContext);

        DalvolinCommon.init(appContext, moduleType);
        SpaceSandboxHelper.createSpace();

        if (moduleType == Constants.ModuleType.UI) {
            ParallelAccelChecker.init(this);

            initUserAction(appContext, true);

            ConfigData configData = ConfigDataHolder.getInstance();

            String versionName = AppUtils.getVersionName(appContext);

            // The A/B config is fetched with the version name, user info and network monitor, then
            // applied before statistics are set up.
            ABTestConfig abTestRequest =
                    ABTestConfigRequest.fetch(versionName, configData.getUserInfo(), NetworkMonitor.getInstance());
            ABTestManager.applyConfig(appContext, versionName, abTestRequest);

            reportStatistic(appContext, configData.getUserInfoSnapshot(), versionName);

            TrackingManager.getInstance().initIfPermitted(appContext);

            GameCenterLauncher.initSdk(appContext);
            TTSplashAdManager.initSdk(this);

            // Prefetch runs only if the splash has not been shown today and the app is not in the
            // foreground. A null result leaves dataReady false.
            if (!DateUtils.isSplashShownToday(this) && !UiUtils.isForeground()) {
                AccelerateLauncher launcher = AccelerateLauncher.launch(appContext, configData.getUserInfo(), NetworkMonitor.getInstance());
                launcher.setCallback(new VersionQuery.QueryCallback() {
                    @Override
                    public void onResult(com.dalvolin.cache.BaseQuery.AccelerateResult result, int rId) {
                        AppMain.this.dataReady = (result != null);
                    }
                });
            }

            StartupTools.init(appContext);

            MessageCenter.getInstance().load(appContext);

            // The third argument is a comma-separated list of requested OAuth scopes.
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            WbSdk.install(this, authInfo);

        } else {
            // The service process gets UserAction with realtime reporting off and none of the
            // UI-only setup.
            initUserAction(appContext, false);
        }

        // Reached by both UI and SERVICE processes after their branch-specific setup.
        AppStarter.start(appContext);

        if (moduleType == Constants.ModuleType.UI) {
            Map<String, String> eventParams = new HashMap<>();
            // The verification result is sent as its enum ordinal, e.g. the first constant becomes
            // "0".
            eventParams.put("type", Integer.toString(AppVerifier.getResult().ordinal()));
            eventParams.put("ver", AppUtils.getVersionName(appContext));
            Statistic.reportEvent(appContext, Statistic.Event.APP_VERIFY, eventParams);
        }
    }

    /**
     * Returns true only inside LeakCanary's analyzer process, which must not run the app's own
     * start-up.
     */
    private boolean shouldSkipInit() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return true;
        }
        LeakCanary.install(this);
        return false;
    }

    /**
     * Finds this process by pid. For package "cn.valnetia.gamemaster", the process
     * "cn.valnetia.gamemaster" maps to UI and "cn.valnetia.gamemaster:remote" maps to SERVICE. Any other
     * suffix, or no matching pid, gives null.
     */
    private static Constants.ModuleType detectModuleType(Context context) {
        // 获取当前App的进程名
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity manager or an empty process list gives null.
        if (activityManager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> pis = activityManager.getRunningAppProcesses();
        if (pis == null || pis.size() == 0) {
            return null;
        }
        int pid = android.os.Process.myPid();
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo pi : pis) {
            // Only the entry whose pid matches this process counts, and its name must begin with
            // the package name. For package "cn.valnetia.gamemaster", the name
            // "cn.valnetia.gamemaster:monitorService" leaves the suffix ":monitorService", which
            // gives EGUAN, and ":leakcanary" gives LEAK_CANARY.
            if (pi.pid == pid && pi.processName != null && pi.processName.length() >= packageName.length()) {
                if (pi.processName.startsWith(packageName)) {
                    if (packageName.length() == pi.processName.length()) {
                        return Constants.ModuleType.UI;
                    }
                    String suffix = pi.processName.substring(packageName.length());
                    if (":remote".equals(suffix)) {
                        return Constants.ModuleType.SERVICE;
                    }
                    if (":monitorService".equals(suffix)) {
                        return Constants.ModuleType.EGUAN;
                    }
                    if (":leakcanary".equals(suffix)) {
                        return Constants.ModuleType.LEAK_CANARY;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Caches the result in the static DeviceUtils.moduleType. A null result is not cached, so the next
     * call detects again.
     */
    private static Constants.ModuleType getModuleType(Context context) {
        // Detection walks the running-process list, so the result is kept after the first success.
        if (DeviceUtils.moduleType == null) {
            DeviceUtils.moduleType = detectModuleType(context);
        }
        return DeviceUtils.moduleType;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // only release once the UI process is in the background
        if (DeviceUtils.moduleType == Constants.ModuleType.UI && level > TRIM_MEMORY_UI_HIDDEN) {
            ActivityBase.setCurrentActivity(null);
        }
    }

    public static boolean isDataReady() {
        return instance.dataReady;
    }

    public static void markDataReady() {
        instance.dataReady = true;
    }

    public static void reportStatistic(@NonNull Context appContext, @Nullable UserInfo2 userInfo,
                                       @NonNull String appVersion) {
        try {
            // Umeng starts if statistics are enabled or READ_PHONE_STATE is granted, and the
            // reporter starts either way. A RuntimeException from either is printed so start-up
            // continues.
            if (ConfigManager.getInstance().isStatisticEnabled() || PermissionsManager.hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
                Statistic.initUmeng(appContext);
            }
            Statistic.initReporter(appContext, userInfo, appVersion);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void initUserAction(Context context, boolean reportPolicyRealtime) {
        // Logging is turned off before init. reportPolicyRealtime is true only for the UI process.
        UserAction.setLogAble(false, false);
        UserAction.initUserAction(context, reportPolicyRealtime);
    }

    public static void exitApp() {
        // Exits while keeping persisted config and A/B data.
        exitWithClearing(false);
    }

    public static void exitWithClearing(boolean clearAllData) {
        try {
            Log.i("DalvolinGame", "Application exit clearAllData: " + clearAllData);
            // Active queries stop first, then VPN state and acceleration mode are released before
            // the service is stopped with the connection held by AppInitializer.
            AccelEffectManager.getInstance().stopQueryAll();

            VpnPermissionHelper.notifyState(ServiceProtocol.VpnState.APP_EXIT);
            AccelModeManager.getInstance().release();
            DalvolinVpnClient.onAPPFinish();

            ServiceConnection connection = AppInitializer.INSTANCE.getServiceConnection();
            Context context = getContext();
            GameVpnService.stopService(context, connection);
            ActivityBase.setCurrentActivity(null);
            TrackingManager.getInstance().pause();

            Statistic.onProcessKill(context);

            // Only when clearing: config and persisted A/B tests are wiped and both SDK singletons
            // are released.
            if (clearAllData) {
                ConfigManager.getInstance().clear();
                ABTestManager.clearPersisted();
                DalvolinSdk.release(DalvolinSdk.getInstance());
                DalvolinSdk.release(DalvolinCommon.getInstance());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ends the process with status 0 on every path, including after a caught exception.
        System.exit(0);
    }
}
