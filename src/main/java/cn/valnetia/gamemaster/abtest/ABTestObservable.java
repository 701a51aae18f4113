/*
 * Process-wide subject that calls onConfigChanged on each registered observer; ABTestManager
 * registers an observer and triggers notifyObservers after applying a config.
 */
package cn.valnetia.gamemaster.abtest;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

public class ABTestObservable extends ObserverSupport<ABTestObservable.ConfigObserver> {

    private static final ABTestObservable INSTANCE = new ABTestObservable();

    public static ABTestObservable getInstance() {
        return INSTANCE;
    }

    public interface ConfigObserver {
        void onConfigChanged();
    }

    public void notifyObservers() {
        // Nothing happens while the inherited list is null.
        List<ConfigObserver> observers = this.observers;
        if (observers != null) {
            for (ConfigObserver observer : observers) {
                observer.onConfigChanged();
            }
        }
    }
}
