/*
 * Wraps a SpacePlugin as a GameInfo so that the shared download and state machinery can drive
 * plugin downloads. Most getters read through to the plugin, and every name getter returns the
 * plugin name. The task itself holds only the mutable download status and an optional cancel
 * runnable. runStates applies a state object to the task.
 */
package cn.valnetia.gamemaster.download.spaceplugin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.space.bean.SpacePlugins;

/**
 * 插件下载任务
 */
public class SpacePluginDownloadTask implements GameInfo {
    //下载状态
    private GameDownloadState downloadStatus = GameDownloadState.DOWNLOAD;
    //插件信息
    private final SpacePlugins.SpacePlugin plugin;
    /**
     * transient, so Java serialization skips it. Callers set and read it through setCancelRunnable
     * and getCancelRunnable.
     */
    private transient Runnable cancelRunnable;

    public SpacePluginDownloadTask(SpacePlugins.SpacePlugin plugin) {
        this.plugin = plugin;
    }

    public String getPkgMd5() {
        return plugin.getPkgMd5();
    }

    public long getPkgSize() {
        return plugin.getPkgSize();
    }

    public String getPkgUrl() {
        return plugin.getPkgUrl();
    }

    public String getPluginId() {
        return plugin.getPluginId();
    }

    public String getPluginName() {
        return plugin.getPluginName();
    }

    public @Nullable
    Runnable getCancelRunnable() {
        return cancelRunnable;
    }

    public GameInfo.GameDownloadState getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * The label, Chinese label, English label and game name all return the same plugin name,
     * because the plugin has no separate localized labels.
     */
    @NonNull
    @Override
    public String getAppLabel() {
        return plugin.getPluginName();
    }

    @Override
    public String getAppIconUrl() {
        return plugin.getIconUrl();
    }

    @Override
    public int getBitFlag() {
        // Always 0 for plugins.
        return 0;
    }

    @Override
    public String getAppLabelCn() {
        return plugin.getPluginName();
    }

    @Override
    public String getAppLabelEn() {
        return plugin.getPluginName();
    }

    @Override
    public String getGameName() {
        return plugin.getPluginName();
    }

    @Override
    public String getPackageName() {
        return plugin.getPackageName();
    }

    @Override
    public String getUniqueId() {
        // The unique id comes from the plugin id, while getPackageName comes from the plugin's
        // package name, so the two can differ.
        return plugin.getPluginId();
    }

    public int getVersionCode() {
        return plugin.getVersionCode();
    }

    public String getVersionName() {
        return plugin.getVersionName();
    }

    /**
     * onGameDone runs before onGameAction. For SpacePluginErrorState, this means listeners are
     * notified before the downloader is removed. onGameAction always receives the application
     * context.
     */
    public void runStates(@NonNull GameActionListener state, @NonNull Context context) {
        state.onGameDone(this);
        state.onGameAction(context.getApplicationContext(), this);
    }

    public void setCancelRunnable(@Nullable Runnable runnable) {
        this.cancelRunnable = runnable;
    }

    public void setDownloadStatus(GameDownloadState downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
