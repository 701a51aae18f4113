/*
 * Result codes and the callback that reports a share's outcome for a ShareTarget.
 */
package cn.valnetia.gamemaster.share;

public interface ShareListener {

    int RESULT_SUCCESS = 0;
    int RESULT_CANCEL = 1;
    int RESULT_ERROR = 2;
    int RESULT_WARNING = 3;

    void onShared(ShareTarget shareTarget, int i);
}
