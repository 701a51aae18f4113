/*
 * Holds the Google installer entry as a fixed set of values built in two steps. A Builder gathers
 * each key through its setters while the sundry config is parsed, and build creates a config only
 * once a package name has been set. Because both constructors are private, build and copyOf are
 * the only ways to create an instance, so every instance has a non-null package name. copyOf gives
 * a separate instance with the same field values.
 */
package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The Google installer app offered for download, as the sundry portal config describes it (keys
 * google_installer_*): its download URL, labels, icon, package, version, MD5 and size.
 */
public class GoogleInstallerConfig {

    /** Collects the config's keys as the sundry config is parsed. */
    public static class Builder {
        /**
         * Each field stays null (versionCode stays 0) until its setter runs. Setters can run in
         * any order, and a repeated call overwrites the earlier value.
         */
        private String downloadUrl;
        private String appCn;
        private String appEn;
        private String iconUrl;
        private String appLabel;
        private String md5;
        private String packageName;
        private String versionName;
        private int versionCode;
        private String size;

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setAppCn(String appCn) {
            this.appCn = appCn;
        }

        public void setAppEn(String appEn) {
            this.appEn = appEn;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setAppLabel(String appLabel) {
            this.appLabel = appLabel;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setSize(String size) {
            this.size = size;
        }

        /** The config, or null while no package name has been given. */
        @Nullable
        public GoogleInstallerConfig build() {
            // Only the package name is checked, so a built config can still have a null URL, MD5
            // or labels, and a versionCode of 0 if it was never set. For example, a builder given
            // only a download URL and an MD5 returns null.
            return packageName == null ? null : new GoogleInstallerConfig(this);
        }
    }

    private final String downloadUrl;
    /**
     * These hold the Builder's appCn and appEn values.
     */
    private final String appLabelCn;
    private final String appLabelEn;
    private final String iconUrl;
    private final String appLabel;
    private final String md5;
    /**
     * Non-null because build refuses a missing package, and copyOf copies from an instance that
     * already passed that check.
     */
    @NonNull
    private final String packageName;
    private final String versionName;
    private final int versionCode;
    private final String size;

    private GoogleInstallerConfig(@NonNull Builder b) {
        // The arguments must follow the full constructor's parameter order. Several neighbours are
        // Strings, so swapping two of them would still compile but would store values in the wrong
        // fields.
        this(b.downloadUrl, b.appCn, b.appEn, b.iconUrl, b.appLabel, b.md5, b.packageName, b.versionName,
                b.versionCode, b.size);
    }

    private GoogleInstallerConfig(String downloadUrl, String appLabelCn, String appLabelEn, String iconUrl,
                                  String appLabel, String md5, @NonNull String packageName, String versionName,
                                  int versionCode, String size) {
        this.downloadUrl = downloadUrl;
        this.appLabelCn = appLabelCn;
        this.appLabelEn = appLabelEn;
        this.iconUrl = iconUrl;
        this.appLabel = appLabel;
        this.md5 = md5;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.size = size;
    }

    @NonNull
    public static GoogleInstallerConfig copyOf(@NonNull GoogleInstallerConfig c) {
        // Passes the same references in the same parameter order as the Builder path. The Strings
        // are immutable, so sharing them between the two instances is harmless.
        return new GoogleInstallerConfig(c.downloadUrl, c.appLabelCn, c.appLabelEn, c.iconUrl, c.appLabel, c.md5,
                c.packageName, c.versionName, c.versionCode, c.size);
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAppLabelCn() {
        return appLabelCn;
    }

    public String getAppLabelEn() {
        return appLabelEn;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getMd5() {
        return md5;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
