/*
 * Chooses between a gray-release Lua script and the cached built-in one. Everything is static
 * state: init must run first to set the app version, the settings store and the request handler.
 * When the misc config arrives, onMiscDownloaded checks whether the current version is listed with
 * a "_gray" suffix. If it is, and no gray script was fetched for it yet, the script is requested;
 * the result saves this version on success or an empty string on failure. chooseScript then uses
 * the gray body only while the saved version matches the running one.
 */
package com.dalvolin.common.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import request.ScriptRequestFactory;

public class GrayScriptChooser {

    /**
     * Empty until init; with scriptStore still null, getSavedVersion also gives "", so no gray
     * script is used before init.
     */
    private static String appVersion = "";
    private static ServiceSettings scriptStore;
    private static ServerAddress requestHandler;
    private static final String TAG = "[LuaScriptChooser]";
    private static final String GRAY_SCRIPT_FORMAT = "android_gray_script_%s";
    private static final String GRAY_SUFFIX_FORMAT = "%s_gray";

    /**
     * 判断能否使用灰度脚本
     *
     * @return true 满足灰度脚本下载条件
     */
    public static boolean canDownloadGrayScript() {
        String spVersion = getSavedVersion();
        if (StringUtils2.isEmpty(spVersion)) {
            DalvolinLog.debug("DalvolinData", TAG + "canDownloadGrayScript result = false, sp version is empty");
            return false;
        }
        DalvolinLog.debug("DalvolinData", String.format("%s canDownloadGrayScript sp version:%s, currentAppVersion:%s",
                TAG, spVersion, appVersion));
        // A version saved by an older app build will not match after an upgrade, so the gray
        // script is off until a request for the new version succeeds.
        return StringUtils2.isEqual(spVersion, appVersion);
    }

    private static List<String> singletonList(String value) {
        List<String> result = new ArrayList<>(1);
        result.add(value);
        return result;
    }

    private static String getSavedVersion() {
        if (scriptStore == null) {
            return "";
        }
        return scriptStore.getGrayScriptVersion();
    }

    /**
     * 根据是否可以下载灰度脚本选择灰度脚本或内置脚本
     *
     * @param dataSource 请求数据来源
     * @return 选中的脚本内容
     */
    public static byte[] chooseScript(@NonNull DataSource dataSource) {
        if (!canDownloadGrayScript()) {
            return dataSource.getCachedBody();
        }
        byte[] grayScript = dataSource.getBody();
        if (grayScript != null) {
            DalvolinLog.debug("DalvolinData", TAG + "use gray script");
            return grayScript;
        }
        // Falls back to the cached body when gray use is allowed but getBody has nothing.
        return dataSource.getCachedBody();
    }

    /**
     * 初始化必须的内部变量
     */
    public static void init(@NonNull Context context, @NonNull SettingsPreferences preferences) {
        appVersion = RegionUtils.getAppVersion(context);
        scriptStore = ServiceSettings.getInstance(context);
        requestHandler = ScriptRequestFactory.create(preferences);
    }

    /**
     * 判断当前版本是否为灰度版本
     *
     * @param miscVersions 灰度版本配置
     * @return true 当前版本在灰度版本配置中
     */
    private static boolean isVersionOnMisc(@Nullable String miscVersions) {
        if (StringUtils2.isEmpty(miscVersions)) {
            return false;
        }
        List<String> versions = StringUtils2.splitToList(miscVersions, singletonList(miscVersions));
        if (versions == null) {
            DalvolinLog.warn("DalvolinData", TAG + "miscVersions split fail");
            return false;
        }
        // Config entries carry a suffix: app version 5.2.0 matches only the entry "5.2.0_gray".
        return versions.contains(String.format(GRAY_SUFFIX_FORMAT, appVersion));
    }

    /**
     * 脚本请求回调
     *
     * @param isSuccess 是否成功
     */
    private static void onRequestResult(boolean isSuccess) {
        DalvolinLog.debug("DalvolinData", String.format("%s requestBeanCounter result %s", TAG, isSuccess));
        // Saving "" on failure keeps canDownloadGrayScript false until a later request succeeds.
        saveVersion(isSuccess ? appVersion : "");
    }

    /**
     * misc 文档下载完成回调
     *
     * @param miscVersion 灰度版本号字符串
     */
    public static void onMiscDownloaded(String miscVersion) {
        DalvolinLog.debug("DalvolinData", String.format("%s onMiscDownloaded miscVersion: %s, current version: %s",
                TAG, miscVersion, appVersion));
        if (!isVersionOnMisc(miscVersion)) {
            DalvolinLog.debug("DalvolinData", TAG + " isCurrentVersionConfiguredOnMisc return false");
            // Clearing the saved version turns gray use off once the version is removed from the
            // config.
            saveVersion("");
            return;
        }
        // A script for this version was already fetched successfully, so no new request is made.
        if (StringUtils2.isEqual(getSavedVersion(), appVersion)) {
            return;
        }
        requestGrayScript();
    }

    /**
     * 灰度脚本请求
     */
    private static void requestGrayScript() {
        DalvolinLog.debug("DalvolinData", TAG + "start requestBeanCounter");
        // For app version 5.2.0 the requested name is "android_gray_script_5.2.0".
        ScriptDownloader.requestBeanCounter(
                "android",
                requestHandler,
                String.format(GRAY_SCRIPT_FORMAT, appVersion),
                GrayScriptChooser::onRequestResult);
    }

    private static void saveVersion(String version) {
        // Before init there is no store, so the call does nothing.
        if (scriptStore == null) {
            return;
        }
        scriptStore.setGrayScriptVersion(version);
    }

}
