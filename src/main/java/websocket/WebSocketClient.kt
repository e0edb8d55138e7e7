/*
 * Declares the chat socket contract: listeners for socket events, one current socket at a time
 * opened by connect, and two ways to end it, either gracefully with disconnect or at once with
 * close.
 */
package websocket

import app.util.SendResult
import commands.SendSBCommand

interface WebSocketClient {
    fun addEventListener(listener: WebSocketEventListener)

    fun removeEventListener(listener: WebSocketEventListener)

    /**
     * Opens a new socket, closing the current one first. [sendResult] carries either the user id
     * with its access token (first login) or the session key (reconnect). Returns the new socket's
     * id, which its events carry.
     */
    fun connect(sendResult: SendResult<Pair<String, String?>, String>, connectUrl: String?): String

    /**
     * Closes the current socket with a normal close frame.
     */
    fun disconnect()

    /**
     * Drops the current socket at once.
     */
    fun close()

    /**
     * In WebSocketClientImpl this throws SendbirdException when no socket is current or the socket
     * refuses the packet.
     */
    fun send(command: SendSBCommand)
}
