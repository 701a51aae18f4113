/*
 * Receives each newly computed network state from a strategy.
 */
package com.vallavan.lib.leto.network;

public interface NetworkChangeListener {
    void onStateChanged(NetworkState networkState);
}
