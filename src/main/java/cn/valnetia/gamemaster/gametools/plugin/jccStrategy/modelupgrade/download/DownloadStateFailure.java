/*
 * Failure outcome that carries one of ModelFileDownloader's PROGRESS_ codes. For a
 * ModelFileDownloadable, doAction only logs that code with the item's md5 and changes no stored
 * state; other items are ignored.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade.download;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;

public class DownloadStateFailure implements DownloadState {

    private final int errCode;

    public DownloadStateFailure(int errCode) {
        this.errCode = errCode;
    }

    @Override
    public void doAction(@NonNull IDownloadable iDownloadable) {
        if (!(iDownloadable instanceof ModelFileDownloadable)) return;
        JccUtils.log(String.format("model download fail:%s, md5:%s", errCode,((ModelFileDownloadable) iDownloadable).getMd5()));
    }
}
