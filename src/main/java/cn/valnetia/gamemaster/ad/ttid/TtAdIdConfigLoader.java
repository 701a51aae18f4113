/*
 * Downloads the ad id config through the shared PortalDataLoader flow and hands the body text to
 * PortalAdIdHelper.loadConfig. start wraps a download request built from the context and runs it
 * with PortalDataLoader.execute. The overrides supply the endpoint parts ("v1",
 * "external/advertisement") and the "tt_ad_id" id, and the finish and cache-tag hooks are left
 * empty.
 */
package cn.valnetia.gamemaster.ad.ttid;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.data.PortalDataLoader;

import helper.AppContextHelper;

public class TtAdIdConfigLoader extends PortalDataLoader {

    TtAdIdConfigLoader(@NonNull ConfigDownloader.DownloadRequest request) {
        super(request);
    }

    public static void start(Context context) {
        PortalDataLoader.execute(new TtAdIdConfigLoader(AppContextHelper.createDownloadRequest(context)));
    }

    @Override
    @NonNull
    protected String getId() {
        return "tt_ad_id";
    }

    @Override
    @NonNull
    protected String getApiVersion() {
        return "v1";
    }

    @Override
    @NonNull
    protected String getUrlPart() {
        return "external/advertisement";
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }

    @Override
    protected void onDataReceived(ConfigResponse response, boolean isGlobal) {
        try {
            // Bodies of two bytes or fewer, such as an empty JSON object, are rejected before
            // parsing.
            if (response == null || response.getDataSize() <= 2) {
                printDebugLog("data is invalid");
                return;
            }
            // Decoded with the platform default charset.
            String content = new String(response.data);
            PortalAdIdHelper.loadConfig(content);
        } finally {
            // Runs on every path, including the early return and any exception from parsing. The
            // flag is true only when the response carries new data.
            onLoadFinished(response != null && response.isNewData);
        }
    }

    @Override
    protected void onLoadFinished(boolean scheduled) {
    }

    @Override
    protected void onCacheTagChanged(@NonNull String oldTag, @Nullable String newTag) {
    }
}
