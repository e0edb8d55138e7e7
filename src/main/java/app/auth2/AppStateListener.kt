/*
 * Two callbacks without arguments, one for each change of network state.
 */
package app.auth2

/** Hears the device go online or offline (NetworkStateMonitor). */
interface AppStateListener {
    fun onNetworkConnected()

    fun onNetworkDisconnected()
}
