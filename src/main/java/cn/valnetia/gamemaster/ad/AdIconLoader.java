/*
 * Downloads the user center's icon ads, keeps the one with the smallest sequence in a shared
 * static field, and starts caching its pictures. load builds a new loader for each run. The casts
 * in onAdsLoaded rely on each ad being the AdImageInfo that createAdConfig makes.
 */
package cn.valnetia.gamemaster.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.ConfigDownloader;

import java.util.List;

/**
 * Loads the user center's ad icon and its prompt, and starts caching both icon pictures.
 */
public class AdIconLoader extends AdCallbackManager {
    /**
     * Volatile so that getAdImageInfo on another thread sees the latest choice. It stays null
     * until a load brings at least one ad.
     */
    @Nullable
    private static volatile AdImageInfo adImageInfo;

    private AdIconLoader(@NonNull ConfigDownloader.DownloadRequest request) {
        super(request);
    }

    public static void load(@NonNull ConfigDownloader.DownloadRequest request) {
        new AdIconLoader(request).execute(null);
    }

    @Nullable
    public static AdImageInfo getAdImageInfo() {
        return adImageInfo;
    }

    @NonNull
    @Override
    protected String getId() {
        return "user_center_ad_icon";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "ads/user_center_icons" + getQueryPrefix() + getQuerySuffix();
    }

    @Override
    protected AdConfigInfo createAdConfig() {
        return new AdImageInfo();
    }

    @Override
    protected void onAdsLoaded(@NonNull List<AdConfigInfo> adConfigs) {
        AdImageInfo first = null;
        for (AdConfigInfo ad : adConfigs) {
            // Strict less-than keeps the earliest of equal sequences, so sequences 3, 1, 1 pick
            // the second ad.
            if (first == null || ad.getSequence() < first.getSequence()) {
                first = (AdImageInfo) ad;
            }
        }
        // Also stored when null, so a load that returns an empty list clears the previous icon.
        adImageInfo = first;
        if (first != null) {
            AdImageLoader.preloadImages(first);
        }
    }
}
