/*
 * Lazily created singleton that passes one share result on to every registered ShareObserver.
 */
package cn.valnetia.gamemaster.share;

import java.util.ArrayList;
import java.util.List;

public class ShareCallbackHub {

    private static ShareCallbackHub instance = null;

    private ShareCallbackHub() {

    }

    public static ShareCallbackHub getInstance() {
        if (instance == null) {
            instance = new ShareCallbackHub();
        }
        return instance;
    }

    private final List<ShareObserver> listeners = new ArrayList<>();

    public void addListener(ShareObserver listener) {
        listeners.add(listener);
    }

    public void removeListener(ShareObserver listener) {
        // Removes only the first matching entry.
        listeners.remove(listener);
    }

    public void notifyShareResult(ShareTarget path, int errorCode) {
        // Iterating a copy lets observers add or remove themselves during the callback without a
        // ConcurrentModificationException; an observer added twice is called twice.
        List<ShareObserver> snapshot = new ArrayList<ShareObserver>(listeners);
        for (ShareObserver listener : snapshot) {
            listener.onShareResult(path, errorCode);
        }
    }
}
