/*
 * Lists the launcher-visible apps on the device and keeps the latest result for reuse.
 * getInstalledApplications either returns the cached list or runs queryInstalledApps, which asks
 * PackageManager for MAIN/LAUNCHER activities. The query removes repeated packages, optionally
 * drops system apps, and builds one InstalledApplication per package, marking the app that runs
 * this code. The scan can stop early while the first-load time limit is active. A separate static
 * parse reads an app list from a JSON stream holding an "appList" array. All failures and empty
 * outcomes come back as null rather than as an empty list.
 */
package com.dalvolin.common.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.intf.InstalledApplication;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import dalvolin.logging.SdkLog;

public class InstalledAppProvider
        implements com.dalvolin.common.intf.InstalledAppProvider, Serializable {

    /**
     * 已安装列表的回调接口
     */
    public interface InstalledAppCallback {

        /**
         * 获取列表完成后被调用
         *
         * @param packageList 已安装列表
         */
        void onResult(Iterable<InstalledApplication> packageList);
    }

    /**
     * Appears in every debug line as the "[SdkInit]" prefix through the "[%s] - ..." format.
     */
    private static final String TAG = "SdkInit";

    private static final int FIRST_LOAD_TIMEOUT_MS = 2500;

    private final boolean includeSysApp;
    /**
     * Volatile, so a list written inside the synchronized getter is visible to threads that read
     * the field without the lock. Null means no query has run yet, or the last one failed or found
     * nothing.
     */
    private volatile List<InstalledApplication> cachedInstalledAppList;

    /**
     * While true, a scan stops once it has run longer than 2500 ms. The flag turns false only
     * after a scan is actually cut short, so scans that finish in time keep the limit for later
     * calls.
     */
    private boolean firstLoad = true;

    public InstalledAppProvider(boolean includeSysApp) {
        this.includeSysApp = includeSysApp;
    }

    /**
     * 查询手机上已安装（可从桌面启动）的APP列表
     */
    @Nullable
    private List<InstalledApplication> queryInstalledApps(@NonNull Context context) {
        PackageManager packageManager;
        packageManager = context.getPackageManager();
        // A missing PackageManager yields null, the same result as a failed or empty query.
        if (packageManager == null) {
            return null;
        }
        List<InstalledApplication> installedApplications = new ArrayList<>();
        List<ResolveInfo> resolveInfos;
        try {
            int flags;
            // MATCH_DEFAULT_ONLY keeps only activities whose filters support CATEGORY_DEFAULT,
            // while MATCH_ALL turns off any platform filtering of the results, so the choice can
            // change which apps appear.
            if (DalvolinEnvUtils.useDefaultOnlyMatch()) {
                flags = PackageManager.MATCH_DEFAULT_ONLY;
            } else {
                flags = PackageManager.MATCH_ALL;
            }
            // 使用LAUNCHER属性，只查询主界面可启动的应用
            resolveInfos = packageManager.queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER),
                    flags
            );
            // No matching activities is reported as null, not as an empty list, so callers see the
            // same value as for a failure.
            if (resolveInfos == null || resolveInfos.isEmpty()) {
                return null;
            }
        } catch (RuntimeException e) {
            // Any runtime exception from the query is logged and turned into a null result instead
            // of reaching the caller.
            SdkLog.logException(e, "");
            return null;
        }
        // The uid of the app running this code, used below to mark its own entry with setSelf.
        int currentAppUid = context.getApplicationInfo().uid;
        // The clock starts after the query returns, so the 2500 ms limit covers only the loop that
        // builds the list.
        long t1 = SystemClock.elapsedRealtime();
        // 已处理过的包名，用于去重
        List<String> packageName = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo == null) {
                continue;
            }
            ApplicationInfo applicationInfo = activityInfo.applicationInfo;
            if (applicationInfo == null) {
                continue;
            }
            // One package can expose several launcher activities. The name is recorded before the
            // system-app filter, so only the package's first ResolveInfo is ever considered.
            if (packageName.contains(applicationInfo.packageName)) {
                continue;
            }
            packageName.add(applicationInfo.packageName);
            // With includeSysApp every package passes. Otherwise the uid must satisfy
            // CommonUtils.isAppUid and FLAG_SYSTEM must be clear, so a preinstalled app carrying
            // FLAG_SYSTEM is dropped whatever its uid.
            if (includeSysApp || (CommonUtils.isAppUid(applicationInfo.uid) && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                long t2 = SystemClock.elapsedRealtime();
                // 首次加载时，耗时超过 2500ms 则停止遍历
                if (this.firstLoad && t2 - t1 > 2500L) {
                    this.firstLoad = false;
                    break;
                }
                // loadLabel falls back to the package name when no label is set, so appName has a
                // value for every entry that is added.
                String appName = applicationInfo.loadLabel(packageManager).toString();
                InstalledApplication app = new InstalledApplication(applicationInfo.uid, applicationInfo.packageName, appName);
                app.setSelf(currentAppUid == applicationInfo.uid);
                installedApplications.add(app);
            }
        }
        // An empty result becomes null, matching the other "nothing found" paths above.
        return installedApplications.isEmpty() ? null : installedApplications;
    }

    /**
     * Expects the reader to be positioned at the start of a JSON array. It consumes the whole
     * array, delegating each element to InstalledApplication.fromJson.
     */
    private static List<InstalledApplication> parseAppList(JsonReader reader) throws IOException {
        List<InstalledApplication> result = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            result.add(InstalledApplication.fromJson(reader));
        }
        reader.endArray();
        return result;
    }

    /**
     * Scans the top-level object for the first "appList" field and skips all other fields. It
     * returns null if that field is absent; for example, {"x":1,"appList":[]} skips x and returns
     * an empty list.
     */
    public static List<InstalledApplication> parse(InputStream inputStream) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, Constants.CHARSET_NAME));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                // Returning here leaves the rest of the object unread, which is harmless because
                // the finally block closes the reader.
                if ("appList".equals(reader.nextName())) {
                    return parseAppList(reader);
                }
                reader.skipValue();
            }
            return null;
        } catch (RuntimeException e) {
            // Runtime exceptions from the reader or from element parsing are logged and rethrown
            // as IOException, so callers handle one checked failure type.
            SdkLog.logException(e, "");
            throw new IOException(e);
        } finally {
            // Closing the JsonReader closes the InputStreamReader and with it the caller's stream,
            // on success and on failure alike.
            CommonUtils.closeQuietly(reader);
        }
    }

    /**
     * Synchronized, so concurrent callers never run two queries at once. A null cache is never
     * served, so even with loadCache true a previous failure or empty result triggers a fresh
     * query.
     */
    @Override
    @Nullable
    public synchronized Iterable<InstalledApplication> getInstalledApplications(@NonNull Context context, boolean loadCache) {
        if (loadCache && (this.cachedInstalledAppList != null)) {
            SdkLog.logDebug("[%s] - Get installed app from cache, size=%s", TAG, this.cachedInstalledAppList.size());
            return this.cachedInstalledAppList;
        }
        long t1 = SystemClock.elapsedRealtime();
        // The cache is replaced by every fresh query, including a null result, so a failed refresh
        // discards the previous list.
        this.cachedInstalledAppList = queryInstalledApps(context);
        long t2 = SystemClock.elapsedRealtime();
        SdkLog.logDebug("[%s] - There are %d installed application(s) found (sys=%b) loadCache=%b costTime=%s",
                TAG, cachedInstalledAppList == null ? 0 : cachedInstalledAppList.size(), includeSysApp, loadCache, t2 - t1);
        return this.cachedInstalledAppList;
    }
}
