/*
 * An immutable record of one file or directory that the scanner proposes for deletion. It carries
 * identity (package, version), location, size, icon sources and a kind tag. The only mutable part
 * is the installed flag, which stays false until the scanner's installed-package check sets it.
 */
package cn.valnetia.gamemaster.data;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PendingDeleteDataInfo {

    /**
     * The scanner uses APK for standalone .apk files and for download folders containing an apk,
     * and XAPK for .xapk archives. It uses OTHER for download folders whose game is added or
     * installed, and DOWNLOAD_INCOMPLETE for partial or unmatched downloads. OBB is not assigned
     * by the scanner.
     */
    public enum DeleteType {
        APK,
        XAPK,
        OBB,
        OTHER,
        DOWNLOAD_INCOMPLETE
    }

    @Nullable
    private final String appName;
    @NonNull
    private final String packageName;
    /**
     * May name a directory as well as a single file.
     */
    @NonNull
    private final String filePath;
    @Nullable
    private final String versionName;
    private final int versionCode;
    /**
     * Size in bytes. For directory entries it is the total returned by FileUtils.getFileSize.
     */
    private final long size;
    @NonNull
    private final DeleteType type;
    @Nullable
    private final Drawable iconDrawable;
    @Nullable
    private final String iconUrl;
    /**
     * Set true only for entries built from a known game whose download record matches the folder's
     * version code.
     */
    private final boolean needNotifyDownloadGameList;
    /**
     * Set after construction, when the installed package's versionCode equals this entry's
     * versionCode.
     */
    private boolean installed;

    /**
     * Stores the arguments as given and performs no validation.
     */
    public PendingDeleteDataInfo(@Nullable String appName, @NonNull String packageName, @NonNull String filePath, @Nullable String versionName, int versionCode, long size, @NonNull DeleteType type, @Nullable Drawable iconDrawable, @Nullable String iconUrl, boolean needNotifyDownloadGameList) {
        this.appName = appName;
        this.packageName = packageName;
        this.filePath = filePath;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.size = size;
        this.type = type;
        this.iconDrawable = iconDrawable;
        this.iconUrl = iconUrl;
        this.needNotifyDownloadGameList = needNotifyDownloadGameList;
    }

    @Nullable
    public String getAppName() {
        return appName;
    }

    @NonNull
    public String getFilePath() {
        return filePath;
    }

    @Nullable
    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    @Nullable
    public String getIconUrl() {
        return iconUrl;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public long getSize() {
        return size;
    }

    public int getVersionCode() {
        return versionCode;
    }

    @Nullable
    public String getVersionName() {
        return versionName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isNeedNotifyDownloadGameList() {
        return needNotifyDownloadGameList;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    @NonNull
    public DeleteType getType() {
        return type;
    }

    @NonNull
    @Override
    public String toString() {
        return "PendingDeleteDataInfo{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", size=" + size +
                ", type=" + type +
                ", iconDrawable=" + iconDrawable +
                ", iconUrl='" + iconUrl + '\'' +
                ", needNotifyDownloadGameList=" + needNotifyDownloadGameList +
                ", installed=" + installed +
                '}';
    }
}
