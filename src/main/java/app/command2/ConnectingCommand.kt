/*
 * Connecting command carrying the user id and an optional auth token.
 */
package app.command2

internal data class ConnectingCommand(
    override val userId: String,
    override val authToken: String?,
) : Command(), ConnectingState
