/*
 * A singleton since it carries nothing; toString prints its name.
 */
package events

/**
 * The device lost its network.
 */
object NetworkDisconnectedEvent : AuthEvent {
    override fun toString(): String = "NetworkDisconnectedEvent"
}
