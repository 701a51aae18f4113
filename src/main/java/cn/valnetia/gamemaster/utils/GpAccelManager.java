/*
 * Runs a chain of state objects that decides, for a launched game, which package and flag are
 * passed to DalvolinVpnClient.setGPForegroundEvent, asking for usage-access permission and for a
 * Google Play cache clear along the way. startStateMachine enters GameKindState. Each deciding
 * state checks one thing in enter: foreign game, the per-game proxy flag, whether Google Play is
 * installed, usage permission, recent foreground time or cache size. It then passes getNextState's
 * choice to enterState, so every step runs on a fresh instance. Steps that wait on a dialog, an
 * async usage query or a 500 ms main-looper poll resume the chain from their callback. The
 * singleton holds the per-game proxy flags and byte thresholds read during a run, plus a pending
 * flag that notifyDataCleared turns into a toast, while the last clear time is kept in
 * AppSettings.
 */
package cn.valnetia.gamemaster.utils;

import android.app.Activity;
import android.app.usage.StorageStats;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GoogleInstallerManager;
import cn.valnetia.gamemaster.dialog.CenteredDialog;
import cn.valnetia.gamemaster.dialog.MainContentDialog;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.DalvolinEnvUtils;
import com.dalvolin.common.utils.SystemSettingsUtils;
import dalvolin.logging.SdkLog;

import java.util.HashMap;

public class GpAccelManager {

    /**
     * Every debug line in this class carries both tags, as [GameAcc][GPAccelProxy].
     */
    private static final String TAG_APP = "GameAcc";
    private static final String TAG_PROXY = "GPAccelProxy";

    /**
     * With no size entry for a game, getClearCacheSize returns this value converted to bytes as
     * its threshold.
     */
    private static final long DEFAULT_CACHE_SIZE_KB = 30 * 1024;

    /**
     * 64 minutes, or 3,840,000 ms, passed together with 60000 to asyncIsAppForegroundWithin when
     * GpForegroundCheckState asks about Google Play's recent foreground use.
     */
    private static final long CLEAR_CHECK_INTERVAL_MS = 64 * 60 * 1000;

    private final static String GP_PACKAGE_NAME = GoogleInstallerManager.VENDING_PACKAGE;

    /**
     * Map: [Key=游戏包名] => [Value=GP是否需要加速的标志: 非空=需要]
     */
    private final HashMap<String, String> proxyEnabledMap = new HashMap<>(2);

    /**
     * Map: [Key=游戏包名] => [Value=google play占用的存储(单位:byte)]
     */
    final HashMap<String, Long> cacheSizeMap = new HashMap<>(2);

    /**
     * google play数据已被清除、待提示的标志
     */
    private boolean dataClearedPending;

    /**
     * Eagerly built single instance. The static helpers reach its maps through getInstance().
     */
    private static final GpAccelManager INSTANCE = new GpAccelManager();

    public static GpAccelManager getInstance() {
        return INSTANCE;
    }

    /**
     * Any exception thrown by the package lookup counts as not installed, which sends
     * GpInstalledState to GpNoProxyState.
     */
    private static boolean isGpInstalled(@NonNull Context appContext) {
        boolean result;
        try {
            result = (CommonUtils.getPackageInfo(appContext.getPackageManager(), GP_PACKAGE_NAME) != null);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Keyed by game uid. Only emptiness is tested, so a stored "0" counts as enabled just like
     * "1", while a null or "" value, or no entry, counts as disabled.
     */
    private static boolean isProxyEnabled(String gameUid) {
        String proxy = getInstance().proxyEnabledMap.get(gameUid);
        SdkLog.logDebug("[%s][%s] - isGPProxyEnable=%s", TAG_APP, TAG_PROXY, proxy);
        return !TextUtils.isEmpty(proxy);
    }

    /**
     * 获取待清理的google play存储大小
     * @param packageName 游戏包名
     * @return 单位: byte
     */
    long getClearCacheSize(String packageName) {
        Long cache = cacheSizeMap.get(packageName);
        // With no entry the threshold is 30 * 1024 KB * 1024 = 31,457,280 bytes. Stored entries
        // are already in bytes because putCacheSize converts them.
        final long cacheSize = cache == null ? DEFAULT_CACHE_SIZE_KB * 1024 : cache;
        SdkLog.logDebug("[%s][%s] - getGPClearCacheSize cacheSize=%s", TAG_APP, TAG_PROXY, cacheSize);
        return cacheSize;
    }

    /**
     * 获取google play占用的存储大小
     * @param appContext Application级别的Context
     * @return 单位：byte
     */
    private static long queryCacheBytes(@NonNull Context appContext) {
        // Both the disabled environment and a null StorageStats yield 0, which never exceeds a
        // non-negative threshold. GpDataCheckState then skips the prompt, and GpDataObserverState
        // treats the data as cleared.
        if (DalvolinEnvUtils.isEnvDisabled()) {
            return 0L;
        }
        StorageStats stats = SystemSettingsUtils.getAppStorageStats(appContext, GP_PACKAGE_NAME);
        // Only cache bytes are measured, not app data bytes.
        return stats != null ? stats.getCacheBytes() : 0L;
    }

    /**
     * 把游戏和对应的GP加速标志存放到Map中
     * @param pkgName 主机包名
     * @param proxy 是否需要加速的标志
     */
    public void putProxyValue(String pkgName, String proxy) {
        // A later call for the same key replaces the flag, and passing null or "" turns
        // acceleration off for that game.
        proxyEnabledMap.put(pkgName, proxy);
    }

    /**
     * 把游戏和对应google play占用的存储空间存放到Map中
     * @param pkgName 主机包名
     * @param size google play的存储空间，单位是KB
     */
    public void putCacheSize(String pkgName, String size) {
        try {
            // For example, "20" is stored as 20480 bytes. Text that is not a number, or is outside
            // the long range, throws NumberFormatException, which is swallowed, so the earlier
            // entry or the default threshold stays in use.
            long sizeInByte = Long.parseLong(size);
            cacheSizeMap.put(pkgName, sizeInByte * 1024);
        } catch (NumberFormatException ignored) {}
    }

    /**
     * 清除数据成功回调
     */
    public void notifyDataCleared() {
        // The toast appears at most once per setClearFlag(true) because the flag is reset right
        // after showing it. If the flag is not pending, the call does nothing.
        if (dataClearedPending) {
            ToastUtil.showStringResToast(R.string.toast_gp_data_cleared);
            dataClearedPending = false;
        }
    }

    /**
     * 设置数据已清除的标志位
     *
     * @param cleared 数据是否已清除
     */
    public void setClearFlag(boolean cleared) {
        // Every call, with true or false, also stamps the server time. GpForegroundCheckState
        // later compares that time with Google Play's last foreground timestamp.
        dataClearedPending = cleared;
        // 记录一下当前时间
        AppSettings.getInstance().setClearGpCacheTimeMillis(UserAuthManager.getServerTime());
    }

    /**
     * An Activity is needed because later states show dialogs on it. A null game info starts
     * nothing.
     */
    public void startStateMachine(Activity context, @Nullable GameIconInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }
        (new GameKindState()).enter(context, gameInfo);
    }

    /**
     * A static relay that lets inner states hand control to the manager. A null state ends the
     * chain, because runState skips it.
     */
    static void enterState(GpAccelManager manager, Activity context, @Nullable ProxyState nextState, GameIconInfo gameInfo) {
        manager.runState(context, nextState, gameInfo);
    }

    private void runState(Activity context, @Nullable ProxyState nextState, GameIconInfo gameInfo) {
        if (nextState != null) {
            nextState.enter(context, gameInfo);
        }
    }

    /**
     * Each concrete state gathers its facts in enter, and getNextState reads them. That means
     * getNextState is only meaningful after enter has set them. States returning null are
     * terminal.
     */
    abstract static class ProxyState {

        abstract @Nullable ProxyState getNextState();

        abstract void enter(Activity context, @NonNull GameIconInfo gameInfo);

    }

    /**
     * Non-foreign games jump straight to NormalState without using getNextState. Foreign games go
     * on to AccelConfigState.
     */
    private class GameKindState extends ProxyState {

        @Override
        @Nullable ProxyState getNextState() {
            return new AccelConfigState();
        }

        @Override
        void enter(@NonNull Activity context, @NonNull GameIconInfo gameInfo) {
            SdkLog.logDebug("[%s][%s] - GameKindState start， foreign game: %s", TAG_APP, TAG_PROXY, gameInfo.isForeign());
            if (!gameInfo.isForeign()) {
                enterState(GpAccelManager.this, context, new NormalState(), gameInfo);
            } else {
                enterState(GpAccelManager.this, context, this.getNextState(), gameInfo);
            }
        }
    }

    /**
     * Enabled games move to GpInstalledState, and the rest fall back to NormalState.
     */
    private class AccelConfigState extends ProxyState {

        private boolean proxyEnabled;

        @Override
        @Nullable ProxyState getNextState() {
            return proxyEnabled? new GpInstalledState() : new NormalState();
        }

        @Override
        void enter(@NonNull Activity context, @NonNull GameIconInfo gameInfo) {
            proxyEnabled = isProxyEnabled(gameInfo.getGameUid());
            SdkLog.logDebug("[%s][%s] - AccelConfigState start, isGPProxyEnable=%s", TAG_APP, TAG_PROXY, proxyEnabled);
            enterState(GpAccelManager.this, context, this.getNextState(), gameInfo);
        }
    }

    /**
     * If Google Play is missing the chain ends in GpNoProxyState. Otherwise it asks for usage
     * permission.
     */
    private class GpInstalledState extends ProxyState {

        private boolean gpInstalled;

        @Override
        @Nullable ProxyState getNextState() {
            return gpInstalled ? new SystemUsagePermissionState() : new GpNoProxyState();
        }

        @Override
        void enter(@NonNull Activity context, @NonNull GameIconInfo gameInfo) {
            gpInstalled = isGpInstalled(context);
            SdkLog.logDebug("[%s][%s] - GPInstalledState start, isGPInstalled=%s", TAG_APP, TAG_PROXY, gpInstalled);
            enterState(GpAccelManager.this, context, this.getNextState(), gameInfo);
        }
    }

    /**
     * The result arrives either at once or later from the dialog, so the chain continues only
     * inside the callback.
     */
    private class SystemUsagePermissionState extends ProxyState {

        private boolean permissionGranted;

        @Override
        @Nullable ProxyState getNextState() {
            return permissionGranted ? new GpForegroundCheckState() : new GpNoProxyState();
        }

        @Override
        void enter(@NonNull Activity context, @NonNull GameIconInfo gameInfo) {
            SdkLog.logDebug("[%s][%s] - SystemUsagePermissionState start.", TAG_APP, TAG_PROXY);
            // Before asking, reports the Google Play package with false.
            DalvolinVpnClient.setGPForegroundEvent(GP_PACKAGE_NAME, false);

            SystemUsagePermissionDialog.showIfNeeded(context, new PermissionCallback() {
                @Override public void onResult() {
                    // Permission is checked again here instead of being taken from the dialog.
                    // Closing the dialog without granting it therefore leads to GpNoProxyState.
                    permissionGranted = SystemSettingsUtils.hasUsageStatsPermission(context);
                    SdkLog.logDebug("[%s][%s] - SystemUsagePermissionState onPermissionResult, hasPermission=%s", TAG_APP, TAG_PROXY, permissionGranted);
                    enterState(GpAccelManager.this, context, getNextState(), gameInfo);
                }
            });
        }
    }

    /**
     * Compares Google Play's last foreground time with the last recorded clear. This decides
     * whether a size check is worth doing.
     */
    private class GpForegroundCheckState extends ProxyState {

        private boolean foregroundRecently;
        private long timestamp;

        @Override
        @Nullable ProxyState getNextState() {
            long clearTimeMillis = AppSettings.getInstance().getClearGpCacheTimeMillis();
            // Example: clear at 1000 and foreground at 900 gives GpProxyState with no new prompt.
            // Clear at 800 and foreground at 900 with foregroundRecently true gives
            // GpDataCheckState.
            boolean laterThanForeground = clearTimeMillis > timestamp;
            SdkLog.logDebug("[%s][%s] - GPForegroundCheckState getNextState, clearTimeMillis=%s, laterThanForeground=%s", TAG_APP, TAG_PROXY, clearTimeMillis, laterThanForeground);
            if (laterThanForeground) { // 如果上一次的前台时间在清除数据之前，则无需再提醒。
                return new GpProxyState();
            } else {  // 只要有一次在前台的记录，就继续检查google play数据大小，是否超过阈值
                return foregroundRecently ? new GpDataCheckState() : new GpProxyState();
            }
        }

        @Override
        void enter(@NonNull Activity context, @NonNull GameIconInfo gameInfo) {
            // The fields are written in the callback before getNextState reads them, so the
            // decision waits for the async query.
            SystemSettingsUtils.asyncIsAppForegroundWithin(context.getApplicationContext(), GP_PACKAGE_NAME, 60000, CLEAR_CHECK_INTERVAL_MS, (foreground, time) -> {
                foregroundRecently = foreground;
                timestamp = time;
                SdkLog.logDebug("[%s][%s] - GPForegroundCheckState start, foregroundRecently=%s, timestamp=%s", TAG_APP, TAG_PROXY, foregroundRecently, timestamp);
                enterState(GpAccelManager.this, context, getNextState(), gameInfo);
            });
        }
    }

    /**
     * Prompts for a clear only when Google Play's cache is above the game's threshold. Otherwise
     * it proceeds to GpProxyState.
     */
    private class GpDataCheckState extends ProxyState {

        boolean shouldClearData;

        @Override
        @Nullable ProxyState getNextState() {
            return shouldClearData ? new ClearGpDataState() : new GpProxyState();
        }

        @Override
        void enter(@NonNull Activity context, @NonNull GameIconInfo gameInfo) {
            long dataSize = queryCacheBytes(context.getApplicationContext());
            // Only a cache above the game's threshold triggers the clear prompt. A missing
            // StorageStats also reads as 0 and goes straight to GpProxyState.
            shouldClearData = (dataSize > getClearCacheSize(gameInfo.getGameUid()));
            SdkLog.logDebug("[%s][%s] - GPDataCheckState start, dataSize=%s, shouldClearData=%s", TAG_APP, TAG_PROXY, dataSize, shouldClearData);
            enterState(GpAccelManager.this, context, this.getNextState(), gameInfo);
        }
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons can continue the chain. gameInfo is
     * kept because those callbacks need it.
     */
    private class ClearGpDataState extends ProxyState {

        private boolean clearRequested;
        private GameIconInfo gameInfo;

        @Override
        @Nullable ProxyState getNextState() {
            return clearRequested ? new GpDataObserverState() : new GpNoProxyState();
        }

        @Override
        void enter(Activity context, @NonNull GameIconInfo gameInfo) {
            SdkLog.logDebug("[%s][%s] - ClearGPDataState start.", TAG_APP, TAG_PROXY);
            this.gameInfo = gameInfo;
            showClearDialog(context);
        }

        private void onIgnoreClicked(Activity context, DialogInterface dialog, int which) {
            SdkLog.logDebug("[%s][%s] - ClearDataDialog cancel.", TAG_APP, TAG_PROXY);
            // Ignoring ends the chain in GpNoProxyState.
            clearRequested = false;
            dialog.dismiss();
            enterState(GpAccelManager.this, context, getNextState(), gameInfo);
        }

        private void onGoSettingsClicked(Activity context, DialogInterface dialog, int which) {
            SdkLog.logDebug("[%s][%s] - ClearDataDialog go setting.", TAG_APP, TAG_PROXY);
            // Google Play's app details screen is opened first, and then GpDataObserverState
            // starts polling for the cache to shrink.
            clearRequested = true;
            dialog.dismiss();
            openGpSettings(context);
            enterState(GpAccelManager.this, context, getNextState(), gameInfo);
        }

        public void openGpSettings(@NonNull Context ctx) {
            ctx.startActivity(PermissionsManager.getAppDetailsSettingsIntent(GP_PACKAGE_NAME));
        }

        private void showClearDialog(Activity ctx) {
            // If the activity is already gone, no dialog is shown and the chain ends in
            // GpNoProxyState.
            if (UiUtils.isActivityGone(ctx)) {
                enterState(GpAccelManager.this, ctx, new GpNoProxyState(), gameInfo);
                return;
            }
            MainContentDialog dialog = new MainContentDialog(ctx);
            dialog.setContentTextSize(18.f);
            dialog.setMessageRes(R.string.dialog_clear_gp_data_title);
            dialog.setPositiveButton(R.string.dialog_clear_gp_data_go_settings, (d, w) -> onGoSettingsClicked(ctx, d, w));
            dialog.setNegativeButton(R.string.dialog_clear_gp_data_ignore, (d, w) -> onIgnoreClicked(ctx, d, w));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Reports an empty package with false, then starts watching for Google Play to come to the
     * foreground. The context may be null here because the observer enters with null, so it is not
     * used.
     */
    private class GpProxyState extends ProxyState {

        @Override
        @Nullable ProxyState getNextState() {
            return new GpEventLooperState();
        }

        @Override
        void enter(@Nullable Activity context, @NonNull GameIconInfo gameInfo) {
            SdkLog.logDebug("[%s][%s] - GPProxyState start.", TAG_APP, TAG_PROXY);
            DalvolinVpnClient.setGPForegroundEvent("", false);
            enterState(GpAccelManager.this, context, this.getNextState(), gameInfo);
        }
    }

    /**
     * Polls the cache every 500 ms on the main looper for as long as it stays above the threshold.
     * Once it drops, it sets the pending flag and moves to GpProxyState. Only the application
     * context is kept, since that is all queryCacheBytes needs.
     */
    private class GpDataObserverState extends ProxyState {

        private GameIconInfo gameInfo;
        private Context appContext;

        @Override
        @Nullable ProxyState getNextState() {
            return new GpProxyState();
        }

        @Override
        void enter(@NonNull Activity context, @NonNull GameIconInfo gameInfo) {
            this.appContext = context.getApplicationContext();
            this.gameInfo = gameInfo;
            SdkLog.logDebug("[%s][%s] - GPDataObserverState start.", TAG_APP, TAG_PROXY);
            postDataSizeCheck();
        }

        private void postDataSizeCheck() {
            Handler handler = new Handler(Looper.getMainLooper());
            //noinspection Convert2Lambda
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        long dataSize = queryCacheBytes(appContext);
                        SdkLog.logDebug("[%s][%s] - GPDataObserverState dataSize=%s", TAG_APP, TAG_PROXY, dataSize);
                        long cacheSize = getClearCacheSize(gameInfo.getGameUid());
                        // The threshold is in bytes, e.g. putCacheSize("20") gives 20480. A game
                        // with no entry uses DEFAULT_CACHE_SIZE_KB converted to bytes.
                        if (dataSize > cacheSize) {
                            // An anonymous Runnable is used so that this refers to the task, which
                            // lets it re-post itself.
                            handler.postDelayed(this, 500);
                        } else {
                            SdkLog.logDebug("[%s][%s] - GPDataObserverState GP data has been cleared.", TAG_APP, TAG_PROXY);
                            GpAccelManager.getInstance().setClearFlag(true);
                            enterState(GpAccelManager.this, null, new GpProxyState(), gameInfo);
                        }
                    } catch (Exception ignore) {
                        SdkLog.logDebug("[%s][%s] - GPDataObserverState catch exception.", TAG_APP, TAG_PROXY);
                        // On any exception the chain still moves on to GpProxyState, but without
                        // setting the clear flag.
                        enterState(GpAccelManager.this, null, new GpProxyState(), gameInfo);
                    }
                }
            }, 500);
        }
    }

    /**
     * Every 500 ms, asks whether Google Play was in the foreground recently. The first positive
     * answer, or any exception, leads to GpNoProxyAndNotifyState.
     */
    private class GpEventLooperState extends ProxyState {

        private GameIconInfo gameInfo;

        @Override
        @Nullable ProxyState getNextState() {
            return new GpNoProxyAndNotifyState();
        }

        @Override
        void enter(@Nullable Activity context, @NonNull GameIconInfo gameInfo) {
            this.gameInfo = gameInfo;
            SdkLog.logDebug("[%s][%s] - GPEventLooperState start.", TAG_APP, TAG_PROXY);
            postForegroundCheck();
        }

        private void postForegroundCheck() {
            Handler handler = new Handler(Looper.getMainLooper());
            //noinspection Convert2Lambda
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Captured here because inside the ForegroundCallback, this refers to the
                        // callback, not to the polling task.
                        Runnable looper = this;
                        SystemSettingsUtils.asyncIsAppForegroundRecently(AppContextProvider.getContext(), GP_PACKAGE_NAME,
                                new SystemSettingsUtils.ForegroundCallback() {
                                    @Override
                                    public void onForegroundResult(boolean foreground, long timestamp) {
                                        if (foreground) {
                                            SdkLog.logDebug("[%s][%s] - GPDataObserverState GP foreground detected.", TAG_APP, TAG_PROXY);
                                            enterState(GpEventLooperState.this.getOuter(), null, GpEventLooperState.this.getNextState(), gameInfo);
                                        } else {
                                            handler.postDelayed(looper, 500);
                                        }
                                    }
                                });
                    } catch (Exception ignore) {
                            SdkLog.logDebug("[%s][%s] - GPDataObserverState catch exception.", TAG_APP, TAG_PROXY);
                            enterState(GpEventLooperState.this.getOuter(), null, GpEventLooperState.this.getNextState(), gameInfo);
                    }
                }
            }, 500);
        }

        /**
         * Returns the enclosing manager for enterState calls made from the nested anonymous
         * classes.
         */
        final GpAccelManager getOuter() {
            return GpAccelManager.this;
        }
    }

    /**
     * Terminal state. It reports the Google Play package with true, the same call GpNoProxyState
     * makes.
     */
    private static class GpNoProxyAndNotifyState extends ProxyState {

        @Override
        @Nullable ProxyState getNextState() {
            return null;
        }

        @Override
        void enter(@Nullable Activity context, @NonNull GameIconInfo gameInfo) {
            SdkLog.logDebug("[%s][%s] - GPNoProxyAndNotifyState start.", TAG_APP, TAG_PROXY);
            DalvolinVpnClient.setGPForegroundEvent(GP_PACKAGE_NAME, true);
        }
    }

    /**
     * Terminal state for when Google Play is missing, permission is refused, the clear prompt is
     * ignored or the activity is gone.
     */
    private static class GpNoProxyState extends ProxyState {

        @Override
        @Nullable ProxyState getNextState() {
            return null;
        }

        @Override
        void enter(@Nullable Activity context, @NonNull GameIconInfo gameInfo) {
            SdkLog.logDebug("[%s][%s] - GPNoProxyState start.", TAG_APP, TAG_PROXY);
            DalvolinVpnClient.setGPForegroundEvent(GP_PACKAGE_NAME, true);
        }
    }

    /**
     * Terminal state for non-foreign or non-accelerated games. It reports the game's own package
     * with false.
     */
    private static class NormalState extends ProxyState {

        @Override
        @Nullable ProxyState getNextState() {
            return null;
        }

        @Override
        void enter(@NonNull Activity context, @NonNull GameIconInfo gameInfo) {
            SdkLog.logDebug("[%s][%s] - NormalState start.", TAG_APP, TAG_PROXY);
            DalvolinVpnClient.setGPForegroundEvent(gameInfo.getPackageName(), false);
        }
    }

    /**
     * Carries no result. Callers must check the permission again themselves.
     */
    public interface PermissionCallback {
        void onResult();
    }

    /**
     * Asks for usage-access permission. Three paths call the callback: the close button, a cancel,
     * and the registered usage observer.
     */
    public static class SystemUsagePermissionDialog extends CenteredDialog {

        private final PermissionListener listener;
        private final PermissionCallback callback;

        public SystemUsagePermissionDialog(@NonNull Activity context, @NonNull PermissionCallback callback) {
            super(context, R.style.AppMainPageDialogTheme);
            setContentView(R.layout.dialog_system_usage_permission);
            this.callback = callback;

            TextView goSettingsBtn = findViewById(R.id.btn_go_setting);
            goSettingsBtn.setOnClickListener(v -> onGoSettingClick(context, v));

            View closeBtn = findViewById(R.id.button_close);
            closeBtn.setOnClickListener(v -> onCloseClick(callback, v));

            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SdkLog.logDebug("[%s][%s] - SystemUsagePermissionDialog close.", TAG_APP, TAG_PROXY);
                    callback.onResult();
                }
            });

            // Registered before the dialog is shown and removed in dismiss. That covers every
            // closing path, since Dialog.cancel also dismisses.
            listener = new PermissionListener(this);
            SystemSettingsUtils.registerUsageObserver(listener);
        }

        private static void onGoSettingClick(Activity context, View v) {
            SdkLog.logDebug("[%s][%s] - SystemUsagePermissionDialog go setting.", TAG_APP, TAG_PROXY);
            SystemSettingsUtils.openUsageAccessSettings(context);
        }

        private void onCloseClick(PermissionCallback callback, View v) {
            SdkLog.logDebug("[%s][%s] - SystemUsagePermissionDialog close.", TAG_APP, TAG_PROXY);
            callback.onResult();
            dismiss();
        }

        private static void showDialog(Activity context, PermissionCallback callback) {
            SystemUsagePermissionDialog dialog = new SystemUsagePermissionDialog(context, callback);
            dialog.show();
        }

        /**
         * If permission is already granted, the callback runs synchronously. Otherwise the dialog
         * is shown 500 ms later on the main thread.
         */
        public static void showIfNeeded(Activity context, @NonNull PermissionCallback callback) {
            if (SystemSettingsUtils.hasUsageStatsPermission(context)) {
                callback.onResult();
            } else {
                MainThreadHandler.getInstance().postDelayed(() -> showDialog(context, callback), 500);
            }
        }

        @Override
        public void dismiss() {
            super.dismiss();
            SystemSettingsUtils.unregisterUsageObserver(listener);
        }

        /**
         * Called on any usage-access change. The callback checks the actual permission, so a
         * change that does not grant it still moves the chain on.
         */
        public void onPermissionGranted() {
            callback.onResult();
            dismiss();
        }

        /**
         * Clears its dialog reference after the first notification, so repeated changes do not run
         * the callback again.
         */
        static class PermissionListener implements SystemSettingsUtils.UsageObserver {

            private SystemUsagePermissionDialog dialog;

            public PermissionListener(@NonNull SystemUsagePermissionDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onUsageChanged() {
                if (dialog != null) {
                    dialog.onPermissionGranted();
                    dialog = null;
                }
            }
        }
    }
}
