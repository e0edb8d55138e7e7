/*
 * Returns the current wall-clock time in epoch milliseconds and prefers the network-synchronised
 * clock on platforms that offer it.
 */
package app.sendbird.util;

import android.os.Build;
import android.os.SystemClock;

public abstract class Clock {

    // Network time on API 33+, falling back to the system clock.
    public static final long now() {
        long millis;

        // The network clock exists only from API level 33 and can throw when network time is
        // unavailable, so any exception drops back to the device clock.
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                millis = SystemClock.currentNetworkTimeClock().millis();
            } catch (Exception e) {
                millis = System.currentTimeMillis();
            }
        } else {
            millis = System.currentTimeMillis();
        }

        return Milliseconds.normalize(millis);
    }
}
