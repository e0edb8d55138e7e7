/*
 * The connection is always in exactly one of these three states.
 */
package app.auth2

/**
 * Where the chat connection stands: OPEN once logged in, CONNECTING while a connect or reconnect
 * runs, CLOSED otherwise.
 */
enum class ConnectionStatus {
    CONNECTING,
    OPEN,
    CLOSED
}
