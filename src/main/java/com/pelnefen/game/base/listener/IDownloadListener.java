/*
 * Callbacks for one file download: progress, finished path, cancel or failure.
 */
package com.pelnefen.game.base.listener;

public interface IDownloadListener {

    void onProgressUpdate(int progress, long totalFileSize);

    void onComplete(String path);

    void onCancel();

    void onError(JumpError error, String msg);
}
