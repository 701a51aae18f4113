/*
 * Queries the launcher activities known to PackageManager and turns each distinct package into an
 * InstalledInfo, optionally keeping the result in a static copy-on-write cache. queryInstalledApps
 * does the work. refreshInstalledAppsAsync runs it on a background thread with caching on.
 * getInstalledAppsWithCache hands back the cache when it is filled and a refresh is not forced;
 * otherwise it queries again without storing the result. Each entry records whether its package
 * requests a permission starting with SDK_PERMISSION, and VirtualGameInfo lets entries without a
 * real ApplicationInfo sit in the same lists.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 保存已安装的app列表
 */
public class InstalledAppList {

    private static final String CMOCMNA_PACKAGE = "com.tencent.cmocmna";
    private static final String XRIVER_PACKAGE = "com.tencent.xriver";
    private static final String BIUBIU_PACKAGE = "com.njh.biubiu";
    private static final String NETEASE_UU_PACKAGE = "com.netease.uu";
    private static final String QEEYOU_PACKAGE = "com.qeeyou.app.accelerator";
    private static final String HTJSQ_PACKAGE = "com.htjsq.jiasuhe";
    private static final String SDK_PERMISSION = "com.dalvolin.permission.USE_SDK";
    /**
     * Shared by all callers and null until addInstalledApp or a caching query fills it. A caching
     * query replaces the whole list, so a reference taken earlier keeps the old contents.
     */
    private static volatile List<InstalledInfo> installedAppsCache = null;
    private static final Set<String> ACCELERATOR_PACKAGES = new HashSet<String>();
    /**
     * Length of SDK_PERMISSION; a requested permission shorter than this cannot start with it.
     */
    private static final int PERMISSION_MIN_LENGTH;

    static {
        PERMISSION_MIN_LENGTH = SDK_PERMISSION.length();
        ACCELERATOR_PACKAGES.add(BIUBIU_PACKAGE);
        ACCELERATOR_PACKAGES.add(CMOCMNA_PACKAGE);
        ACCELERATOR_PACKAGES.add(XRIVER_PACKAGE);
        ACCELERATOR_PACKAGES.add(NETEASE_UU_PACKAGE);
        ACCELERATOR_PACKAGES.add(QEEYOU_PACKAGE);
        ACCELERATOR_PACKAGES.add(HTJSQ_PACKAGE);
    }

    private InstalledAppList() {
    }

    /**
     * Appends one entry, creating the cache first if it is null. A later caching query replaces
     * the list and drops entries added here.
     */
    public static void addInstalledApp(InstalledInfo installedInfo) {
        if (installedAppsCache == null) {
            installedAppsCache = new CopyOnWriteArrayList<InstalledInfo>();
        }
        installedAppsCache.add(installedInfo);
    }

    /**
     * 异步刷新已安装的App列表
     */
    public static void refreshInstalledAppsAsync(@NonNull final Context context) {
        // Runs with system apps excluded and needCache true; if the query returns null, the cache
        // is left as it was.
        ThreadHelper.runInBackground("installed-app-list", () -> loadAndCacheInstalledApps(context));
    }

    /**
     * 重新查询已安装的App列表（不使用缓存）
     */
    @Nullable
    public static List<InstalledInfo> getInstalledApps(Context context) {
        // Passes forceRefresh true, so the cache is never returned and the fresh result is not
        // stored either.
        return getInstalledAppsWithCache(context, true);
    }

    @Nullable
    public static List<InstalledInfo> getInstalledAppsWithCache(Context context, boolean forceRefresh) {
        List<InstalledInfo> list = installedAppsCache;
        // The cache is used only when it holds at least one entry and no refresh is forced; an
        // empty cache counts as missing.
        if (list != null && !list.isEmpty() && !forceRefresh)
            return installedAppsCache;
        return queryInstalledApps(context, false, false);
    }

    @Nullable
    public static List<InstalledInfo> queryInstalledApps(Context context, boolean containsSystemApp, boolean needCache) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        // Only activities matching MAIN plus LAUNCHER are found, so apps without a launcher entry
        // never appear in the result.
        Intent intent = new Intent(Intent.ACTION_MAIN, null).addCategory(
                Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList;
        try {
            // The match flag depends on DalvolinEnvUtils.shouldMatchDefaultOnly(); MATCH_ALL is
            // used when it returns false.
            int flag = DalvolinEnvUtils.shouldMatchDefaultOnly() ? 65536 : PackageManager.MATCH_ALL;
            resolveInfoList = pm.queryIntentActivities(intent, flag);
            if (resolveInfoList == null) {
                return null;
            }
            // An empty result is reported as null, the same as a failed query, so callers cannot
            // tell the two apart.
            if (resolveInfoList.isEmpty()) {
                return null;
            }
        } catch (RuntimeException e) {
            DalvolinLog.error("", "", e);
            return null;
        }
        List<InstalledInfo> result = new ArrayList<InstalledInfo>(resolveInfoList.size());
        // Package names already emitted. A package with several launcher activities yields one
        // entry, taken from its first activity in query order.
        List<String> cache = new ArrayList<String>();
        for (ResolveInfo info : resolveInfoList) {
            ActivityInfo ai = info.activityInfo;
            if (ai == null) {
                continue;
            }
            ApplicationInfo applicationInfo = ai.applicationInfo;
            if (applicationInfo == null) {
                continue;
            }
            // When system apps are excluded, an entry is dropped if its uid is not an application
            // uid or if its FLAG_SYSTEM bit is set.
            if (!containsSystemApp) {
                if (!CommonUtils.isApplicationUid(applicationInfo.uid)) {
                    continue;
                } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
            }
            // The calling app never lists itself.
            if (CommonUtils.isSamePackage(packageName, applicationInfo.packageName)) {
                continue;
            }
            if (cache.contains(applicationInfo.packageName)) {
                continue;
            }
            cache.add(applicationInfo.packageName);
            String label = applicationInfo.loadLabel(pm).toString();
            // Each kept package costs an extra getPackageInfo call for the permission check, so
            // the sdk flag is fixed at query time.
            InstalledInfo item = new InstalledInfo(
                    applicationInfo,
                    label,
                    hasSdkPermission(pm, applicationInfo.packageName)
            );
            result.add(item);
        }
        if (needCache) {
            // Stored as a copy, so the returned list and the cache are separate objects.
            installedAppsCache = new CopyOnWriteArrayList<>(result);
        }
        return result;

    }

    /**
     * Any lookup failure, including an unknown package, yields false. Matching is by prefix, so
     * both "com.dalvolin.permission.USE_SDK" and a longer name starting with it count.
     */
    public static boolean hasSdkPermission(PackageManager pm, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(
                    packageName,
                    PackageManager.GET_PERMISSIONS
            );
            if (packageInfo == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        String[] permissions = packageInfo.requestedPermissions;
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (permission == null) continue;
            // Shorter names are rejected before the prefix test.
            if (permission.length() < PERMISSION_MIN_LENGTH) continue;
            if (permission.startsWith(SDK_PERMISSION)) {
                return true;
            }
        }
        return false;
    }

    private static void loadAndCacheInstalledApps(Context context) {
        queryInstalledApps(context, false, true);
    }

    /**
     * 已安装的App
     */
    public static class InstalledInfo {
        private final ApplicationInfo applicationInfo;
        private final String label;
        private final boolean sdkEnabled;

        /**
         * sdkEnabled is a snapshot passed in by the caller and is not rechecked later.
         */
        public InstalledInfo(ApplicationInfo applicationInfo, String label, boolean sdkEnabled) {
            this.applicationInfo = applicationInfo;
            this.label = label;
            this.sdkEnabled = sdkEnabled;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return applicationInfo.packageName;
        }

        public int getUid() {
            return applicationInfo.uid;
        }

        public boolean isSdkEnabled() {
            return sdkEnabled;
        }

        public boolean isVirtual() {
            return false;
        }

        /**
         * Loads the icon from PackageManager on every call without caching. Returns null when no
         * PackageManager is available or loading throws a RuntimeException.
         */
        @Nullable
        public Drawable getIcon(@NonNull Context context) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    return applicationInfo.loadIcon(pm);
                } catch (RuntimeException ignored) {
                }
            }
            return null;
        }

        @Override
        @NonNull
        public String toString() {
            // Only the ApplicationInfo and the label are printed; sdkEnabled is left out.
            return "InstalledInfo{" +
                    "app=" + applicationInfo +
                    ", label='" + label + '\'' +
                    '}';
        }
    }

    /**
     * 虚拟游戏
     */
    public static class VirtualGameInfo extends InstalledInfo {

        /**
         * Package name and uid are held here because the ApplicationInfo given to the superclass
         * is a fresh, empty one.
         */
        private final String packageName;
        private final int uid;
        @Nullable
        private final Drawable icon;

        public VirtualGameInfo(@NonNull String packageName, @NonNull String label, int uid, @Nullable Drawable icon) {
            // sdkEnabled is always false for virtual entries; the label is still kept and returned
            // by the superclass.
            super(new ApplicationInfo(), label, false);
            this.packageName = packageName;
            this.uid = uid;
            this.icon = icon;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public int getUid() {
            return uid;
        }

        @Override
        public boolean isVirtual() {
            return true;
        }

        @Override
        @Nullable
        public Drawable getIcon(@NonNull Context context) {
            // Returns the icon given at construction; the context is not consulted.
            return icon;
        }

        @Override
        @NonNull
        public String toString() {
            // The label is not printed here.
            return "VirtualGameInfo{" +
                    "packageName='" + packageName + '\'' +
                    ", uid=" + uid +
                    ", icon=" + icon +
                    '}';
        }
    }
}
