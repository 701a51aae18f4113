/*
 * Callback contract for a download's lifecycle and UI. Only onIdle has a default, a no-op, so
 * implementers must supply every other method. DownloadListenerGroup passes showTitle true to the
 * first listener only.
 */
package cn.valnetia.gamemaster.download;

import androidx.annotation.StringRes;

public interface DownloadCallback {

    void cancelDownload();

    void pauseDownload();

    void onDownloadStart();

    void onProgressUpdate(long finished, long total);

    void onSuccess();

    void onDownloadFinished();

    void onUnzipFile();

    void onDownloadFailed();

    void onStateChanged(int state);

    void onSpeedChanged(String speed);

    void onVerifyFileResult(boolean verified);

    void onApksReady();

    void onVerifyFile();

    default void onIdle() {};

    void showDialog(@StringRes int title, @StringRes int msg, int result, boolean showTitle);

}
