/*
 * Process-wide registry that passes a VPN-closed notification, with its integer argument, to each
 * registered observer in turn, logging every observer before calling it.
 */
package app.vpn;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

import dalvolin.logging.SdkLog;

public class VpnCloseObserverManager extends ObserverSupport<VpnCloseObserverManager.VpnCloseObserver> {

    private static volatile VpnCloseObserverManager instance;

    private VpnCloseObserverManager() {

    }

    /**
     * Double-checked locking on the volatile field creates the single instance lazily, taking the
     * lock only while it is still null.
     */
    public static VpnCloseObserverManager getInstance() {
        if (instance == null) {
            synchronized (VpnCloseObserverManager.class) {
                if (instance == null) {
                    instance = new VpnCloseObserverManager();
                }
            }
        }
        return instance;
    }

    public void notifyVpnClosed(int arg0) {
        // Iterates the list returned by cloneAllObservers rather than reading the registry
        // directly; a null result ends the call with no notification.
        List<VpnCloseObserver> observers = cloneAllObservers();
        if (observers == null) {
            return;
        }

        for (VpnCloseObserver observer : observers) {
            SdkLog.logDebug("[%s][%s] - notifyVPNClosed observer:%s", "DalvolinAcc",
                    "VPNCloseObserverManager", observer);
            observer.onVpnClosed(arg0);
        }
    }

    public interface VpnCloseObserver {
        void onVpnClosed(int arg0);
    }
}
