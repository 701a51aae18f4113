/*
 * Reads the plugin_configs config with Gson into a list of SpacePlugin entries. Each entry
 * describes one apk by its package, download address, expected MD5, size and version. The getters
 * return the parsed values unchanged and unchecked.
 */
package cn.valnetia.gamemaster.space.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The plugin_configs config: the plugins (e.g. Google services) that space games need, each an
 * apk to download and install into the space.
 */
public class SpacePlugins {
    /**
     * There is no empty-list fallback here, unlike SpaceGames, so getPlugins returns null when the
     * key is missing.
     */
    private List<SpacePlugin> plugins;

    /** Null when the text is not a plugin_configs payload. */
    @Nullable
    public static SpacePlugins deSerialize(String data) {
        try {
            // Returns null for empty text as well as when parsing fails.
            return new Gson().fromJson(data, SpacePlugins.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public List<SpacePlugin> getPlugins() {
        return plugins;
    }

    @NonNull
    @Override
    public String toString() {
        return "SpacePlugins{plugins=" + plugins + '}';
    }

    public static class SpacePlugin {
        private String pluginId;
        private String pluginName;
        private String packageName;
        private String iconUrl;
        private String pkgUrl;
        private String pkgMd5;
        /**
         * A long, so sizes past the int range fit. It is 0 when the config omits it.
         */
        private long pkgSize;
        private int versionCode;
        private String versionName;

        public String getPluginId() {
            return pluginId;
        }

        public String getPluginName() {
            return pluginName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getPkgUrl() {
            return pkgUrl;
        }

        public String getPkgMd5() {
            return pkgMd5;
        }

        public long getPkgSize() {
            return pkgSize;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        @NonNull
        @Override
        public String toString() {
            // Prints only the package and version code.
            return "SpacePlugin{packageName=" + packageName + ", versionCode=" + versionCode + '}';
        }
    }
}
