/*
 * Keeps at most one live OkHttp socket, tagged with a random id, and relays its events to the
 * registered listeners. connect, disconnect, close and the listener's forget step all lock this
 * instance, so they never interleave. Clearing current before the old socket is cancelled or
 * closed is what makes that socket's later close or failure report wasClean = false. Incoming text
 * is split into frames before it reaches listeners, and send writes to whichever socket is
 * current.
 */
package websocket

import app.auth2.AuthContext
import app.net.config.DnsFallbackState
import app.util.SendResult
import app.util.UrlUtils
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdNetworkException
import commands.SendSBCommand
import listeners.ListenerRegistry
import logging.Logger2
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.UUID

/**
 * The chat socket over OkHttp. Frames are "TYPE{json}\n" both ways; one text message may hold
 * several frames. Only events of the current socket are reported as clean (see
 * [WebSocketEventListener]).
 */
internal class WebSocketClientImpl(
    private val context: AuthContext,
    private val broadcaster: ListenerRegistry<WebSocketEventListener>,
    private val dns: Dns,
) : WebSocketClient {

    /**
     * Built on first connect, so the injected Dns is used for every socket.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().dns(dns).build()
    }

    /**
     * Pairs the socket id with its socket. Writes happen under the lock, while send and isCurrent
     * read it without the lock, which is why it is volatile.
     */
    @Volatile
    private var current: Pair<String, WebSocket>? = null

    override fun addEventListener(listener: WebSocketEventListener) {
        broadcaster.register(listener)
    }

    override fun removeEventListener(listener: WebSocketEventListener) {
        broadcaster.unregister(listener)
    }

    @Synchronized
    override fun connect(sendResult: SendResult<Pair<String, String?>, String>, connectUrl: String?): String {
        // Cancels any earlier socket and clears current first, so the old socket's late events are
        // no longer reported as clean.
        close()
        val webSocketId = UUID.randomUUID().toString()
        // With no connectUrl, the host is derived from the app id.
        val url = WebSocketUrl.build(
            host = connectUrl ?: UrlUtils.wsHostOf(null, context.appId),
            appId = context.appId,
            login = sendResult,
            userAgent = context.buildUserAgent(),
            sdkQuery = context.statsProvider.toQueryString(),
            isForeground = context.isForeground,
        )
        // Sends the same user agent as a header that the URL also carries as a query parameter.
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", context.buildUserAgent())
            .build()
        Logger2.debug("WebSocket connect: $webSocketId")
        // The listener is bound to this id, so each event names the socket it came from even after
        // a newer socket replaces it.
        current = webSocketId to client.newWebSocket(request, SocketListener(webSocketId))
        return webSocketId
    }

    @Synchronized
    override fun disconnect() {
        val socket = current ?: return
        current = null
        // Code 1000 asks for a normal closing handshake. Listeners hear of it later through
        // onClosed2 with wasClean = false.
        socket.second.close(NORMAL_CLOSURE, null)
    }

    @Synchronized
    override fun close() {
        val socket = current ?: return
        current = null
        // cancel drops the connection without a handshake. The socket then reports through
        // onFailure with wasClean = false.
        socket.second.cancel()
    }

    override fun send(command: SendSBCommand) {
        // Reads current once, so a concurrent close cannot swap the socket between the check and
        // the send.
        val socket = current?.second
            ?: throw SendbirdException("Connection must be made before sending a command.", 800200)
        val packet = command.toPacket()
        Logger2.debug("Socket send: ${command.commandType}")
        // In OkHttp, send returns false when the socket is closing, closed, or its outgoing queue
        // is full. Here any of those becomes an exception with the same code used for a missing
        // socket.
        if (!socket.send(packet)) {
            throw SendbirdException("The command could not be sent on a closing socket.", 800200)
        }
    }

    /**
     * False when no socket is current or a newer connect has replaced this id.
     */
    private fun isCurrent(webSocketId: String) = current?.first == webSocketId

    private fun forEachListener(block: (WebSocketEventListener) -> Unit) {
        // Runs block once for each registered listener.
        broadcaster.forEachListener { block(this) }
    }

    private inner class SocketListener(private val webSocketId: String) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            forEachListener { it.onOpened2(webSocketId, DnsFallbackState.NEVER_TRIED) }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Example: "MESG{…}\nREAD{…}\n" yields two frames. The empty piece after the last
            // newline is dropped by the blank filter.
            text.split('\n')
                .filter { it.isNotBlank() }
                .forEach { frame -> forEachListener { it.onMessage(webSocketId, frame) } }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the peer's close frame so the handshake finishes and onClosed follows.
            webSocket.close(NORMAL_CLOSURE, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            // forget runs before the listeners are called, so a listener that reconnects at once
            // finds current already cleared.
            val wasClean = forget()
            val e = SendbirdException("WebSocket closed ($code $reason).", 800200)
            forEachListener { it.onClosed2(webSocketId, wasClean, e, code) }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            val wasClean = forget()
            // A SendbirdException passes through unchanged; any other throwable is wrapped as a
            // network exception.
            val e = t as? SendbirdException ?: SendbirdNetworkException("WebSocket failed: ${t.message}", t)
            forEachListener { it.onError2(webSocketId, wasClean, DnsFallbackState.NEVER_TRIED, e) }
        }

        /**
         * True when this socket was still the current one; it is current no more.
         */
        private fun forget(): Boolean = synchronized(this@WebSocketClientImpl) {
            // Clears current only when the id still matches, so a late event from a replaced
            // socket never clears its successor. It locks the outer instance so it cannot race
            // connect.
            isCurrent(webSocketId).also { if (it) current = null }
        }
    }

    private companion object {
        /**
         * 1000 is the WebSocket normal-closure status code.
         */
        const val NORMAL_CLOSURE = 1000
    }
}
