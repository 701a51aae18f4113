/*
 * Progress, completion and failure callbacks for a download.
 */
package cn.valnetia.gamemaster.ad;

public interface DownloadListener {

    void onProgress(int progress);
    void onFinish(); // 下载完毕
    void onFailure(int reason);
}
