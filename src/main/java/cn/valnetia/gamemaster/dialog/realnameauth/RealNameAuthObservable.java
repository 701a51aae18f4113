/*
 * Process-wide singleton that fans out face-liveness results to registered AuthResultListener
 * objects.
 */
package cn.valnetia.gamemaster.dialog.realnameauth;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

/**
 * 事件通知：实名认证的结果
 */
public class RealNameAuthObservable extends ObserverSupport<RealNameAuthObservable.AuthResultListener> {

    private static final RealNameAuthObservable instance = new RealNameAuthObservable();

    private RealNameAuthObservable() {
    }

    public static RealNameAuthObservable getInstance() {
        return instance;
    }

    public void dispatchResult(boolean result, byte[] body) {
        // The loop runs over a copy of the observers, so a listener can unregister itself inside
        // onResult, as LivenessObserver does, without disturbing the loop.
        List<AuthResultListener> list = cloneAllObservers();
        if (list != null) {
            for (AuthResultListener listener : list) {
                listener.onResult(result, body);
            }
        }
    }

    public interface AuthResultListener {
        void onResult(boolean result, byte[] body);

    }
}
