/*
 * Process-wide broadcaster that passes a removed game's package name to each registered
 * GameRemovalListener in observer-list order; a null observer list drops the notification.
 */
package cn.valnetia.gamemaster.b;

import com.dalvolin.common.ObserverList;

import java.util.List;

public class GameRemovalNotifier extends ObserverList<GameRemovalNotifier.GameRemovalListener> {

    private static final GameRemovalNotifier INSTANCE = new GameRemovalNotifier();

    public static GameRemovalNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyGameRemoved(String packageName) {
        List<GameRemovalListener> targets = getObservers();
        if (targets != null) {
            for (GameRemovalListener target : targets) {
                target.onGameRemoved(packageName);
            }
        }
    }

    public interface GameRemovalListener {

        void onGameRemoved(String packageName);
    }
}
