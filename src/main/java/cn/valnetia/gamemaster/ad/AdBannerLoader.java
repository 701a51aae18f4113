/*
 * Fetches the banner slot through AdCallbackManager, which builds each entry with createAdConfig,
 * so every loaded entry is an AdBannerInfo. This class orders the banners and forwards them, or on
 * failure forwards the fallback.
 */
package cn.valnetia.gamemaster.ad;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.CombineDataManager;

import com.dalvolin.common.data.ConfigDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the home page banners: they go to AdManager2's carousel and, as the banner list, to the
 * home list combine (which waits for this load, failed or not).
 */
public class AdBannerLoader extends AdCallbackManager {

    private AdBannerLoader(@NonNull ConfigDownloader.DownloadRequest request) {
        super(request);
    }

    /**
     * Each refresh makes a fresh loader, so one download runs per call.
     */
    public static void refresh(@NonNull ConfigDownloader.DownloadRequest request) {
        new AdBannerLoader(request).execute(null);
    }

    @NonNull
    @Override
    protected String getId() {
        return "ad_banners";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        // Yields "ads/banners?platform=android&channel=" followed by the build's channel.
        return "ads/banners" + getQueryPrefix() + getQuerySuffix();
    }

    @Override
    protected AdConfigInfo createAdConfig() {
        return new AdBannerInfo();
    }

    @Override
    protected void onAdsLoaded(@NonNull List<AdConfigInfo> adConfigs) {
        List<AdBannerInfo> banners = new ArrayList<>();
        for (AdConfigInfo ad : adConfigs) {
            // The cast holds because createAdConfig here always returns an AdBannerInfo.
            banners.add((AdBannerInfo) ad);
        }
        // Ascending sequence. For example, sequences 3, 1, 2 show as 1, 2, 3.
        banners.sort((a, b) -> a.getSequence() - b.getSequence());
        AdManager2.getInstance().onBannersLoaded(banners);
        // Passes a copy, so the combine step and the carousel do not share one list.
        CombineDataManager.getInstance().addGameAdInfo(new ArrayList<>(banners), 1);
    }

    @Override
    protected void onAdsFailed() {
        // On failure the carousel is given its current banners again, and the combine gets null so
        // it can still continue.
        AdManager2.getInstance().onBannersLoaded(AdManager2.getInstance().getBanners());
        CombineDataManager.getInstance().addGameAdInfo(null, 1);
    }
}
