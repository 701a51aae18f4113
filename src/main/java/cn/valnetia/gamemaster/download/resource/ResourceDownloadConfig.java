/*
 * Keeps per-package resource download settings: the network mode, the version code of the last
 * successful download and whether the launch dialog was shown. They live in a static map backed by
 * a JSON string in AppSettings. Getters check the map, and on a miss reload the stored JSON and
 * look again, falling back to MODE_UNSET, 0 or false. Setters load from settings only when the map
 * is empty, update or create the entry, then write every cached entry back to settings. The map is
 * a plain HashMap with no locking.
 */
package cn.valnetia.gamemaster.download.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.GsonUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.valnetia.gamemaster.data.AppSettings;

/**
 * 游戏资源下载配置更新实体
 */
public class ResourceDownloadConfig {

    /**
     * Means no choice is stored. getMode returns it for unknown packages, and setSuccessVerCode's
     * literal 0 for new entries equals it.
     */
    public static final int MODE_UNSET = 0;
    /**
     * 单一网络模式
     */
    public static final int MODE_SINGLE_LINK = 1;
    /**
     * 双网络模式
     */
    public static final int MODE_DOUBLE_LINK = 2;

    private static final String TAG = "DalvolinDownload";

    /**
     * Keyed by package name, and entries are changed in place by the setters. loadFromConfig
     * overwrites cached entries with stored ones but leaves packages that are absent from settings
     * in place.
     */
    @NonNull
    private static final Map<String, ResourceDownloadMode> modeCache = new HashMap<>();

    /**
     * The JSON key must stay equal to the one saveModes writes, or saved settings will not load
     * back.
     */
    @SerializedName("resourceDownloadModes")
    @Nullable
    private final List<ResourceDownloadMode> modes;

    @Nullable
    public static ResourceDownloadConfig fromJson(String json) {
        return GsonUtils.parseJson(json, ResourceDownloadConfig.class);
    }

    ResourceDownloadConfig(@Nullable List<ResourceDownloadMode> modes) {
        this.modes = modes;
    }

    private static void loadFromConfig() {
        // Reparses the full stored JSON on every call. Null array entries are skipped, and for
        // duplicate package names the later entry wins.
        ResourceDownloadConfig resourceDownloadConfig = fromJson(AppSettings.getInstance().getResourceDownloadMode());
        if (resourceDownloadConfig == null) {
            DalvolinLog.debug(TAG, String.format("[%s] - getFromConfigManager null", CONFIG_TAG));
            return;
        }
        List<ResourceDownloadConfig.ResourceDownloadMode> modes = resourceDownloadConfig.getModes();
        DalvolinLog.debug(TAG, String.format("[%s] - getFromConfigManager:%s", CONFIG_TAG, modes));
        if (modes == null || modes.isEmpty()) {
            return;
        }
        for (ResourceDownloadConfig.ResourceDownloadMode mode : modes) {
            if(mode == null) {
                continue;
            }
            modeCache.put(mode.getPackageName(), mode);
        }
    }

    @KeepForReflection
    public static int getMode(@Nullable String packageName) {
        // Example: if "x" is not cached and settings hold
        // {"resourceDownloadModes":[{"packageName":"x","mode":2}]}, the reload fills the map and 2
        // is returned. A package that is never stored rereads settings on every call and returns
        // 0.
        ResourceDownloadMode resourceDownloadMode = modeCache.get(packageName);
        if (resourceDownloadMode != null) {
            return resourceDownloadMode.getMode();
        }
        loadFromConfig();
        resourceDownloadMode = modeCache.get(packageName);
        if (resourceDownloadMode == null) {
            return MODE_UNSET;
        }
        return resourceDownloadMode.getMode();
    }

    /**
     * Uses the same lookup as getMode, with 0 as the default.
     */
    public static long getSuccessVerCode(@Nullable String packageName) {
        ResourceDownloadMode resourceDownloadMode = modeCache.get(packageName);
        if (resourceDownloadMode != null) {
            return resourceDownloadMode.getSuccessVerCode();
        }
        loadFromConfig();
        resourceDownloadMode = modeCache.get(packageName);
        if (resourceDownloadMode == null) {
            return 0;
        }
        return resourceDownloadMode.getSuccessVerCode();
    }

    /**
     * Uses the same lookup, with false as the default.
     */
    public static boolean isLaunchDialogShown(@Nullable String packageName) {
        ResourceDownloadMode resourceDownloadMode = modeCache.get(packageName);
        if (resourceDownloadMode != null) {
            return resourceDownloadMode.isLaunchDialogShown();
        }
        loadFromConfig();
        resourceDownloadMode = modeCache.get(packageName);
        if (resourceDownloadMode == null) {
            return false;
        }
        return resourceDownloadMode.isLaunchDialogShown();
    }

    private static void saveModes() {
        // Writes every cached entry, so the stored JSON is replaced entirely by the map's
        // contents.
        Collection<ResourceDownloadMode> resourceDownloadModes = modeCache.values();
        JSONArray modes = new JSONArray();
        for (ResourceDownloadMode resourceDownloadMode : resourceDownloadModes) {
            modes.put(resourceDownloadMode.toJson());
        }
        JSONObject jSONObject = new JSONObject();
        try {
            // Uses the same key as the modes field, so fromJson can parse this string back.
            jSONObject.put("resourceDownloadModes", modes);
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
        DalvolinLog.debug(TAG, String.format("[%s] - game resource download save:%s", CONFIG_TAG, jSONObject));
        AppSettings.getInstance().setResourceDownloadMode(jSONObject.toString());
    }

    public static void markLaunchDialogShown(String packageName) {
        // Loads stored entries first when the map is empty, so saveModes does not replace settings
        // with only this one entry.
        if (modeCache.isEmpty()) {
            loadFromConfig();
        }
        ResourceDownloadMode mode = modeCache.get(packageName);
        if (mode != null) {
            mode.setLaunchDialogShown(true);
        } else {
            // A new entry gets MODE_UNSET and version code 0, with the dialog flag already true.
            modeCache.put(packageName, new ResourceDownloadMode(packageName, MODE_UNSET,0, true));
        }
        saveModes();
    }

    public static void setMode(String packageName, int resourceMode) {
        if (modeCache.isEmpty()) {
            loadFromConfig();
        }
        ResourceDownloadMode mode = modeCache.get(packageName);
        if (mode != null) {
            mode.setMode(resourceMode);
        } else {
            modeCache.put(packageName, new ResourceDownloadMode(packageName, resourceMode,0, false));
        }
        saveModes();
    }

    public static void setSuccessVerCode(String packageName, long successVerCode) {
        if (modeCache.isEmpty()) {
            loadFromConfig();
        }
        ResourceDownloadMode mode = modeCache.get(packageName);
        if (mode != null) {
            mode.setSuccessVerCode(successVerCode);
        } else {
            // The mode literal 0 here is MODE_UNSET.
            modeCache.put(packageName, new ResourceDownloadMode(packageName, 0, successVerCode, false));
        }
        saveModes();
    }

    @Nullable
    public List<ResourceDownloadMode> getModes() {
        return modes;
    }

    public static class ResourceDownloadMode {

        @SerializedName("packageName")
        private final String packageName;

        // 游戏资源下载模式，1单一网络模式, 2双网络模式
        @SerializedName("mode")
        private int mode;

        /**
         * 成功下载资源包的版本
         */
        @SerializedName("successVerCode")
        private long successVerCode;

        // 是否已经展示过启动对话框
        @SerializedName("launchGameDialogAlreadyShown")
        private boolean launchDialogShown;

        public ResourceDownloadMode(String packageName, int mode, long successVerCode, boolean launchDialogShown) {
            this.packageName = packageName;
            this.mode = mode;
            this.successVerCode = successVerCode;
            this.launchDialogShown = launchDialogShown;
        }

        @Nullable
        public static ResourceDownloadMode fromJson(String json) {
            return GsonUtils.parseJson(json, ResourceDownloadMode.class);
        }

        @KeepForReflection
        public int getMode() {
            return mode;
        }

        public String getPackageName() {
            return packageName;
        }

        public long getSuccessVerCode() {
            return successVerCode;
        }

        public boolean isLaunchDialogShown() {
            return launchDialogShown;
        }

        /**
         * Equality uses only packageName, where two nulls count as equal; mode, version code and
         * the dialog flag are not compared.
         */
        @Override
        public boolean equals(Object other) {
            ResourceDownloadMode resourceDownloadConfig;
            if (other == null) {
                return false;
            }
            if (other == this) {
                return true;
            }
            if (!(other instanceof ResourceDownloadMode)) {
                return false;
            }
            resourceDownloadConfig = (ResourceDownloadMode) other;
            return packageName == null ? resourceDownloadConfig.packageName == null : packageName.equals(resourceDownloadConfig.packageName);
        }

        public void setLaunchDialogShown(boolean launchDialogShown) {
            this.launchDialogShown = launchDialogShown;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setSuccessVerCode(long successVerCode) {
            this.successVerCode = successVerCode;
        }

        public JSONObject toJson() {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("packageName", packageName);
                jSONObject.put("mode", mode);
                jSONObject.put("successVerCode", successVerCode);
                jSONObject.put("launchGameDialogAlreadyShown", launchDialogShown);
            } catch (JSONException e) {
                DalvolinLog.error("", "", e);
            }
            return jSONObject;
        }

        @Override
        @NonNull
        public String toString() {
            return "ResourceDownloadMode{packageName='" + packageName + '\'' +
                    ", mode=" + mode +
                    ", successVerCode=" + successVerCode +
                    ", launchGameDialogAlreadyShown=" + launchDialogShown +
                    '}';
        }
    }

    /**
     * Prefix used in this class's load and save log messages.
     */
    private static final String CONFIG_TAG = "GameResConfig";

    /**
     * Marker annotation applied to both getMode methods. It has no members and declares no
     * retention, so by Java rules it is kept in class files but not at runtime.
     */
    @interface KeepForReflection {
    }
}
