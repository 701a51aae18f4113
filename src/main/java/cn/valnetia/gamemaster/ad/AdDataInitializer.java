package cn.valnetia.gamemaster.ad;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;

import com.dalvolin.common.data.ConfigDownloader;

/**
 * Loads the OS ad (the ad popup of the home page and user center) when the app starts or the
 * user changes.
 */
public class AdDataInitializer {

    /** The request's configuration is the ad environment's own, so the request only marks the call. */
    public static void init(@NonNull ConfigDownloader.DownloadRequest request) {
        OsAdConfigLoader.load(AdManager2.getAdEnvironment(AppMain.getContext()));
    }

    @NonNull
    public static AdConfig getAdConfig() {
        return OsAdConfigLoader.getConfig();
    }
}
