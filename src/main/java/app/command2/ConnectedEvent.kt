/*
 * Both members are read-only; eventName may be null, and parameters is untyped.
 */
package app.command2

/**
 * A command that reports a completed login: its event name and parameters.
 */
interface ConnectedEvent {
    val eventName: String?
    val parameters: List<*>
}
