/*
 * Each call writes one fixed debug line and keeps no state, so two calls log two lines.
 */
package app.result

import logging.Logger2

/**
 * Logs the chat session's life events as the chat core sees them: a connection coming up and
 * the user logging out.
 */
object EventLogger {
    fun onConnected() {
        Logger2.debug("session event: connected")
    }

    fun onLogout() {
        Logger2.debug("session event: logout")
    }
}
