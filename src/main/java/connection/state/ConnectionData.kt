/*
 * Holds the login token and host. As a data class, two values are equal when both fields are.
 */
package connection.state

/**
 * What a connection logs in with: the access token of the user (may be null) and the WebSocket
 * host to open. Equal data means no reconnect is needed.
 */
data class ConnectionData(
    private val authToken: String?,
    private val connectUrl: String,
) {
    fun getAuthToken(): String? = authToken

    fun getConnectUrl(): String = connectUrl
}
