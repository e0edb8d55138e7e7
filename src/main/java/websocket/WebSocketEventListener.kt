/*
 * Declares the callbacks a socket client raises. Every callback names the socket by its id, so a
 * receiver can ignore events from sockets it has already replaced.
 */
package websocket

import app.net.config.DnsFallbackState
import com.sendbird.android.exception.SendbirdException

/**
 * Events of one socket of a [WebSocketClient], named by the id that connect returned.
 * [wasClean] is true when the socket was still the client's current one, that is, the failure or
 * close was not asked for by disconnect or close.
 */
interface WebSocketEventListener {
    /**
     * WebSocketClientImpl always passes NEVER_TRIED here and in onError2.
     */
    fun onOpened2(webSocketId: String, state: DnsFallbackState?)

    /**
     * One frame: the command type (4 characters) followed by its JSON.
     */
    fun onMessage(webSocketId: String, payload: String)

    /**
     * code is the close status the socket reported, and e carries the same code with its reason in
     * the message.
     */
    fun onClosed2(webSocketId: String, wasClean: Boolean, e: SendbirdException, code: Int)

    fun onError2(webSocketId: String, wasClean: Boolean, state: DnsFallbackState?, e: SendbirdException)
}
