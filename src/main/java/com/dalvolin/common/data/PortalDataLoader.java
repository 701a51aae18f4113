package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.text.TextUtils;

import accel.AccelManager;

/**
 * A portal config loader that first hands its persisted copy (when fetched with the current API
 * version) to onDataReceived, then downloads; a new body goes to onDataReceived again, a 304 does
 * not.
 */
public abstract class PortalDataLoader extends ConfigDownloader {

    @Nullable
    private String cachedTag;

    protected PortalDataLoader(@NonNull DownloadRequest request) {
        super(request);
    }

    public static void execute(@NonNull PortalDataLoader loader) {
        ConfigResponse cached = loader.loadFromPersistent();
        if (cached != null && !loader.isVersionValid(cached)) {
            cached = null;
        }
        if (cached != null) {
            loader.cachedTag = cached.etag;
            loader.onDataReceived(cached, true);
        }
        loader.execute(cached);
    }

    /** The config: the persisted copy (fromCache), a new download, or null when it failed. */
    protected abstract void onDataReceived(@Nullable ConfigResponse response, boolean fromCache);

    /** A download brought a body under a new ETag. */
    protected void onCacheTagChanged(@NonNull String oldTag, @Nullable String newTag) {
    }

    /** One key of the config object, for loaders that parse key by key. */
    protected void parseItem(@NonNull String key, @Nullable String jsonStr) {
    }

    /** The app's log setting: a loader logs what it parses only while it is on. */
    protected boolean isLogEnabled() {
        return AccelManager.getInstance().isLogEnabled();
    }

    /** The loader has handled a response; isUpdate when it was a new download. */
    protected void onLoadFinished(boolean isUpdate) {
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse response) {
        if (response != null && !response.isNewData) {
            return;
        }
        if (response != null && !TextUtils.equals(cachedTag, response.etag)) {
            onCacheTagChanged(cachedTag == null ? "" : cachedTag, response.etag);
        }
        onDataReceived(response, false);
    }
}
