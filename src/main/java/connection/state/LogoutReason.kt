/*
 * Passed to LogoutState. A failed connect logs out with NORMAL.
 */
package connection.state

/**
 * Why a connection is being logged out: a normal disconnect, or a session token the server revoked.
 */
enum class LogoutReason {
    NORMAL,
    SESSION_TOKEN_REVOKED,
}
