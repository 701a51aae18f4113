/*
 * Process-wide broadcaster that calls every registered AccelerationListener directly, in
 * observer-list order, when acceleration starts or stops.
 */
package cn.valnetia.gamemaster.b;

import com.dalvolin.common.ObserverList;

import java.util.List;

public class AccelerationNotifier extends ObserverList<AccelerationNotifier.AccelerationListener> {

    private static final AccelerationNotifier INSTANCE = new AccelerationNotifier();

    public static AccelerationNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyAccelerationStarted() {
        // A null observer list makes the call do nothing, and nothing is stored for listeners that
        // register later.
        List<AccelerationListener> targets = getObservers();
        if (targets != null) {
            for (AccelerationListener target : targets) {
                target.onAccelerationStarted();
            }
        }
    }

    public void notifyAccelerationStopped() {
        List<AccelerationListener> targets = getObservers();
        if (targets != null) {
            for (AccelerationListener target : targets) {
                target.onAccelerationStopped();
            }
        }
    }

    public interface AccelerationListener {

        void onAccelerationStarted();

        void onAccelerationStopped();
    }
}
