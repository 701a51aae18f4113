package cn.valnetia.gamemaster.ad;

/**
 * The result of a watch-an-ad task: the points gained, a failed upload, or the server's error
 * code.
 */
public interface AdTaskCallback {
    void onRewarded(int gift);

    void onFailed();

    void onErrorCode(int code);
}
