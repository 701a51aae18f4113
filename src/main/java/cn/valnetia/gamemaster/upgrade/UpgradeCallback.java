package cn.valnetia.gamemaster.upgrade;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.ConfigDownloader;

/**
 * Downloads the app's upgrade config (the portal's "versions") and keeps the update the last check
 * found.
 */
public abstract class UpgradeCallback extends ConfigDownloader {

    /**
     * The newer version the last check found; null when the app is up to date or was not checked.
     */
    @Nullable
    public static UpgradeInfo callback;

    protected UpgradeCallback(@NonNull DownloadRequest request) {
        super(request);
    }

    @NonNull
    @Override
    protected String getId() {
        return "versions";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "versions";
    }

    @Override
    public boolean isGZipCompress() {
        return true;
    }

    /**
     * One installable package: where to download it, its size in bytes and its MD5 (32 hex
     * digits, checked after the download).
     */
    public static class UpgradeItem {
        public final String versionName;
        public final int versionCode;
        public final String md5;
        public final String downloadUrl;
        public final int fileSize;

        public UpgradeItem(String versionName, int versionCode, String md5, String downloadUrl, int fileSize) {
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.md5 = md5;
            this.downloadUrl = downloadUrl;
            this.fileSize = fileSize;
        }
    }

    /**
     * A newer version of the app, with what it brings.
     */
    public static class UpgradeInfo extends UpgradeItem {
        public final String description;

        public UpgradeInfo(String versionName, int versionCode, String md5, String downloadUrl, int fileSize,
                           String description) {
            super(versionName, versionCode, md5, downloadUrl, fileSize);
            this.description = description;
        }
    }
}
