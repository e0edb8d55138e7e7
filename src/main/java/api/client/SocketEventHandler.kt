/*
 * Routes outgoing API requests and socket commands, and turns incoming socket payloads into
 * dispatched commands. A request's uniqueId is recorded before it is sent, so the command the
 * socket later delivers for it is filtered out in onMessage. Other ack-required commands are
 * matched against callbacks registered in sendCommand or against the context's request queue, and
 * unmatched commands reach the listener. Socket errors and closes drop pending acks and evict
 * pooled connections, while reset also cancels requests, callbacks and recorded ids.
 */
package api.client

import app.auth2.AuthContext
import app.command.ApiRequest
import app.command.CommandFactory
import app.command.CommandListener
import app.command.CommandType
import app.net.config.DnsFallbackState
import com.google.gson.JsonElement
import com.sendbird.android.exception.SendbirdException
import commands.ErrorCommand
import commands.LoginCommand
import commands.ReceiveSBCommand
import commands.SendSBCommand
import logging.LogCategory
import logging.LogLevel2
import logging.Logger2
import websocket.WebSocketClient
import websocket.WebSocketEventListener

/**
 * Sends API requests through the request manager and commands through the WebSocketClient,
 * and handles the events of the WebSocketClient.
 *
 * Incoming payloads are decoded by the command factories; ACK commands go to the ack manager.
 */
internal class SocketEventHandler(
    private val context: AuthContext,
    apiClient: ApiClient,
    private val webSocketClient: WebSocketClient,
    val commandFactories: MutableMap<String, CommandFactory>,
    private val commandListener: CommandListener
) : WebSocketEventListener {

    /**
     * The interval is passed as a lambda, so connectionInfo is read each time it is invoked and
     * yields null while no connection info exists.
     */
    private val requestManager = DedupApiClient(apiClient) { context.connectionInfo?.requestDedupIntervalMs }
    private val ackManager by lazy { AckDispatcher(context) }

    private val pendingIds = PendingIdTracker()

    init {
        webSocketClient.addEventListener(this)
    }

    // WebSocketEventListener

    override fun onError2(
        webSocketId: String,
        shouldRetry: Boolean,
        state: DnsFallbackState?,
        e: SendbirdException,
    ) {
        // clear all pending ACK requests and api requests
        ackManager.socketDisconnected()
        clearRequests()
    }

    override fun onMessage(webSocketId: String, payload: String) {
        // Every factory tries the payload, so one payload can produce several commands. If no
        // factory recognizes it, nothing happens.
        val command = this.commandFactories.values.mapNotNull { factory -> factory.parse(payload) }
        if (command.isEmpty()) return

        // Unread-count commands are sent first, once per distinct JSON. They bypass both the id
        // filter and the background check below.
        command.mapNotNull { it.unreadCountCommand }
            .distinctBy { it.json }
            .forEach { commandListener.onCommand(it) }

        logReceivedCommands(command, payload)

        // ack
        pendingIds.filterUnacked(command)
            .forEach { receiveSBCommand: ReceiveSBCommand ->
                if (receiveSBCommand is ErrorCommand) {
                    // An error command without a requestId is dropped.
                    receiveSBCommand.requestId?.let { requestId ->
                        ackManager.error(requestId, receiveSBCommand.exception)
                    }
                } else {
                    // This is true only for ack-required types. The request queue is checked only
                    // when the ack manager had no waiting callback for the command.
                    val ackHandled = receiveSBCommand.commandType.isAckRequired &&
                            (ackManager.ackReceived(receiveSBCommand) || context.requestQueue.contains(receiveSBCommand.requestIdInPayload))
                    Logger2.debug("command: [${receiveSBCommand.commandType}]: ackHandled=$ackHandled, ${context.requestQueue.contains(receiveSBCommand.requestIdInPayload)}")

                    if (ackHandled.not()) {
                        // In the background only LOGI commands reach the listener, so a login can
                        // still complete.
                        if (context.isForeground || receiveSBCommand.commandType == CommandType.LOGI) {
                            commandListener.onCommand(receiveSBCommand)
                        } else {
                            Logger2.debug("Discard the command[${command.joinToString { it.javaClass.simpleName }}] because app is in background")
                        }
                    }
                }
            }
    }

    override fun onOpened2(webSocketId: String, state: DnsFallbackState?) = Unit

    override fun onClosed2(
        webSocketId: String,
        shouldRetry: Boolean,
        e: SendbirdException,
        code: Int,
    ) {
        // clear all pending ACK requests and api requests
        ackManager.socketDisconnected()
        clearRequests()
    }

    /**
     * Unlike clearRequests, this also cancels in-flight requests and ack callbacks and forgets
     * recorded ids.
     */
    fun reset() {
        requestManager.cancelAll()
        requestManager.evictAllConnections()
        ackManager.cancelAll()
        pendingIds.clear()
    }

    fun clearRequests() {
        requestManager.evictAllConnections()
    }

    // api request/command sending

    internal fun sendRequest(
        request: ApiRequest,
        url: String?,
    ): JsonElement {
        // The id is recorded before sending, so a matching command that arrives while the call is
        // still running is already filtered out.
        request.uniqueId?.let(pendingIds::addPendingId)
        return requestManager.send2(request, url)
    }

    internal fun sendCommand(command: SendSBCommand, callback: ResponseCallback?) {
        // add command to the queue
        if (command.commandType.isAckRequired && command.hasRequestId && callback != null) {
            // The callback is registered before sending, so a fast ack cannot arrive before it is
            // ready.
            ackManager.add(command, callback)
        }
        // send command
        try {
            webSocketClient.send(command)
        } catch (e: SendbirdException) {
            // A failed send is reported under the command's requestId, so any callback registered
            // above receives the error.
            ackManager.error(command.requestId, e)
        }
    }

    private fun logReceivedCommands(command: List<ReceiveSBCommand>, payload: String) {
        // Only the first successful login command is logged in detail. Other payloads log the
        // parsed class names and the raw payload.
        val login = command.firstOrNull { it is LoginCommand.Success } as LoginCommand.Success?
        if (login != null) {
            val info = "user=${login.session}, connectionConfig=${login.user}"
            Logger2.log(
                LogCategory.CONNECTION,
                LogLevel2.DEBUG to "Socket receive: LOGI: {$info)",
                LogLevel2.INTERNAL to "LOGI succeeded(command: ${login.payload})",
            )
        } else {
            Logger2.log(
                LogCategory.CONNECTION,
                LogLevel2.DEBUG to "Socket command parsed to (command: ${command.joinToString { it.javaClass.simpleName }})",
                LogLevel2.DEV to "Socket receive: $payload",
            )
        }
    }
}
