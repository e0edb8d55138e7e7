/*
 * Guards one long with a private lock, so reads, writes and conditional updates never interleave.
 * raiseTo and lowerTo compare and store inside one synchronized block, so a concurrent setValue
 * cannot slip between the check and the store.
 */
package app.core.common;

import kotlin.Unit;

public final class MonotonicLong {
    private long value;
    private final Object lock = new Object();
    private final long initialValue;

    public MonotonicLong(long initialValue) {
        this.value = initialValue;
        this.initialValue = initialValue;
    }

    public final long getValue() {
        synchronized (this.lock) {
            return this.value;
        }
    }

    public final void setValue(long newValue) {
        synchronized (this.lock) {
            this.value = newValue;
            Unit unit = Unit.INSTANCE;
        }
    }

    // Stores newValue only if it is greater than the current value.
    public final boolean raiseTo(long newValue) {
        synchronized (this.lock) {
            // An equal value counts as no change. With value 5, raiseTo(5) returns false, and
            // raiseTo(8) stores 8 and returns true.
            if (this.value >= newValue) {
                Unit unit = Unit.INSTANCE;
                return false;
            } else {
                this.value = newValue;
                return true;
            }
        }
    }

    // Stores newValue only if it is smaller than the current value.
    public final boolean lowerTo(long newValue) {
        synchronized (this.lock) {
            // With value 5, lowerTo(5) returns false and keeps 5, while lowerTo(3) stores 3 and
            // returns true.
            if (this.value <= newValue) {
                Unit unit = Unit.INSTANCE;
                return false;
            } else {
                this.value = newValue;
                return true;
            }
        }
    }
}
