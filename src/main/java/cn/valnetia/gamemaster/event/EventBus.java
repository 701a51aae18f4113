/*
 * Delivers app-info, text and network-type events to EventObserverAdapter instances on the main
 * thread. The send methods post a Message to a Handler bound to the main looper, so they may be
 * called from any thread. When the Handler runs, it takes an array snapshot of the observer list
 * and calls the matching callback on each adapter. Because of the snapshot, an observer can add or
 * remove adapters during a callback without changing the current round. Registration goes through
 * the ObserverRegistry methods, which keep insertion order and ignore duplicates.
 */
package cn.valnetia.gamemaster.event;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.valnetia.gamemaster.data.InstalledAppList;

import com.dalvolin.common.net.IspTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName EventBus
 * Description 事件总线
 */
public class EventBus implements ObserverRegistry{

    /**
     * An ordered list with no duplicates, where every read and write locks on the list object
     * itself.
     */
    private static class ObserverList {

        private final List<EventObserverAdapter> observers;

        ObserverList() {
            this.observers = new ArrayList<>(16);
        }

        public void insertAt(int index, EventObserverAdapter observer) {
            if (observer == null) {
                throw new IllegalArgumentException("The observer can not be null");
            }
            synchronized (this) {
                // contains uses equals, so an adapter already present keeps its old position and
                // the new index is ignored. An index outside 0..size makes ArrayList.add throw
                // IndexOutOfBoundsException.
                if (!this.observers.contains(observer)) {
                    observers.add(index, observer);
                }
            }
        }

        public synchronized void add(EventObserverAdapter observer) {
            // The size is read while holding the lock that insertAt takes again (Java locks are
            // reentrant), so no other thread can change the size before the append.
            insertAt(this.observers.size(), observer);
        }

        synchronized void remove(EventObserverAdapter observer) {
            this.observers.remove(observer);
        }

        /**
         * Copies the list into a new array under the lock, so callers iterate without holding it
         * and without seeing later changes.
         */
        EventObserverAdapter[] snapshot() {
            synchronized (this) {
                EventObserverAdapter[] result = new EventObserverAdapter[this.observers.size()];
                this.observers.toArray(result);
                return result;
            }
        }
    }

    private static final int MSG_NETWORK_TYPE = 4;

    private static final int MSG_APP_INFO = 8;

    private static final int MSG_MESSAGE = 9;

    private static final int MSG_REFRESH = 27;

    private static final EventBus INSTANCE = new EventBus();

    private final ObserverList observers = new ObserverList();

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            EventObserverAdapter[] observers = EventBus.this.observers.snapshot();
            if (observers == null) {
                return;
            }
            // msg.what picks the callback, and msg.obj is cast back to the type that the matching
            // send method posted.
            switch (msg.what) {
                case MSG_NETWORK_TYPE: {
                    IspTypes.Isp type = (IspTypes.Isp) msg.obj;
                    for (EventObserverAdapter observer : observers) {
                        observer.onNetworkTypeChanged(type);
                    }
                    break;
                }
                case MSG_APP_INFO: {
                    InstalledAppList.InstalledInfo info = (InstalledAppList.InstalledInfo) msg.obj;
                    for (EventObserverAdapter observer : observers) {
                        observer.onDataChanged(info);
                    }
                    break;
                }
                case MSG_MESSAGE: {
                    String content = (String) msg.obj;
                    for (EventObserverAdapter observer : observers) {
                        observer.onMessage(content);
                    }
                    break;
                }
            }
        }
    };

    private EventBus() {
        super();
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    @Override
    public void insertObserver(int index, EventObserverAdapter observer) {
        this.observers.insertAt(index, observer);
    }

    @Override
    public void addObserver(EventObserverAdapter observer) {
        this.observers.add(observer);
    }

    @Override
    public void removeObserver(EventObserverAdapter observer) {
        this.observers.remove(observer);
    }

    private void postMessage(int what, Object obj) {
        // sendMessage queues at the back of the main looper's queue, so events sent from one
        // thread reach observers in the order they were sent.
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public void sendAppInfo(InstalledAppList.InstalledInfo info) {
        postMessage(MSG_APP_INFO, info);
    }

    public void sendText(String content) {
        postMessage(MSG_MESSAGE, content);
    }

    public void sendRefresh() {
        postMessage(MSG_REFRESH, null);
    }

    public void sendNetworkType(IspTypes.Isp isp) {
        postMessage(MSG_NETWORK_TYPE, isp);
    }
}
