/*
 * Pairs an expected md5 with a download url for one model file. ModelFileDownloader takes the url
 * for its task and the md5 for verification, and reports the outcome by passing a DownloadState to
 * setModelResDownloadState, which applies it at once.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ModelFileDownloadable implements IDownloadable {

    /**
     * When this is null, or any length other than 32, ModelFileDownloader skips MD5 verification.
     */
    @Nullable
    private final String md5;
    @NonNull
    private final String url;

    public ModelFileDownloadable(@Nullable String md5, @NonNull String url) {
        this.md5 = md5;
        this.url = url;
    }

    @Nullable
    public String getMd5() {
        return md5;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public void setModelResDownloadState(@NonNull DownloadState modelResDownloadState) {
        modelResDownloadState.doAction(this);
    }

    @NonNull
    @Override
    public String toString() {
        return "ModelFileDownloadable{" +
                "md5=" + md5 +
                ", url=" + url +
                "}";
    }
}
