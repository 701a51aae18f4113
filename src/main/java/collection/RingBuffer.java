package collection;

import java.util.ArrayDeque;

/**
 * Keeps the last capacity items in the order they were added; adding to a full buffer drops the
 * oldest. Index 0 is the oldest item kept.
 */
public class RingBuffer<T> {

    private final int capacity;
    private final ArrayDeque<T> items;
    private Object[] snapshot;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        this.items = new ArrayDeque<>(capacity);
    }

    public void add(T item) {
        if (items.size() == capacity) {
            items.pollFirst();
        }
        items.addLast(item);
        snapshot = null;
    }

    public int size() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    public T get(int index) {
        if (snapshot == null) {
            snapshot = items.toArray();
        }
        return (T) snapshot[index];
    }

    public void clear() {
        items.clear();
        snapshot = null;
    }
}
