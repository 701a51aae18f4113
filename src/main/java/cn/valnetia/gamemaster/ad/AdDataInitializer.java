package cn.valnetia.gamemaster.ad;

import androidx.annotation.NonNull;

import com.dalvolin.common.data.ConfigDownloader;

/**
 * Loads the OS ad (the ad popup of the home page and user center) when the app starts or the
 * user changes.
 */
public class AdDataInitializer {

    public static void init(@NonNull ConfigDownloader.DownloadRequest request) {
        OsAdConfigLoader.load(request);
    }

    @NonNull
    public static AdConfig getAdConfig() {
        return OsAdConfigLoader.getConfig();
    }
}
