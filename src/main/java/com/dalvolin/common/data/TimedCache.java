/*
 * Maps keys to values that expire a fixed time after being stored, using the elapsed-realtime
 * clock. Entries live in a small list that each method searches linearly under the instance lock,
 * and expired entries are removed only when get finds them.
 */
package com.dalvolin.common.data;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 计时缓存
 */
public class TimedCache<K, V> {

    private class CacheEntry {
        final K key;
        final V value;
        private final long expiresAt;

        private CacheEntry(K key, V value, long expiresAt) {
            this.key = key;
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }

    private final List<CacheEntry> entries = new ArrayList<>(4);
    private final long ttlMillis;

    public TimedCache(long ttlMillis) {
        this.ttlMillis = ttlMillis;
    }

    /**
     * Searches from the end; put replaces entries in place, so each key appears at most once.
     */
    private int indexOf(@Nullable K key) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (CommonUtils.isEqual(key, entries.get(i).key)) {
                return i;
            }
        }
        return -1;
    }

    private static long elapsedMillis() {
        return SystemClock.elapsedRealtime();
    }

    public synchronized void clear() {
        entries.clear();
    }

    @Nullable
    public synchronized V get(@Nullable K key) {
        int index = indexOf(key);
        if (index < 0) {
            return null;
        }
        CacheEntry entry = entries.get(index);
        // Example: with a TTL of 5000 ms, an entry put at 1000 expires at 6000, and a get at
        // exactly 6000 already returns null and removes it.
        if (elapsedMillis() >= entry.expiresAt) {
            entries.remove(index);
            return null;
        }
        return entry.value;
    }

    /**
     * A null value removes the key; a non-null value replaces the entry and restarts its expiry.
     */
    public synchronized void put(@Nullable K key, @Nullable V value) {
        final CacheEntry entry;
        if (value == null) {
            entry = null;
        } else {
            entry = new CacheEntry(key, value, elapsedMillis() + ttlMillis);
        }
        int index = indexOf(key);
        if (index < 0) {
            if (value != null) {
                entries.add(entry);
            }
        } else {
            if (value == null) {
                entries.remove(index);
            } else {
                entries.set(index, entry);
            }
        }
    }

}
