/*
 * A progress observer with priority 0 whose callbacks all do nothing, so a subclass overrides only
 * the events it needs.
 */
package cn.valnetia.gamemaster.ui.accel.progress;

public abstract class AccelEventAdapter implements AccelProgressController2.ProgressObserver {

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onStage(int max) {

    }

    @Override
    public void onState(int state) {

    }

    @Override
    public void onStep(int progress) {

    }

    @Override
    public void onTaskChanged(AccelProgressController2.ProgressTask state) {

    }

    @Override
    public void onCountdown(long totalTime, int steps, int remainingSeconds) {

    }

    @Override
    public void onErrorCode(int errorCode) {

    }

    @Override
    public void stop() {

    }

    @Override
    public void onFinish() {

    }
}
