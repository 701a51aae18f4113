/*
 * Keeps the VPN client's accel-result flag and the auto-auth timer in step with acceleration,
 * listening through one instance to three sources: the progress controller, the accel state
 * notifier and the VPN close manager. Nothing arrives until registerObservers is called. A
 * progress update clears the flag, onFinish starts the auth timer and sets the flag, and
 * onAccelStop stops the timer and clears the flag. A VPN close clears the flag without stopping
 * the timer. The other callbacks are empty.
 */
package cn.valnetia.gamemaster.ui.accel;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.vpn.VpnCloseObserverManager;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.accel.detail.AccelStateNotifier;
import cn.valnetia.gamemaster.ui.accel.progress.AccelProgressController2;

import com.dalvolin.common.logger.reporter.LogReportController;

public class AccelStateObserver implements
        AccelProgressController2.ProgressObserver, AccelStateNotifier.AccelStateObserver, VpnCloseObserverManager.VpnCloseObserver {

    /**
     * Created eagerly; registerObservers registers this same instance with each source.
     */
    private static final AccelStateObserver INSTANCE = new AccelStateObserver();

    private AccelStateObserver() {
    }

    public static AccelStateObserver getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing here unregisters, so the instance stays registered with all three sources.
     */
    public void registerObservers() {
        AccelProgressController2.getInstance().registerObserver(INSTANCE);
        AccelStateNotifier.getInstance().registerObserver(INSTANCE);
        VpnCloseObserverManager.getInstance().registerObserver(INSTANCE);
    }

    @Override
    public void stop() {

    }

    @Override
    public void onAccelReady() {

    }

    @Override
    public void onAccelStart(Activity ui, @NonNull AccelGameInfo gameInfo) {

    }

    @Override
    public void onTaskChanged(AccelProgressController2.ProgressTask task) {

    }

    @Override
    public void onProgress(int value) {
        // Every progress update clears the flag, so it reads true only between onFinish and the
        // next progress, stop or close.
        DalvolinVpnClient.setAccelResult(false);
        LogReportController.resetAccelIfDisabled(false);
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onFinish() {
        // The auth timer starts before the flag is set to true.
        AccelController.startAutoAuthTimer();
        DalvolinVpnClient.setAccelResult(true);
    }

    @Override
    public void onState(int state) {

    }

    @Override
    public void onErrorCode(int code) {

    }

    @Override
    public int getPriority() {
        // Returns a fixed priority of 2 to the registering source.
        return 2;
    }

    @Override
    public void onAccelStop() {
        // Only this path stops the auth timer; onVpnClosed leaves it running.
        AccelController.stopAutoAuthTimer();
        DalvolinVpnClient.setAccelResult(false);
        LogReportController.resetAccelIfDisabled(false);
    }

    @Override
    public void onStage(int stage) {

    }

    @Override
    public void onCountdown(long second, int acceleratingGameCount, int remainSeconds) {

    }

    @Override
    public void onStep(int step) {

    }

    @Override
    public void onVpnClosed(int reason) {
        DalvolinVpnClient.setAccelResult(false);
        LogReportController.resetAccelIfDisabled(false);
    }
}
