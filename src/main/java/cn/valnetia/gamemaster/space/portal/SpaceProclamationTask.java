/*
 * Loads the virtual-game proclamation ads through AdCallbackManager and keeps them, sorted, in a
 * static list for the space pages. createAdConfig supplies the SpaceAdConfig type, and getUrlPart
 * builds the query path with the client version. onRawResponse logs the raw payload, and
 * onAdsLoaded refills the list with the SpaceAdConfig entries it receives.
 */
package cn.valnetia.gamemaster.space.portal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.ad.AdConfigInfo;
import cn.valnetia.gamemaster.ad.AdCallbackManager;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.bean.SpaceAdConfig;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.utils.RegionUtils;

import helper.AppContextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpaceProclamationTask extends AdCallbackManager {
    /**
     * getSpaceAds returns this same list object, so callers see it cleared and refilled by each
     * onAdsLoaded.
     */
    private static final List<SpaceAdConfig> spaceAds = new ArrayList<>();

    SpaceProclamationTask(@NonNull ConfigDownloader.DownloadRequest parameters) {
        super(parameters);
    }

    public static List<SpaceAdConfig> getSpaceAds() {
        return spaceAds;
    }

    public static void start(@NonNull Context context) {
        new SpaceProclamationTask(AppContextHelper.createDownloadRequest(context)).execute(null);
    }

    @Override
    @NonNull
    protected String getId() {
        return "space_proclamation";
    }

    @Override
    protected SpaceAdConfig createAdConfig() {
        return new SpaceAdConfig();
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        // The prefix and suffix come from the base class; client_version is the app's version name
        // and is appended after a literal ampersand.
        return String.format("ads/virtual_game_proclamation%s%s&client_version=%s", getQueryPrefix(), getQuerySuffix(), RegionUtils.getVersionName(AppMain.getContext()));
    }

    @Override
    protected void onRawResponse(@Nullable ConfigResponse response) {
        // A missing response or payload is logged as the text " is null" instead of failing.
        String raw = response == null || response.data == null ? " is null" : new String(response.data);
        SpaceDialogHelper.logDebug(String.format("space ad original data=%s", raw));
    }

    @Override
    protected void onAdsLoaded(@NonNull List<AdConfigInfo> adConfigs) {
        // Clearing first means a load with no SpaceAdConfig entries leaves the list empty.
        spaceAds.clear();
        for (AdConfigInfo config : adConfigs) {
            if (config != null && config instanceof SpaceAdConfig)
                spaceAds.add((SpaceAdConfig) config);
        }
        // Sorted by SpaceAdConfig's natural ordering, which Collections.sort requires it to
        // define.
        Collections.sort(spaceAds);
        SpaceDialogHelper.logDebug(String.format("space ad:%s", spaceAds));
    }
}
