/*
 * Downloads the VIP ads, sorts them by sequence and swaps them into a shared static list. It then
 * posts a change notice to AdObserverHub on the main thread. refresh runs a new loader each time.
 * The casts rely on createAdConfig making every ad an AdItem.
 */
package cn.valnetia.gamemaster.ad;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.MainThreadHandler;

import com.dalvolin.common.data.ConfigDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP ads (VIP tab tag, VIP page ads), in display order; a refresh that brings them tells
 * AdObserverHub.
 */
public class AdRepository extends AdCallbackManager {
    /**
     * Starts as an empty list, so getAds never returns null. Volatile so that readers on other
     * threads see each replacement.
     */
    @NonNull
    private static volatile List<AdItem> ads = new ArrayList<>();

    private AdRepository(@NonNull ConfigDownloader.DownloadRequest request) {
        super(request);
    }

    public static void refresh(@NonNull ConfigDownloader.DownloadRequest request) {
        new AdRepository(request).execute(null);
    }

    @NonNull
    public static List<AdItem> getAds() {
        return ads;
    }

    @NonNull
    @Override
    protected String getId() {
        return "vip_ads";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "ads/vip_ads" + getQueryPrefix() + getQuerySuffix();
    }

    @Override
    protected AdConfigInfo createAdConfig() {
        return new AdItem();
    }

    @Override
    protected void onAdsLoaded(@NonNull List<AdConfigInfo> adConfigs) {
        List<AdItem> loaded = new ArrayList<>();
        for (AdConfigInfo ad : adConfigs) {
            loaded.add((AdItem) ad);
        }
        // Ascending by sequence: 5, 1, 3 become 1, 3, 5.
        loaded.sort((a, b) -> a.getSequence() - b.getSequence());
        // A new list replaces the old one instead of the old one being edited, so a list already
        // returned by getAds is not changed by this class.
        ads = loaded;
        // Posted so that listeners run on the main thread, after the new list is in place.
        MainThreadHandler.getInstance().post(() -> AdObserverHub.getInstance().notifyAdChanged());
    }
}
