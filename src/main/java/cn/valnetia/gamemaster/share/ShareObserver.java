/*
 * Callback for a share result, giving the target and its error code.
 */
package cn.valnetia.gamemaster.share;

public interface ShareObserver {
    public void onShareResult(ShareTarget path, int errorCode);
}
