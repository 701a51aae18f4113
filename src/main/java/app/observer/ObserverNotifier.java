/*
 * Broadcasts network events to registered NetworkObserver instances. Each notify method takes the
 * list from cloneAllObservers and calls the matching callback on every entry in order.
 */
package app.observer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

public class ObserverNotifier<T> extends ObserverSupport<NetworkObserver<T>> {

    public void notifyAvailable(@NonNull T network) {
        List<NetworkObserver<T>> observers = cloneAllObservers();
        // A null list means there is nothing to notify, so the call returns without doing
        // anything.
        if (observers != null) {
            for (NetworkObserver<T> observer : observers) {
                observer.onAvailable(network);
            }
        }
    }

    public void notifyLost(@Nullable T network) {
        List<NetworkObserver<T>> observers = cloneAllObservers();
        // A null list is skipped here too, and a null network is passed on to onLost as it is.
        if (observers != null) {
            for (NetworkObserver<T> observer : observers) {
                observer.onLost(network);
            }
        }
    }

}
