package com.dalvolin.common.data;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.utils.JsonStrings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A portal config made of named entries: each key of the JSON object is handed to applyEntry with
 * its value as JSON text.
 */
public abstract class ConfigLoader extends PortalDataLoader {

    protected ConfigLoader(@NonNull DownloadRequest request) {
        super(request);
    }

    /** Applies the persisted copy at once (when there is one), then downloads. */
    public static void loadConfigDefault(@NonNull ConfigLoader loader) {
        PortalDataLoader.execute(loader);
    }

    protected abstract void applyEntry(@NonNull String entryName, @Nullable String jsonText);

    @Override
    protected void onDataReceived(@Nullable ConfigResponse response, boolean fromCache) {
        if (response == null || response.getDataSize() <= 2) {
            return;
        }
        JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(response.data)));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                String value = JsonStrings.readValueAsString(reader);
                if (!TextUtils.isEmpty(name)) {
                    applyEntry(name, value);
                }
            }
            reader.endObject();
        } catch (IOException | RuntimeException e) {
            printWarningLog("parse failed: " + e);
        } finally {
            CommonUtils.closeQuietly(reader);
        }
    }
}
