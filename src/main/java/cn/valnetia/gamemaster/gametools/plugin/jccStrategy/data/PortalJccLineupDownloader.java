/*
 * Downloads the online season list as an encrypted, gzip-compressed config through the
 * ConfigDownloader base class. It then parses the body as a JSON array of seasons with Gson and
 * hands the result to JccLineupDataManager. start builds, wires and runs one downloader. Failures
 * are only logged, and the manager keeps its earlier data.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccSeasonInfo;

import com.google.gson.reflect.TypeToken;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import helper.AppContextHelper;

public class PortalJccLineupDownloader extends ConfigDownloader {

    protected PortalJccLineupDownloader(@NonNull DownloadRequest httpRequest) {
        super(httpRequest);
    }

    /**
     * A null response, or one of two bytes or fewer, is treated as having no data, and nothing is
     * stored.
     */
    private void processPortalData(ConfigResponse response) {
        byte[] body;
        if (response == null
                || response.getDataSize() <= 2) {
            JccUtils.loge("FATAL:no jcc portal data");
            return;
        }
        body = response.getData();
        // Decodes with the platform's default charset.
        String bodyStr = new String(body);
        Type jccSeasonsType = new TypeToken<List<JccSeasonInfo>>() {}.getType();
        // A null result is treated as a parse failure and logged, so the earlier season data stays
        // in place.
        List<JccSeasonInfo> jccSeasons = GsonUtils.parseJsonType(bodyStr, jccSeasonsType);
        if (jccSeasons == null) {
            JccUtils.loge("FATAL:no jcc seasons info");
            return;
        }
        JccLineupDataManager.getInstance().setJccSeasonInfo(jccSeasons);
    }

    /**
     * Each call creates a new downloader and attaches the listener before execute, so the listener
     * is in place when the download begins.
     */
    public static void start(@Nullable DownloadListener listener) {
        PortalJccLineupDownloader downloader = new PortalJccLineupDownloader(AppContextHelper.createDownloadRequest(AppMain.getContext()));
        downloader.setListener(listener);
        downloader.execute(null);
    }

    @Override
    protected @NonNull String getId() {
        return "recommend_lineup";
    }

    @Override
    protected @NonNull String getUrlPart() {
        return "jcc/onlineSeasons";
    }

    @Override
    public boolean isEncryption() {
        return true;
    }

    @Override
    public boolean isGZipCompress() {
        return true;
    }

    @Override
    protected boolean isEncryptServerVersion(@NonNull ConfigResponse response) {
        return true;
    }

    @Override
    protected boolean isGZipServerVersion(@NonNull ConfigResponse response) {
        return true;
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse response) {
        if (response != null) {
            processPortalData(response);
        }
    }
}
