/*
 * Decides whether a network counts as online: true only when both capability codes 12 and 16 are
 * present, which NetworkStateMonitor logs as has-internet and validated.
 */
package app.auth2

import android.net.NetworkCapabilities

object NetworkCapabilityUtils {
    public fun hasInternetAndValidated(networkCapabilities: NetworkCapabilities): Boolean {
        return (networkCapabilities.hasCapability(12) && networkCapabilities.hasCapability(16));
    }
}
