// Stand-in for the clinic's servers, for this machine only: the stub server program. It listens on
// 127.0.0.1 only, over TLS with the test certificate in stub-tls.p12 (the app speaks https; the test
// JVM trusts stub-trust.p12), and serves the clinic REST API and the booking GraphQL API
// (POST /graphql) from in-memory state seeded by seed.json. On the same port it also stands in
// for the chat service: the chat WebSocket at "/" and the chat REST API under /v3/ (see Chat.kt).
package stubserver

import io.ktor.server.application.serverConfig
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.engine.sslConnector
import io.ktor.server.netty.Netty
import io.ktor.server.routing.IgnoreTrailingSlash
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.application.install
import kotlinx.coroutines.runBlocking
import java.security.KeyStore
import java.time.Clock

class StubServer(
    seedText: String = defaultSeed(),
    clock: Clock = Clock.systemUTC(),
) {
    /** Everything the server holds; read it (under [State.locked]) to check what the app did. */
    val state = State(seedText, clock)

    /** The chat service's side: users, channels, messages, sockets; [Chat.postAsAgent] answers the user. */
    val chat = Chat(state, seedText)

    private val jwt = Jwt()
    private val graph = BookingGraph(state, jwt)
    private var server: EmbeddedServer<*, *>? = null

    @Volatile
    var port: Int = 0
        private set

    val baseUrl: String get() = "https://127.0.0.1:$port/"

    /** Where the app's GraphQL client is to be pointed. */
    val graphqlUrl: String get() = "${baseUrl}graphql"

    /** Starts listening on 127.0.0.1:[port] (0 picks a free port) and returns at once. */
    fun start(port: Int = 0): StubServer {
        check(server == null) { "already started" }
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            StubServer::class.java.getResourceAsStream("/stub-tls.p12")!!.use { load(it, PASSWORD) }
        }
        val config = serverConfig {
            module {
                install(IgnoreTrailingSlash)
                install(WebSockets)
                routing {
                    clinicRest(state, jwt)
                    bookingGraphQl(graph)
                    chatRest(state, chat)
                    chatSocket(state, chat)
                }
            }
        }
        val engine = embeddedServer(Netty, config) {
            sslConnector(keyStore, "stub", { PASSWORD.copyOf() }, { PASSWORD.copyOf() }) {
                host = "127.0.0.1"
                this.port = port
            }
        }
        engine.start(wait = false)
        this.port = runBlocking { engine.engine.resolvedConnectors().first().port }
        state.baseUrl = baseUrl
        server = engine
        return this
    }

    fun stop() {
        server?.stop(gracePeriodMillis = 100, timeoutMillis = 2_000)
        server = null
    }

    companion object {
        private val PASSWORD = "stubpass".toCharArray()

        fun defaultSeed(): String = StubServer::class.java.getResource("/seed.json")!!.readText()
    }
}

/** Starts the server on the port given as the first argument (default: a free one) and blocks. */
fun main(args: Array<String>) {
    val server = StubServer().start(args.firstOrNull()?.toInt() ?: 0)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("stub server listening on ${server.baseUrl}")
    System.out.flush()
    Thread.currentThread().join()
}
