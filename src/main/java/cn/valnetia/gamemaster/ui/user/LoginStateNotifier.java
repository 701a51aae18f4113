/*
 * Broadcasts login state changes to registered LoginStateListener objects through the shared
 * INSTANCE, which getInstance also returns. Each notify method takes the list from
 * cloneAllObservers and does nothing when that list is null. Otherwise it calls the matching
 * listener method on each entry in list order, synchronously on the caller's thread.
 */
package cn.valnetia.gamemaster.ui.user;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

public class LoginStateNotifier extends ObserverSupport<LoginStateNotifier.LoginStateListener> {

    public static final LoginStateNotifier INSTANCE = new LoginStateNotifier();

    public void notifyResult(int result) {
        List<LoginStateListener> observers = cloneAllObservers();
        if (observers != null) {
            for (LoginStateListener l : observers) {
                l.onResult(result);
            }
        }
    }

    public void notifyLoginSuccess() {
        List<LoginStateListener> observers = cloneAllObservers();
        if (observers != null) {
            for (LoginStateListener l : observers) {
                l.onLoginSuccess();
            }
        }
    }

    public void notifyLogout() {
        List<LoginStateListener> observers = cloneAllObservers();
        if (observers != null) {
            for (LoginStateListener l : observers) {
                l.onLogout();
            }
        }
    }

    public void notifyLoggingIn() {
        List<LoginStateListener> observers = cloneAllObservers();
        if (observers != null) {
            for (LoginStateListener l : observers) {
                l.onLoggingIn();
            }
        }
    }

    public static LoginStateNotifier getInstance() {
        return INSTANCE;
    }

    public interface LoginStateListener {

        /**
         * Receives the int passed to notifyResult unchanged; its meaning is not defined in this
         * class.
         */
        void onResult(int result);

        void onLoginSuccess();

        void onLogout();

        void onLoggingIn();
    }
}
