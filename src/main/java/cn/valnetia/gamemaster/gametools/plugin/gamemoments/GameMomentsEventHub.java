/*
 * Process-wide observer hub that tells registered listeners that the set of game moments has
 * changed. getInstance lazily creates one shared hub with double-checked locking. notifyObservers
 * is marked for the main thread and calls onMomentsChanged on each listener in the list that
 * cloneAllObservers returns.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments;

import androidx.annotation.MainThread;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

/**
 * 用于管理游戏瞬间的事件
 */
public class GameMomentsEventHub extends ObserverSupport<GameMomentsEventHub.GameMomentsListener> {

    public interface GameMomentsListener {
        void onMomentsChanged();
    }

    /**
     * Volatile so that the unlocked first read in getInstance never sees a half-built hub.
     */
    private static volatile GameMomentsEventHub instance;

    public static GameMomentsEventHub getInstance() {
        if (instance == null) {
            synchronized (GameMomentsEventHub.class) {
                if (instance == null) {
                    instance = new GameMomentsEventHub();
                }
            }
        }
        return instance;
    }

    @MainThread
    public void notifyObservers() {
        List<GameMomentsListener> all = cloneAllObservers();
        // A null list means there is no one to notify.
        if (all != null) {
            for (GameMomentsListener item : all) {
                item.onMomentsChanged();
            }
        }
    }
}
