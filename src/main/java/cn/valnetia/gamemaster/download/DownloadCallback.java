package cn.valnetia.gamemaster.download;

import androidx.annotation.StringRes;

public interface DownloadCallback {

    void cancelDownload();

    void pauseDownload();

    void onDownloadStart();

    void onProgressUpdate(long finished, long total);

    void onSuccess();

    void onDownloadFinished();

    void onResumed();

    void onDownloadFailed();

    void onStateChanged(int state);

    void onError(String packageName);

    void onNetworkChanged(boolean hasNet);

    void onPaused();

    void onReset();

    /**
     * This default does nothing, so implementations may leave it out.
     */
    default void onIdle() {};

    /**
     * DownloadListenerGroup passes showTitle true only to its first listener.
     */
    void showDialog(@StringRes int title, @StringRes int msg, int result, boolean showTitle);

}
