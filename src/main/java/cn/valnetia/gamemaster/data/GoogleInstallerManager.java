/*
 * Decides whether a Google services installer is installed, already downloaded or still needed,
 * based on a GoogleInstallerConfig that loadConfig takes from SundryConfigLoader. The config
 * supplies the target package, the minimum version code and the download URL. isAvailable also
 * requires the oversea-download switch from ComplianceStrategyManager and a URL that UiUtils
 * accepts. findLocalApk and getDownloadUrl return null until isAvailable holds, so loadConfig must
 * run first. A separate static check looks for four Google packages on the device.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.utils.ApkHelper;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.data.GoogleInstallerConfig;
import com.dalvolin.common.utils.RegionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoogleInstallerManager {

    public static String GMS_PACKAGE = "com.google.android.gms";
    public static String GSF_PACKAGE = "com.google.android.gsf";
    public static String VENDING_PACKAGE = "com.android.vending";
    public static String GSF_LOGIN_PACKAGE = "com.google.android.gsf.login";
    public static String STORE_LABEL_ZH = "商店";
    public static String STORE_KEYWORD_LOWER = "store";
    public static String STORE_KEYWORD_TITLE = "Store";

    private static final GoogleInstallerManager INSTANCE = new GoogleInstallerManager();

    /**
     * Null until loadConfig runs, and each later call replaces it.
     */
    private GoogleInstallerConfig config;

    public enum InstallState {
        /** 已安装及可用 */
        INSTALLED,
        /** apk文件已经下载 */
        APK_EXIST,
        /** 需要下载 */
        NEED_DOWNLOAD,
        /** 未知，或配置错误 */
        UNKNOWN
    }

    private GoogleInstallerManager() {
    }

    /**
     * Returns only UNKNOWN, INSTALLED or NEED_DOWNLOAD. For example, an installed versionCode of
     * 20 against a config asking for 21 gives NEED_DOWNLOAD, while 21 or higher gives INSTALLED.
     */
    static InstallState checkInstallState(@NonNull Context context, GoogleInstallerConfig config) {
        if (config == null) {
            return InstallState.UNKNOWN;
        }
        PackageInfo pi = RegionUtils.getPackageInfo(context, config.getPackageName());
        if (pi != null && pi.versionCode >= config.getVersionCode()) {
            return InstallState.INSTALLED;
        }
        return InstallState.NEED_DOWNLOAD;
    }

    @NonNull
    public static GoogleInstallerManager getInstance() {
        return INSTANCE;
    }

    // 仅当列表中的关键包名全部已安装时返回 true
    public static boolean isAnyGoogleAppInstalled(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }

        // 要检查的包名列表
        List<String> packageNames = new ArrayList<>();
        packageNames.add(GMS_PACKAGE); // com.google.android.gms
        packageNames.add(GSF_PACKAGE); // com.google.android.gsf
        packageNames.add(VENDING_PACKAGE); // com.android.vending
        packageNames.add(GSF_LOGIN_PACKAGE); // com.google.android.gsf.login

        // 逐个检查此列表中的应用程序包是否存在
        Iterator<String> iterator = packageNames.iterator();
        while (iterator.hasNext()) {
            String packageName = iterator.next();
            ApplicationInfo applicationInfo = CommonUtils.getApplicationInfo(pm, packageName);
            if (applicationInfo == null) {
                continue;
            }
            // 特殊处理：若 packageName 为 "com.android.vending"，校验是否为商店
            if (VENDING_PACKAGE.equals(applicationInfo.packageName))  {
                String labelText = applicationInfo.loadLabel(pm).toString();
                if (!(labelText.contains(STORE_LABEL_ZH) || labelText.contains(STORE_KEYWORD_LOWER) || labelText.contains(STORE_KEYWORD_TITLE))) {
                    continue;
                }
            }
            iterator.remove();
            if (packageNames.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** 检查海外下载功能是否开放 */
    private boolean isOverseaDownloadEnabled() {
        return ComplianceStrategyManager.isOverseaDownloadSwitchOn();
    }

    /** 检查是否可用（检查配置、switches开关及URL属性） */
    public boolean isAvailable() {
        // The null check runs first so config.getDownloadUrl is never called when no config is
        // loaded.
        return config != null && isOverseaDownloadEnabled() && UiUtils.isValidUrl(config.getDownloadUrl());
    }

    public File findLocalApk(@NonNull Context context) {
        if (!isAvailable()) {
            return null;
        }
        File dir = AppCacheDir.getDir();
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return null;
        }
        File[] subFiles = dir.listFiles();
        if (subFiles == null || subFiles.length == 0) {
            return null;
        }
        // Returns the first match in listFiles order, which File leaves undefined, and skips files
        // that fail to parse. For example, if the config asks for version 100, an apk of the right
        // package at 100 or 105 matches and one at 99 does not.
        for (File subFile : subFiles) {
            if (subFile.isFile() && subFile.getName().endsWith(".apk")) {
                ApkInfo apkInfo = ApkHelper.parseApkInfo(context, subFile);
                if (apkInfo == null) {
                    continue;
                }
                // config is non-null here because isAvailable passed above.
                if (config.getPackageName().equals(apkInfo.packageName) && config.getVersionCode() <= apkInfo.versionCode) {
                    return subFile;
                }
            }
        }
        return null;
    }

    @Nullable
    public GoogleInstallerConfig getConfig() {
        return config;
    }

    @Nullable
    public String getConfigUrl() {
        return config != null ? config.getDownloadUrl() : null;
    }

    public String getDownloadUrl(@NonNull Context context) {
        if (!isAvailable()) {
            return null;
        }
        return UiUtils.isChineseLocale(context) ? config.getDownloadUrl() : config.getDownloadUrl();
    }

    /**
     * Returns the same value as getConfigUrl.
     */
    public String getConfigPath() {
        return config != null ? config.getDownloadUrl() : null;
    }

    public void loadConfig() {
        this.config = SundryConfigLoader.getGoogleInstallerConfig();
    }

    public boolean isInstalled(@NonNull Context context) {
        // Uses the loaded config, so before loadConfig this gives UNKNOWN and therefore false.
        InstallState state = checkInstallState(context, this.config);
        return InstallState.INSTALLED == state;
    }
}
