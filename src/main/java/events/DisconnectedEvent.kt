/*
 * Carries the LogoutReason, which toString includes so logs show why.
 */
package events

import connection.state.LogoutReason

/**
 * The user was logged out; the session ends.
 */
class DisconnectedEvent(val reason: LogoutReason) : ConnectionEvent {
    override fun toString(): String = "DisconnectedEvent(reason=$reason)"
}
