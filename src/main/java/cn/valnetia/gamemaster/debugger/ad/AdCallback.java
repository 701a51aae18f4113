/*
 * Receives a reward ad's lifecycle events; each method gets the AdTask that fired it, and a load
 * failure also carries an error code.
 */
package cn.valnetia.gamemaster.debugger.ad;

public interface AdCallback {

    void onLoadFailed(AdTask task, int errorCode);

    void onLoaded(AdTask task);

    void onOpened(AdTask task);

    void onStarted(AdTask task);

    void onClosed(AdTask task);

    void onVideoClosed(AdTask task);

    void onRewarded(AdTask task);
}
