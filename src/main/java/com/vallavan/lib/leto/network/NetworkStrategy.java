/*
 * The start and stop contract that each network-watching implementation follows.
 */
package com.vallavan.lib.leto.network;

import android.content.Context;

public interface NetworkStrategy {
    void start(Context context, NetworkChangeListener listener);
    void stop();
}
