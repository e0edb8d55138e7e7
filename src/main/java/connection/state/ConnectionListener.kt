/*
 * Defines the single callback through which connection events are published.
 */
package connection.state

import events.ConnectionEvent

/**
 * Gets the event that each state change of a ConnectionStateManager publishes.
 */
interface ConnectionListener {
    fun onCommand(command: ConnectionEvent)
}
