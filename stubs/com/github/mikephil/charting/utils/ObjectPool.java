// Stand-in for the MPAndroidChart library: a pool of reusable objects (the chart's viewport jobs).
package com.github.mikephil.charting.utils;

import java.util.ArrayList;
import java.util.List;

public class ObjectPool<T extends ObjectPool.Poolable> {

    public abstract static class Poolable {
        protected abstract Poolable instantiate();
    }

    private final int capacity;
    private final T modelObject;
    private final List<T> objects = new ArrayList<>();
    private float replenishPercentage = 1f;

    private ObjectPool(int capacity, T modelObject) {
        this.capacity = capacity;
        this.modelObject = modelObject;
        replenish(1f);
    }

    public static <T extends Poolable> ObjectPool<T> create(int capacity, T modelObject) {
        return new ObjectPool<>(capacity, modelObject);
    }

    /** The share of the capacity refilled (from the model object) when the pool runs empty. */
    public void setReplenishPercentage(float percentage) {
        replenishPercentage = Math.max(0f, Math.min(1f, percentage));
    }

    @SuppressWarnings("unchecked")
    private void replenish(float percentage) {
        int count = Math.max(1, (int) (capacity * percentage));
        for (int i = 0; i < count; i++) {
            objects.add((T) modelObject.instantiate());
        }
    }

    public synchronized T get() {
        if (objects.isEmpty()) {
            replenish(replenishPercentage);
        }
        return objects.remove(objects.size() - 1);
    }

    public synchronized void recycle(T object) {
        objects.add(object);
    }
}
