/*
 * A data-free singleton connection event; toString prints its name.
 */
package events

/**
 * The requests waiting for the connection may go out.
 */
object PausedEvent : ConnectionEvent {
    override fun toString(): String = "PausedEvent"
}
