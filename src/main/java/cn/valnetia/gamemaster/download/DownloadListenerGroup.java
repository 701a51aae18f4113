/*
 * Holds a shared map of download callbacks and fans each dialog request out to all of them, on top
 * of the update reporting it inherits.
 */
package cn.valnetia.gamemaster.download;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.Map;

public abstract class DownloadListenerGroup extends GameStatusReporter {

    @NonNull
    private final Map<String, DownloadCallback> listeners;

    protected DownloadListenerGroup(@NonNull Map<String, DownloadCallback> listeners) {
        this.listeners = listeners;
    }

    /**
     * Locks the map while iterating; only the first callback in the values' iteration order gets
     * showTitle true, so at most one of them shows a title.
     */
    protected void notifyListeners(@StringRes int titleResId, @StringRes int textResId, int result) {
        synchronized (listeners) {
            int index = 0;
            for (DownloadCallback listener : listeners.values()) {
                listener.showDialog(titleResId, textResId, result, index == 0);
                ++index;
            }
        }
    }
}
