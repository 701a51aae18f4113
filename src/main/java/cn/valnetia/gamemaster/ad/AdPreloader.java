/*
 * Downloads the home page's floating ads, keeps the one with the smallest sequence in a shared
 * static field, and starts caching its picture. preload builds a new loader for each run. The
 * casts rely on createAdConfig making every ad an AdInfo.
 */
package cn.valnetia.gamemaster.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.ConfigDownloader;

import java.util.List;

/**
 * Loads the home page's floating ad (the first of its slot by display order) and starts caching
 * its picture.
 */
public class AdPreloader extends AdCallbackManager {
    /**
     * Volatile so that getSuspendAd on another thread sees the last load's pick. It stays null
     * until an ad arrives.
     */
    @Nullable
    private static volatile AdInfo suspendAd;

    private AdPreloader(@NonNull ConfigDownloader.DownloadRequest request) {
        super(request);
    }

    public static void preload(@NonNull ConfigDownloader.DownloadRequest request) {
        new AdPreloader(request).execute(null);
    }

    @Nullable
    public static AdInfo getSuspendAd() {
        return suspendAd;
    }

    @NonNull
    @Override
    protected String getId() {
        return "suspend_ad";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "ads/suspend_ads" + getQueryPrefix() + getQuerySuffix();
    }

    @Override
    protected AdConfigInfo createAdConfig() {
        return new AdInfo();
    }

    @Override
    protected void onAdsLoaded(@NonNull List<AdConfigInfo> adConfigs) {
        AdInfo first = null;
        for (AdConfigInfo ad : adConfigs) {
            // Ties keep the first ad in list order: sequences 2, 0, 0 pick the second ad.
            if (first == null || ad.getSequence() < first.getSequence()) {
                first = (AdInfo) ad;
            }
        }
        // Overwritten even with null, so an empty list removes the previous floating ad.
        suspendAd = first;
        if (first != null) {
            AdImageLoader.preloadImages(first);
        }
    }
}
