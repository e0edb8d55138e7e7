/*
 * Open for ReconnectingEvent; toString prints the runtime class name with isRetryable, so subclass
 * logs name themselves.
 */
package events

/**
 * Reconnecting has started. With isRetryable, requests are sent right away instead of waiting
 * for the connection.
 */
open class ReconnectEvent(val isRetryable: Boolean) : ConnectionEvent {
    override fun toString(): String = "${javaClass.simpleName}(isRetryable=$isRetryable)"
}
