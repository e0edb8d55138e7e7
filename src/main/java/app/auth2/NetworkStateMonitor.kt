/*
 * Tracks whether the device is online and tells AppStateListener listeners about each change.
 * Updates come from a default network callback on ConnectivityManager and from checkNetworkState,
 * which can query the active network itself. Both paths end in setConnected, which broadcasts only
 * when the value differs from lastConnected. If the callback cannot be registered,
 * registerNetworkCallback keeps retrying on a timer whose delay grows by 10 s each attempt, until
 * registration succeeds or unregisterNetworkCallback cancels it.
 */
package app.auth2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import timer.PeriodicTask
import listeners.ChannelCacheSource
import listeners.ListenerRegistry
import logging.Logger2

class NetworkStateMonitor(
    private val connectivityManager: ConnectivityManager,
    private val broadcaster: ListenerRegistry<AppStateListener> = ListenerRegistry<AppStateListener>()
) : ChannelCacheSource<AppStateListener> {
    /**
     * Null means not yet known, so the first definite value always triggers a broadcast.
     */
    var lastConnected: Boolean? = null
        private set;
    /**
     * Lazy, so register and unregister always use the same callback object, which
     * ConnectivityManager needs in order to unregister it.
     */
    private val networkCallback by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override
            fun onCapabilitiesChanged(network: Network, networkCap: NetworkCapabilities) {
                Logger2.devFormatDefault("onCapabilitiesChanged: $lastConnected, hasInternet: ${networkCap.hasCapability(12)}, network validated: ${networkCap.hasCapability(16)}");
                // Uses the capabilities passed in, with no extra query of the active network.
                this@NetworkStateMonitor.checkNetworkState(networkCap);
            }

            override
            fun onLost(network: Network) {
                Logger2.devFormatDefault("Network lost : $network");
                // Marks the device offline at once, without checking for another usable network.
                this@NetworkStateMonitor.setConnected(false);
            }
        }
    }
    private val reconnectReceiver by lazy {
        object : BroadcastReceiver() {
            override
            fun onReceive(context: Context, intent: Intent) {
                this@NetworkStateMonitor.checkNetworkState();
            }
        }
    }
    private var registered = false;
    private var pendingRetry: PeriodicTask? = null;
    /**
     * Retry delays run 10000, 20000, 30000 ms and so on, because each failed attempt adds
     * delayStepMs.
     */
    private var currentDelayMs = 10000L;
    private var delayStepMs = 10000L;

    private fun broadcastConnected() {
        Logger2.devFormatDefault("broadcastNetworkConnected");
        broadcaster.forEachListener { onNetworkConnected() };
    }

    private fun broadcastDisconnected() {
        Logger2.devFormatDefault("broadcastNetworkDisconnected");
        broadcaster.forEachListener { onNetworkDisconnected() };
    }

    private fun registerDefaultCallback(context: Context) {
        try {
            // Unregistering first avoids registering the same callback twice. It fails when
            // nothing is registered yet, which is only logged.
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
        } catch (error: Throwable) {
            Logger2.devFormatDefault("unregister fails: " + error.message);
        }
        try {
            Logger2.devFormatDefault("registerDefaultNetworkCallback");
            this.connectivityManager.registerDefaultNetworkCallback(this.networkCallback);
            // Set only after the register call returns without throwing; on success any running
            // retry task is stopped.
            this.registered = true;
            val runnablePeriodic = this.pendingRetry;
            if (runnablePeriodic != null) {
                runnablePeriodic.cancel(true);
            }
            this.pendingRetry = null;
        } catch (e: SecurityException) {
            Logger2.errorDefault("NetworkCallback register fails: " + e.message + ". Auto-reconnection may not work.");
        } catch (error: Throwable) {
            Logger2.errorDefault("NetworkCallback register fails: " + error.message + ". Auto-reconnection may not work.");
        }
    }

    override
    fun dispatch(key: String, listener: AppStateListener, onUiThread: Boolean) {
        broadcaster.put(key, listener, onUiThread);
    }

    /**
     * Without capabilities, this reads the active network. No active network, or none of its
     * capabilities, counts as offline.
     */
    fun checkNetworkState(networkCap: NetworkCapabilities? = null) {
        val deviceOnline: Boolean;
        Logger2.devFormatDefault("checkNetworkState. current state: " + this.lastConnected);
        if (networkCap != null) {
            deviceOnline = NetworkCapabilityUtils.hasInternetAndValidated(networkCap);
        } else {
            val network = connectivityManager.getActiveNetwork();
            if (network != null) {
                val capabilities = connectivityManager.getNetworkCapabilities(network);
                deviceOnline = if (capabilities != null) NetworkCapabilityUtils.hasInternetAndValidated(capabilities) else false
            } else {
                deviceOnline = false;
            }

        }
        setConnected(deviceOnline)
    }

    fun registerNetworkCallback(context: Context) {
        Logger2.devFormatDefault("registerNetworkCallback");
        registerDefaultCallback(context);
        // Example: the first failure starts a task at 10000 ms. On its tick, the delay becomes
        // 20000 and this method runs again. A second failure cancels that task and starts one at
        // 20000 ms.
        if (!this.registered) {
            Logger2.devFormatDefault("registerNetworkCallback. register failed");
            val runnablePeriodic = this.pendingRetry;
            if (runnablePeriodic != null) {
                runnablePeriodic.cancel(true);
            }
            val delay = this.currentDelayMs;
            // Retries registration until it succeeds, waiting a bit longer each time.
            val retryTask = PeriodicTask("a", delay, delay, false, {
                if (this.registered) {
                    this.pendingRetry?.cancel(true);
                    this.pendingRetry = null;
                } else {
                    this.currentDelayMs += this.delayStepMs;
                    registerNetworkCallback(context);
                }
            });
            this.pendingRetry = retryTask;
            retryTask.start();
        }
    }

    fun setConnected(connected: Boolean?) {
        // Repeats of the same value are ignored. Changing to null updates the field but broadcasts
        // nothing.
        if (lastConnected != connected) {
            lastConnected = connected;
            if (connected != null) {
                if (connected) {
                    broadcastConnected();
                    return;
                }
                broadcastDisconnected();
            }
        }
    }

    fun addListener(listener: AppStateListener) {
        broadcaster.register(listener);
    }

    fun unregisterNetworkCallback(context: Context) {
        // Cancels the retry first, so a pending tick cannot register the callback again after this
        // call.
        this.pendingRetry?.cancel(true);
        this.pendingRetry = null;
        this.registered = false;
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (e: Exception) {
            Logger2.debugDefault("unregisterNetworkCallback fails: " + e.message);
        }
    }

    fun removeListener(listener: AppStateListener): AppStateListener? {
        return broadcaster.unregister(listener);
    }
}
