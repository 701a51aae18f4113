package com.dalvolin.common.parallel;

import android.net.Network;

/**
 * 网络变化的回调
 *
 */
public interface NetworkChangeListener {

    /**
     * 网络可用
     */
    void onAvailable(Network network);

    /**
     * 网络不可用
     */
    void onLost(Network network);

}
