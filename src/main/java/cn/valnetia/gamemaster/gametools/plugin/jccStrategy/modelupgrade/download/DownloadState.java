/*
 * Outcome callback that ModelFileDownloadable hands itself to through doAction.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade.download;

import androidx.annotation.NonNull;

public interface DownloadState {
    void doAction(@NonNull IDownloadable iDownloadable);
}
