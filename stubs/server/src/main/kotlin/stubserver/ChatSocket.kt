// Stand-in for the chat service, for this machine only: the chat WebSocket at "/" of the same
// server. The app opens it as wss://host/?ai=APP_ID&user_id=...&access_token=... (first login) or
// ...&key=SESSION_KEY (reconnect); the server answers LOGI (or a LOGI error, then closes), and then
// both sides exchange "TYPE{json}\n" frames (see Chat.receive).
package stubserver

import io.ktor.http.HttpMethod
import io.ktor.server.application.createRouteScopedPlugin
import io.ktor.server.application.install
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.launch

fun Route.chatSocket(state: State, chat: Chat) = route("/", HttpMethod.Get) {
    // Before the upgrade is answered, while the client waits for its socket to open.
    install(createRouteScopedPlugin("SocketOpening") { onCall { chat.opening() } })
    webSocket {
        if (state.locked { chat.down }) return@webSocket close(CloseReason(CloseReason.Codes.TRY_AGAIN_LATER, "Service unavailable."))
        val q = call.request.queryParameters
        val connection = try {
            state.locked { chat.openConnection(q["ai"], q["user_id"], q["access_token"], q["key"]) }
        } catch (e: ChatError) {
            send(Frame.Text("LOGI${e.toJson()}\n"))
            close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, e.message))
            return@webSocket
        }
        val writer = launch {
            for (text in connection.queue) send(Frame.Text(text))
            // The server closed the queue (Chat.dropConnections): the socket goes with it.
            close(CloseReason(CloseReason.Codes.GOING_AWAY, "Connection dropped."))
        }
        try {
            for (frame in incoming) {
                if (frame !is Frame.Text) continue
                // One text message may hold several frames, each ended by a newline.
                frame.readText().split('\n').filter { it.isNotBlank() }.forEach { text ->
                    state.locked { chat.receive(connection, text) }
                }
            }
        } finally {
            writer.cancel()
            state.locked { chat.closeConnection(connection) }
        }
    }
}
