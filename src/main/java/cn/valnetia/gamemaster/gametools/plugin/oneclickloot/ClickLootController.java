/*
 * Broadcasts loot start and end events to LootStateObservers through one lazily created shared
 * instance. Each notify method reads the inherited observer list once into a local. If the list is
 * null it returns quietly; otherwise it calls the callback on every observer, in list order, on
 * the caller's thread.
 */
package cn.valnetia.gamemaster.gametools.plugin.oneclickloot;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

public class ClickLootController extends ObserverSupport<ClickLootController.LootStateObserver> {

    private static volatile ClickLootController instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built
     * instance. The second check inside the lock keeps two threads from each creating one.
     */
    public static ClickLootController getInstance() {
        if (instance == null) {
            synchronized (ClickLootController.class) {
                if (instance == null) {
                    instance = new ClickLootController();
                }
            }
        }
        return instance;
    }

    public void notifyEnd() {
        List<LootStateObserver> observers = this.observers;
        if (observers == null) {
            return;
        }
        for (LootStateObserver observer : observers) {
            observer.onEnd();
        }
    }

    public void notifyStart() {
        List<LootStateObserver> observers = this.observers;
        if (observers == null) {
            return;
        }
        for (LootStateObserver observer : observers) {
            observer.onStart();
        }
    }

    public interface LootStateObserver {
        void onEnd();

        void onStart();
    }
}
