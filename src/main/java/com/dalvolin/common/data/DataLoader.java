package com.dalvolin.common.data;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The accelerator app ids handed out while the accelerated apps are loaded: one counter for the
 * games and linked games, one for the space-accel games, so the two never share an id.
 */
public final class DataLoader {

    public static final AtomicInteger appIdCounter = new AtomicInteger();
    public static final AtomicInteger spaceAppIdCounter = new AtomicInteger();

    private DataLoader() {
    }
}
