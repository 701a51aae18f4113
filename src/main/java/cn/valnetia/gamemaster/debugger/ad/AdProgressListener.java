/*
 * Reports the result of a reward request: an error code, the points granted, or plain failure.
 */
package cn.valnetia.gamemaster.debugger.ad;

public interface AdProgressListener {

    void onErrorCode(int code);

    void onPointsGranted(int pointsGranted);

    void onTaskFailed();
}
