/*
 * Looks up the device's region and admin code from an IP information service and shares the result
 * through static fields. refresh or query starts a lookup on the singleton, and its IpInfoListener
 * passes each result to setResult. For an invalid region, setResult retries after a delay, at most
 * twice. Otherwise it stores the values, posts observer callbacks to the main thread and reports
 * the admin code to ComplianceStrategyManager. Callers read getRegion and getAdminCode, which stay
 * at the unknown value and null until a result is stored.
 */
package cn.valnetia.gamemaster.location;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyManager;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.data.SdkConfig;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.net.IpInfoService;
import com.dalvolin.common.net.NetworkMonitor;

import java.util.List;

import dalvolin.logging.SdkLog;

/**
 * 地理位置查询
 */
public class RegionLocator {

    public static final int INVALID_REGION = -1;

    // 定义一个特殊的常数，表示未知的地域
    private static final int UNKNOWN_REGION = INVALID_REGION - 1;

    public static final String EMPTY_ADMIN_CODE = "";

    private static final String TAG = "AccelData";

    private static volatile RegionLocator instance;

    private static int region = UNKNOWN_REGION;
    private static String adminCode;
    /**
     * Application context set by the constructor, so the locator holds no activity; query and
     * retries use it.
     */
    private static Context appContext;

    private static final RegionObservers observers = new RegionObservers();

    /**
     * 调用<code>addObserver()</code>添加的侦听器，都存在本对象内
     */
    private static final class RegionObservers extends ObserverSupport<RegionObserver> {

        void notifyRegionChanged() {
            List<RegionObserver> list = cloneAllObservers();
            if (list != null) {
                for (RegionObserver observer : list) {
                    observer.onRegionChanged();
                }
            }
        }
    }

    /**
     * 这是唯一的，供查询完成后的回调接口
     */
    public interface RegionObserver {

        /**
         * 在查询完成后的回调。
         * <p>
         * 客户在收到本回调后不需要再调用<code>RegionLocator.query()</code>，
         * 而直接调用<code>RegionLocator.getRegion()</code>以取数据。
         * <p>
         * 本方法在主线程被调用。
         */
        void onRegionChanged();
    }

    public static final int RETRY_DELAY_MS = 3 * 1000;
    private static final int MAX_RETRIES = 2;

    /**
     * Counts the retries spent; nothing in this class resets it, so neither reset() nor later
     * queries restore the two retries.
     */
    private int retryCount;
    private final IpInfoListener ipListener = new IpInfoListener(this);

    /**
     * 重置查询结果
     */
    static void reset() {
        // Clears the stored result without notifying observers or touching retryCount.
        region = UNKNOWN_REGION;
        adminCode = null;
    }

    /**
     * 获取到IP信息后，会调用这个方法来设置结果。
     * <p>地域无效时延迟重试，最多重试两次。</p>
     */
    void setResult(int region, String adminCode) {
        SdkLog.logDebug("[%s] - setResult region=%d, adminCode=%s", TAG, region, adminCode);
        // Example with three invalid results in a row: the first two each schedule a retry and
        // raise retryCount to 1 and then 2, and the third fails the check, is stored as
        // INVALID_REGION and is announced. A valid region is stored at once.
        if (region == INVALID_REGION && retryCount < MAX_RETRIES) {
            scheduleRetry(appContext);
            ++retryCount;
        } else {
            RegionLocator.region = region;
            RegionLocator.adminCode = adminCode;
            notifyObservers();
            ComplianceStrategyManager.reportLocationSuccess(adminCode);
        }
    }

    private static class IpInfoListener implements IpInfoService.Callback {

        @NonNull
        RegionLocator locator;

        IpInfoListener(@NonNull RegionLocator locator) {
            this.locator = locator;
        }

        @Override
        public void onResult(Object ignored, IpInfoService.Result result) {
            // A null result becomes INVALID_REGION with EMPTY_ADMIN_CODE, so setResult treats it
            // as a failed lookup and may retry.
            int region = (result == null ? INVALID_REGION : result.region);
            String adminCode = (result == null ? EMPTY_ADMIN_CODE : result.adminCode);
            SdkLog.logDebug("[%s] - onIPInfoQueryResult region=%d, adminCode=%s", TAG, region, adminCode);
            locator.setResult(region, adminCode);
        }

    }

    @NonNull
    public static RegionLocator getInstance(@NonNull Context context, @NonNull ServerAddress serverAddress) {
        // Double-checked locking on the volatile instance; context and serverAddress matter only
        // on the first call, and later calls return the existing locator and ignore them.
        if (instance == null) {
            synchronized (RegionLocator.class) {
                if (instance == null) {
                    instance = new RegionLocator(context, serverAddress);
                }
            }
        }
        return instance;
    }

    @Nullable
    public static String getAdminCode() {
        return adminCode;
    }

    /**
     * 获取查询到的地域
     *
     * @return 尚未查询到时为-2，查询失败时为INVALID_REGION
     */
    public static int getRegion() {
        return region;
    }

    private RegionLocator(@NonNull Context context, @NonNull ServerAddress ipQueryServer) {
        appContext = context.getApplicationContext();
        // Initializes the IP service once, with the server chosen by the first getInstance call.
        IpInfoService.init("android", ipQueryServer);
    }

    // 在主线程通知所有侦听器
    private void notifyObservers() {
        MainThreadHandler.getInstance().post(observers::notifyRegionChanged);
    }

    public static boolean addObserver(RegionObserver observer) {
        return observers.registerObserver(observer);
    }

    private void startQuery(final Context context) {
        SdkLog.logDebug("[%s] - startIPInfoQuery", TAG);
        // The answer arrives at ipListener.onResult, which forwards it to setResult.
        IpInfoService.queryIpInfo(context, null, 2, ipListener, null,
                NetworkMonitor.getInstance().getCurrentNetwork());
    }

    private void scheduleRetry(final Context context) {
        SdkLog.logDebug("[%s] - startIPInfoQueryDelayed", TAG);
        // Runs the retry on the main thread after RETRY_DELAY_MS, which is three seconds.
        MainThreadHandler.getInstance().postDelayed(() -> retryQuery(context), RETRY_DELAY_MS);
    }

    /**
     * 从服务器刷新地理位置信息
     */
    public static void refresh(Context context) {
        // Prefers the cached server address and falls back to the configured DRONE server; either
        // one is used only if the singleton does not exist yet.
        ServerAddress serverAddress = AppCacheDir.getInstance().getServerAddress();
        if (null == serverAddress) {
            serverAddress = SdkConfig.getServerAddress(SdkConfig.ServerType.DRONE);
        }
        RegionLocator.getInstance(context, serverAddress).query();
    }

    private void retryQuery(Context context) {
        startQuery(context);
    }

    public static boolean removeObserver(RegionObserver observer) {
        return observers.unregisterObserver(observer);
    }

    public void query() {
        startQuery(appContext);
    }

}
