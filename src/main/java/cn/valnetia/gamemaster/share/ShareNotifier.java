/*
 * Process-wide registry that passes a share result to every registered ShareListener and then to
 * ShareCallbackHub.
 */
package cn.valnetia.gamemaster.share;

import java.util.ArrayList;
import java.util.List;

public class ShareNotifier {
    private final List<ShareListener> listeners = new ArrayList<>();
    private static ShareNotifier instance;

    private ShareNotifier() {
    }

    /**
     * Created lazily on the first call and kept in a static field.
     */
    public static ShareNotifier getInstance() {
        if (instance == null) {
            instance = new ShareNotifier();
        }
        return instance;
    }

    public void dispatchResult(ShareTarget target, int result) {
        // Iterates a copy, so a listener may add or remove listeners during dispatch without
        // breaking the loop.
        final List<ShareListener> listenerList = new ArrayList<>(listeners);
        for (ShareListener shareListener : listenerList) {
            shareListener.onShared(target, result);
        }
        ShareCallbackHub.getInstance().notifyShareResult(target, result);
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice.
     */
    public void addListener(ShareListener shareListener) {
        listeners.add(shareListener);
    }

    public void removeListener(ShareListener shareListener) {
        listeners.remove(shareListener);
    }
}
