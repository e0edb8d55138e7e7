/*
 * A callback interface with no default bodies, so implementers must handle all five calls; the two
 * user calls receive the affected userId.
 */
package handler

/**
 * Told about the connection of the current user: onConnected when reconnecting starts,
 * onReconnected when it succeeded, onDisconnected when it gave up; onUserConnected and
 * onUserDisconnected when the user's connection comes up or ends.
 */
interface ConnectionHandler {
    fun onConnected()

    fun onReconnected()

    fun onDisconnected()

    fun onUserConnected(userId: String)

    fun onUserDisconnected(userId: String)
}
