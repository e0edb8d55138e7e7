/*
 * Describes a duration as a raw long plus its TimeUnit, and converts any such duration to
 * milliseconds or seconds through TimeUnit.
 */
package app.sendbird.util;

import java.util.concurrent.TimeUnit;

public interface DurationValue {
    abstract class DurationConversions {

        public static long toMillis(DurationValue duration) {
            // TimeUnit saturates instead of overflowing, so a very large count of seconds becomes
            // Long.MAX_VALUE milliseconds.
            return Milliseconds.normalize(duration.getUnit().toMillis(duration.getValue()));
        }

        /**
         * TimeUnit truncates toward zero here, so 1999 milliseconds gives 1 second.
         */
        public static long toSeconds(DurationValue duration) {
            return Seconds.normalize(duration.getUnit().toSeconds(duration.getValue()));
        }
    }

    TimeUnit getUnit();

    long getValue();
}
