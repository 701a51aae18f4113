/*
 * Singleton entry point for a model upgrade check: check starts a new ModelUpgradeConfigDownloader
 * run that reports back to the given callback.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade;

import androidx.annotation.NonNull;

public class ModelSelfUpgrade
{
    @NonNull
    private static final ModelSelfUpgrade instance = new ModelSelfUpgrade();

    @NonNull
    public static ModelSelfUpgrade getInstance()
    {
        return instance;
    }

    public void check(@NonNull ModelUpgradeConfigDownloader.Callback callback)
    {
        ModelUpgradeConfigDownloader.startDownload(callback);
    }
}
