/*
 * Immutable wrapper around a count of milliseconds, with static helpers that act on a bare long so
 * callers can skip creating a wrapper object. Equality, hashing and the text form all come from
 * the static _impl methods, which the instance methods call with their stored value. Conversion to
 * seconds goes through the shared TimeUnit conversion in DurationValue.
 */
package app.sendbird.util;

import java.util.concurrent.TimeUnit;

public final class Milliseconds implements DurationValue {
    private final long value;

    private Milliseconds(long value) {
        this.value = value;
    }

    public static final Milliseconds box(long value) {
        return new Milliseconds(value);
    }

    /**
     * Returns its input unchanged; raw longs pass through it before they are treated as
     * milliseconds.
     */
    public static long normalize(long value) {
        return value;
    }

    @Override
    public long getValue() {
        return value;
    }

    @Override
    public TimeUnit getUnit() {
        return TimeUnit.MILLISECONDS;
    }

    /**
     * Wraps the value only to reach the shared conversion; 2500 gives 2 because the conversion
     * truncates.
     */
    public static long millisToSeconds(long value) {
        return box(value).toSeconds();
    }

    public long toSeconds() {
        return DurationValue.DurationConversions.toSeconds(this);
    }

    public static boolean equals_impl(long value, Object other) {
        // Only another Milliseconds can be equal, so a Seconds or a plain Long holding the same
        // number is not.
        if (!(other instanceof Milliseconds)) return false;
        return value == ((Milliseconds) other).getMillis();
    }

    public static TimeUnit getUnit_impl(long value) {
        return TimeUnit.MILLISECONDS;
    }

    public static int hashCode_impl(long value) {
        return Long.hashCode(value);
    }

    public static String toString_impl(long value) {
        return "Milliseconds(value=" + value + ")";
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

    public final long getMillis() {
        return this.value;
    }
}
