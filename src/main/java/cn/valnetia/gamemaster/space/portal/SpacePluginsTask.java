/*
 * Downloads plugin configurations from the plugin_configs endpoint and passes the plugin list to
 * the SpacePluginManager singleton. The latest parsed SpacePlugins is kept in a static field that
 * getPlugins exposes. The base downloader builds the request from the overridden getters and
 * delivers the result to onDataDownloaded.
 */
package cn.valnetia.gamemaster.space.portal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpacePluginManager;
import cn.valnetia.gamemaster.space.bean.SpacePlugins;

import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;

import helper.AppContextHelper;

public class SpacePluginsTask extends ConfigDownloader {
    /**
     * Static so the last parsed result outlives the task; it is null before any payload arrives
     * and is replaced, possibly with null, by each later payload.
     */
    @Nullable
    private static SpacePlugins plugins = null;

    protected SpacePluginsTask(ConfigDownloader.DownloadRequest parameters) {
        super(parameters);
    }

    @Nullable
    public static SpacePlugins getPlugins() {
        return plugins;
    }

    public static void start(Context context) {
        new SpacePluginsTask(AppContextHelper.createDownloadRequest(context)).execute(null);
    }

    @Override
    @NonNull
    protected String getId() {
        return "SpacePlugins";
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }

    @Override
    @NonNull
    protected String getApiVersion() {
        return "v1";
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "plugin_configs";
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
    protected void onDataDownloaded(@Nullable ConfigResponse response) {
        if (response == null || response.getData() == null)
            return;
        // Decoded with the platform default charset.
        String dataStr = new String(response.getData());
        plugins = SpacePlugins.deSerialize(dataStr);
        SpaceDialogHelper.logInfoIf(String.format("plugins:%s", plugins), false);
        // The manager is updated only when parsing produced an object, but a null parse result
        // still overwrites the cached field above.
        if (plugins != null)
            SpacePluginManager.getInstance().updatePlugins(plugins.getPlugins());
    }
}
