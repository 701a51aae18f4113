package cn.valnetia.gamemaster.gametools.paywall.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.utils.AppContextProvider;

import helper.AppContextHelper;

/**
 * Downloads the tool pay config and hands its JSON to PaywallDataManager.
 */
public class PortalPaywallDownloader extends ConfigDownloader {

    private PortalPaywallDownloader(@NonNull DownloadRequest request) {
        super(request);
    }


    @NonNull
    @Override
    protected String getId() {
        return "tool_pay_wall";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "toolPayConfig";
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse configResponse) {
        if (configResponse != null) {
            processPortalData(configResponse);
        }
    }

    private void processPortalData(ConfigResponse configResponse) {
        // A response of two bytes or fewer (e.g. an empty JSON object) is skipped and keeps the
        // current config.
        if (configResponse == null || configResponse.getDataSize() <= 2) {
            printDebugLog("config is null");
            return;
        }
        // Decoded with the platform default charset.
        String jsonData = new String(configResponse.getData());
        PaywallDataManager.parse(jsonData);
    }

    /**
     * A new downloader is built for each call, with a request made from the application context.
     */
    public static void start(@Nullable DownloadListener downloadListener) {
        ConfigDownloader cd =
                new PortalPaywallDownloader(AppContextHelper.createDownloadRequest(AppContextProvider.getContext()));
        cd.setListener(downloadListener);
        cd.execute(null);
    }

}
