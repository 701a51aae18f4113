/*
 * Success outcome: for a ModelFileDownloadable, it saves the item's md5 in AppSettings and then
 * logs it; other items are ignored. ModelUpgradeConfigDownloader's find later compares that md5 to
 * skip a config that is already installed.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade.download;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;

public class DownloadStateSuccess implements DownloadState {
    @Override
    public void doAction(@NonNull IDownloadable iDownloadable) {
        if (!(iDownloadable instanceof ModelFileDownloadable)) return;
        AppSettings.getInstance().setJccModelUpdateMd5(((ModelFileDownloadable) iDownloadable).getMd5());
        JccUtils.log(String.format("model download success, md5:%s", ((ModelFileDownloadable) iDownloadable).getMd5()));
    }
}
