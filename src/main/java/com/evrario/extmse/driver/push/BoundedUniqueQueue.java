package com.evrario.extmse.driver.push;

import java.util.LinkedList;

/**
 * Capacity 2 holding [a, b]: addUnique(b) drops a, returns false, leaves [b].
 */
public final class BoundedUniqueQueue<E> {
    private final int capacity;
    private final LinkedList<E> items;

    public BoundedUniqueQueue(int capacity) {
        super();
        this.capacity = capacity;
        this.items = new LinkedList<>();
    }

    // Drops the oldest entry when full, then adds the item only if it is not already present.
    public final boolean addUnique(E item) {
        // Eviction runs before the duplicate check, so a rejected duplicate still costs the oldest
        // entry.
        if (this.items.size() >= this.capacity) {
            this.items.poll();
        }
        if (!this.items.contains(item)) {
            this.items.offer(item);
            return true;
        } else {
            return false;
        }
    }
}
