/*
 * Command that holds a logout reason. Equality, hash code and text form depend on the reason
 * alone, so two commands with the same reason compare equal.
 */
package app.command2

import connection.state.LogoutReason

internal class LogoutCommand(val reason: LogoutReason) : Command() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LogoutCommand) return false
        return reason == other.reason
    }

    override fun hashCode(): Int = reason.hashCode()

    override fun toString(): String = "LogoutCommand(reason=$reason)"
}
