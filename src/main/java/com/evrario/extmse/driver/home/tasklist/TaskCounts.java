/*
 * Holds an immutable pair of nullable Integer counts, total and count, with value-based equality.
 */
package com.evrario.extmse.driver.home.tasklist;

import java.util.Objects;

@SuppressWarnings("ALL")
public final class TaskCounts {
    private final Integer total;
    private final Integer count;

    public TaskCounts(Integer total, Integer count) {
        this.total = total;
        this.count = count;
    }

    public final Integer getCount() {
        return this.count;
    }

    public final Integer getTotal() {
        return this.total;
    }

    /**
     * Hashes both fields, the same ones equals compares, so equal instances give equal hashes;
     * null fields are accepted.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.total, this.count);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TaskCounts)) {
            return false;
        }
        TaskCounts that = (TaskCounts) other;
        // Objects.equals treats two nulls as equal, so (null, 3) equals another (null, 3), while
        // (5, 2) never equals (2, 5).
        return Objects.equals(this.total, that.total) && Objects.equals(this.count, that.count);
    }
}
