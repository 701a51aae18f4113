/*
 * Callback for network changes; onLost may receive null, onAvailable never does.
 */
package app.observer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface NetworkObserver<T> {

    void onLost(@Nullable T network);

    void onAvailable(@NonNull T network);
}
