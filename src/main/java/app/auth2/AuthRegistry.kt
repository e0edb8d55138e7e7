/*
 * Keeps one AuthMain per appId for the whole process and shares a single lifecycle handler among
 * them. Every map access is made under a lock on the map.
 */
package app.auth2

import android.app.Application
import android.content.Context
import android.os.Build
import listeners.LogSink
import logging.Logger2
import java.util.concurrent.ConcurrentHashMap

object AuthRegistry {
    private val sessions: MutableMap<String, AuthMain> = ConcurrentHashMap()
    private val VERSION = "1.0.6"
    val lifecycleHandler = ApplicationStateHandler()

    fun getVersion(): String {
        return VERSION
    }

    fun getOsVersion(): String {
        return Build.VERSION.SDK_INT.toString()
    }

    /**
     * An appId with no open session reports CLOSED.
     */
    fun getConnectionState(appId: String): ConnectionStatus {
        return synchronized(sessions) {
            sessions[appId]?.getConnectionState() ?: ConnectionStatus.CLOSED
        }
    }

    /**
     * Inside the lock, getOrPut builds a session only for an unseen appId. A repeat call returns
     * the existing instance and ignores the new initParams.
     */
    fun openSession(initParams: InitParams): AuthMain {
        return synchronized(sessions) {
            sessions.getOrPut(initParams.appId) {
                val newSession = initParams.provider.createChatClient(initParams, lifecycleHandler)

                // Drops the session from the registry once it has been destroyed
                newSession.destroyCallback = {
                    synchronized(sessions) {
                        sessions.remove(initParams.appId)
                    }
                }
                newSession
            }
        }
    }

    /**
     * If the application context is not an Application, nothing is registered, and any exception
     * is swallowed.
     */
    fun registerLifecycle(context: Context) {
        try {
            val application = context.applicationContext as? Application
            application?.registerActivityLifecycleCallbacks(lifecycleHandler)
        } catch (_: Exception) {
        }
    }

    /**
     * With destroy true, the shared handler is forced to background after unregistering, even if
     * unregistering failed.
     */
    fun unregisterLifecycle(context: Context, destroy: Boolean = true) {
        try {
            val application = context.applicationContext as? Application
            application?.unregisterActivityLifecycleCallbacks(lifecycleHandler)
        } catch (_: Exception) {
        }
        if (destroy) {
            lifecycleHandler.forceSetAppBackground()
        }
    }

    fun setLogger(value: LogSink) {
        Logger2.setLogSink(value)
    }
}
