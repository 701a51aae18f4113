/*
 * Downloads the general accelerator configuration, declared as encrypted and gzip-compressed for
 * both request and server version. It hands the raw response text to the native bridge, then scans
 * the JSON for otherParas and passes its C.DownloadAccel string to AccelSettings. fetch is the
 * entry point; onDataDownloaded routes the response to processPortalData.
 */
package com.dalvolin.common.data;

import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.accel.AccelSettings;
import com.dalvolin.common.jni.NativeBridge;
import com.dalvolin.common.utils.JsonStrings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Get general configuration request
 */
public class GeneralConfigRequest extends ConfigDownloader {
    private final AccelSettings accelSettings;
    private final NativeBridge nativeBridge;

    protected GeneralConfigRequest(DownloadRequest requestData, AccelSettings accelSettings, NativeBridge nativeBridge) {
        super(requestData);
        this.accelSettings = accelSettings;
        this.nativeBridge = nativeBridge;
    }

    /**
     * Must consume the whole otherParas object, including unknown keys via skipValue, so the outer
     * reader stays aligned for endObject.
     */
    private void parseOtherParas(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            if ("C.DownloadAccel".equals(reader.nextName())) {
                String string = JsonStrings.readString(reader);
                DalvolinLog.debug("DalvolinData", "parseDownloadAccel string=" + string);
                this.accelSettings.setDownloadAccel(string);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public static void fetch(DownloadRequest request, AccelSettings accelSettings, NativeBridge nativeBridge) {
        GeneralConfigRequest downloader = new GeneralConfigRequest(request, accelSettings, nativeBridge);
        // No reference to the request is kept; results arrive only through onDataDownloaded.
        downloader.execute(null, true);
    }

    @Override
    @NonNull
    protected String getId() {
        return "GeneralConfig";
    }

    @Override
    @NonNull
    protected String getUrlPart() {
        return "accel_configs/general";
    }

    /**
     * Both server-version checks and both request flags return true unconditionally.
     */
    @Override
    protected boolean isEncryptServerVersion(@NonNull ConfigResponse responseData) {
        return true;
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
    protected boolean isGZipServerVersion(@NonNull ConfigResponse responseData) {
        return true;
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse responseData) {
        processPortalData(responseData);
    }

    protected void processPortalData(ConfigResponse responseData) {
        // A body of two bytes or fewer counts as empty; for example "{}" is 2 bytes and is logged
        // as a null config.
        if (responseData == null || responseData.getDataSize() <= 2) {
            this.printDebugLog("config is null");
        } else {
            DalvolinLog.debug("DalvolinData", "processPortalData data=" + new String(responseData.getData()));
            // The native side gets the full text before parsing, so it still receives the config
            // when the JSON below fails to parse.
            this.nativeBridge.setString(0, "key_set_global_accel_cfg", new String(responseData.getData()));
            JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(responseData.data)));
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    if ("otherParas".equals(reader.nextName())) {
                        this.parseOtherParas(reader);
                        continue;
                    }
                    reader.skipValue();
                }
                reader.endObject();
            } catch (IOException | RuntimeException | AssertionError e) {
                e.printStackTrace();
            } finally {
                CommonUtils.closeQuietly(reader);
            }
            // Runs after both a complete and a partial parse, but not for an empty or null
            // response.
            this.accelSettings.onConfigUpdated();
        }
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }
}
