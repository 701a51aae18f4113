/*
 * Downloads the app's own splash ad config and keeps the entry with the smallest sequence. It then
 * asks AdImageLoader for that entry's picture. onDataDownloaded turns the outcome into the two
 * callbacks. If no config is found, both callbacks fail. If a config is found, the config callback
 * succeeds, and the picture callback succeeds right away only when the picture is already at hand.
 * loadSplashAd runs a new loader with its own pair of callbacks.
 */
package cn.valnetia.gamemaster.ad;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The app's own splash ad: its config (the first on-line ad of the slot, by display order) and
 * then its picture, each download reported to its callback.
 */
public class AdResourceLoader extends AdCallbackManager {
    /**
     * Static and shared by all runs: the latest run's choice, or null after a run that found none.
     */
    @Nullable
    private static PortalSplashAdConfig splashAdConfig;
    /** Held here: the picture download keeps only a weak reference to it. */
    @Nullable
    private static AdCallback pictureLoadCallback;

    /**
     * Hears whether a config was chosen.
     */
    private final AdCallback configCallback;
    /**
     * Hears whether the picture is available.
     */
    private final AdCallback pictureCallback;

    private AdResourceLoader(@NonNull ConfigDownloader.DownloadRequest request, @NonNull AdCallback configCallback, @NonNull AdCallback pictureCallback) {
        super(request);
        this.configCallback = configCallback;
        this.pictureCallback = pictureCallback;
    }

    @Nullable
    public static PortalSplashAdConfig getSplashAdConfig() {
        return splashAdConfig;
    }

    public static void loadSplashAd(@NonNull ConfigDownloader.DownloadRequest request, @NonNull AdCallback configCallback, @NonNull AdCallback pictureCallback) {
        new AdResourceLoader(request, configCallback, pictureCallback).execute(null);
    }

    @NonNull
    @Override
    protected String getId() {
        return "splash_ad";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "ads/splash_ads" + getQueryPrefix() + getQuerySuffix();
    }

    @Override
    protected AdConfigInfo createAdConfig() {
        return new PortalSplashAdConfig();
    }

    @Override
    protected void onAdsLoaded(@NonNull List<AdConfigInfo> adConfigs) {
        PortalSplashAdConfig first = null;
        for (AdConfigInfo config : adConfigs) {
            if (first == null || config.getSequence() < first.getSequence()) {
                first = (PortalSplashAdConfig) config;
            }
        }
        splashAdConfig = first;
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse response) {
        // Cleared before the base class handles the response. If the response leads to no
        // onAdsLoaded call or holds no ads, this run reports failure instead of reusing an earlier
        // run's config.
        splashAdConfig = null;
        super.onDataDownloaded(response);
        PortalSplashAdConfig config = splashAdConfig;
        if (config == null) {
            // Both callbacks fail here, because without a config there is no picture to load.
            configCallback.onDownloadFail();
            pictureCallback.onDownloadFail();
            return;
        }
        configCallback.onDownloadSuccess();
        // A config with an empty title still counts as a config success, but its picture is
        // reported as failed and no download starts.
        if (TextUtils.isEmpty(config.getTitle())) {
            pictureCallback.onDownloadFail();
            return;
        }
        pictureLoadCallback = pictureCallback;
        // A non-null result means the picture is already cached, so success is reported at once.
        // Otherwise only the weakly held callback remains with the download.
        Drawable cached = AdImageLoader.loadImageWithCallback(config, false, new WeakReference<>(pictureCallback), true);
        if (cached != null) {
            pictureCallback.onDownloadSuccess();
        }
    }
}
