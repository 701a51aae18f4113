/*
 * Singleton that registers with DelayObserverHub when it is first created. It turns each reported
 * delay text into a number, stores it and passes it to the registered NetworkListeners.
 */
package accel;

import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.net.NetworkListener;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

import delay.DelayObserverHub;

/**
 * Keeps the last accelerated delay the VPN service reported ("Delay=..,Accel=..") and hands each
 * new one to its listeners. -1 while no delay is known or the network is down.
 */
public class DelayMonitor extends ObserverSupport<NetworkListener> implements DelayObserverHub.DelayListener {

    private static final DelayMonitor INSTANCE = new DelayMonitor();

    /**
     * volatile so that getDelay on any thread sees the value stored by the thread that delivered
     * the last report.
     */
    private volatile long delay = -1;

    private DelayMonitor() {
        DelayObserverHub.getInstance().registerObserver(this);
    }

    public static DelayMonitor getInstance() {
        return INSTANCE;
    }

    public long getDelay() {
        return delay;
    }

    public void addListener(NetworkListener listener) {
        registerObserver(listener);
    }

    public void removeListener(NetworkListener listener) {
        unregisterObserver(listener);
    }

    @Override
    public void onDelayResult(String delayText) {
        String[] pair = AccelEffectManager.parseDelayPair(delayText);
        // Text that cannot be parsed leaves the stored delay unchanged and notifies no one.
        if (pair == null || pair[0] == null) {
            return;
        }
        // NO_NETWORK resets the delay to -1; any other first value must be a whole number, or
        // parseLong throws.
        delay = AccelEffectManager.NO_NETWORK.equals(pair[0]) ? -1 : Long.parseLong(pair[0]);
        List<NetworkListener> list = cloneAllObservers();
        if (list != null) {
            for (NetworkListener listener : list) {
                listener.onDelayChanged(delay);
            }
        }
    }
}
