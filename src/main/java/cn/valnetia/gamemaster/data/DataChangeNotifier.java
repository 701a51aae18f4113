/*
 * Broadcasts a parameterless data-changed event to observers registered through ObserverSupport,
 * using one shared instance reached via getInstance. The private constructor keeps callers from
 * creating other instances.
 */
package cn.valnetia.gamemaster.data;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

/**
 * 数据改变通知器
 */
public class DataChangeNotifier extends ObserverSupport<DataChangeNotifier.DataChangeObserver> {

    private static final DataChangeNotifier INSTANCE = new DataChangeNotifier();

    /** 数据改变的观察者 */
    public interface DataChangeObserver {
        void onDataChanged();
    }

    private DataChangeNotifier() {
        super();
    }

    public static DataChangeNotifier getInstance() {
        return INSTANCE;
    }

    /** 通知：所有的 DataChangeObserver */
    public void notifyAllObservers() {
        // Iterates over the copy returned by cloneAllObservers, and treats a null copy as having
        // nothing to notify.
        List<DataChangeObserver> list = cloneAllObservers();
        if (list == null) {
            return;
        }
        for (DataChangeObserver observer : list) {
            observer.onDataChanged();
        }
    }
}
