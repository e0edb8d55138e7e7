/*
 * userId is required, while authToken may be null.
 */
package app.command2

/**
 * A command that starts a connection for a user with an optional auth token.
 */
interface ConnectingState {
    val userId: String
    val authToken: String?
}
