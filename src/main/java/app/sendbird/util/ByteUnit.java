/*
 * Converts counts between bytes, kilobytes and megabytes in binary steps of 1024. The constant the
 * method is called on names the unit of the input value, so KILOBYTE.toByte(2) gives 2048.
 */
package app.sendbird.util;

import kotlin.NoWhenBranchMatchedException;

public enum ByteUnit {

    BYTE, KILOBYTE, MEGABYTE;

    public final long toByte(long value) {
        long factor;
        // Converting to a smaller unit uses plain long multiplication, so MEGABYTE.toByte(3) gives
        // 3145728 and a product too big for a long wraps around.
        switch (this) {
            case BYTE:
                return value;

            case KILOBYTE:
                factor = 1024L;
                break;

            case MEGABYTE:
                factor = 1048576L;
                break;

            // No constant of this enum reaches this branch; it lets the switch end in a throw
            // instead of a missing return value.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return value * factor;
    }

    public final long toKiloByte(long value) {
        switch (this) {
            case BYTE:
                // Integer division truncates, so 1500 bytes gives 1 kilobyte and 1023 bytes gives
                // 0.
                return value / 1024L;

            case KILOBYTE:
                return value;

            case MEGABYTE:
                return value * 1024L;

            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final long toMegaByte(long value) {
        switch (this) {
            // Divides by 1024 squared, so 2097151 bytes still gives only 1 megabyte.
            case BYTE:
                return value / 1048576L;

            case KILOBYTE:
                return value / 1024L;

            case MEGABYTE:
                return value;

            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
