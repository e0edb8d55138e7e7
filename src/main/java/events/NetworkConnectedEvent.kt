/*
 * A class rather than a singleton because it carries isActive, which toString prints.
 */
package events

/**
 * The device got a network; isActive tells whether the connection was wanted at that time.
 */
class NetworkConnectedEvent(val isActive: Boolean) : AuthEvent {
    override fun toString(): String = "NetworkConnectedEvent(isActive=$isActive)"
}
