/*
 * Keeps a bounded, insertion-ordered record of distinct networks, with the most recently added one
 * last. Every method locks on the tracker, so callbacks on several threads can add, remove and
 * read it.
 */
package app.observer;

import android.net.Network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;

public class NetworkTracker {

    /**
     * Once a ninth distinct network is added, the size is 9, which exceeds this limit, so the
     * oldest entry at the head is dropped.
     */
    private static final int MAX_SAVED_NETWORKS = 8;

    private final Deque<Network> networks = new ArrayDeque<Network>(4);

    public synchronized void clear() {
        networks.clear();
    }

    /**
     * Returns the newest network still present, or null once the deque is empty.
     */
    @Nullable
    public Network getLatestNetwork() {
        synchronized (this) {
            return networks.peekLast();
        }
    }

    /**
     * A network already present is ignored and keeps its old position, so adding it again does not
     * make it the latest.
     */
    public synchronized void addNetwork(@NonNull Network network) {
        if (!networks.contains(network)) {
            networks.add(network);
            if (networks.size() > MAX_SAVED_NETWORKS) {
                networks.poll();
            }
        }
    }

    public synchronized void removeNetwork(@NonNull Network network) {
        networks.remove(network);
    }

}
