package cn.valnetia.gamemaster.ad;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.CombineDataManager;

import com.dalvolin.common.data.ConfigDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the game ads (proclamations and list ads) that the home list combine attaches to games by
 * ad id; the combine waits for this load, failed or not.
 */
public class AdNoticeLoader extends AdCallbackManager {

    private AdNoticeLoader(@NonNull ConfigDownloader.DownloadRequest request) {
        super(request);
    }

    public static void refresh(@NonNull ConfigDownloader.DownloadRequest request) {
        new AdNoticeLoader(request).execute(null);
    }

    @NonNull
    @Override
    protected String getId() {
        return "ad_game_notices";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "ads/game_proclamations" + getQueryPrefix() + getQuerySuffix();
    }

    @Override
    protected AdConfigInfo createAdConfig() {
        return new GameAdInfo();
    }

    @Override
    protected void onAdsLoaded(@NonNull List<AdConfigInfo> adConfigs) {
        List<GameAdInfo> ads = new ArrayList<>();
        for (AdConfigInfo ad : adConfigs) {
            ads.add((GameAdInfo) ad);
        }
        CombineDataManager.getInstance().addGameAdInfo(ads, 0);
    }

    @Override
    protected void onAdsFailed() {
        CombineDataManager.getInstance().addGameAdInfo(null, 0);
    }
}
