/*
 * Carries no data, so one shared instance serves; toString prints its name.
 */
package events

/**
 * The connection was put on hold from outside (no logout); the session stays.
 */
object SessionEvent : ConnectionEvent {
    override fun toString(): String = "SessionEvent"
}
