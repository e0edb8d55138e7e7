/*
 * Immutable wrapper around a count of seconds, with static helpers that act on a bare long so
 * callers can skip creating a wrapper object. The static _impl methods supply equality, hashing
 * and the text form, and the instance methods call them with their stored value. Conversion to
 * milliseconds goes through the shared TimeUnit conversion in DurationValue.
 */
package app.sendbird.util;

import java.util.concurrent.TimeUnit;

public final class Seconds implements DurationValue {
    private final long value;

    private Seconds(long value) {
        this.value = value;
    }

    public static final Seconds box(long value) {
        return new Seconds(value);
    }

    public static long normalize(long value) {
        return value;
    }

    /**
     * Adds two raw second counts with plain long addition, so 30 plus 45 gives 75, and a sum above
     * Long.MAX_VALUE wraps to a negative number.
     */
    public static final long plus(long $this, long other) {
        return Seconds.normalize($this + other);
    }

    @Override
    public long getValue() {
        return value;
    }

    @Override
    public TimeUnit getUnit() {
        return TimeUnit.SECONDS;
    }

    /**
     * Converts through TimeUnit, so 3 gives 3000, and inputs above about 9.2e15 seconds saturate
     * at Long.MAX_VALUE instead of wrapping.
     */
    public static long secondsToMillis(long value) {
        return box(value).toMillis();
    }

    public long toMillis() {
        return DurationValue.DurationConversions.toMillis(this);
    }

    public static boolean equals_impl(long value, Object other) {
        // Only another Seconds can be equal, so a Milliseconds holding the same number is not.
        if (!(other instanceof Seconds)) return false;
        return value == ((Seconds) other).getSeconds();
    }

    public static TimeUnit getUnit_impl(long value) {
        return TimeUnit.SECONDS;
    }

    public static int hashCode_impl(long value) {
        return Long.hashCode(value);
    }

    public static String toString_impl(long value) {
        return "Seconds(value=" + value + ")";
    }

    public boolean equals(Object other) {
        return equals_impl(this.value, other);
    }

    public int hashCode() {
        return hashCode_impl(this.value);
    }

    @Override
    public String toString() {
        return toString_impl(this.value);
    }

    public final long getSeconds() {
        return this.value;
    }
}
