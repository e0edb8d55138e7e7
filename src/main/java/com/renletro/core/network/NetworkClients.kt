/*
 * Builds the Ktor clients for the clinic API. createClient configures a base client through
 * createHttpClient, and when a token is given derives a client that adds bearer auth to every
 * request. HttpEngines supplies a fresh OkHttp engine as the default argument on each call.
 */
package com.renletro.core.network

import app.core.Environment
import connection.ConnectingState
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.request.bearerAuth
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode

/**
 * Engines for the clinic clients; each call makes a new engine that the client built on it owns.
 */
object HttpEngines {
    fun create(): HttpClientEngine = OkHttp.create()
}

object NetworkClients {

    /**
     * The clinic client of createHttpClient, on the environment's API URL (none without an
     * environment). A non-empty token is sent as "Authorization: Bearer <token>" on every request.
     */
    fun createClient(
        environment: Environment? = null,
        connectingState: ConnectingState? = null,
        logLevel: LogLevel = LogLevel.NONE,
        engine: HttpClientEngine = HttpEngines.create(),
        token: String = "",
    ): HttpClient {
        // Without an environment the base URL is the empty string and env is null.
        val client = createHttpClient(
            baseUrl = environment?.apiUrl?.toString().orEmpty(),
            env = environment,
            connectingState = connectingState,
            logLevel = logLevel,
            engine = engine,
        )
        // An empty token returns the base client itself, which sends no Authorization header.
        if (token.isEmpty()) return client
        // config returns a new client on the same engine with the base configuration plus this
        // default request block.
        return client.config {
            defaultRequest { bearerAuth(token) }
        }
    }

    /**
     * The response itself when its status is one of codes; otherwise HttpCodeNotAccepted is thrown.
     */
    fun HttpResponse.validate(vararg codes: HttpStatusCode): HttpResponse =
        requireAcceptedStatus(*codes)
}
