package com.dalvolin.common.data;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The accelerated apps loaded for the engine. Their accelerator app ids come from two counters:
 * one for the games and linked games, one for the space-accel games, so the two never share an id.
 */
public class DataLoader implements Iterable<AccelAppInfo> {

    public static final AtomicInteger appIdCounter = new AtomicInteger();
    public static final AtomicInteger spaceAppIdCounter = new AtomicInteger();

    @NonNull
    private final List<AccelAppInfo> apps;

    public DataLoader(@NonNull List<AccelAppInfo> apps) {
        this.apps = apps;
    }

    public int getCount() {
        return apps.size();
    }

    @NonNull
    public AccelAppInfo getAppInfo(int index) {
        return apps.get(index);
    }

    @NonNull
    @Override
    public Iterator<AccelAppInfo> iterator() {
        return apps.iterator();
    }
}
