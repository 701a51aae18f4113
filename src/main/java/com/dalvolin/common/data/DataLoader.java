package com.dalvolin.common.data;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The accelerated apps a data source has loaded, in order. The accelerator app ids are handed out
 * while they are loaded: one counter for the games and linked games, one for the space-accel
 * games, so the two never share an id.
 */
public final class DataLoader implements Iterable<AccelAppInfo> {

    public static final AtomicInteger appIdCounter = new AtomicInteger();
    public static final AtomicInteger spaceAppIdCounter = new AtomicInteger();

    @NonNull
    private final List<AccelAppInfo> appInfos;

    public DataLoader(@NonNull List<AccelAppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    public int getCount() {
        return appInfos.size();
    }

    public AccelAppInfo getAppInfo(int index) {
        return appInfos.get(index);
    }

    @NonNull
    @Override
    public Iterator<AccelAppInfo> iterator() {
        return appInfos.iterator();
    }
}
