/*
 * A single callback; the event object tells which state change happened.
 */
package session

import events.AuthEvent

/**
 * Told about every event of the connection state machine (connected, disconnected, reconnecting...).
 */
interface ConnectionStateListener {
    fun onEvent(command: AuthEvent)
}
